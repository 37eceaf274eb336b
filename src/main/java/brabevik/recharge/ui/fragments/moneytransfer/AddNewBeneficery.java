/*
 * Collects a beneficiary's account number, IFSC code and name, registers them with the remote DMT
 * service through a GET request, and then runs an OTP dialog to confirm that beneficiary. init
 * takes the remitter id and mobile from the fragment arguments, and validate gates the
 * registration call. onSuccessResponse handles every reply and branches on the request tag:
 * "addbeneficery", "validateOTP" or "resendOTP". The beneficiary id from a successful registration
 * reply is kept in strBeneficeryID and reused by the OTP validate and resend requests, so those
 * two calls depend on registration having succeeded first.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

/**
 * Fragment for managing Add New Beneficery to Account Holders from (DMT) Service
 *
 */
public class AddNewBeneficery extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private EditText txtAccountNo, txtIfscCode, txtBeneficeryName;
    private TextInputLayout inAccountNo, inIfsccode, inBeneficeryName;
    private Button btnSave;
    /**
     * Built anew on each call to showOTPAlert. The "validateOTP" branches of onSuccessResponse
     * dismiss it, so those branches rely on the dialog having been shown.
     */
    private Dialog otpAlert;
    private LinearLayout lnrRoot;
    /**
     * Set from Results.Beneficiary_id of a successful "addbeneficery" reply and null until then;
     * the validate and resend requests both send it as beneficiary_id.
     */
    private String strBeneficeryID;
    /**
     * Copied from the "mobile" argument and sent as remitter_mobile on registration;
     * callResendOTPService refuses to run while it is empty.
     */
    private String strMobileNO;
    /**
     * Copied from the "id" argument and sent as remitter_id in all three requests.
     */
    private String strid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_beneficery, container, false);
        init();
        return rootView;
    }

    /**
     * Init
     */
    private void init() {
        setupToolbar(getAppCompatActivity(), "Add Beneficery");
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle. A missing key only leaves the matching field null.
        if (getArguments().getString("id") != null) {
            strid = getArguments().getString("id");
        }
        if (getArguments().getString("mobile") != null) {
            strMobileNO = getArguments().getString("mobile");
        }
        txtAccountNo = rootView.findViewById(R.id.txtAccountNo);
        txtIfscCode = rootView.findViewById(R.id.txtIfscCode);
        txtBeneficeryName = rootView.findViewById(R.id.txtBeneficeryName);
        inAccountNo = rootView.findViewById(R.id.inAccountNo);
        inIfsccode = rootView.findViewById(R.id.inIfsccode);
        inBeneficeryName = rootView.findViewById(R.id.inBeneficeryName);
        btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                validate();
                break;
        }
    }

    /**
     * Validation for Checking Empty fields
     */
    private void validate() {
        // Checks run in order and stop at the first blank field, so each tap shows one error at
        // most. For example, if both account and IFSC are blank, only the account error appears.
        // Trimming makes whitespace-only input count as blank.
        if (TextUtils.isEmpty(txtAccountNo.getText().toString().trim())) {
            inAccountNo.setError("Enter Mobile No");
        } else if (TextUtils.isEmpty(txtIfscCode.getText().toString().trim())) {
            inIfsccode.setError("Please enter IFSC Code");
        } else if (TextUtils.isEmpty(txtBeneficeryName.getText().toString().trim())) {
            inBeneficeryName.setError("Please enter the name");
        } else {
            // The keyboard is hidden before the request starts, once all three fields have passed.
            hideKeyBoard(getActivity());
            callWebSerivce();
        }
    }

    /**
     * WebService Action Call for Add Beneficery
     */
    private void callWebSerivce() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        // Builds the full GET URL with stored credentials and the form values. Each value goes
        // through Uri.encode, so a space or '&' in a name cannot split the query into extra
        // parameters.
        String postData = "http://login.dmt-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&" +
                "dmt=B_Register&baccount=" + Uri.encode(txtAccountNo.getText().toString().trim()) +
                "&bifsc=" + Uri.encode(txtIfscCode.getText().toString().trim()) + "&" +
                "remitter_id=" + Uri.encode(strid) + "&remitter_mobile=" + Uri.encode(strMobileNO) + "&bname=" +
                Uri.encode(txtBeneficeryName.getText().toString());

        // The tag "addbeneficery" is how onSuccessResponse later recognises this reply. The
        // fragment itself is passed as the callback receiver.
        WebService.getInstance(getAppCompatActivity()).
                doRequestwithGET(getAppCompatActivity(), "addbeneficery", postData, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // A reply without "status" is ignored with no feedback. Only "success" and "error" are
            // acted on, compared case-insensitively, and any other status does nothing.
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (status.equalsIgnoreCase("success")) {
                    if (tag.equals("addbeneficery")) {
                        // Without "Results" no dialog opens. A Results object lacking
                        // Beneficiary_id throws JSONException, which the catch below swallows, so
                        // the dialog is skipped in that case too.
                        if (jsObj.has("Results")) {
                            strBeneficeryID = jsObj.getJSONObject("Results").getString("Beneficiary_id");
                            showOTPAlert();
                        }
                    } else if (tag.equals("validateOTP")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        hideKeyBoard(getActivity());
                        // The dialog is closed before the message is shown on the fragment's root
                        // layout, and the back stack is then popped to leave the add screen.
                        otpAlert.dismiss();
                        Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        getFragmentManager().popBackStack();
                    } else if (tag.equals("resendOTP")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        hideKeyBoard(getActivity());
                        Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    // Error messages come from Results.message, so an error reply without Results
                    // shows nothing.
                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        if (tag.equals("addbeneficery")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if (tag.equals("validateOTP")) {
                            // A failed OTP check closes the dialog as well; the message then
                            // appears on the underlying screen.
                            otpAlert.dismiss();
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if (tag.equals("resendOTP")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key is only logged, and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Add Beneficery OTP Alert
     */
    private void showOTPAlert() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The full-height dialog is cancelable, so the back key can close it without confirming.
        otpAlert = new Dialog(getAppCompatActivity(), R.style.FullHeightDialog);
        otpAlert.setCancelable(true);
        otpAlert.setContentView(R.layout.alert_validate_beneficery);
        // Declared final so the two anonymous click listeners below can read it.
        final EditText txtOTP = otpAlert.findViewById(R.id.txtOTP);
        Button btnConfirm = otpAlert.findViewById(R.id.btnConfirm);
        Button btnResend = otpAlert.findViewById(R.id.btnResend);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-blank OTP, trimmed, reaches the service. A blank one hides the
                // keyboard and shows a Snackbar on the fragment instead.
                if (!TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    callOTPValidateService(txtOTP.getText().toString().trim());
                } else {
                    hideKeyBoard(txtOTP, getActivity());
                    Snackbar.make(lnrRoot, "Invalid OTP", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(txtOTP, getActivity());
                callResendOTPService();
            }
        });

        otpAlert.show();
    }

    /**
     * WebService Action Call for Add Beneficery Validate OTP
     *
     * @param strOTP string
     */
    private void callOTPValidateService(String strOTP) {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        // Sends the remitter id, the beneficiary id saved from the registration reply and the
        // entered OTP. The reply comes back under the "validateOTP" tag.
        String postData = "http://login.dmt-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&" +
                "dmt=B_OTPVal" + "&remitter_id=" + Uri.encode(strid) + "&beneficiary_id=" + Uri.encode(strBeneficeryID) + "&beneficiary_otp="
                + Uri.encode(strOTP);

        WebService.getInstance(getAppCompatActivity()).
                doRequestwithGET(getAppCompatActivity(), "validateOTP", postData, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // Only delegates to the parent, so the OTP dialog stays open after a failed request.
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

    /**
     * WebService Action Call for Resend OTP
     */
    private void callResendOTPService() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String mobile = strMobileNO;
        // The remitter mobile decides whether the resend runs, although the query itself carries
        // only the remitter and beneficiary ids.
        if (!TextUtils.isEmpty(mobile)) {
            String postData = "http://login.dmt-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&" +
                    "dmt=B_ResendOTP&remitter_id=" + Uri.encode(strid) + "&beneficiary_id=" + Uri.encode(strBeneficeryID);

            WebService.getInstance(getAppCompatActivity()).
                    doRequestwithGET(getAppCompatActivity(), "resendOTP", postData, new HashMap<String, String>(), this, true);
        } else {
            // Reached when the "mobile" argument was absent or empty.
            Snackbar.make(lnrRoot, "Remitter Not found", Snackbar.LENGTH_LONG).show();
        }
    }
}
