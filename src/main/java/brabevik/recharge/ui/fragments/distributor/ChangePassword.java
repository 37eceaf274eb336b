/*
 * Lets the signed-in user change their account password from a form with current, new and confirm
 * fields. A button press checks that every field is filled, that new and confirm match and that
 * the device is online, then sends a GET request carrying the stored user name and password plus
 * the old and new passwords. WebService calls back into onSuccessResponse or onErrorResponse on
 * this fragment. On a success status the stored "password" preference is overwritten with the new
 * value, so later requests from other screens authenticate with it.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class ChangePassword extends FragmentParent {
    /**
     * Kept as a field because the response callbacks run after onCreateView returns and still need
     * a parent view for their Snackbars.
     */
    private View rootView;

    @BindView(R.id.inLayCurrentPassword)
    TextInputLayout inLayCurrentPassword;

    @BindView(R.id.inLayNewPassword)
    TextInputLayout inLayNewPassword;

    @BindView(R.id.inLayConfirmPassword)
    TextInputLayout inLayConfirmPassword;

    @BindView(R.id.txtCurrentPassword)
    TextInputEditText txtCurrentPassword;

    @BindView(R.id.txtNewPassword)
    TextInputEditText txtNewPassword;

    @BindView(R.id.txtConfirmPassword)
    TextInputEditText txtConfirmPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.change_password));
        // Binding fills the annotated fields and attaches the click handler, so no handler can run
        // before the views exist.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.btnChangePassword)
    void onClickChangePassword() {
        hideKeyBoard(getActivity());

        // The && chain stops at the first empty field, so only that field's layout gets an error
        // and the later checks do not run.
        if ((validateFieldsEmpty(txtCurrentPassword, inLayCurrentPassword, "Enter current password"))
                && (validateFieldsEmpty(txtNewPassword, inLayNewPassword, "Enter new password"))
                && (validateFieldsEmpty(txtConfirmPassword, inLayConfirmPassword, "Enter confirm password"))) {

            // The compare is exact and untrimmed, so "abc" and "abc " count as different and show
            // the mismatch message.
            if (!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
                Snackbar.make(rootView, "New Password and Confirm Password should be same", Snackbar.LENGTH_LONG).show();
            } else if (!InternetUtils.isConnected(getAppCompatActivity())) {
                Snackbar.make(rootView, "No Internet", Snackbar.LENGTH_LONG).show();
            } else {

                // The stored credentials authenticate the request; the keys are case-sensitive
                // ("UserName" versus "password").
                String userName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String PassWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                // Each value goes through Uri.encode so reserved characters cannot split the
                // query, e.g. "a&b" is sent as "a%26b". The old password is trimmed while the new
                // one is sent exactly as typed.
                String subUrl = "http://api.topup.example/apk/changepass.php?" + "username=" + Uri.encode(userName) + "&password=" +
                        Uri.encode(PassWord) + "&oldpass=" + Uri.encode(txtCurrentPassword.getText().toString().trim()) + "&newpass=" + Uri.encode(txtNewPassword.getText().toString());

                // The tag and this fragment go to WebService, which returns the response to the
                // callbacks below; the empty map adds no extra parameters.
                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "changepass.php?", subUrl, new HashMap<String, String>(), this, true);

            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // The body must be a JSON object; anything else throws and lands in the catch below,
            // so the user sees no message.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    // The value saved is read from the field when the response arrives, so the
                    // field must still hold the text that was sent.
                    RechargePreferences.setStringValue(getAppCompatActivity(), "password", txtNewPassword.getText().toString());
                    if (jsObj.has("message")) {
                        Snackbar.make(rootView, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    if (jsObj.has("message")) {
                        Snackbar.make(rootView, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            // Parse and lookup failures are only printed to the log.
            ex.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // The same fixed text is shown whatever the response code or body.
        Snackbar.make(rootView, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();

    }

}
