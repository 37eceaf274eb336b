/*
 * Form for creating a new user under the signed-in account, with user name, password, mobile
 * number, shop name, email and commission. Pressing create checks that each field is filled and
 * the device is online, then starts the MPin activity for result with request code 444 and this
 * class's name as "from". The request is sent only when onActivityResult sees RESULT_OK with that
 * same "from", so the form values are read at that moment, not at the button press. The response
 * callbacks show the server's message, and on success clearTextFields empties the inputs.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import brabevik.recharge.ui.MPin;
import brabevik.recharge.webservice.WebService;

public class CreateUser extends FragmentParent {

    /**
     * Log tag used by the cancel handler.
     */
    private final static String TAG = "Create User";

    /**
     * Root layout, used as the anchor view for every Snackbar on this screen.
     */
    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;

    @BindView(R.id.inLayUserName)
    TextInputLayout inLayUserName;

    @BindView(R.id.inLayPassword)
    TextInputLayout inLayPassword;

    @BindView(R.id.inLayMobileNo)
    TextInputLayout inLayMobileNo;

    @BindView(R.id.inLayShopName)
    TextInputLayout inLayShopName;

    @BindView(R.id.inLayEmailID)
    TextInputLayout inLayEmailID;

    @BindView(R.id.inLayCommission)
    TextInputLayout inLayCommission;

    @BindView(R.id.txtUserName)
    TextInputEditText txtUserName;

    @BindView(R.id.txtPassword)
    TextInputEditText txtPassword;

    @BindView(R.id.txtMobileNo)
    TextInputEditText txtMobileNo;

    @BindView(R.id.txtShopName)
    TextInputEditText txtShopName;

    @BindView(R.id.txtEmailID)
    TextInputEditText txtEmailID;

    @BindView(R.id.txtCommision)
    TextInputEditText txtCommision;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_user, container, false);
        ButterKnife.bind(this, rootView);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.create_user));
        return rootView;
    }

    @OnClick(R.id.btnCancel)
    void OnCancel() {
        hideKeyBoard(getActivity());
        Log.d(TAG, "OnCancel() called");
        // Popping the back stack returns to the screen shown before this fragment.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.btnCreateUser)
    void createUser() {
        hideKeyBoard(getActivity());

        // The && chain stops at the first empty field, so only that field shows its error, checked
        // in the order shown.
        if ((validateFieldsEmpty(txtUserName, inLayUserName, "Enter User Name")) &&
                (validateFieldsEmpty(txtPassword, inLayPassword, "Enter Password")) &&
                (validateFieldsEmpty(txtMobileNo, inLayMobileNo, "Enter MobileNumber")) &&
                (validateFieldsEmpty(txtShopName, inLayShopName, "Enter Shop Name")) &&
                (validateFieldsEmpty(txtEmailID, inLayEmailID, "Enter Email Id")) &&
                (validateFieldsEmpty(txtCommision, inLayCommission, "Enter Commission"))) {

            if (!InternetUtils.isConnected(getAppCompatActivity())) {
                Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            } else {
                // Nothing is sent yet; the request waits for MPin to return. "from" carries this
                // class's full name so onActivityResult can match the result.
                Intent intent = new Intent(getAppCompatActivity(), MPin.class);
                intent.putExtra("from", getClass().getName());
                // 444 must equal the case label in onActivityResult, or the returned result is
                // ignored.
                startActivityForResult(intent, 444);
            }
        }
    }


    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // The form is cleared only when a success status arrives together with a "message"
                // key.
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (jsObj.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                        clearTextFields();
                    }
                } else {
                    // A failure status with a message shows it and leaves the form filled so the
                    // user can correct it.
                    if (jsObj.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            // Parse failures are only logged and nothing is shown.
            ex.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();

    }

    /**
     * Empties five of the six inputs; the commission field keeps its value.
     */
    void clearTextFields() {
        txtUserName.setText("");
        txtPassword.setText("");
        txtMobileNo.setText("");
        txtShopName.setText("");
        txtEmailID.setText("");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other non-OK result ends here with no request.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 444:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            if (bundle.containsKey("from")) {
                                String from = bundle.getString("from");
                                // The returned "from" must equal this class's full name, compared
                                // ignoring case.
                                if (from.equalsIgnoreCase(getClass().getName())) {

                                    String userName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                    String PassWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                                    // Values are encoded so reserved characters stay inside their
                                    // parameters. All but the new user's password are trimmed, and
                                    // that password is sent as typed.
                                    String subUrl = "http://api.topup.example/apk/newuser.php?" + "username=" + Uri.encode(userName) + "&password=" + Uri.encode(PassWord) +
                                            "&runame=" + Uri.encode(txtUserName.getText().toString().trim()) + "&rpwd=" + Uri.encode(txtPassword.getText().toString()) + "&rmob=" + Uri.encode(txtMobileNo.getText().toString().trim())
                                            + "&rshop=" + Uri.encode(txtShopName.getText().toString().trim()) + "&rmail=" + Uri.encode(txtEmailID.getText().toString().trim()) +
                                            "&rcom=" + Uri.encode(txtCommision.getText().toString().trim());

                                    // The tag goes back to the response callbacks, which here do
                                    // not check it.
                                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "newuser.php?", subUrl, new HashMap<String, String>(), this, true);

                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
