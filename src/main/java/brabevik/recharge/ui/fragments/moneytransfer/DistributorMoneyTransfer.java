/*
 * Distributor money-transfer dashboard: shows the balance passed in the "Balance" argument,
 * refreshes it from the dashboard endpoint when the refresh icon is tapped, and opens the transfer
 * or statement screens. A tap starts an endlessly repeating spin of the icon and fires the balance
 * request. Both response callbacks clear the animation, so the icon spins until a reply or a
 * failure arrives.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.distributor.DmtTransferDistributor;
import brabevik.recharge.webservice.WebService;

/**
 * Fragment for Display Distributor Money Transfer Service
 *
 */
public class DistributorMoneyTransfer extends FragmentParent implements View.OnClickListener {
    private Button btnDmtTransfer, btnDmtStatement;
    private View view;
    private ImageView imgRefresh;
    private TextView lblBalance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_money_transfer_distributor, container, false);
        init();
        return view;
    }

    /**
     * Init
     */
    private void init() {
        setupToolbar(getAppCompatActivity(), "Money transfer");
        imgRefresh = view.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        btnDmtTransfer = view.findViewById(R.id.btnDmtTransfer);
        btnDmtTransfer.setOnClickListener(this);
        btnDmtStatement = view.findViewById(R.id.btnDmtStatement);
        lblBalance = view.findViewById(R.id.lblBalance);
        btnDmtStatement.setOnClickListener(this);
        // getArguments() is dereferenced directly, so the fragment needs an arguments bundle even
        // when "Balance" is absent. In that case the label keeps its layout text.
        if (getArguments().containsKey("Balance")) {
            String strBalance = getArguments().getString("Balance");
            lblBalance.setText(strBalance);
            imgRefresh.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRefresh:
                // Rotates from 30 to 360 degrees around the icon's centre over 2000 ms and
                // restarts without end, so each cycle jumps back to 30 degrees. Only
                // clearAnimation in the callbacks stops it.
                RotateAnimation rotateAnimation = new RotateAnimation(30, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(2000);
                imgRefresh.startAnimation(rotateAnimation);
                callBalService();
                break;
            case R.id.btnDmtTransfer:
                // Both screens are opened with null arguments.
                setFragment(new DmtTransferDistributor(), null);
                break;
            case R.id.btnDmtStatement:
                setFragment(new DmtTransfer(), null);
                break;
        }
    }

    /**
     * WebService Action Call for Money Transfer Service
     */
    private void callBalService() {
        String username = RechargePreferences.getStringValue(getActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getActivity(), "password");
        // The same dashboard endpoint as registration, but without a dmt parameter, so only the
        // balance query is sent.
        String postData = "http://login.dmt-service.example/apk/dmtdashboard.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        WebService.getInstance(getActivity()).
                doRequestwithGET(getActivity(), "dmtdashboard.php?", postData, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        // The spinner is stopped before parsing, so it stops even when the JSON is malformed.
        imgRefresh.clearAnimation();
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (tag.equals("dmtdashboard.php?")) {
                    if (status.equalsIgnoreCase("success")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObject = jsObj.getJSONObject("Results");
                            // The label changes only when DMT_REG is exactly "YES" and a message
                            // is present; otherwise the old balance stays.
                            if (jsonObject.has("DMT_REG") && jsonObject.getString("DMT_REG").equals("YES")) {
                                if (jsonObject.has("message")) {
                                    lblBalance.setText(jsonObject.getString("message"));
                                }
                            }
                        } else if (status.equalsIgnoreCase("error")) {

                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Parse failures are only logged, and the balance label keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // A failed refresh stops the spinner and leaves the previously shown balance in place.
        imgRefresh.clearAnimation();
    }
}
