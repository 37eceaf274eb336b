/*
 * Binds each user row to three values: the user name, the balance, and the shop name and mobile
 * joined by two spaces.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import java.util.List;

import brabevik.recharge.model.UserData;

public class UserListAdapter extends ReportAdapter<UserData> {

    public UserListAdapter(List<UserData> items, Context mCtx) {
        super(items, mCtx);
    }

    @Override
    void bind(ViewHolder holder, UserData item) {
        holder.show(item.USERNAME, item.BALANCE, item.SHOPNAME + "  " + item.MOBILE);
    }
}
