/*
 * Collects a utility bill payment made up of a service number, a customer name, a customer mobile,
 * an amount and a region picked from a spinner. The text fields are validated in order and sent
 * with the stored credentials as a GET query through WebService under the tag "rechargeapi.php?".
 * A contacts picker, reached directly or after a PermissionsActivity round trip, fills the mobile
 * field. onActivityResult handles request codes 122, 213 and 444, and 444 resends the payment with
 * the current field values. onSuccessResponse parses a JSON reply holding status and message, and
 * either shows an alert and clears the form or shows a Snackbar.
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
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.webservice.WebService;

public class EBBillPay extends FragmentParent implements View.OnClickListener {

    private static final String TAG = "EBBillPay";
    private View rootView;
    private LinearLayout lnrRoot;
    private EditText txtMobileNumber;
    private EditText txtAmount;
    private EditText txtServiceNumber;
    private EditText txtName;
    /**
     * Permission list handed to PermissionsActivity when contacts access has not yet been granted.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    /**
     * Region selector; its zero-based position becomes the one-based code query parameter.
     */
    private AppCompatSpinner spinner;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eb_bill, container, false);
        init();
        return rootView;
    }

    private void init() {
        // Sets the toolbar title for this screen before any view lookups.
        setupToolbar(getAppCompatActivity(), "EB Bill Pay");
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = rootView.findViewById(R.id.txtAmount);
        txtServiceNumber = rootView.findViewById(R.id.txtServiceNumber);
        txtName = rootView.findViewById(R.id.txtName);
        spinner = rootView.findViewById(R.id.spinnerEBRegion);


        // Only the contacts icon and the pay button get listeners; the spinner is read directly
        // whenever a request is built.
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnPayBill).setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgContacts:
                startPermissionsActivity();
                break;
            case R.id.btnPayBill:
                hideKeyBoard(getActivity());
                String mobilenumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                String serviceNumber = txtServiceNumber.getText().toString().trim();
                String name = txtName.getText().toString().trim();
                // The spinner position is zero-based, so the first entry is sent as code=1 and the
                // third as code=3; it is computed before validation, even when validation then
                // fails.
                int region = spinner.getSelectedItemPosition() + 1;
                // Checks run in a fixed order and stop at the first failure: service number,
                // customer name, mobile, amount, then connectivity. For example, with an empty
                // name and an empty amount, only the name field shows an error and takes focus.
                if (serviceNumber.length() == 0) {
                    txtServiceNumber.setError("Please enter the service number.");
                    txtServiceNumber.requestFocus();
                } else if (name.length() == 0) {
                    txtName.setError("Please enter the customer name.");
                    txtName.requestFocus();
                } else if (mobilenumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the customer mobile number.");
                    txtMobileNumber.requestFocus();
                } else if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                } else if (!InternetUtils.isConnected(getAppCompatActivity())) {
                    Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                } else {
                    String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                    String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                    String postData = "http://api.topup-portal.example/apk/utilitybill.php";
                    // billtype is fixed at 1. The region is appended as a plain int, the only
                    // value not passed through Uri.encode, since digits need no escaping.
                    postData = postData + "?uname=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&billtype=1&sec=" + Uri.encode(serviceNumber) + "&cname=" + Uri.encode(name) + "&cmob=" + Uri.encode(mobilenumber) + "&bamount=" + Uri.encode(amount) + "&code=" + region + "&mobapi=apk&version=3.5";
                    // This request uses the tag "rechargeapi.php?" while the URL targets
                    // utilitybill.php; onSuccessResponse matches on the tag, not the URL.
                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", postData, new HashMap(), this, true);
                }
                break;
        }
    }


    private void startPermissionsActivity() {
        // When READ_CONTACTS is granted the picker opens at once under 122; otherwise
        // PermissionsActivity is launched under 213, and an OK result there opens the same picker.
        if (ContextCompat.checkSelfPermission(getAppCompatActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 122);
        } else {
            PermissionsActivity.startActivityForResult(getAppCompatActivity(), 213, PERMISSIONS);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case runs only on RESULT_OK; a cancelled picker or any other result code leaves
        // the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // contact picked
                case 122:
                    Uri contactData = data.getData();
                    // managedQuery ties this cursor's lifetime to the host activity, so it is not
                    // closed here, unlike the phones cursor below.
                    Cursor c = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                    String phoneNumber = null;
                    while (c.moveToNext()) {

                        c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Only HAS_PHONE_NUMBER equal to 1 triggers the phone lookup; otherwise
                        // phoneNumber keeps its earlier value for this row.
                        if (Integer.parseInt(hasPhone) == 1) {
                            Cursor phones = getAppCompatActivity().getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                            null, null);
                            // With several numbers on one contact, each overwrites phoneNumber, so
                            // the mobile field receives the NUMBER of the last row returned.
                            while (phones.moveToNext()) {
                                phoneNumber = phones
                                        .getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                        txtMobileNumber.setText(phoneNumber);
                    }
                    break;
                // contacts permission
                case 213:
                    if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        // Opens the same picker as startPermissionsActivity, so the chosen contact
                        // is handled by case 122.
                        startActivityForResult(intent, 122);
                    }
                    break;
                // authentication
                case 444:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null && bundle.containsKey("from")) {
                            String from = bundle.getString("from");
                            // Resends only when the 'from' extra matches this class's fully
                            // qualified name, ignoring case, so results aimed at other screens are
                            // skipped.
                            if (from.equalsIgnoreCase(this.getClass().getName())) {
                                String mobilenumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String serviceNumber = txtServiceNumber.getText().toString().trim();
                                String name = txtName.getText().toString().trim();
                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                                String postData = "http://api.topup-portal.example/apk/utilitybill.php";
                                // The region code is recomputed from the spinner's current
                                // position at resend time, so any selection made since the first
                                // attempt is the one that gets sent.
                                postData = postData + "?uname=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&billtype=1&sec=" + Uri.encode(serviceNumber) + "&cname=" + Uri.encode(name) + "&cmob=" + Uri.encode(mobilenumber) + "&bamount=" + Uri.encode(amount) + "&code=" + (spinner.getSelectedItemPosition() + 1) + "&mobapi=apk&version=3.5";
                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", postData, new HashMap(), this, true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        // The parent handler runs first; only replies carrying this fragment's request tag are
        // parsed further.
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            if (tag.equalsIgnoreCase("rechargeapi.php?")) {
                // The reply must parse as JSON; anything else throws, lands in the catch below,
                // and nothing is shown to the user.
                JSONObject jsObj = new JSONObject(responseMsg);

                // Without a status key nothing happens. "success", matched ignoring case, leads to
                // an alert and cleared fields; any other status shows the message in a Snackbar
                // and keeps the input so it can be corrected.
                if (jsObj.has("status")) {
                    String statusMsg = Helper.getJsonObjectValueForString(jsObj, "status");
                    if (statusMsg.equalsIgnoreCase("success")) {
                        // Fields are cleared only when a message is also present, so a success
                        // reply without 'message' leaves the form filled; the spinner selection is
                        // never reset.
                        if (jsObj.has("message")) {
                            showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                            txtMobileNumber.setText("");
                            txtAmount.setText("");
                            txtServiceNumber.setText("");
                            txtName.setText("");
                        }
                    } else {
                        if (jsObj.has("message")) {
                            Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // Failures get only the parent's handling; every field keeps its value, so the payment can
        // be sent again unchanged.
        super.onErrorResponse(tag, responseCode, responseMsg);
    }


}
