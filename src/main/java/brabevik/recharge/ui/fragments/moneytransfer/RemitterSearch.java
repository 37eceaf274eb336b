/*
 * Lets the user look up a remitter by mobile number and then open the beneficiary form for that
 * remitter. A tap on the search button checks the number and the connection, then builds a GET URL
 * from the stored user name and password and sends it through the shared WebService under the tag
 * "remittersearch". The answer comes back on the main thread to onSuccessResponse or
 * onErrorResponse. A successful answer fills the remitter label, keeps the remitter's id and
 * mobile in fields, and shows the add button, whose click passes those two fields to
 * AddNewBeneficery in a Bundle.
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
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;
import brabevik.recharge.webservice.WebserviceConstants;

/**
 * Fragment for finding a Remitter by mobile number from (DMT) Service
 */
public class RemitterSearch extends FragmentParent implements View.OnClickListener {

    /**
     * The inflated layout; init looks up every view through it, so it must be set before init
     * runs.
     */
    private View rootView;
    private LinearLayout lnrRoot;
    private EditText txtMobileNumber;
    private TextView lblBalance, lblRemitter;
    private Button btnAddBeneficiary;
    /**
     * Set only by a successful search and read only by the add-beneficiary click; the button stays
     * hidden until such a search, so the Bundle gets that search's values.
     */
    private String strRemitterId;
    private String strRemitterMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remitter_search, container, false);
        init();
        return rootView;
    }

    /**
     * Init
     */
    private void init() {
        // The toolbar title is set on each view creation, because the layout is inflated again
        // each time.
        setupToolbar(getAppCompatActivity(), getString(R.string.remitter_search_title));
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        lblBalance = rootView.findViewById(R.id.lblBalance);
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        lblRemitter = rootView.findViewById(R.id.lblRemitter);
        btnAddBeneficiary = rootView.findViewById(R.id.btnAddBeneficiary);
        // Hidden from the start so the beneficiary form can't be opened before a remitter id is
        // known.
        btnAddBeneficiary.setVisibility(View.GONE);
        btnAddBeneficiary.setOnClickListener(this);
        rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
        // Arguments are null when the fragment is created without a Bundle; the balance text is
        // shown exactly as the caller formatted it.
        if (getArguments() != null && getArguments().containsKey("Balance")) {
            lblBalance.setText(getArguments().getString("Balance"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                searchRemitter();
                break;
            case R.id.btnAddBeneficiary:
                // The id and mobile come from the last successful search; the form reads them
                // under the keys "id" and "mobile".
                Bundle bundle = new Bundle();
                bundle.putString("id", strRemitterId);
                bundle.putString("mobile", strRemitterMobile);
                setFragment(new AddNewBeneficery(), bundle);
                break;
        }
    }

    /**
     * WebService Action Call for Remitter Search
     */
    private void searchRemitter() {
        // Trimmed first, so input of only spaces counts as empty; for example "  " becomes "" and
        // shows the field error instead of sending a request.
        String mobile = txtMobileNumber.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            txtMobileNumber.setError(getString(R.string.remitter_search_error_mobile));
            txtMobileNumber.requestFocus();
            return;
        }
        // The keyboard is hidden before the connection check, so it is also gone when the offline
        // snackbar shows.
        hideKeyBoard(getActivity());
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The previous result is cleared before the new request. This stops a stale remitter from
        // reaching the beneficiary form, and a failed or non-success answer leaves the screen
        // cleared.
        lblRemitter.setText("");
        btnAddBeneficiary.setVisibility(View.GONE);

        // These credentials are the ones saved in preferences when the user logged in.
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        // Uri.encode percent-escapes the user name, password and mobile, so characters such as &
        // or # can't split the query; for example the password "pw#1" is sent as "pw%231". The
        // parts taken from WebserviceConstants are inserted unescaped.
        String postData = "http://login.dmt-service.example/apk/" + WebserviceConstants.dmtapi + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&" +
                WebserviceConstants.dmt + "=" + WebserviceConstants.remitterSearch + "&" + WebserviceConstants.remitterMobileNumber + "=" + Uri.encode(mobile);

        // The tag must match the one checked in onSuccessResponse. The empty map adds no headers,
        // and true shows a progress dialog until the answer arrives.
        WebService.getInstance(getAppCompatActivity()).
                doRequestwithGET(getAppCompatActivity(), "remittersearch", postData, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // An answer with no "status" key, or one arriving under another tag, is ignored
            // without any message.
            if (jsObj.has("status") && tag.equals("remittersearch")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                // The match ignores case. A success without "Results" changes nothing, so the
                // label stays empty and the button stays hidden.
                if (status.equalsIgnoreCase("success")) {
                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        strRemitterId = Helper.getJsonObjectValueForString(jsonObject, "remitter_id");
                        strRemitterMobile = Helper.getJsonObjectValueForString(jsonObject, "mobile");
                        lblRemitter.setText(Helper.getJsonObjectValueForString(jsonObject, "name") + "\n" + strRemitterMobile);
                        btnAddBeneficiary.setVisibility(View.VISIBLE);
                    }
                } else if (jsObj.has("message")) {
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // A body that isn't JSON is only logged, so the screen stays in the cleared state that
            // searchRemitter left.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // Every error answer gets the same generic text, whatever its code or body. This includes
        // code 0, which WebService sends when the connection fails.
        super.onErrorResponse(tag, responseCode, responseMsg);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
