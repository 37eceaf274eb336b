/*
 * Builds the home grid for the stored user role and turns each tap into a screen change, a web
 * request, a phone call or an app launch. The same grid position opens different screens for
 * "Distributor" and for every other role, so the order of items produced by Helper.getMenuItem and
 * the switch in onItemClick must stay aligned. Two requests, the money-transfer dashboard and the
 * balance check, answer through onSuccessResponse, which dispatches on the tag string given to
 * doRequestwithGET. The call tile goes through a SIM check, then a runtime permission check, then
 * an ACTION_CALL intent.
 */
package brabevik.recharge.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.HomeGridAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.HomeMenuItem;
import brabevik.recharge.ui.fragments.distributor.CreateUser;
import brabevik.recharge.ui.fragments.distributor.FundTransfer;
import brabevik.recharge.ui.fragments.distributor.FundTransferHistory;
import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.distributor.UserList;
import brabevik.recharge.ui.fragments.moneytransfer.AddRemitter;
import brabevik.recharge.ui.fragments.moneytransfer.DistributorMoneyTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.RemitterSearch;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;
import brabevik.recharge.webservice.WebService;

public class HomeFragment extends FragmentParent implements AdapterView.OnItemClickListener {

    /**
     * Kept from onCreateView so init can find the views in the inflated layout.
     */
    private View rootView;
    private LinearLayout lnrRoot;
    /**
     * Read once in init; every tap compares against this copy, so a change of stored role only
     * takes effect when the fragment is recreated.
     */
    String userRole;
    /**
     * Filled from the "news" field of a balance reply.
     */
    private String strNews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        init();
        return rootView;
    }

    /**
     * Runs from onCreateView after inflation, because every lookup here goes through rootView.
     */
    private void init() {
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.home));
        lnrRoot = rootView.findViewById(R.id.lnrSubRoot);
        userRole = RechargePreferences.getStringValue(getAppCompatActivity(), "userType");
        GridView gridview = rootView.findViewById(R.id.gridview);
        // Uses the same "userType" preference as userRole, so the items shown and the switch in
        // onItemClick follow the same role.
        List<HomeMenuItem> homeMenuItems = Helper.getMenuItem(RechargePreferences.getStringValue(getAppCompatActivity(), "userType"), getActivity());
        HomeGridAdapter homeGridAdapter = new HomeGridAdapter(homeMenuItems, getActivity());
        gridview.setAdapter(homeGridAdapter);
        gridview.setOnItemClickListener(this);
    }

    private void checkBalance() {
        // Credentials come from stored preferences rather than the login form; each is encoded
        // before being placed in the query.
        String callingUrl = "http://api.example/apk/balancecheck.php?" + "username=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "password"));
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "balancecheck.php?", callingUrl, new HashMap<String, String>(), this, false);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // Compared case-sensitively here, so only a lowercase "success" reaches the tag
                // branches.
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (status.equals("success")) {
                    // For the dashboard reply, "Results" is read as a single object, not an array.
                    if (tag.equals("dmtdashboard.php?")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObj = jsObj.getJSONObject("Results");
                            if (jsonObj.has("DMT_REG")) {
                                // "YES" forwards the "message" value as "Balance"; Distributor
                                // opens the distributor transfer screen, Retailer the remitter
                                // search, and any other role does nothing.
                                if (jsonObj.getString("DMT_REG").equals("YES")) {
                                    if (jsonObj.has("message")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Balance", jsonObj.getString("message"));
                                        if (userRole.equalsIgnoreCase("Distributor"))
                                            setFragment(new DistributorMoneyTransfer(), bundle);
                                        else if (userRole.equalsIgnoreCase("Retailer"))
                                            setFragment(new RemitterSearch(), bundle);
                                    }
                                } else if (jsonObj.getString("DMT_REG").equals("NO")) {
                                    if (jsonObj.has("USER_NAME")) {
                                        String strUserName = jsonObj.getString("USER_NAME");
                                        String strMobileNO = "";
                                        String strOTP = "";
                                        if (jsonObj.has("MOBILE_NO"))
                                            strMobileNO = jsonObj.getString("MOBILE_NO");
                                        if (jsonObj.has("OTP"))
                                            strOTP = jsonObj.getString("OTP");
                                        if (jsonObj.has("REG_FEE")) {
                                            String strRegFee = jsonObj.getString("REG_FEE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("username", strUserName);
                                            bundle.putString("mobileno", strMobileNO);
                                            bundle.putString("OTP", strOTP);
                                            bundle.putString("Regfees", strRegFee);
                                            setFragment(new AddRemitter(), bundle);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A separate if rather than else-if; the two tags differ, so at most one
                    // branch acts on a reply.
                    if (tag.equals("balancecheck.php?")) {
                        try {
                            if (jsObj.has("status")) {
                                String status1 = Helper.getJsonObjectValueForString(jsObj, "status");
                                if (status1.equalsIgnoreCase("success")) {
                                    if (jsObj.has("Results")) {
                                        JSONObject resultobj = jsObj.getJSONObject("Results");
                                        if (resultobj.has("message")) {
                                            String resbalance = Helper.getJsonObjectValueForString(resultobj, "message");
                                            strNews = Helper.getJsonObjectValueForString(resultobj, "news");
                                            // Takes the text after "Rs. " and parses it only as a
                                            // check: for "Balance Rs. 250.50" the split yields
                                            // "250.50", the parse succeeds and the full message is
                                            // shown. Without "Rs. " the index fails, and a
                                            // non-numeric tail fails the parse.
                                            String balance = resbalance.split("Rs. ")[1];
                                            Double.parseDouble(balance);
                                            showAlert("Balance", resbalance);
                                        }
                                    }
                                } else {
                                    if (jsObj.has("message")) {
                                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (status.equals("error")) {
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Connectivity is checked before every tile, including those that make no request, such as
        // the call and the app launch.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
        } else {
            Bundle extras = new Bundle();
            // Every target that receives extras gets the tapped position, so it can tell which
            // tile opened it.
            extras.putInt("position", position);
            switch (position) {
                case 0:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new CreateUser(), extras);
                    else
                        setFragment(new RechargeTabFragment(), extras);
                    break;
                case 1:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new UserList(), extras);
                    else
                        setFragment(new RechargeTabFragment(), extras);
                    break;
                case 2:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new FundTransfer(), extras);
                    else
                        setFragment(new RechargeTabFragment(), extras);
                    break;
                case 3:
                    // Both roles reach the same dashboard request; the screen it opens is chosen
                    // later in onSuccessResponse.
                    if (userRole.equalsIgnoreCase("Distributor"))
                        callService();
                    else {
                        callService();
                    }
                    break;
                case 4:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new PurchaseHistory(), extras);
                    else
                        setFragment(new EBBillPay(), extras);
                    break;
                case 5:
                    if (userRole.equalsIgnoreCase("Distributor")) {
                        extras.putString("fromPurchase", "distributer");
                        setFragment(new PurchaseHistory(), extras);
                    } else
                        setFragment(new LastTransactions(), extras);
                    break;
                case 6:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new FundTransferHistory(), extras);
                    else
                        setFragment(new CheckStatus(), null);
                    break;
                case 7:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new PaymentRequest(), extras);
                    else
                        setFragment(new UtilityReport(), null);
                    break;
                case 8:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new PaymentReport(), extras);
                    else
                        setFragment(new PurchaseHistory(), null);
                    break;
                case 9:
                    // For Distributor, positions 9, 10 and 11 repeat the actions of positions 13,
                    // 14 and 15.
                    if (userRole.equalsIgnoreCase("Distributor"))
                        checkSimStatus();
                    else
                        setFragment(new BookComplaint(), null);
                    break;
                case 10:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new NewsFragment(), null);
                    else
                        setFragment(new PaymentRequest(), null);
                    break;
                case 11:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        checkBalance();
                    else {
                        setFragment(new PaymentReport(), null);
                    }
                    break;
                case 12:
                    // Open the ireff app, or its store page when it is not installed
                    try {
                        // Any exception thrown while looking up or starting the launch intent
                        // sends the user to the store details page instead.
                        Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("in.ireff.android");
                        startActivity(LaunchIntent);
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=in.ireff.android")));
                    }
                    break;
                // Positions 12 to 15 act the same for every role.
                case 13:
                    checkSimStatus();
                    break;
                case 14:
                    setFragment(new NewsFragment(), null);
                    break;
                case 15:
                    checkBalance();
                    break;
            }
        }
    }

    /**
     * Its reply is tagged "dmtdashboard.php?" and handled in onSuccessResponse, which picks the
     * next screen from "DMT_REG".
     */
    private void callService() {
        String username = RechargePreferences.getStringValue(getActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getActivity(), "password");
        String postData = "http://api.example/apk/dmtdashboard.php?" + "username=" + Uri.encode(username) + "&" + "password=" + Uri.encode(password);
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "dmtdashboard.php?", postData, new HashMap<String, String>(), this, true);
    }

    /**
     * Only SIM_STATE_READY can lead to a call; the listed non-ready states each show the same
     * toast, and any state not listed does nothing.
     */
    void checkSimStatus() {
        TelephonyManager telMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_READY:
                // When permission is still missing the call is not placed now; it depends on the
                // result handled in onRequestPermissionsResult.
                if (isPermissionGranted()) {
                    call_action();
                }
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns true when CALL_PHONE is already granted or the SDK is below 23; otherwise it starts
     * a permission request with code 1 and returns false.
     */
    public boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * An instance field set at construction, so its position below the methods that use it does
     * not matter.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
    };

    /**
     * ACTION_CALL dials without user confirmation and needs CALL_PHONE to have been granted first.
     */
    public void call_action() {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+910000000000"));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 matches the request made in isPermissionGranted; an empty result
                // array, as from a cancelled request, places no call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call_action();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
