/*
 * Shows each credit received in the report row: the sending user as the title, the amount, and the
 * BALANCE field with the date as the detail line.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import java.util.List;

import brabevik.recharge.model.CreditHistory;

public class PurchaseHistoryAdapter extends ReportAdapter<CreditHistory> {

    public PurchaseHistoryAdapter(List<CreditHistory> items, Context mCtx) {
        super(items, mCtx);
    }

    @Override
    void bind(ViewHolder holder, CreditHistory item) {
        holder.show("From " + item.FROMUSER, item.AMOUNT, "Balance Rs. " + item.BALANCE + "  " + item.DATE);
    }
}
