/*
 * Collects a payment form (RR number, customer name, mobile number, connection type, sub division,
 * amount), validates it, submits it as one GET request through WebService and then reports the
 * server's JSON reply. onCreateView inflates the layout, and init binds the fields and two click
 * targets; onClick handles both contact picking and submission. Contact picking runs through
 * onActivityResult: first a permission screen if READ_CONTACTS is missing, then the system contact
 * picker, whose result fills the mobile number field. onActivityResult also resubmits the current
 * form when a result with request code 444 names this class in its "from" extra. onSuccessResponse
 * clears the form after a successful reply.
 */
package brabevik.recharge.ui.fragments.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.webservice.WebService;

public class WaterBillPay extends FragmentParent implements View.OnClickListener {

    private View rootView;
    /**
     * Single-element array; startPermissionsActivity checks only index 0 but hands the whole array
     * to PermissionsActivity.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private static final String TAG = "WaterBillPay";

    /**
     * Anchor view for the Snackbars shown for connectivity and server-failure messages.
     */
    private LinearLayout lnrRoot;
    private EditText txtMobileNumber;
    private EditText txtAmount;
    private EditText txtRRNumber;
    private EditText txtName;
    private EditText txtConnectionType;
    private EditText txtSubDivision;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned and the container attaches it; init
        // must run after this assignment, since it looks everything up under rootView.
        rootView = inflater.inflate(R.layout.fragment_water_bill, container, false);
        init();
        return rootView;
    }

    /**
     * URL-encodes one query value so that spaces, ampersands and other reserved characters in user
     * input cannot split the query string; for example, "A & B" becomes "A+%26+B". String.valueOf
     * turns a null value into the text "null" instead of throwing. UTF-8 is a charset every Java
     * platform must support, so the fallback that returns the raw text is not expected to run.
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
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = rootView.findViewById(R.id.txtAmount);
        txtRRNumber = rootView.findViewById(R.id.txtRRNumber);
        txtName = rootView.findViewById(R.id.txtName);
        txtConnectionType = rootView.findViewById(R.id.txtConnectionType);
        txtSubDivision = rootView.findViewById(R.id.txtSubDivision);

        // Both targets share this fragment as their listener, and onClick tells them apart by view
        // id.
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnPayBill).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgContacts:
                startPermissionsActivity();
                break;
            case R.id.btnPayBill: {
                // The keyboard is hidden on every submit attempt, including one that then fails
                // validation.
                hideKeyBoard(getActivity());
                // All inputs are trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                String mobilenumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                String rrNumber = txtRRNumber.getText().toString().trim();
                String name = txtName.getText().toString().trim();
                String connectionType = txtConnectionType.getText().toString().trim();
                String subDivision = txtSubDivision.getText().toString().trim();

                // Checks run in this fixed order and stop at the first empty field, which gets the
                // error and focus. For example, with both name and amount blank, only the name
                // field is flagged. No request is made until all six fields pass.
                if (rrNumber.length() == 0) {
                    txtRRNumber.setError("Please enter the RR number.");
                    txtRRNumber.requestFocus();
                    return;
                }

                if (name.length() == 0) {
                    txtName.setError("Please enter the customer name.");
                    txtName.requestFocus();
                    return;
                }

                if (mobilenumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the customer mobile number.");
                    txtMobileNumber.requestFocus();
                    return;
                }

                if (connectionType.length() == 0) {
                    txtConnectionType.setError("Please enter the connection type.");
                    txtConnectionType.requestFocus();
                    return;
                }
                if (subDivision.length() == 0) {
                    txtSubDivision.setError("Please enter the sub division.");
                    txtSubDivision.requestFocus();
                    return;
                }

                if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                    return;
                }


                // Connectivity is checked only after validation, so an offline user still sees
                // field errors first.
                if (!InternetUtils.isConnected(getAppCompatActivity())) {
                    Snackbar.make(lnrRoot,
                            "Please check your internet connection.",
                            Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Credentials come from stored preferences under the keys "UserName" and
                // "password" and go into every request this fragment sends.
                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                // The whole request is one query string: the credentials, billtype=2, each form
                // value passed through encodeParam, and fixed mobapi and version values.
                String postData = "http://portal.billpay.example/apk/utilitybill.php?uname=" + encodeParam(username) + "&password=" + encodeParam(password) + "&billtype=2&rrno=" + encodeParam(rrNumber) + "&cname=" + encodeParam(name) + "&ctype=" + encodeParam(connectionType) + "&sdiv=" + encodeParam(subDivision) + "&cmob=" + encodeParam(mobilenumber) + "&bamount=" + encodeParam(amount) + "&mobapi=apk&version=3.5";


                // The tag "rechargeapi.php?" is the same string that onSuccessResponse compares
                // before parsing. The empty HashMap adds no extra values, and this fragment is
                // passed in, which overrides onSuccessResponse and onErrorResponse.
                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                        postData, new HashMap<String, String>(), this, true);

            }
            break;
        }
    }

    /**
     * Opens the contact picker directly with request code 122 when READ_CONTACTS is granted.
     * Otherwise it starts PermissionsActivity with request code 213, and onActivityResult opens
     * the picker once that screen returns.
     */
    private void startPermissionsActivity() {
        if (ContextCompat.checkSelfPermission(getAppCompatActivity(), PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 122);
        } else {
            PermissionsActivity.startActivityForResult(getAppCompatActivity(), 213, PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case below runs only for RESULT_OK; cancelled pickers and other results are
        // ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // contactNumber is declared outside the row loop, so a contact row without a phone keeps
        // the value found earlier, which is null for the first row.
        String contID, contactNumber = null;
        Uri contactData = null;
        Cursor c = null;
        switch (requestCode) {
            case 122:
                contactData = data.getData();
                // managedQuery ties the cursor to the activity's lifecycle.
                c = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                while (c.moveToNext()) {
                    c.getString(
                            c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    contID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = c

                            .getString(c
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // HAS_PHONE_NUMBER is read as a string and parsed; only the value 1 starts the
                    // phone lookup for that contact id.
                    if (Integer.parseInt(hasPhone) == 1) {
                        // Query and loop for every phone number of the
                        // contact
                        Cursor phoneCursor = getAppCompatActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,

                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + contID,

                                null, null);

                        // Each phone row overwrites contactNumber, so when a contact has several
                        // numbers, the last one returned by the query is used.
                        while (phoneCursor.moveToNext()) {
                            contactNumber = phoneCursor
                                    .getString(phoneCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phoneCursor.close();

                    }
                    // The field is set once per contact row, so it ends with the value from the
                    // final row.
                    txtMobileNumber.setText(contactNumber);
                }
                break;
            case 213:
                // On return from PermissionsActivity, the picker reopens with request code 122
                // unless the result equals PERMISSIONS_DENIED.
                if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 122);
                }
                break;
            // Resubmission path: it rebuilds the request from the current field values without
            // repeating onClick's validation or connectivity checks. It runs only when the extras
            // carry a "from" equal to this class's fully qualified name.
            case 444:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("from")) {
                            String from = bundle.getString("from");
                            if (from.equalsIgnoreCase(getClass().getName())) {
                                String mobilenumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String rrNumber = txtRRNumber.getText().toString().trim();
                                String name = txtName.getText().toString().trim();
                                String connectionType = txtConnectionType.getText().toString().trim();
                                String subDivision = txtSubDivision.getText().toString().trim();
                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                                String postData = "http://portal.billpay.example/apk/utilitybill.php?uname=" + encodeParam(username) + "&password=" + encodeParam(password) + "&billtype=2&rrno=" + encodeParam(rrNumber) + "&cname=" + encodeParam(name) + "&ctype=" + encodeParam(connectionType) + "&sdiv=" + encodeParam(subDivision) + "&cmob=" + encodeParam(mobilenumber) + "&bamount=" + encodeParam(amount) + "&mobapi=apk";

                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                                        postData, new HashMap<String, String>(), this, true);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // Only responses whose tag equals the string passed to doRequestwithGET are parsed;
            // any other tag is ignored.
            if (tag.equalsIgnoreCase("rechargeapi.php?")) {

                JSONObject jsObj = new JSONObject(responseMsg);
                if (jsObj.has("status")) {
                    // A status of "success" in any letter case counts as success. The form is
                    // cleared only when a message also arrives, so the alert and the reset happen
                    // together.
                    if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                        if (jsObj.has("message")) {
                            showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                            txtMobileNumber.setText("");
                            txtAmount.setText("");
                            txtRRNumber.setText("");
                            txtName.setText("");
                            txtConnectionType.setText("");
                            txtSubDivision.setText("");

                        }
                    } else {
                        // Any other status shows the server's message, if present, in a Snackbar
                        // and leaves the form as typed so it can be corrected.
                        if (jsObj.has("message")) {
                            Snackbar snackbar = Snackbar.make(lnrRoot,
                                    Helper.getJsonObjectValueForString(jsObj, "message"),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * There is no handling specific to this fragment; errors are left entirely to FragmentParent.
     */
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
