/*
 * Lists the rows of a payment report by unwrapping its Results list and showing mode and
 * transaction number, the amount, then type, status, remarks and date.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import brabevik.recharge.model.PaymentReportData;

public class PaymentReportAdapter extends ReportAdapter<PaymentReportData.Row> {

    public PaymentReportAdapter(PaymentReportData paymentReportData, Context mCtx) {
        // A report without a Results list passes null, which ReportAdapter counts as zero rows.
        super(paymentReportData.Results, mCtx);
    }

    @Override
    void bind(ViewHolder holder, PaymentReportData.Row item) {
        holder.show(item.PAYMENTMODE + " " + item.TRANSNUM, item.AMOUNT, item.PAYTYPE + "  " + item.STATUS + "  " + item.REMARKS + "  " + item.DATE);
    }
}
