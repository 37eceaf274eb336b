/*
 * Shows the news text that comes back with the balance-check reply. onCreateView calls
 * checkBalance, which sets the toolbar title, binds txtNews and sends the request;
 * onSuccessResponse later writes the reply's "news" value into that view.
 */
package brabevik.recharge.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class NewsFragment extends FragmentParent {
    private View rootView;
    private TextView txtNews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        setHasOptionsMenu(true);
        checkBalance();
        return rootView;
    }

    /**
     * Binds txtNews before sending the request, so the view is available by the time
     * onSuccessResponse writes to it.
     */
    private void checkBalance() {
        setupToolbar(getAppCompatActivity(), getString(R.string.news));
        txtNews = rootView.findViewById(R.id.txtNews);
        String callingUrl = "http://api.example/apk/balancecheck.php?" + "username=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "password"));
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "balancecheck.php?", callingUrl, new HashMap<String, String>(), this, false);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status1 = Helper.getJsonObjectValueForString(jsObj, "status");
                // Only a lowercase "success" reply whose "Results" object holds "news" updates the
                // text; any other reply leaves the view unchanged, and a non-JSON reply is only
                // logged.
                if (status1.equals("success")) {
                    if (jsObj.has("Results")) {
                        JSONObject resultobj = jsObj.getJSONObject("Results");
                        if (resultobj.has("news")) {
                            String strNews = Helper.getJsonObjectValueForString(resultobj, "news");
                            txtNews.setText(strNews);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
