/*
 * Wraps one private SharedPreferences file for string settings. Reads give an empty string for
 * missing keys, and writes and clears use apply, which updates memory at once and saves to disk in
 * the background.
 */
package brabevik.recharge.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class RechargePreferences {
    private static final String PREFERENCES = "recharge_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        // The empty default means callers cannot tell a stored empty value from a missing key.
        return getPreferences(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
