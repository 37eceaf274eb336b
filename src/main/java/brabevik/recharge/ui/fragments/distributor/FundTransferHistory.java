/*
 * Shows the user's fund transfer history as a list fetched from the server. init finds the root
 * and the RecyclerView and gives the list a linear layout. It then sets the toolbar title and,
 * when connected, sends one GET request with the stored credentials. onSuccessResponse maps the
 * Results array into FundTransferData items and shows them through a new
 * FundTransferHistoryAdapter. Failures appear only as Snackbars anchored on lnrRoot.
 */
package brabevik.recharge.ui.fragments.distributor;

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
import brabevik.recharge.adapters.FundTransferHistoryAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.FundTransferData;
import brabevik.recharge.webservice.WebService;

public class FundTransferHistory extends FragmentParent {
    /**
     * Kept in a field because init looks up its views after onCreateView has inflated the layout.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Used only as the Snackbar anchor, so a plain View type is enough here.
     */
    private View lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init(){
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // A RecyclerView lays out no rows until it has a layout manager, so this must be set
        // before an adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(),getResources().getString(R.string.fund_transfer_history));
        // When offline no request is sent, and the list stays empty with no retry.
        if(!InternetUtils.isConnected(getAppCompatActivity())){
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
            String postData = "http://portal.example/apk/ddebithistory.php?username="+Uri.encode(username)+"&password="+Uri.encode(password);
            // The tag is passed back to the callbacks below, but they ignore it because this
            // screen makes only one kind of request.
            WebService.getInstance(getAppCompatActivity()).
                    doRequestwithGET(getAppCompatActivity(), "ddebithistory.php?", postData, new HashMap<>(), this,true);
        }
    }

    @Override
    public void onSuccessResponse(final String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag,responseCode,responseMsg);
        try {
            // A reply that is not a JSON object throws here. The catch only prints the exception
            // and leaves the list as it was.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // Any status other than "success", in any letter case, goes to the else branch and
                // shows the server's message if there is one.
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (jsObj.has("Results")) {
                        JSONArray resultArr = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        // Gson maps every entry of Results into a FundTransferData. An empty array
                        // produces an empty list and therefore no rows.
                        List<FundTransferData> fundTransferDatas = Arrays.asList(gson.fromJson(resultArr.toString(), FundTransferData[].class));
                        FundTransferHistoryAdapter transferHistoryAdapter = new FundTransferHistoryAdapter(fundTransferDatas,getAppCompatActivity());
                        // Each successful reply attaches a fresh adapter instead of updating an
                        // existing one.
                        recyclerView.setAdapter(transferHistoryAdapter);
                    }
                } else {
                    if (jsObj.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(final String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag,responseCode,responseMsg);
        // Every failed request shows the same generic message, whatever the response code.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
