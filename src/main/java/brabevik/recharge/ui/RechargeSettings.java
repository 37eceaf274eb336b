/*
 * Shows a login form and a forgot-password dialog, sends each as a GET request to the web service,
 * and reacts to the JSON replies. Each request carries a tag string, and onSuccessResponse
 * branches on that same tag to tell a login reply from an OTP reply, so the literal passed to
 * doRequestwithGET and the literal compared in the handler must stay identical. A successful login
 * carries the typed credentials and the returned user type into the MPin screen and closes this
 * one. Failed replies surface the server's message in a Snackbar on lnrRoot.
 */
package brabevik.recharge.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.webservice.WebService;

/**
 * Acts both as the click listener for its own views and, through the this passed to
 * doRequestwithGET, as the receiver of web-service callbacks.
 */
public class RechargeSettings extends AppCompatParent implements View.OnClickListener {

    /**
     * Anchor view for every Snackbar this screen shows.
     */
    LinearLayout lnrRoot;
    EditText txtUsername, txtPassword;
    TextInputLayout inLayUsername, inLayPassword;
    private TextView txtForgotPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();
    }

    /**
     * Looks views up in the layout set by onCreate, so it must run after setContentView.
     */
    private void init() {
        getSupportActionBar().setTitle(getString(R.string.login));
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        inLayUsername = findViewById(R.id.inLayUserName);
        inLayPassword = findViewById(R.id.inLayPassword);

        txtUsername = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);

        lnrRoot = findViewById(R.id.lnrRoot);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtForgotPassword.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Runs on every click, before the branch, so the soft keyboard is closed whichever control
        // was tapped.
        hideKeyBoard(this);
        switch (view.getId()) {
            case R.id.btnSave:

                // The && stops at the first field that fails, so the password is only checked once
                // the username passes.
                if (validateFieldsEmpty(txtUsername, inLayUsername, getString(R.string.enter_username)) &&
                        validateFieldsEmpty(txtPassword, inLayPassword, getString(R.string.enter_password))) {
                    if (!InternetUtils.isConnected(this)) {
                        Snackbar.make(lnrRoot, getString(R.string.internetfail), Snackbar.LENGTH_LONG).show();
                    } else {
                        // The username is trimmed but the password is sent as typed; Uri.encode
                        // keeps reserved characters from breaking the query, e.g. a password "a&b"
                        // goes out as "a%26b".
                        String callingUrl = "http://api.example/apk/userlogin.php?" + "username=" + Uri.encode(txtUsername.getText().toString().trim()) + "&password=" + Uri.encode(txtPassword.getText().toString());
                        // The tag "userlogin.php?" is what onSuccessResponse matches to recognise
                        // the login reply.
                        WebService.getInstance(this).doRequestwithGET(this, "userlogin.php?", callingUrl, new HashMap<String, String>(), this, true);
                    }
                }

                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.txtForgotPassword:
                showalert();
                break;
        }
    }

    private void showalert() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Not cancelable, so Back or an outside touch leaves it open; only the two buttons below
        // dismiss it.
        final Dialog forgetPasswordAlert = new Dialog(this, R.style.FullHeightDialog);
        forgetPasswordAlert.setCancelable(false);
        forgetPasswordAlert.setContentView(R.layout.forgot_password_alert);
        final EditText txtForgotMobile = forgetPasswordAlert.findViewById(R.id.txtEmail);
        Button getOTP = forgetPasswordAlert.findViewById(R.id.btnGetOTP);
        Button cancel = forgetPasswordAlert.findViewById(R.id.btnCancel);
        getOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: an empty trimmed entry refocuses the field, a trimmed length
                // other than 10 only shows a toast and keeps the dialog open, and exactly 10
                // characters sends the request.
                if (txtForgotMobile.getText().toString().trim().equals("")) {
                    txtForgotMobile.requestFocus();
                    Toast.makeText(getApplicationContext(),
                            "Please enter Mobile Number", Toast.LENGTH_LONG)
                            .show();
                } else if (txtForgotMobile.getText().toString().trim().length() != 10) {

                    Toast.makeText(getApplicationContext(),
                            "Make sure entered Mobile Number is 10 digits", Toast.LENGTH_LONG)
                            .show();

                } else if (txtForgotMobile.getText().toString().trim().length() == 10) {
                    // Hides the keyboard using the field's window token while the dialog is still
                    // showing, then sends the request and dismisses.
                    imm.hideSoftInputFromWindow(txtForgotMobile.getWindowToken(), 0);
                    getOTP(txtForgotMobile.getText().toString());
                    forgetPasswordAlert.dismiss();

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordAlert.dismiss();
            }
        });

        forgetPasswordAlert.show();
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // A reply that is not valid JSON throws here and is only logged by the catch below, so
            // the user sees nothing.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // Status is compared ignoring case; a reply with no "status" key is ignored
                // entirely.
                if (getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (tag.equals("userlogin.php?")) {
                        if (jsObj.has("Results")) {
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            // Only the first result is read; an empty array or a result without
                            // "UserType" leaves the user on this screen with no message.
                            if (resultArr != null && resultArr.length() > 0) {
                                JSONObject resultObj = resultArr.getJSONObject(0);
                                if (resultObj.has("UserType")) {
                                    // The credentials are read from the fields when the reply
                                    // arrives, not when the request was sent, and finish() then
                                    // removes the login screen from the back stack.
                                    Intent intent = new Intent(this, MPin.class);
                                    intent.putExtra("from", "setPin");
                                    intent.putExtra("userType", getJsonObjectValueForString(resultObj, "UserType"));
                                    intent.putExtra("username", txtUsername.getText().toString().trim());
                                    intent.putExtra("password", txtPassword.getText().toString());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else if (tag.equals("userotplogin.php?mobileno=")) {
                        Snackbar.make(lnrRoot,
                                getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Any non-success status, for either tag, shows the server's message when one
                    // is present.
                    if (jsObj.has("message")) {
                        Snackbar.make(lnrRoot,
                                getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

    private void getOTP(String mobileNumber) {
        String otpUrl = "http://api.example/apk/userotplogin.php?mobileno="
                + Uri.encode(mobileNumber);
        // The tag "userotplogin.php?mobileno=" is the one onSuccessResponse checks to show the OTP
        // message.
        WebService.getInstance(this).doRequestwithGET(this, "userotplogin.php?mobileno=", otpUrl, new HashMap<String, String>(), this, true);
    }
}
