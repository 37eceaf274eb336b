/*
 * Lists recharge transactions, one row per record, filling six text fields and wiring a complaint
 * button on each row. The row's record is stored as the button's tag, so the one click listener
 * passed in can tell which transaction was tapped by reading getTag from the clicked view.
 * CheckStatusAdapter reuses this adapter without changes.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionsRecharge;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {
    private final List<TransactionsRecharge> transactionsRecharges;
    private final Context mCtx;
    private final View.OnClickListener onClickListener;

    public TransactionsAdapter(List<TransactionsRecharge> transactionsRecharges, Context mCtx, View.OnClickListener onClickListener) {
        this.transactionsRecharges = transactionsRecharges;
        this.mCtx = mCtx;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TransactionsRecharge transactionsRecharge = transactionsRecharges.get(position);
        holder.lblRcId.setText("ID " + transactionsRecharge.RC_ID);
        holder.lblMobile.setText(transactionsRecharge.MOBILE);
        holder.lblOperator.setText(transactionsRecharge.OPERATOR);
        holder.lblAmount.setText("Rs. " + transactionsRecharge.AMOUNT);
        holder.lblStatus.setText(transactionsRecharge.STATUS);
        holder.lblDate.setText(transactionsRecharge.DATE);
        // The tag is set on every bind because rows are recycled; without it a reused button would
        // still carry an earlier row's record.
        holder.btnBookComplaint.setTag(transactionsRecharge);
        holder.btnBookComplaint.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // Unlike ReportAdapter, a null list throws a NullPointerException here, so callers must
        // pass a list, even an empty one.
        return transactionsRecharges.size();
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets text, tag and
     * listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblRcId, lblMobile, lblOperator, lblAmount, lblStatus, lblDate;
        final View btnBookComplaint;

        ViewHolder(View itemView) {
            super(itemView);
            lblRcId = itemView.findViewById(R.id.lblRcId);
            lblMobile = itemView.findViewById(R.id.lblMobile);
            lblOperator = itemView.findViewById(R.id.lblOperator);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblDate = itemView.findViewById(R.id.lblDate);
            btnBookComplaint = itemView.findViewById(R.id.btnBookComplaint);
        }
    }
}
