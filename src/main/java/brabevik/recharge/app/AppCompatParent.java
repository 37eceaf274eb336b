/*
 * Base activity that gives screens shared helpers: hiding the soft keyboard, empty-field checks
 * and JSON reads delegated to Helper, and swapping fragments into the container view. It
 * implements WebServiceListener with empty callbacks, so a subclass overrides only the responses
 * it handles. FragmentParent casts its host activity to this class, so activities hosting those
 * fragments must extend it.
 */
package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.webservice.WebServiceListener;

public class AppCompatParent extends AppCompatActivity implements WebServiceListener {

    public void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean validateFieldsEmpty(EditText txtFields, TextInputLayout inputLayoutFields, String alert) {
        return Helper.validateFieldsEmpty(txtFields, inputLayoutFields, alert, getWindow());
    }

    public String getJsonObjectValueForString(JSONObject jsObj, String param) {
        return Helper.getJsonObjectValueForString(jsObj, param);
    }

    public void setFragment(Fragment fragment, Bundle bundle) {
        // An empty Bundle is supplied when none is given, so the new fragment always receives an
        // arguments bundle.
        fragment.setArguments(bundle != null ? bundle : new Bundle());
        // Replacing and adding to the back stack under the class name lets Back restore the
        // previous fragment; commit runs asynchronously, not at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
    }
}
