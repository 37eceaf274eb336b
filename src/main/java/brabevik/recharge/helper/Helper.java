/*
 * Static helpers shared by the screens: starting another activity with or without closing the
 * current one, focusing a view with the keyboard forced open, reading JSON fields with defaults,
 * checking that a text field is not blank, and building the home menu. The menu builder pairs a
 * role's string-array resource with an icon array by index, so both must keep the same order.
 * Nothing is stored between calls.
 */
package brabevik.recharge.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

public class Helper implements ConstantsRecharge {
    /**
     * REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a new
     * one. The caller is then finished, so back does not return to it.
     */
    public static void showActivity(Activity thisActivity, Class<?> To) {
        Intent intent = new Intent(thisActivity, To);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        thisActivity.startActivity(intent);
        thisActivity.finish();
    }

    /**
     * Same start as showActivity, but the caller stays alive and back returns to it.
     */
    public static void showActivityNotFinished(Activity thisActivity, Class<?> To) {
        Intent intent = new Intent(thisActivity, To);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        thisActivity.startActivity(intent);
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus. If requestFocus
     * returns false, the window's input mode is left as it was.
     */
    public static void requestFocus(View view, Window window) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Gives empty text when the key is absent, the value is empty, the value reads as the word
     * null, or reading throws. For example, both {"name":"null"} and {} give "".
     */
    public static String getJsonObjectValueForString(JSONObject jsObj, String param) {
        String value = "";
        if (jsObj.has(param)) {
            try {
                value = jsObj.getString(param);
                if (value.equals("null") || TextUtils.isEmpty(value))
                    value = "";
            } catch (JSONException e) {
            }
        }
        return value;
    }
    /**
     * Same defaulting with "0" as the fallback. The result stays text and is never parsed, so
     * {"amt":"abc"} gives "abc" while {} gives "0".
     */
    public static String getJsonObjectValueForInteger(JSONObject jsObj, String param) {
        String value = "0";
        if (jsObj.has(param)) {
            try {
                value = jsObj.getString(param);
                if (value.equals("null") || TextUtils.isEmpty(value))
                    value = "0";
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * Whitespace-only input counts as empty: "  " sets the error, moves focus to the field and
     * returns false. Otherwise the error is switched off and true is returned.
     */
    public static boolean validateFieldsEmpty(EditText txtFields, TextInputLayout inputLayoutFields, String alert, Window window) {
        boolean isValid = false;
        if (txtFields.getText().toString().trim().isEmpty()) {
            inputLayoutFields.setError(alert);
            txtFields.requestFocus();
        } else {
            inputLayoutFields.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Entry i of the role's string array is paired with icon i. The role match ignores case, and
     * any other role, including empty text, gets the retail menu.
     */
    public static List<HomeMenuItem> getMenuItem(String userRole, Context mCtx){
        List<HomeMenuItem> homeMenuItems = new ArrayList<>();
        if (userRole.equalsIgnoreCase("Distributor")) {
            String[] menuItem = mCtx.getResources().getStringArray(R.array.distributor_menu);
            // Twelve icons in menu order. The distributor_menu array must have at most twelve
            // entries, or menuIcons[i] throws.
            int[] menuIcons = {R.drawable.ic_smartphone_black_24dp, R.drawable.ic_dth_recharge,
                    R.drawable.ic_post_paid_bill, R.drawable.ic_action_money,
                    R.drawable.ic_eb_bill,R.drawable.ic_transaction,R.drawable.ic_report,R.drawable.ic_payment_request,
                    R.drawable.ic_payment_report,R.drawable.ic_action_call_support,R.drawable.ic_news,
                    R.drawable.ic_action_balance};
            for (int i = 0; i < menuItem.length; i++) {
                HomeMenuItem homeMenuItem = new HomeMenuItem();
                homeMenuItem.title = menuItem[i];
                homeMenuItem.drawableId = menuIcons[i];
                homeMenuItems.add(homeMenuItem);
            }
        } else {
            String[] menuItem = mCtx.getResources().getStringArray(R.array.retail_menu);
            // Sixteen icons, so retail_menu may have at most sixteen entries, in this same order.
            int[] menuIcons = {R.drawable.ic_smartphone_black_24dp, R.drawable.ic_dth_recharge,
                    R.drawable.ic_post_paid_bill, R.drawable.ic_action_money,
                    R.drawable.ic_eb_bill, R.drawable.ic_transaction, R.drawable.ic_check_status,
                    R.drawable.ic_report, R.drawable.ic_history, R.drawable.ic_complaint,
                    R.drawable.ic_payment_request, R.drawable.ic_payment_report, R.drawable.ic_action_details,
                    R.drawable.ic_action_call_support, R.drawable.ic_news, R.drawable.ic_action_balance};
            for (int i = 0; i < menuItem.length; i++) {
                HomeMenuItem homeMenuItem = new HomeMenuItem();
                homeMenuItem.title = menuItem[i];
                homeMenuItem.drawableId = menuIcons[i];
                homeMenuItems.add(homeMenuItem);
            }
        }
        return homeMenuItems;
    }
}
