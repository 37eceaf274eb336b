/*
 * Tests the home screen for retailer and distributor logins. It checks that each tile opens its
 * screen and that back at home asks to exit. It also checks that a newer portal version offers the
 * store page, and that the balance tile and news show the portal's answers. The last checks are
 * that support is called once the call permission is granted, and that tariff plans fall back to
 * the store.
 */
package brabevik.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brabevik.recharge.ui.fragments.NewsFragment;
import brabevik.recharge.ui.fragments.RechargeTabFragment;
import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends PortalTest {

    @Test
    public void eachRetailerTileOpensItsScreenAndBackAtHomeAsksToExit() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        // The index is the grid position; tiles 0 to 2 all open RechargeTabFragment, and null
        // marks positions this loop skips.
        Class<?>[] screens = {RechargeTabFragment.class, RechargeTabFragment.class, RechargeTabFragment.class, null,
                EBBillPay.class, LastTransactions.class, CheckStatus.class, UtilityReport.class, PurchaseHistory.class,
                BookComplaint.class, PaymentRequest.class, PaymentReport.class, null, null, NewsFragment.class};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] == null) continue;
            tapTile(home, position);
            shown(home, screens[position].asSubclass(android.support.v4.app.Fragment.class));
            home.onBackPressed();
            // A back stack count of 1 means only the home entry is left before the next tile is
            // tapped.
            waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        }
        // Back pressed at home shows the exit confirmation instead of closing.
        home.onBackPressed();
        assertEquals("Are you sure want to Exit?", dialogText());
    }

    @Test
    public void aNewerVersionOnThePortalOffersTheStorePage() {
        // The portal reports version 3.6, and after login the app shows an alert whose positive
        // button leads to the store page.
        portal.setLatestVersion("3.6");
        Activity home = login("ret1", "ret123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("store/apps"));
    }

    @Test
    public void balanceTileAndNewsShowThePortalsAnswers() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        // Tile 15 asks for the balance and shows it in a dialog.
        tapTile(home, 15);
        assertEquals("Your balance is Rs. 1000.00", dialogText());
        tapDrawer(home, R.id.menuNews);
        TextView news = shown(home, NewsFragment.class).getView().findViewById(R.id.txtNews);
        // The news text fills in only after its request returns.
        waitFor(() -> news.getText().length() > 0);
        assertTrue(news.getText().toString().startsWith("Welcome"));
    }

    @Test
    public void callSupportDialsOnceTheCallPermissionIsGranted() {
        Activity home = login("dist1", "dist123");
        // The SIM is made ready so that tapping the support tile leads to the permission request
        // and then the call.
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // The first tap only requests CALL_PHONE, since it isn't granted yet.
        tapTile(home, 9);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, a second tap starts the call intent.
        tapTile(home, 9);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+910000000000", call.getDataString());
    }

    @Test
    public void tariffPlansOpenTheStorePageWhenThePlansAppIsMissing() {
        Activity home = login("ret1", "ret123");
        // Tile 12 looks for the plans app; it isn't installed, so the store page for it opens.
        tapTile(home, 12);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith("id=in.ireff.android"));
    }
}
