/*
 * Binds each utility report row to three values: the bill type, service number and name as the
 * title, then the amount, then ID, status and date separated by two spaces.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import java.util.List;

import brabevik.recharge.model.UtilityReportData;

public class UtilityReportAdapter extends ReportAdapter<UtilityReportData> {

    public UtilityReportAdapter(List<UtilityReportData> items, Context mCtx) {
        super(items, mCtx);
    }

    @Override
    void bind(ViewHolder holder, UtilityReportData item) {
        holder.show(item.BILLTYPE + " " + item.SERVICENO + " " + item.NAME, item.AMOUNT, "ID " + item.ID + "  " + item.STATUS + "  " + item.DATE);
    }
}
