/*
 * Base fragment with shared helpers: it sets the action-bar title with an up arrow, hides the
 * keyboard, checks empty fields through Helper, shows a plain OK alert and switches fragments.
 * Keyboard hiding by activity and fragment switching are forwarded to the host activity cast to
 * AppCompatParent, so these fragments must live in such an activity. Empty WebServiceListener
 * callbacks let subclasses pass themselves to web requests and override only what they need.
 */
package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import brabevik.recharge.helper.Helper;
import brabevik.recharge.webservice.WebServiceListener;

public class FragmentParent extends Fragment implements WebServiceListener {

    public AppCompatActivity getAppCompatActivity() {
        // getActivity gives null when the fragment is not attached, so callers should use this
        // only while attached.
        return (AppCompatActivity) getActivity();
    }

    public void setupToolbar(AppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        // If the activity has no action bar, the title and up arrow are left unset.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void hideKeyBoard(Activity activity) {
        ((AppCompatParent) activity).hideKeyBoard(activity);
    }

    /**
     * Works from any view of the window, so it does not depend on a view having focus as the
     * single-argument form does.
     */
    public void hideKeyBoard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean validateFieldsEmpty(EditText txtFields, TextInputLayout inputLayoutFields, String alert) {
        // Calls getActivity directly, so it must run while the fragment is attached.
        return Helper.validateFieldsEmpty(txtFields, inputLayoutFields, alert, getActivity().getWindow());
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void setFragment(Fragment fragment, Bundle bundle) {
        ((AppCompatParent) getActivity()).setFragment(fragment, bundle);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
    }
}
