/*
 * Shows the logged-in user's credit purchase history in a list, fetched from the ucredithistory
 * service with the stored user name and password. init decides the route: a non-distributor, or a
 * distributor opened with a fromPurchase argument, requests history at once with no spinner, while
 * a distributor whose arguments lack fromPurchase first loads the userlist service into a spinner
 * and requests history for each user picked there. Both replies come back through
 * onSuccessResponse, which tells them apart by the url tag given to doRequestwithGET and fills
 * either the list or the spinner. Error replies end in onErrorResponse, which only shows a
 * snackbar.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.PurchaseHistoryAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.CreditHistory;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;
import brabevik.recharge.webservice.WebserviceConstants;
import brabevik.recharge.webservice.WebserviceResponseKeys;

public class PurchaseHistory extends FragmentParent {

    private RecyclerView recyclerView;
    private View rootView;
    private View lnrRoot;
    private AppCompatSpinner spinUser;
    /**
     * Users from the last userlist reply, in the same order as the spinner labels, so a spinner
     * position indexes straight into this list.
     */
    List<UserData> userDatas;
    /**
     * Spinner labels built in parallel with userDatas, one per user.
     */
    String[] name;
    ArrayAdapter<String> userDataAdapter;
    /**
     * Kept from getArguments so onSuccessResponse can later check for fromPurchase; it is only
     * assigned on the distributor route, so for other users it stays null.
     */
    Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase_history, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        spinUser = rootView.findViewById(R.id.spinUsersList);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.purchase_history));

        // When offline, no request is sent, no message is shown and the spinner gets no listener.
        if (InternetUtils.isConnected(getAppCompatActivity())) {
            // The role saved in preferences under userType is compared ignoring case.
            if (RechargePreferences.getStringValue(getAppCompatActivity(), "userType").equalsIgnoreCase("Distributor")) {
                bundle = getArguments();
                if (bundle != null) {
                    // Only the presence of the fromPurchase key matters; its value is never read.
                    if (bundle.containsKey("fromPurchase")) {
                        rootView.findViewById(R.id.lnrSpin).setVisibility(View.GONE);
                        getHistory("");
                    } else {
                        rootView.findViewById(R.id.lnrSpin).setVisibility(View.VISIBLE);
                        getUserList();
                    }
                }

            } else {
                rootView.findViewById(R.id.lnrSpin).setVisibility(View.GONE);
                getHistory("");
            }

            // A Spinner reports its initial selection once an adapter is set, so the first user's
            // history loads without a tap; position i reads userDatas, which onSuccessResponse
            // fills before it sets the adapter.
            spinUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    getHistory(userDatas.get(i).USERNAME);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Builds the credit history GET URL by plain concatenation and sends it tagged with
     * ucredithistory, the tag onSuccessResponse routes on.
     */
    private void getHistory(String toUser) {
        String userName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String passWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

        // For user u1 and password p this gives the base URL followed by
        // ucredithistory.php?username=u1&password=p&cuser=u1; cuser needs no andSymbol because its
        // constant already starts with an ampersand and ends with an equals sign.
        String params = WebserviceConstants.baseUrl + WebserviceConstants.ucredithistory +
                WebserviceConstants.ApiParams.username + WebserviceConstants.equalSymbol + Uri.encode(userName) + WebserviceConstants.andSymbol +
                WebserviceConstants.ApiParams.password + WebserviceConstants.equalSymbol + Uri.encode(passWord) +
                WebserviceConstants.ApiParams.cuser + Uri.encode(userName);
        // A non-empty toUser appends a further cuser pair after the caller's own, e.g.
        // &cuser=u1&cuser=u2 for spinner choice u2; an empty one adds nothing.
        if (toUser.length() > 0)
            params = params + WebserviceConstants.ApiParams.cuser + Uri.encode(toUser);

        WebService.getInstance(getAppCompatActivity()).
                doRequestwithGET(getAppCompatActivity(), WebserviceConstants.ucredithistory, params, new HashMap<String, String>(), this, true);
    }

    /**
     * Fetches the users for the spinner; the reply arrives in onSuccessResponse under the userlist
     * tag.
     */
    private void getUserList() {
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_SHORT).show();
        } else {
            String userName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String passWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

            String params = WebserviceConstants.baseUrl + WebserviceConstants.userlist +
                    WebserviceConstants.ApiParams.username + WebserviceConstants.equalSymbol + Uri.encode(userName) + WebserviceConstants.andSymbol +
                    WebserviceConstants.ApiParams.password + WebserviceConstants.equalSymbol + Uri.encode(passWord);

            WebService.getInstance(getAppCompatActivity()).
                    doRequestwithGET(getAppCompatActivity(), WebserviceConstants.userlist, params, new HashMap<String, String>(), this, true);
        }
    }

    /**
     * Acts only when the reply has a status field: success routes by url tag, anything else shows
     * the server's message if present. Any parsing or view error is caught and only printed, so a
     * malformed reply leaves the screen unchanged.
     */
    @Override
    public void onSuccessResponse(String url, int responsecode, String response) {
        super.onSuccessResponse(url, responsecode, response);
        try {
            JSONObject jsObj = new JSONObject(response);
            if (jsObj.has(WebserviceResponseKeys.status)) {
                String status = Helper.getJsonObjectValueForString(jsObj, WebserviceResponseKeys.status);
                if (status.equalsIgnoreCase("success")) {
                    if (url.equalsIgnoreCase(WebserviceConstants.ucredithistory)) {
                        if (jsObj.has(WebserviceResponseKeys.results)) {
                            JSONArray resultArr = jsObj.getJSONArray(WebserviceResponseKeys.results);
                            Gson gson = new Gson();
                            // A fresh adapter replaces the previous one, so switching users shows
                            // only the new user's rows.
                            if (resultArr.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                List<CreditHistory> creditHistories = Arrays.asList(gson.fromJson(resultArr.toString(), CreditHistory[].class));
                                Log.d("Purchase History", "onSuccessResponse: " + creditHistories.size());
                                PurchaseHistoryAdapter purchaseHistoryAdapter = new PurchaseHistoryAdapter(creditHistories, getAppCompatActivity());
                                recyclerView.setAdapter(purchaseHistoryAdapter);
                            } else {
                                // Built here and shown after either branch below, so the message
                                // appears in both cases.
                                Snackbar snackbar = Snackbar.make(lnrRoot, "No Purchase History found.", Snackbar.LENGTH_SHORT);
                                if (bundle != null && bundle.containsKey("fromPurchase")) {
                                    // Opened from a purchase, an empty history closes this screen
                                    // after 1000 ms; isAdded skips the pop if the fragment has
                                    // already been removed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) getFragmentManager().popBackStack();
                                        }
                                    }, 1000);
                                } else {
                                    // Otherwise the list is hidden so rows from an earlier spinner
                                    // choice don't stay visible.
                                    recyclerView.setVisibility(View.GONE);
                                }
                                snackbar.show();
                            }
                        }
                    } else if (url.equalsIgnoreCase(WebserviceConstants.userlist)) {
                        if (jsObj.has(WebserviceResponseKeys.results)) {
                            JSONArray resultArr = jsObj.getJSONArray(WebserviceResponseKeys.results);
                            Gson gson = new Gson();
                            // Must be assigned before setAdapter below, because setting the
                            // adapter can trigger the selection listener that reads it.
                            userDatas = Arrays.asList(gson.fromJson(resultArr.toString(), UserData[].class));
                            name = new String[userDatas.size()];
                            for (int i = 0; i < userDatas.size(); i++) {
                                // Example: USERNAME u1 and SHOPNAME Shop A give the label u1 (Shop
                                // A).
                                name[i] = userDatas.get(i).USERNAME + " (" + userDatas.get(i).SHOPNAME + ")";
                            }
                            userDataAdapter = new ArrayAdapter<String>(getAppCompatActivity(),
                                    android.R.layout.simple_dropdown_item_1line, name);
                            spinUser.setAdapter(userDataAdapter);
                        }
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
