/*
 * Lets the signed-in user move an amount to another user picked from a spinner. onCreateView binds
 * the views, sets the toolbar title and requests the user list. That reply fills the spinner and
 * keeps the parsed list, so a spinner position can be turned back into a username. The transfer
 * button sends the transfer request, and so does an activity result with code 444 whose "from"
 * extra names this class. Both requests reply through onSuccessResponse, where the tag given at
 * request time chooses the branch.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;

public class FundTransfer extends FragmentParent {
    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;
    @BindView(R.id.spinnerUsers)
    Spinner spinnerUsers;
    @BindView(R.id.btnTransfer)
    AppCompatButton btnTransfer;
    @BindView(R.id.txtTransferAmount)
    TextInputEditText txtTransferAmount;
    @BindView(R.id.inLayTransferAmount)
    TextInputLayout inLayTransferAmount;
    /**
     * Replaced by a new adapter each time a user list reply arrives.
     */
    ArrayAdapter<String> userDataAdapter;
    /**
     * Spinner labels kept in the same order as userDatas, so spinner position i always refers to
     * userDatas.get(i).
     */
    String[] name;
    /**
     * Set only by onSpinnerItemSelected. It is sent as the touser parameter of every transfer
     * request.
     */
    String selectedUserName;
    List<UserData> userDatas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fund_transfer, container, false);
        // Must run before init, because init and the reply callbacks use bound fields such as
        // lnrRoot and spinnerUsers.
        ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.fund_transfer));
        getUserList();
    }

    @OnItemSelected(R.id.spinnerUsers)
    void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes userDatas directly. This works because the adapter is built from
        // name, which follows the same order.
        selectedUserName = userDatas.get(position).USERNAME;
    }

    @OnClick(R.id.btnTransfer)
    void onClickbtnTranfer(){
        // The keyboard is hidden first so the Snackbar or alert that follows is not covered.
        hideKeyBoard(getActivity());
        if(!InternetUtils.isConnected(getAppCompatActivity())){
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            // Credentials are read from preferences under the keys "UserName" and "password" on
            // every request.
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
            // The amount is trimmed and then URL-encoded, so " 500 " is sent as amount=500. An
            // empty field is sent as an empty amount.
            String postData = "http://portal.example/apk/ectransfer.php?username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&"+"amount="+Uri.encode(txtTransferAmount.getText().toString().trim())+"&" +
                    "&touser="+Uri.encode(selectedUserName);
            // The tag "ectransfer.php?" is what onSuccessResponse matches to tell this reply apart
            // from the user list reply.
            WebService.getInstance(getAppCompatActivity()).
                    doRequestwithGET(getAppCompatActivity(), "ectransfer.php?", postData, new HashMap<>(), this,true);
        }
    }

    private void getUserList(){
        // When offline no request is sent and nothing retries later, so the spinner keeps no
        // adapter until the fragment's view is created again.
        if(!InternetUtils.isConnected(getAppCompatActivity())){
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
            String postData = "http://portal.example/apk/userlist.php?username="+Uri.encode(username)+"&password="+Uri.encode(password);
            WebService.getInstance(getAppCompatActivity()).
                    doRequestwithGET(getAppCompatActivity(), "userlist.php?", postData, new HashMap<>(), this,true);
        }
    }

    @Override
    public void onSuccessResponse(final String tag, int responseCode, String responseMsg) {
        // The parent's handling runs before this reply is parsed.
        super.onSuccessResponse(tag,responseCode,responseMsg);
        try {
            // A reply that is not a JSON object throws here. The catch below only prints the
            // exception, so the screen stays unchanged.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // The status is compared without regard to case. Any other status goes to the else
                // branch below.
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if(tag.equalsIgnoreCase("userlist.php?")){
                        if (jsObj.has("Results")) {
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            Gson gson = new Gson();
                            // Gson maps the Results array into UserData objects. Arrays.asList
                            // wraps that array in a fixed-size list.
                            userDatas = Arrays.asList(gson.fromJson(resultArr.toString(),UserData[].class));
                            name = new String[userDatas.size()];
                            for(int i=0;i<userDatas.size();i++){
                                // Each label joins username and shop name with "- ". For example,
                                // USERNAME "r101" and SHOPNAME "Star" give "r101- Star".
                                name[i] = userDatas.get(i).USERNAME+"- "+userDatas.get(i).SHOPNAME;
                            }
                            userDataAdapter = new ArrayAdapter<String>(getAppCompatActivity(),android.R.layout.simple_dropdown_item_1line,name);
                            spinnerUsers.setAdapter(userDataAdapter);
                        }
                    } else if(tag.equalsIgnoreCase("ectransfer.php?")){
                        if (jsObj.has("message")) {
                            // The amount field is cleared only when the success reply includes a
                            // message, and that message is then shown in an alert.
                            txtTransferAmount.setText("");
                            showAlert(null,Helper.getJsonObjectValueForString(jsObj, "message"));
                        }
                    }
                } else {
                    // A failed status shows the server's message. If the message key is missing,
                    // nothing is shown.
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
        // Both tags lead to the same generic Snackbar, so the user cannot tell whether the list
        // request or the transfer failed.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Any request code other than 444 matches no case.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 444:
                    if(data!=null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            if (bundle.containsKey("from")) {
                                String from = bundle.getString("from");
                                // The "from" extra must equal this fragment's fully qualified
                                // class name, compared without regard to case.
                                if(from.equalsIgnoreCase(this.getClass().getName())){
                                    String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                    String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                                    // This builds the same request as onClickbtnTranfer and uses
                                    // the same tag, so its reply takes the ectransfer branch.
                                    String postData = "http://portal.example/apk/ectransfer.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&" + "amount=" +
                                            Uri.encode(txtTransferAmount.getText().toString().trim()) + "&" +
                                            "&touser=" + Uri.encode(selectedUserName);
                                    WebService.getInstance(getAppCompatActivity()).
                                            doRequestwithGET(getAppCompatActivity(), "ectransfer.php?", postData, new HashMap<>(), this, true);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
}
