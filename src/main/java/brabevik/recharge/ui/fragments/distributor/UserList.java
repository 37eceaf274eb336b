/*
 * Shows users fetched from the backend in a vertical list. onCreateView inflates the layout and
 * stores the root view, and init then finds the views, sets up the list and toolbar, and sends the
 * user-list request if a connection is available. The shared success callback turns the Results
 * array into UserData objects and installs a new adapter. A failed request only shows a snackbar.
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
import brabevik.recharge.adapters.UserListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;

public class UserList extends FragmentParent{

    /**
     * Must be assigned before init runs, because init finds every view through it.
     */
    private View rootView;
    private View lnrRoot;

    private RecyclerView recyclerView;
    UserListAdapter userListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses fragment_last_transactions as its layout; init expects it to contain lnrRoot and
        // recycler_view.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Without a layout manager the RecyclerView would lay out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.users_list));
        // When offline no request is made, so the list stays empty.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                 // Credentials are stored preferences, URI-encoded into the query. The tag
                 // "userlist.php?" must match the check in onSuccessResponse.
                 String postData = "http://login.topup.example/apk/" + "userlist.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "userlist.php?", postData, new HashMap<String, String>(), this, true);
        }

    }

    /**
     * The list is filled only when status is success, the tag matches and Results exists. A
     * non-success status shows the message if there is one. Parse errors are printed and leave the
     * list unchanged.
     */
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try{
            JSONObject jsObj = new JSONObject(responseMsg);
            if(jsObj.has("status")){
                if (Helper.getJsonObjectValueForString(jsObj,"status").equalsIgnoreCase("success")){
                    if(tag.equalsIgnoreCase("userlist.php?")){
                        if(jsObj.has("Results")){
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            Gson gson = new Gson();
                            // Gson parses the array into UserData[], and Arrays.asList wraps it in
                            // a fixed-size list. The adapter is replaced on each successful reply.
                            List<UserData> userDatas = Arrays.asList(gson.fromJson(resultArr.toString(), UserData[].class));
                            userListAdapter = new UserListAdapter(userDatas, getAppCompatActivity());
                            recyclerView.setAdapter(userListAdapter);
                        }
                    }
                }else if(jsObj.has("message")){
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // Shows the same generic message whatever the tag or response code.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
