/*
 * Shows each fund transfer in the shared report row: sender and receiver as the title, the amount,
 * then the ID and date on the detail line.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import java.util.List;

import brabevik.recharge.model.FundTransferData;

public class FundTransferHistoryAdapter extends ReportAdapter<FundTransferData> {

    public FundTransferHistoryAdapter(List<FundTransferData> items, Context mCtx) {
        super(items, mCtx);
    }

    @Override
    void bind(ViewHolder holder, FundTransferData item) {
        holder.show(item.FROMUSER + " to " + item.TOUSER, item.AMOUNT, "ID " + item.ID + "  " + item.DATE);
    }
}
