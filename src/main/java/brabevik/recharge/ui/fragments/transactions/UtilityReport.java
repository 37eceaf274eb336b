/*
 * Loads the logged-in user's utility bill report once, when the view is created, and shows it in a
 * list. init builds a GET URL for the utilityreport service from the stored user name and password
 * and sends it with this fragment as the callback; onSuccessResponse turns the Results array into
 * rows for UtilityReportAdapter, and onErrorResponse shows a fixed snackbar. It has no spinner and
 * reads no arguments.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.UtilityReportAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UtilityReportData;
import brabevik.recharge.webservice.WebService;
import brabevik.recharge.webservice.WebserviceConstants;
import brabevik.recharge.webservice.WebserviceResponseKeys;

public class UtilityReport extends FragmentParent {

    private RecyclerView recyclerView;
    private View rootView;
    private View lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the last transactions layout; init expects it to contain lnrRoot and
        // recycler_view.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.utility_report));

        // Offline, nothing is requested and no message appears, leaving the list empty.
        if (InternetUtils.isConnected(getAppCompatActivity())) {
            String userName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String passWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

            // For user u1 and password p this yields the base URL followed by
            // utilityreport.php?username=u1&password=p, with both values escaped by Uri.encode.
            String params = WebserviceConstants.baseUrl + WebserviceConstants.utilityreport +
                    WebserviceConstants.ApiParams.username + WebserviceConstants.equalSymbol + Uri.encode(userName) + WebserviceConstants.andSymbol +
                    WebserviceConstants.ApiParams.password + WebserviceConstants.equalSymbol + Uri.encode(passWord);

            // onSuccessResponse never checks the tag given here, so it handles any reply the same
            // way.
            WebService.getInstance(getAppCompatActivity()).
                    doRequestwithGET(getAppCompatActivity(), WebserviceConstants.recharge, params, new HashMap<String, String>(), this, true);
        }
    }

    /**
     * On success an empty Results array still sets an adapter, so the list just shows nothing,
     * with no message. A reply without Results leaves the list untouched, and any parsing error is
     * caught and printed.
     */
    @Override
    public void onSuccessResponse(String url, int responsecode, String response) {
        super.onSuccessResponse(url, responsecode, response);
        try {
            JSONObject jsObj = new JSONObject(response);
            if (jsObj.has(WebserviceResponseKeys.status)) {
                String status = Helper.getJsonObjectValueForString(jsObj, WebserviceResponseKeys.status);
                if (status.equalsIgnoreCase("success")) {
                    if (jsObj.has(WebserviceResponseKeys.results)) {
                        JSONArray resultArr = jsObj.getJSONArray(WebserviceResponseKeys.results);
                        Gson gson = new Gson();
                        // Gson maps each array element to UtilityReportData by field name.
                        List<UtilityReportData> utilityReportDatas = Arrays.asList(gson.fromJson(resultArr.toString(), UtilityReportData[].class));
                        UtilityReportAdapter utilityReportAdapter = new UtilityReportAdapter(utilityReportDatas, getAppCompatActivity());
                        recyclerView.setAdapter(utilityReportAdapter);
                    }
                } else {
                    if (jsObj.has(WebserviceResponseKeys.message)) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, WebserviceResponseKeys.message), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(String url, int responsecode, String errorResponse) {
        super.onErrorResponse(url, responsecode, errorResponse);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_SHORT).show();
    }

}
