/*
 * Submits a complaint for one transaction, identified by the ID in txtRCid and with an optional
 * note, as a GET request through WebService, and reports the JSON reply. init binds the views,
 * sets the toolbar title and prefills the ID from a "status_id" argument, which CheckStatus and
 * LastTransactions supply when a transaction's complaint button is tapped. onClick validates and
 * sends the request; onSuccessResponse shows the server message, and onErrorResponse shows a fixed
 * error Snackbar. onActivityResult resends the request for a result with code 444 whose "from"
 * extra names this class.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class BookComplaint extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private View lnrRoot;
    private EditText txtRCId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_complaint, container, false);
        init();
        return rootView;
    }

    /**
     * Encodes one query value as UTF-8 form data, turning a null input into the text "null". The
     * catch returns the raw text, which is not expected to happen because every Java platform
     * supports UTF-8.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void init() {

        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtRCId = rootView.findViewById(R.id.txtRCid);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.book_complaint));
        rootView.findViewById(R.id.btnGetStatus).setOnClickListener(this);

        // getArguments is null when the fragment was created without a Bundle, and the ID field
        // then starts empty.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("status_id")) {
                txtRCId.setText(extras.getString("status_id"));
            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // The tag is not checked, so any successful response is parsed as the complaint reply.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // On success, the ID field is cleared only if a message came with the reply; the
                // note field is left as typed.
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (jsObj.has("message")) {
                        showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                        txtRCId.setText("");
                    }
                } else {
                    if (jsObj.has("message")) {
                        Snackbar snackbar = Snackbar.make(lnrRoot,
                                Helper.getJsonObjectValueForString(jsObj, "message"),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // The parent handles the error first, and then a generic message is shown whatever the
        // response code.
        super.onErrorResponse(tag, responseCode, responseMsg);
        Snackbar snackbar = Snackbar.make(lnrRoot,
                "There was an error processing your request. Please try after some time.",
                Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnGetStatus:
                hideKeyBoard(getActivity());
                String rcId = txtRCId.getText().toString().trim();

                // Only the ID is required. The note may be blank, in which case it is sent as an
                // empty value.
                if (rcId.length() == 0) {
                    txtRCId.setError("Please enter the valid ID.");
                    txtRCId.requestFocus();
                    return;
                }

                // When offline, the click simply returns, with no request and no message.
                if (!InternetUtils.isConnected(getAppCompatActivity()))
                    return;
                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                // The note view is looked up on each click instead of being kept in a field.
                String note = ((EditText) rootView.findViewById(R.id.txtNote)).getText().toString().trim();
                String postData = "http://portal.billpay.example/apk/bookcomplaint.php?username=" + encodeParam(username) + "&password=" + encodeParam(password) + "&id=" + encodeParam(rcId) + "&note=" + encodeParam(note);

                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                        postData, new HashMap<String, String>(), this, true);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Resends the request with the current ID, without validation and without the note
            // parameter. It runs only when the "from" extra equals this class's fully qualified
            // name.
            case 444:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("from")) {
                            String from = bundle.getString("from");
                            if (from.equalsIgnoreCase(getClass().getName())) {
                                String rcId = txtRCId.getText().toString().trim();


                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                                String postData = "http://portal.billpay.example/apk/bookcomplaint.php?username=" + encodeParam(username) + "&password=" + encodeParam(password) + "&id=" + encodeParam(rcId);

                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                                        postData, new HashMap<String, String>(), this, true);
                            }
                        }
                    }
                }
                break;
        }
    }
}
