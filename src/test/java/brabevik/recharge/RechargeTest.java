/*
 * Drives the recharge and bill forms end to end against the portal stub. Each test logs in,
 * reaches a form through a home tile, a drawer item or a tab, then fills and submits it. It then
 * checks the answer shown in a dialog, snackbar or field error, and the balance the stub holds
 * afterwards. The refusal tests assert that the balance is still 1000, so a payment of N leaves
 * 1000 − N. The operator is chosen in the ListOptions activity, whose result is handed back
 * through answer.
 */
package brabevik.recharge;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brabevik.recharge.ui.ListOptions;
import brabevik.recharge.ui.fragments.RechargeTabFragment;
import brabevik.recharge.ui.fragments.recharge.DthRecharge;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.recharge.MobileRecharge;
import brabevik.recharge.ui.fragments.recharge.PostPaidBill;
import brabevik.recharge.ui.fragments.recharge.WaterBillPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RechargeTest extends PortalTest {

    /**
     * The first operator in the list is picked, and 1000 − 10 leaves 990 on the stub.
     */
    @Test
    public void mobileRechargeDebitsTheBalance() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 0);
        View screen = shown(home, MobileRecharge.class).getView();
        type(screen, R.id.txtMobileNumber, "+919876543210");
        type(screen, R.id.txtAmount, "10");
        screen.findViewById(R.id.lnrOperator).performClick();
        // answer starts the ListOptions activity that the operator row launched, taps its first
        // row, and feeds the result back so the form holds an operator before the recharge.
        answer(home, ListOptions.class, list -> {
            ListView options = list.findViewById(R.id.listOptions);
            options.performItemClick(null, 0, 0);
        });
        screen.findViewById(R.id.btnRecharge).performClick();
        // The first dialogText call only forms the failure message; both calls read the same
        // newest dialog once the progress dialog has given way to the answer.
        assertTrue(dialogText(), dialogText().startsWith("Recharge successful. ID 1, +919876543210"));
        assertEquals(990, portal.balance("ret1"), 0.001);
    }

    /**
     * Tile 1 opens the DTH form; 1000 − 25 leaves 975.
     */
    @Test
    public void dthRechargeFromItsTileDebitsTheBalance() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 1);
        View screen = shown(home, DthRecharge.class).getView();
        type(screen, R.id.txtMobileNumber, "301234567");
        type(screen, R.id.txtAmount, "25");
        pickOperator(home, screen, 1);
        // Checks that the label takes the text of the row picked at position 1.
        assertEquals("Dish TV", ((TextView) screen.findViewById(R.id.lblOperator)).getText().toString());
        screen.findViewById(R.id.btnRecharge).performClick();
        assertTrue(dialogText(), dialogText().startsWith("Recharge successful. ID 1, 301234567, Rs. 25.00"));
        assertEquals(975, portal.balance("ret1"), 0.001);
    }

    /**
     * The postpaid form is reached from the drawer rather than a tile; 1000 − 399 leaves 601.
     */
    @Test
    public void postpaidBillFromTheDrawerDebitsTheBalance() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapDrawer(home, R.id.menuPostpaid);
        View screen = shown(home, PostPaidBill.class).getView();
        type(screen, R.id.txtMobileNumber, "+919812345678");
        type(screen, R.id.txtAmount, "399");
        pickOperator(home, screen, 0);
        screen.findViewById(R.id.btnRecharge).performClick();
        assertTrue(dialogText(), dialogText().startsWith("Recharge successful. ID 1, +919812345678, Rs. 399.00"));
        assertEquals(601, portal.balance("ret1"), 0.001);
    }

    @Test
    public void ebBillFromItsTilePaysTheBill() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 4);
        View screen = shown(home, EBBillPay.class).getView();
        ((Spinner) screen.findViewById(R.id.spinnerEBRegion)).setSelection(2);
        fillEbBill(screen, "250");
        screen.findViewById(R.id.btnPayBill).performClick();
        assertTrue(dialogText(), dialogText().startsWith("Bill paid. ID 1, Rs. 250.00"));
        // Reads the stub's utility report directly, which shows that the customer name containing
        // an ampersand reached the portal whole; 1000 − 250 leaves 750.
        assertTrue(onPortal("utilityreport.php?username=ret1&password=ret123").contains("\"NAME\":\"Rao & Sons\""));
        assertEquals(750, portal.balance("ret1"), 0.001);
    }

    /**
     * Tile 0 opens the recharge tabs on the mobile page, and switching to tab 4 reaches the water
     * bill form; 1000 − 120 leaves 880.
     */
    @Test
    public void waterBillOnTheFifthTabPaysTheBill() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 0);
        selectTab(home, 4);
        View screen = shown(home, WaterBillPay.class).getView();
        fillWaterBill(screen);
        screen.findViewById(R.id.btnPayBill).performClick();
        assertTrue(dialogText(), dialogText().startsWith("Bill paid. ID 1, Rs. 120.00"));
        assertEquals(880, portal.balance("ret1"), 0.001);
    }

    @Test
    public void rechargeTabsOpenAtTheAskedTabAndSwitchBetweenTheFive() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        // The four drawer items match the first four pages in order; no drawer item is used for
        // the water page at index 4.
        int[] items = {R.id.menuMobileRecharge, R.id.menuDthRecharge, R.id.menuPostpaid, R.id.menuEB};
        Class<?>[] pages = {MobileRecharge.class, DthRecharge.class, PostPaidBill.class, EBBillPay.class, WaterBillPay.class};
        for (int i = 0; i < items.length; i++) {
            tapDrawer(home, items[i]);
            assertEquals(pages[i], page(home).getClass());
            // Only the EB item sets the title to "EB Bill Pay"; the other three leave "Recharge".
            assertEquals(i == 3 ? "EB Bill Pay" : "Recharge", title(home));
        }
        // Tabs are visited out of order, so each switch is checked both forwards and backwards.
        for (int i : new int[]{4, 0, 2, 1, 3}) {
            selectTab(home, i);
            assertEquals(pages[i], page(home).getClass());
            // The title is not checked when switching to the EB tab.
            if (i != 3) assertEquals("Recharge", title(home));
        }
    }

    /**
     * Validation stops at the first missing field, in this order: number, then operator, then
     * amount. Each click therefore fills one more field and reveals the next error.
     */
    @Test
    public void missingNumberOperatorOrAmountIsRefusedBeforeAnyRequest() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 0);
        View screen = shown(home, MobileRecharge.class).getView();
        View recharge = screen.findViewById(R.id.btnRecharge);
        // The count of shown dialogs is taken before any click, so an unchanged count later proves
        // that no progress dialog or answer was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        recharge.performClick();
        assertEquals("Please enter the mobile number.", error(screen, R.id.txtMobileNumber));
        type(screen, R.id.txtMobileNumber, "9876543210");
        recharge.performClick();
        // The missing operator is reported in a snackbar rather than as a field error, so the test
        // waits for it to appear.
        waitFor(() -> snackbar(home) != null);
        assertEquals("Please select the operator.", snackbar(home));
        pickOperator(home, screen, 0);
        recharge.performClick();
        assertEquals("Please enter the amount.", error(screen, R.id.txtAmount));
        assertEquals("no request, so no progress or answer", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1000, portal.balance("ret1"), 0.001);
    }

    /**
     * Each form is filled completely and then one field is cleared, so the error that appears
     * belongs to that field alone.
     */
    @Test
    public void billsWithAMissingFieldAreRefused() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 4);
        View eb = shown(home, EBBillPay.class).getView();
        int dialogs = ShadowDialog.getShownDialogs().size();
        fillEbBill(eb, "250");
        type(eb, R.id.txtName, "");
        eb.findViewById(R.id.btnPayBill).performClick();
        assertEquals("Please enter the customer name.", error(eb, R.id.txtName));
        // Going back through the mobile recharge drawer item brings back the tabs, which makes the
        // water page reachable at tab 4.
        tapDrawer(home, R.id.menuMobileRecharge);
        selectTab(home, 4);
        View water = shown(home, WaterBillPay.class).getView();
        fillWaterBill(water);
        type(water, R.id.txtSubDivision, "");
        water.findViewById(R.id.btnPayBill).performClick();
        assertEquals("Please enter the sub division.", error(water, R.id.txtSubDivision));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1000, portal.balance("ret1"), 0.001);
    }

    /**
     * Both amounts, 5000 and 2000, are above the 1000 balance. The mobile form shows the portal's
     * refusal in a dialog and the EB form shows it in a snackbar, and the balance stays at 1000.
     */
    @Test
    public void theBalanceTooLowShowsThePortalsRefusal() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 0);
        View screen = shown(home, MobileRecharge.class).getView();
        type(screen, R.id.txtMobileNumber, "9876543210");
        type(screen, R.id.txtAmount, "5000");
        pickOperator(home, screen, 0);
        screen.findViewById(R.id.btnRecharge).performClick();
        assertEquals("Insufficient balance", dialogText());
        tapDrawer(home, R.id.menuEB);
        View eb = shown(home, EBBillPay.class).getView();
        fillEbBill(eb, "2000");
        eb.findViewById(R.id.btnPayBill).performClick();
        waitFor(() -> snackbar(home) != null);
        assertEquals("Insufficient balance", snackbar(home));
        assertEquals(1000, portal.balance("ret1"), 0.001);
    }

    /**
     * Opens the operator list and answers it by tapping the row at the given position.
     */
    private static void pickOperator(FragmentActivity home, View screen, int position) {
        screen.findViewById(R.id.lnrOperator).performClick();
        answer(home, ListOptions.class,
                list -> ((ListView) list.findViewById(R.id.listOptions)).performItemClick(null, position, position));
    }

    /**
     * The amount is a parameter so that the same filling serves both a normal payment and one
     * above the balance.
     */
    private static void fillEbBill(View screen, String amount) {
        type(screen, R.id.txtServiceNumber, "EB4711");
        type(screen, R.id.txtName, "Rao & Sons");
        type(screen, R.id.txtMobileNumber, "9876543210");
        type(screen, R.id.txtAmount, amount);
    }

    /**
     * All six fields are filled, with an amount of 120, so a test can clear one of them to check
     * that field's error.
     */
    private static void fillWaterBill(View screen) {
        type(screen, R.id.txtRRNumber, "RR88");
        type(screen, R.id.txtName, "Asha Rao");
        type(screen, R.id.txtMobileNumber, "9876543210");
        type(screen, R.id.txtConnectionType, "Domestic");
        type(screen, R.id.txtSubDivision, "Ward 5");
        type(screen, R.id.txtAmount, "120");
    }

    /**
     * Asserts that there are five tabs every time, selects one, and then waits until some page is
     * visible and resumed.
     */
    private static void selectTab(FragmentActivity home, int position) {
        TabLayout tabs = (TabLayout) shown(home, RechargeTabFragment.class).getView().findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(position).select();
        waitFor(() -> page(home) != null);
    }

    /** The page of the recharge tabs that the user sees */
    private static Fragment page(FragmentActivity home) {
        // A one-element array lets the lambda store its result. The loop keeps the last child that
        // is both visible to the user and resumed, and the wait repeats until one exists.
        Fragment[] seen = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : shown(home, RechargeTabFragment.class).getChildFragmentManager().getFragments())
                if (f.getUserVisibleHint() && f.isResumed()) seen[0] = f;
            return seen[0] != null;
        });
        return seen[0];
    }

    private static String title(FragmentActivity home) {
        return ((AppCompatActivity) home).getSupportActionBar().getTitle().toString();
    }

    /**
     * Returns null when the field shows no error, so a missing error fails the comparison instead
     * of throwing.
     */
    private static String error(View screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
