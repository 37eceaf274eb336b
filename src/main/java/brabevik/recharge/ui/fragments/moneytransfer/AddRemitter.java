/*
 * Final step of remitter registration: shows the username and mobile number passed in the
 * arguments as read-only fields, shows the registration fee, and compares the OTP the user types
 * with the OTP supplied in the arguments. Only when they match does it send the "Register"
 * request. A success reply with DMT_REG set to "YES" moves on to the distributor dashboard or the
 * remitter search, chosen by the stored user type, with the reply's message passed on as
 * "Balance".
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

/**
 * Fragment for managing Add Remitter to Account Holders from (DMT) Service
 *
 */
public class AddRemitter extends FragmentParent implements View.OnClickListener {
    private EditText txtUserName, txtMobileNo, txtOTP;
    private Button btnSubmit;
    private LinearLayout lnrRoot;
    private View rootView;
    private TextView lblMobileNumber, lblMsgBalance;
    /**
     * Expected OTP from the "OTP" argument. It is compared on the device and never sent to the
     * service.
     */
    private String strOTP;
    /**
     * Read from preferences "userType" at init. onSuccessResponse uses it to choose the next
     * screen, and a value other than Distributor or Retailer leads nowhere.
     */
    private String userRole;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_new_remitter, container, false);
        init();
        return rootView;
    }

    /**
     * Init
     */
    private void init() {
        setupToolbar(getAppCompatActivity(), "Add Remitter");
        userRole = RechargePreferences.getStringValue(getAppCompatActivity(), "userType");
        String strUserName = getArguments().getString("username");
        String strMobileNumber = getArguments().getString("mobileno");
        strOTP = getArguments().getString("OTP");
        String strfees = getArguments().getString("Regfees");
        txtUserName = rootView.findViewById(R.id.txtUserName);
        txtMobileNo = rootView.findViewById(R.id.txtMobileNo);
        txtOTP = rootView.findViewById(R.id.txtOTP);
        lblMsgBalance = rootView.findViewById(R.id.lblMsgBalance);
        // The fee is appended after a space. If "Regfees" is absent, Java string concatenation
        // shows the literal text "null".
        lblMsgBalance.setText(getString(R.string.your_registration_fee) + " " + strfees);
        txtUserName.setText(strUserName);
        // These fields are display-only. The request built in callWebSerivce reads neither of
        // them.
        txtUserName.setEnabled(false);
        txtMobileNo.setEnabled(false);
        txtMobileNo.setText(strMobileNumber);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                validate();
                break;
        }
    }

    /**
     * Validation for an empty or mismatching OTP
     */
    private void validate() {
        // A blank OTP gets the "enter" error. Otherwise the untrimmed text must equal strOTP
        // exactly: " 1234" passes the blank check but fails against "1234". If strOTP is null,
        // every entry counts as a mismatch.
        if (TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
            txtOTP.setError(getString(R.string.enter_the_otp));
        } else if (txtOTP.getText().toString().equals(strOTP)) {
            hideKeyBoard(getActivity());
            callWebSerivce();
        } else {
            txtOTP.setError(getString(R.string.otp_not_match));
        }
    }

    /**
     * WebService Action Call for Add Remitter Registration
     */
    private void callWebSerivce() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        // Only the stored credentials and dmt=Register are sent; no remitter field from this
        // screen is included.
        String postData = "http://login.dmt-service.example/apk/dmtdashboard.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&" +
                "dmt=Register";

        WebService.getInstance(getAppCompatActivity()).
                doRequestwithGET(getAppCompatActivity(), "retailerregistration", postData, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (status.equalsIgnoreCase("success")) {
                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        // The key must be present and equal to exactly "YES", case-sensitive.
                        // Otherwise the reply is ignored without feedback.
                        if (jsonObject.has("DMT_REG") && jsonObject.getString("DMT_REG").equals("YES")) {
                            if (jsonObject.has("message")) {
                                Bundle bundle = new Bundle();
                                // DistributorMoneyTransfer reads this "Balance" key into its
                                // balance label.
                                bundle.putString("Balance", jsonObject.getString("message"));
                                if (userRole.equalsIgnoreCase("Distributor")) {
                                    setFragment(new DistributorMoneyTransfer(), bundle);
                                } else if (userRole.equalsIgnoreCase("Retailer")) {
                                    setFragment(new RemitterSearch(), bundle);
                                }
                            }
                        }
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    // Unlike the success branch, the error message is read from the top-level
                    // object. If it is missing, the catch below swallows the JSONException.
                    Snackbar.make(lnrRoot, jsObj.getString("message"), Snackbar.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // Only delegates to the parent; this screen does nothing extra on a failed request.
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
