/*
 * Base for the list adapters that share the item_report layout. A subclass only supplies bind,
 * which maps one item to three strings, and the ViewHolder writes them into the row. The list is
 * kept by reference and read on every bind.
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

/**
 * Rows of a report: a title, an amount and a detail line
 */
public abstract class ReportAdapter<T> extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
    private final List<T> items;
    private final Context mCtx;

    ReportAdapter(List<T> items, Context mCtx) {
        this.items = items;
        this.mCtx = mCtx;
    }

    /**
     * Runs on every bind, recycled rows included, so it must pass all three values through show
     * each time.
     */
    abstract void bind(ViewHolder holder, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty list instead of a crash, and onBindViewHolder is then never
        // called.
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lblTitle, lblAmount, lblDetail;

        ViewHolder(View itemView) {
            super(itemView);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblDetail = itemView.findViewById(R.id.lblDetail);
        }

        void show(String title, String amount, String detail) {
            lblTitle.setText(title);
            // The "Rs. " prefix is added here, so subclasses pass the bare figure; an amount of
            // "250" shows as "Rs. 250".
            lblAmount.setText("Rs. " + amount);
            lblDetail.setText(detail);
        }
    }
}
