/*
 * On a broadcast, asks HomeRecharge to check for a version update, but only when the context
 * handed in is a HomeRecharge; otherwise it does nothing.
 */
package brabevik.recharge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VersionUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof HomeRecharge) {
            ((HomeRecharge) context).versionUpdateChecker();
        }
    }
}
