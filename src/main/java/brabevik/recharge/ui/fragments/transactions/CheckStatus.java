/*
 * Looks up transactions for a mobile number and lists them in a RecyclerView. A btnGetStatus click
 * validates the number and sends a GET request through WebService; onSuccessResponse then turns
 * the "Results" JSON array into TransactionsRecharge objects with Gson and installs a new
 * CheckStatusAdapter. That adapter receives this fragment, and a btnBookComplaint click arrives
 * back in onClick, which opens BookComplaint with the tapped transaction's RC_ID as its
 * "status_id" argument.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.CheckStatusAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.TransactionsRecharge;
import brabevik.recharge.webservice.WebService;

public class CheckStatus extends FragmentParent implements View.OnClickListener {

    private View rootView;
    /**
     * Snackbar anchor for server and network messages.
     */
    private View lnrRoot;
    private EditText txtMobileNumber;

    /**
     * Gets a new adapter on every successful lookup.
     */
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_status, container, false);
        init();
        return rootView;
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // A RecyclerView needs a layout manager before it can lay out rows, so one is set here
        // ahead of any adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.check_status));

        rootView.findViewById(R.id.btnGetStatus).setOnClickListener(this);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // The tag is ignored, so every success response is read as a status result.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (jsObj.has("Results")) {
                        JSONArray resultArr = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        // Gson maps each array element to a TransactionsRecharge, and
                        // Arrays.asList wraps that array in a fixed-size list. An empty array
                        // gives an empty list and an empty screen.
                        List<TransactionsRecharge> transactionsRecharges = Arrays.asList(gson.fromJson(resultArr.toString(), TransactionsRecharge[].class));
                        CheckStatusAdapter checkStatusAdapter = new CheckStatusAdapter(transactionsRecharges, getAppCompatActivity(), this);
                        // The new adapter replaces the old one, so each lookup shows only the
                        // latest results.
                        recyclerView.setAdapter(checkStatusAdapter);
                    }
                } else {
                    // A non-success reply shows its message if present; without one, nothing
                    // visible changes.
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
        super.onErrorResponse(tag, responseCode, responseMsg);

        // Shown for every error, whatever the response code.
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
                String mobNumber = txtMobileNumber.getText().toString().trim();

                // The trimmed input must be non-empty; no format check is made here.
                if (mobNumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the mobile number.");
                    txtMobileNumber.requestFocus();
                    return;
                }

                // When offline, nothing is sent and no message appears.
                if (!InternetUtils.isConnected(getAppCompatActivity()))
                    return;
                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                // Only the credentials and the trimmed number, each URL-encoded, go into the
                // query.
                String postData = "http://portal.billpay.example/apk/checkstatus.php?username=" + encodeParam(username) + "&password=" + encodeParam(password) + "&tomobile=" + encodeParam(mobNumber);

                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                        postData, new HashMap<String, String>(), this, true);

                break;
            case R.id.btnBookComplaint:
                // The adapter tags each complaint button with its transaction
                TransactionsRecharge transactionsRecharge = (TransactionsRecharge) view.getTag();
                Bundle extras = new Bundle();
                // Concatenating with "" turns RC_ID into a String whatever its declared type, so
                // an RC_ID of 1234 becomes "1234". BookComplaint.init reads this "status_id" key
                // from its arguments and places the value in its ID field.
                extras.putString("status_id", "" + transactionsRecharge.RC_ID);
                setFragment(new BookComplaint(), extras);

                break;
        }
    }
}
