/*
 * Lets a user choose a payment mode and type, enter an amount, remarks, a request number and
 * notes, and send a payment request to the backend. Creating the view starts a request for payment
 * modes. The shared response callback fills both spinners from that reply. Spinner selections
 * record the chosen mode ID and type, which the submit click later sends, after validation, with
 * the stored credentials. Both requests go through the same onSuccessResponse, which tells them
 * apart by their request tag.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.PaymentMode;
import brabevik.recharge.webservice.WebService;

public class PaymentRequest extends FragmentParent{

    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;

    @BindView(R.id.txtRequestAmount)
    EditText txtRequestAmount;

    @BindView(R.id.txtRequestNumber)
    EditText txtRequestNumber;

    @BindView(R.id.txtRemarks)
    EditText txtRemarks;

    @BindView(R.id.txtNotes)
    EditText txtNotes;

    @BindView(R.id.btnPaymentRequest)
    AppCompatButton btnPaymentRequest;

    @BindView(R.id.spinnerPaymentMode)
    Spinner spinnerPaymentMode;

    @BindView(R.id.spinnerPaymentType)
    Spinner spinnerPaymentType;

    /**
     * Display names for the mode spinner, filled in the same order as paymentModeList.Results, so
     * a spinner position is also an index into Results.
     */
    String[] paymentMode;
    String selectedPaymentMode,selectedPaymentType;

    /**
     * Fixed choices for the payment type spinner; onItemSelected indexes this array directly with
     * the selected position.
     */
    String[] paymentRequest = {"NORMAL", "DMT"};

    /**
     * Parsed payment-mode reply; onItemSelected reads IDs from it, so it must be loaded before the
     * mode spinner has an adapter.
     */
    PaymentMode paymentModeList;
    ArrayAdapter<String> userDataAdapter;

    ArrayAdapter<String> paymentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_payment_request, container, false);
        // Views must be bound before init, because the reply to the request that init starts sets
        // adapters on the bound spinners.
        ButterKnife.bind(this, rootView);
        setupToolbar(getAppCompatActivity(),getResources().getString(R.string.payment_request));
        init();
        return rootView;
    }

    private void init(){
        getPaymentMode();
    }

    /**
     * One handler serves both spinners and tells them apart by reference. For the mode spinner,
     * position 2 gives Results.get(2).ID, the ID and not the shown name. For the type spinner,
     * position 1 gives "DMT".
     */
    @OnItemSelected({R.id.spinnerPaymentMode, R.id.spinnerPaymentType})
    void onItemSelected(AppCompatSpinner spinner, int position) {
        if(spinner==spinnerPaymentMode) {
            selectedPaymentMode = paymentModeList.Results.get(position).ID;
        }
        else if (spinner==spinnerPaymentType){
            selectedPaymentType=paymentRequest[position];
        }
        Log.d("selectedPaymentMode","OnSpinnerItemSelected() called with: position = ["+selectedPaymentMode+"]");
    }

    /**
     * Builds a GET URL with the stored username and password passed through Uri.encode, so a value
     * such as "a b" is sent as "a%20b". The tag "paymentMode.php?" is the key onSuccessResponse
     * matches on.
     */
    void getPaymentMode(){
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(),"password");
        String postData  = "http://login.topup.example/apk/"+"paymentMode.php?"+"username="+Uri.encode(username)+"&password="+Uri.encode(password);
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentMode.php?",postData ,
                new HashMap<String, String>() , this, true);
    }

    /**
     * Checks the fields in a fixed order: amount, remarks, request number, then notes. Only the
     * first empty one gets an error and focus. If both amount and notes are empty, only amount is
     * flagged.
     */
    @OnClick(R.id.btnPaymentRequest)
    void OnbtnClick(){
        hideKeyBoard(getActivity());
        String reqAmount = txtRequestAmount.getText().toString().trim();
        String remarks = txtRemarks.getText().toString().trim();
        String reqNumber = txtRequestNumber.getText().toString().trim();
        String notes = txtNotes.getText().toString().trim();
        if(reqAmount.length() == 0){
            txtRequestAmount.setError("Please enter amount.");
            txtRequestAmount.requestFocus();
        }else if(remarks.length() == 0){
            txtRemarks.setError("Please enter remarks.");
            txtRemarks.requestFocus();
        }else  if(reqNumber.length() == 0){
            txtRequestNumber.setError("Please enter request number.");
            txtRequestNumber.requestFocus();
        }else if(notes.length() == 0){
            txtNotes.setError("Please enter notes.");
            txtNotes.requestFocus();
        }
        else {
            // Nothing is sent while offline; the user only sees a snackbar on the root layout.
            if (!InternetUtils.isConnected(getAppCompatActivity())) {
                Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            } else {
                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                // Every value is URI-encoded. Mode and type are whatever the spinners last
                // reported through onItemSelected, not read from the spinners at click time.
                String postData = "http://login.topup.example/apk/" + "paymentreq.php?" + "username=" + Uri.encode(username) + "&password=" +
                        Uri.encode(password) + "&&paymentAmount=" + Uri.encode(reqAmount) + "&&utype=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "userType")) + "&&remarks=" + Uri.encode(remarks) + "&&paymentmode=" +
                        Uri.encode(selectedPaymentMode)+"&transnum="+Uri.encode(reqNumber) + "&notes="+Uri.encode(notes) + "&paytype="+Uri.encode(selectedPaymentType);
                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentreq.php?", postData,
                        new HashMap<String, String>(), this, true);
            }
        }
    }


    /**
     * Acts only on replies that contain a status. On success it branches by tag: mode replies fill
     * the spinners, and request replies clear the form and show the message. Any other status
     * shows the server message if one is present. Parse errors are printed and otherwise ignored.
     */
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if(tag.equalsIgnoreCase("paymentMode.php?")){
                        Gson gson = new Gson();
                        // Gson maps the whole reply onto PaymentMode, and its own status field is
                        // checked again before the spinners are filled.
                        paymentModeList = gson.fromJson(jsObj.toString(), PaymentMode.class);
                        if (paymentModeList.status.equalsIgnoreCase("success")) {
                            // Copies each PAYMENTMODE name into an array the same size as Results,
                            // keeping the index order that onItemSelected relies on.
                            paymentMode = new String[paymentModeList.Results.size()];
                            for (int i = 0; i < paymentModeList.Results.size(); i++) {
                                paymentMode[i] = paymentModeList.Results.get(i).PAYMENTMODE;
                            }
                            userDataAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, paymentMode);
                            spinnerPaymentMode.setAdapter(userDataAdapter);

                            // The type spinner also gets its adapter only here, so it stays empty
                            // until payment modes have loaded.
                            paymentAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, paymentRequest);
                            spinnerPaymentType.setAdapter(paymentAdapter);
                        }
                    }
                    else if(tag.equalsIgnoreCase("paymentreq.php?")){
                        // The form is cleared only when the success reply carries a message; a
                        // bare success leaves the fields as entered.
                        if (jsObj.has("message")){
                            txtRequestAmount.setText("");
                            txtRemarks.setText("");
                            txtRequestNumber.setText("");
                            txtNotes.setText("");
                            showAlert(null,Helper.getJsonObjectValueForString(jsObj, "message"));
                        }
                    }
                } else {
                    if (jsObj.has("message")){
                        showAlert(null,Helper.getJsonObjectValueForString(jsObj, "message"));
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Error handling is left entirely to FragmentParent.
     */
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
