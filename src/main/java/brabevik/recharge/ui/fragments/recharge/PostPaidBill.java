/*
 * Drives a postpaid bill form that reuses the mobile recharge layout: the user enters a number,
 * chooses an operator from ListOptions and enters an amount, and submit sends these with stored
 * credentials as a GET request through WebService. onClick dispatches the three buttons, and
 * onActivityResult handles the operator list (121), the contact picker (122), the permission
 * screen (213) and request 444. rechargeKey links the operator result to submission: it must be
 * non-empty to submit and is cleared once a response arrives for the recharge tag.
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
import android.widget.TextView;

import java.util.HashMap;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.ui.ListOptions;
import brabevik.recharge.webservice.WebService;

public class PostPaidBill extends FragmentParent implements View.OnClickListener {

    private static final String TAG = "MobileRecharge";

    private View rootView;
    private LinearLayout lnrRoot;
    private EditText txtMobileNumber;
    private EditText txtAmount;
    private TextView lblOperator;

    /**
     * Operator code from the ListOptions result; empty means nothing selected, and it is reset to
     * empty after a successful response.
     */
    private String rechargeKey = "";

    /**
     * Requested through PermissionsActivity when the contacts button is pressed without
     * READ_CONTACTS granted.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as the mobile recharge form, so the view ids below are shared
        // between the two fragments.
        rootView = inflater.inflate(R.layout.fragment_mobile_recharge, container, false);
        init();
        return rootView;
    }

    private void init() {

        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = rootView.findViewById(R.id.txtAmount);
        lblOperator = rootView.findViewById(R.id.lblOperator);

        // Each listener is this fragment, and onClick separates the cases by view id.
        rootView.findViewById(R.id.lnrOperator).setOnClickListener(this);
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnRecharge).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgContacts:
                startPermissionsActivity();
                break;
            case R.id.lnrOperator:
                Intent i = new Intent(getAppCompatActivity(), ListOptions.class);
                // The "postpaid" option value is what makes ListOptions differ from the mobile
                // form's "mobile" request; code 121 brings the choice back to onActivityResult.
                i.putExtra("recharge_option", "postpaid");
                startActivityForResult(i, 121);
                break;
            case R.id.btnRecharge:
                hideKeyBoard(getActivity());
                String mobilenumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                // Validation stops at the first missing item in the order number, operator,
                // amount, then connectivity, so only one message shows per press.
                if (mobilenumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the mobile number.");
                    txtMobileNumber.requestFocus();
                    return;
                }

                if (rechargeKey.length() == 0) {
                    Snackbar.make(lnrRoot, "Please select the operator.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                    return;
                }

                if (!InternetUtils.isConnected(getAppCompatActivity())) {
                    Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Username and password are read from preferences at submit time under the keys
                // "UserName" and "password".
                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                // Every user-supplied value is passed through Uri.encode so reserved characters
                // cannot change the query; a number entered as "+91 123" goes out as
                // "%2B91%20123".
                String postData = "http://login.recharge.example/rechargeapi.php?" + "uname="
                        + Uri.encode(username) + "&" + "password=" + Uri.encode(password) + "&" + "provider=" + Uri.encode(rechargeKey) + "&mobno="
                        + Uri.encode(mobilenumber) + "&amount=" + Uri.encode(amount) + "&mobapi=apk&version=3.5";

                // The tag argument must match the string checked in onSuccessResponse for the form
                // to reset after the request.
                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", postData, new HashMap<String, String>(), PostPaidBill.this, true);

                break;
        }
    }

    private void startPermissionsActivity() {
        int permissionCheck = ContextCompat.checkSelfPermission(getAppCompatActivity(),
                Manifest.permission.READ_CONTACTS);
        // Granted access opens the picker with code 122 at once; otherwise PermissionsActivity
        // runs with code 213 and the picker opens from its result.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            PermissionsActivity.startActivityForResult(getAppCompatActivity(), 213, PERMISSIONS);
        } else {
            // if already permission granted
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 122);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below runs only for RESULT_OK; cancelled or failed results leave the form
        // untouched.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 121:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The operator name and key are taken separately, so a missing
                            // "mobile" extra leaves the label unchanged while the key still
                            // updates.
                            if (extras.containsKey("mobile")) {
                                String operator = extras.getString("mobile");
                                lblOperator.setText(operator);
                            }
                            if (extras.containsKey("recharge_key")) {
                                rechargeKey = extras.getString("recharge_key");
                            }
                        }
                    }
                    break;
                case 122:
                    Uri contactData = data.getData();
                    // For each row of the picked contact, the phone table is queried by contact id
                    // when HAS_PHONE_NUMBER is 1, and the last number read is the one written into
                    // the field.
                    Cursor cursor = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                    String number = null;
                    while (cursor.moveToNext()) {
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (Integer.parseInt(hasPhoneNumber) == 1) {
                            Cursor phones = getAppCompatActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            while (phones.moveToNext()) {
                                number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                        // If a row has no phone number, the field receives the value left from
                        // earlier, which is null when nothing was read yet.
                        txtMobileNumber.setText(number);
                    }
                    break;
                case 213:
                    // Runs only after the outer RESULT_OK check, then launches the contact picker
                    // with code 122.
                    if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 122);
                    }
                    break;
                case 444:
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle.containsKey("from")) {
                            String from = bundle.getString("from");
                            // Acts only when "from" names this class in full, ignoring case, so a
                            // result aimed at the other form does not trigger a request here.
                            if (from.equalsIgnoreCase(getClass().getName())) {
                                // The resent request uses the current field contents and
                                // rechargeKey as they stand, with none of the checks made in
                                // onClick.
                                String mobilenumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();

                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

                                String postData = "http://login.recharge.example/apk/rechargeapi.php?" + "uname="
                                        + Uri.encode(username) + "&" + "password=" + Uri.encode(password) + "&" + "provider=" + Uri.encode(rechargeKey) + "&mobno="
                                        + Uri.encode(mobilenumber) + "&amount=" + Uri.encode(amount) + "&mobapi=apk&version=3.5";

                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", postData, new HashMap<String, String>(), PostPaidBill.this, true);

                            }
                        }
                    }
                    break;

                default:
                    break;

            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // Only the recharge tag clears the form; any other tag is left to the base class
            // handling above.
            if (tag.equalsIgnoreCase("rechargeapi.php?")) {
                // The alert is shown with a null title, and the trimmed server reply as its
                // message.
                showAlert(null, responseMsg.trim());
                txtMobileNumber.setText("");
                txtAmount.setText("");
                // Restoring the placeholder text and emptying rechargeKey makes the next submit
                // require a new operator choice.
                lblOperator.setText("Select Operator");
                rechargeKey = "";
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

}
