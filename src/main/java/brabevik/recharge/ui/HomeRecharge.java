/*
 * Hosts the signed-in home screen: a navigation drawer whose menu depends on the stored user role,
 * and a content area swapped through setFragment. At creation it sends a version-check request,
 * shows the home fragment and loads the role's drawer menu. Most drawer choices open fragments
 * directly, but money transfer first sends a dashboard request, and the reply, matched by tag in
 * onSuccessResponse, picks the screen. Call support checks the SIM and the CALL_PHONE permission,
 * and finishes in onRequestPermissionsResult when the permission has to be asked for. Back closes
 * the drawer first and asks before exiting from the last back-stack entry.
 */
package brabevik.recharge.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.HomeFragment;
import brabevik.recharge.ui.fragments.NewsFragment;
import brabevik.recharge.ui.fragments.RechargeTabFragment;
import brabevik.recharge.ui.fragments.distributor.ChangePassword;
import brabevik.recharge.ui.fragments.distributor.CreateUser;
import brabevik.recharge.ui.fragments.distributor.FundTransfer;
import brabevik.recharge.ui.fragments.distributor.FundTransferHistory;
import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.distributor.UserList;
import brabevik.recharge.ui.fragments.moneytransfer.AddRemitter;
import brabevik.recharge.ui.fragments.moneytransfer.DistributorMoneyTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.RemitterSearch;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;
import brabevik.recharge.webservice.WebService;

public class HomeRecharge extends AppCompatParent implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout mDrawerLayout;
    /**
     * Read from preferences in init and compared later, ignoring case, when the money-transfer
     * dashboard answers.
     */
    String userRole;
    private NavigationView mNavigationView;
    /**
     * Receiver for the "versionupdate" action. It is non-null only between onResume and onPause.
     */
    VersionUpdateReceiver versionUpdateReceiver;
    IntentFilter intentFilter;
    private final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.CALL_PHONE
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_recharge);
        init();
    }

    /**
     * The version check is sent first, then the home fragment is shown, then the drawer menu is
     * swapped for the role's menu. Any stored role other than Distributor, ignoring case and
     * including empty text, gets the retailer menu.
     */
    private void init() {
        versionUpdateChecker();
        getSupportActionBar().setTitle(getString(R.string.home));
        setFragment(new HomeFragment(),null);
        mNavigationView = findViewById(R.id.navigation_view);
        mDrawerLayout = findViewById(R.id.drawer);
        userRole = RechargePreferences.getStringValue(this, PreferenceKeys.userType);

        mNavigationView.setNavigationItemSelectedListener(this);
        if(RechargePreferences.getStringValue(this, PreferenceKeys.userType).equalsIgnoreCase("Distributor")){
            // The menu is cleared first because inflateMenu adds items to whatever is already
            // there.
            mNavigationView.getMenu().clear();
            mNavigationView.inflateMenu(R.menu.distributor_menu);
        }
        else  {
            mNavigationView.getMenu().clear();
            mNavigationView.inflateMenu(R.menu.retailer_menu);
        }
    }

    /**
     * Lets fragments hosted here replace the toolbar title.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission screen answers the activity: hand its result on to the shown fragment
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager receives every result, so each must ignore request
            // codes it did not start.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The drawer is closed before the content is swapped. Returning false tells NavigationView not
     * to mark the item as selected, so no entry stays highlighted. An item with no case here only
     * closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // Only the recharge entries put a value into this bundle; the other entries pass null.
        Bundle extras = new Bundle();
        switch (item.getItemId()) {
            case R.id.menuCreateUser:
                setFragment(new CreateUser(), null);
                break;
            case R.id.menuUserList:
                setFragment(new UserList(), null);
                break;
            case R.id.menuFundTrasfer:
                setFragment(new FundTransfer(), null);
                break;
            // Both money-transfer entries, this one and menuMoneyTransfer, send the same dashboard
            // request. Which screen opens is decided when the reply arrives, not here.
            case R.id.menuMoneyTransferDistributor:
                callService();
                break;
            case R.id.menuUserPurchaseHistory:
                setFragment(new PurchaseHistory(), null);
                break;
            case R.id.menuFundTransferHistory:
                setFragment(new FundTransferHistory(), null);
                break;
            case R.id.menuPaymentRequest:
                setFragment(new PaymentRequest(), null);
                break;
            case R.id.menuPaymentReport:
                setFragment(new PaymentReport(), null);
                break;
            case R.id.menuCallSupport:
                checkSimStatus();
                break;
            case R.id.menuNews:
                setFragment(new NewsFragment(), null);
                break;
            case R.id.menuChangePassword:
                setFragment(new ChangePassword(), null);
                break;
            case R.id.menuChangeMPin:
                // Opens the PIN screen as a separate activity with from=changePin and leaves this
                // activity in place underneath.
                Intent intent = new Intent(this, MPin.class);
                intent.putExtra("from", "changePin");
                startActivity(intent);
                break;
            case R.id.menuLogout:
                logoutAlert();
                break;
            case R.id.menuMobileRecharge:
                // Each recharge entry opens the same tab fragment with a different position value:
                // mobile 0, DTH 1, postpaid 2, EB 3.
                extras.putInt("position", 0);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuDthRecharge:
                extras.putInt("position", 1);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuPostpaid:
                extras.putInt("position", 2);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuMoneyTransfer:
                callService();
                break;
            case R.id.menuEB:
                extras.putInt("position", 3);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuTransactions:
                setFragment(new LastTransactions(), null);
                break;
            case R.id.menuCheckStatus:
                setFragment(new CheckStatus(), null);
                break;
            case R.id.menuReport:
                setFragment(new UtilityReport(), null);
                break;
            case R.id.menuHistory:
                setFragment(new PurchaseHistory(), null);
                break;
            case R.id.menuBookComplaint:
                setFragment(new BookComplaint(), null);
                break;
            case R.id.menuTariff:
                try {
                    // getLaunchIntentForPackage returns null when that package has no launch
                    // entry. Any exception from starting it sends control to the catch.
                    Intent LaunchIntent =
                            getPackageManager().getLaunchIntentForPackage("in.ireff.android");
                    startActivity(LaunchIntent);
                } catch (Exception e) {
                    // App not installed: open its store page instead
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=in.ireff.android")));
                }
                break;
        }
        return false;
    }
    /**
     * Sends the stored username and password as GET query parameters, each run through Uri.encode
     * so characters such as & or spaces keep the query intact. The tag "dmtdashboard.php?" must
     * equal the string tested in onSuccessResponse, or the reply is not acted on.
     */
    private void callService() {
        String username = RechargePreferences.getStringValue(this, PreferenceKeys.userName);
        String password = RechargePreferences.getStringValue(this, PreferenceKeys.password);
        String postData = "http://portal.topup.example/apk/dmtdashboard.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)  ;
        WebService.getInstance(this).doRequestwithGET(this, "dmtdashboard.php?", postData, new HashMap<String, String>(), this, true);
    }
    @Override
    public void onBackPressed() {
        onBack();
    }
    /**
     * Yes wipes all stored preferences, opens the settings screen and finishes this activity, so
     * back cannot return to the logged-in home. No only closes the dialog.
     */
    private void logoutAlert() {

        new AlertDialog.Builder(this)
                .setMessage("Are you sure want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        RechargePreferences.clearPreferences(HomeRecharge.this);
                        Intent intent = new Intent(HomeRecharge.this, RechargeSettings.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's home button: it hides the keyboard and then opens or
        // closes the drawer. super still runs for every item, this one included.
        if (menuItem.getItemId() == android.R.id.home) {
            hideKeyBoard(this);
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * An open drawer is closed first. Otherwise, with exactly one back-stack entry the user is
     * asked before the activity finishes. With zero entries, or two or more, the parent's back
     * handling runs instead.
     */
    private void onBack() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1){
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure want to Exit?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Routes by tag. For a dashboard reply with status success, Results.DMT_REG decides: YES with
     * a message opens the distributor or retailer transfer screen with message as Balance, and NO
     * with USER_NAME and REG_FEE opens the add-remitter screen. For example,
     * {"status":"success","Results":{"DMT_REG":"YES","message":"500"}} for a Retailer opens
     * remitter search with Balance "500".
     */
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // A reply without a status key is ignored under both tags.
            if(jsObj.has("status")){
                String status = getJsonObjectValueForString(jsObj, "status");
                if(tag.equals("dmtdashboard.php?")) {
                    if (status.equalsIgnoreCase("success")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObj = jsObj.getJSONObject("Results");
                            if (jsonObj.has("DMT_REG")) {
                                if (jsonObj.getString("DMT_REG").equals("YES")) {
                                    if (jsonObj.has("message")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Balance", jsonObj.getString("message"));
                                        // A role other than Distributor or Retailer, ignoring
                                        // case, leaves the current screen as it is.
                                        if(userRole.equalsIgnoreCase("Distributor")) {
                                            setFragment(new DistributorMoneyTransfer(), bundle);
                                        }
                                        else if(userRole.equalsIgnoreCase("Retailer")) {
                                            setFragment(new RemitterSearch(), bundle);
                                        }
                                    }
                                } else if (jsonObj.getString("DMT_REG").equals("NO")) {
                                    if (jsonObj.has("USER_NAME")) {
                                        String strUserName = jsonObj.getString("USER_NAME");
                                        String strMobileNO = "";
                                        String strOTP = "";
                                        // MOBILE_NO and OTP are optional and stay empty text when
                                        // absent.
                                        if (jsonObj.has("MOBILE_NO")) {
                                            strMobileNO = jsonObj.getString("MOBILE_NO");
                                        }
                                        if (jsonObj.has("OTP")) {
                                            strOTP = jsonObj.getString("OTP");
                                        }
                                        // REG_FEE is required: without it nothing opens, even when
                                        // USER_NAME is present.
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

                    }else if(status.equalsIgnoreCase("error")){

                    }

                }
                // The update prompt is shown only when status is success and a message key is
                // present. The message text itself is not displayed.
                if(tag.equals("versionUpdate.php?")) {
                    if (status.equalsIgnoreCase("success")) {
                       if(jsObj.has("message")){
                        showAlert();
                        }else if(jsObj.has("message")){

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // JSON parse errors and missing nested values from getJSONObject or getString land
            // here and are only printed, so a malformed reply changes nothing on screen.
            ex.printStackTrace();
        }
    }
    /**
     * Update opens the app's store page, and Not now dismisses the dialog. Because it is
     * cancelable, back also closes it without opening anything.
     */
    private void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeRecharge.this);
        builder.setTitle("Update existing app?");
        builder.setMessage("There is newer version of this Application available. Click update to get it");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=example.topup.app")));
            }
        });

        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.create().show();
    }
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // Adds nothing to the parent's error handling.
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregister while the activity is not in the foreground.
        if(versionUpdateReceiver != null) {
            unregisterReceiver(versionUpdateReceiver);
            // Cleared so that the null check above skips a receiver that is no longer registered.
            versionUpdateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        // A new filter and receiver are made on every resume and paired with the unregister in
        // onPause. The "versionupdate" action is therefore received only while the activity is in
        // the foreground.
        super.onResume();
        intentFilter = new IntentFilter();
        versionUpdateReceiver = new VersionUpdateReceiver();
        intentFilter.addAction("versionupdate");
        registerReceiver(versionUpdateReceiver, intentFilter);
    }
    /**
     * Sends the stored username, password and a fixed version text as query parameters. The reply
     * returns to onSuccessResponse under the "versionUpdate.php?" tag. In the code here it is
     * called from init, at creation.
     */
    public void versionUpdateChecker(){
        String username = RechargePreferences.getStringValue(HomeRecharge.this, PreferenceKeys.userName);
        String password = RechargePreferences.getStringValue(HomeRecharge.this, PreferenceKeys.password);
        String postData = "http://portal.topup.example/apk/versionUpdate.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&version="+ "3.5";
        WebService.getInstance(this).doRequestwithGET(this, "versionUpdate.php?", postData, new HashMap<String, String>(), this, true);
    }

    /**
     * Only a READY SIM can lead to a call. The absent, network-locked, PIN-locked, PUK-locked and
     * unknown states all show the same toast, and any other state does nothing.
     */
    void checkSimStatus(){
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch(simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_READY:
                // When the permission still has to be asked for, nothing happens now. The call is
                // placed later from onRequestPermissionsResult once it is granted.
                if(isPermissionGranted()){
                    call_action();
                }
                break;
        }
    }
    /**
     * Has a side effect: on SDK 23 and above without CALL_PHONE, it starts the permission request
     * with code 1 and returns false. The caller must then wait for onRequestPermissionsResult.
     */
    public boolean isPermissionGranted() {
        boolean isGranted = true;
        // Below SDK 23 the permission is granted at install time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                isGranted = false;
            }
        }
        return isGranted;
    }




    /**
     * ACTION_CALL places the call at once instead of opening the dialer, which is why CALL_PHONE
     * must already be granted when this runs.
     */
    public void call_action(){
        Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:+910000000000"));
        startActivity(callIntent);
    }

    /**
     * Code 1 is the one used in isPermissionGranted. An empty result array, as when the request is
     * interrupted, or a denial makes no call, and other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:{
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    call_action();
                }
                return;
            }
        }
    }
}
