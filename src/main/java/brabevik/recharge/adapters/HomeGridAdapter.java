/*
 * Feeds the home menu grid: each HomeMenuItem becomes one cell showing its drawable icon and
 * title, inflated from the grid item layout. The list is kept by reference, not copied.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

public class HomeGridAdapter extends BaseAdapter {
    private final List<HomeMenuItem> homeMenuItems;
    private final Context mCtx;

    public HomeGridAdapter(List<HomeMenuItem> homeMenuItems, Context mCtx) {
        this.homeMenuItems = homeMenuItems;
        this.mCtx = mCtx;
    }

    @Override
    public int getCount() {
        return homeMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return homeMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable if items
        // move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only its icon and title are overwritten, so any
        // field a cell shows must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_home_grid, parent, false);
        }
        HomeMenuItem homeMenuItem = homeMenuItems.get(position);
        ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageResource(homeMenuItem.drawableId);
        ((TextView) convertView.findViewById(R.id.lblTitle)).setText(homeMenuItem.title);
        return convertView;
    }
}
