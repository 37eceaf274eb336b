/*
 * Tests the distributor screens against the portal. They cover creating a user (field check, MPIN
 * check and a login with the new account), the user list, and fund transfer with its balance
 * changes and history. They also cover purchase history and a transfer above the balance. The
 * asserted starting balances are 10000 for dist1 and 1000 for ret1, so a transfer of 250 leaves
 * 9750 and 1250.
 */
package brabevik.recharge;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import brabevik.recharge.ui.MPin;
import brabevik.recharge.ui.fragments.distributor.CreateUser;
import brabevik.recharge.ui.fragments.distributor.FundTransfer;
import brabevik.recharge.ui.fragments.distributor.FundTransferHistory;
import brabevik.recharge.ui.fragments.distributor.UserList;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DistributorTest extends PortalTest {

    /**
     * The order matches the values in fillNewUser; the first filled entries of both are used
     * together.
     */
    private static final int[] USER_FIELDS = {R.id.txtUserName, R.id.txtPassword, R.id.txtMobileNo,
            R.id.txtShopName, R.id.txtEmailID, R.id.txtCommision};

    private static View fillNewUser(FragmentActivity home, int filled) {
        tapTile(home, 0);
        View screen = shown(home, CreateUser.class).getView();
        // With filled 5 only the commission stays empty. "pw#1" has a character that must be
        // percent-encoded on the way to the portal.
        String[] values = {"newret", "pw#1", "9000000009", "New Shop", "new@shop.example", "2"};
        for (int i = 0; i < filled; i++) type(screen, USER_FIELDS[i], values[i]);
        return screen;
    }

    @Test
    public void createdUserCanLogIn() {
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        View screen = fillNewUser(home, 6);
        click(screen, R.id.btnCreateUser);
        // Creating a user asks for the MPIN; "1234" is the PIN that login set.
        answer(home, MPin.class, pin -> {
            type(pin.getWindow().getDecorView(), R.id.txtPin, "1234");
            pin.findViewById(R.id.btnSubmit).performClick();
        });
        // The snackbar appears only after the portal answers, so the main looper is turned until
        // it shows.
        waitFor(() -> snackbar(home) != null);
        assertEquals("User newret created", snackbar(home));
        // Asks the portal directly with the new credentials, # escaped as %23, to prove the
        // account exists before logging in through the app.
        assertTrue(onPortal("balancecheck.php?username=newret&password=pw%231").contains("success"));
        login("newret", "pw#1");
    }

    @Test
    public void createUserChecksFieldsThenThePin() {
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        View screen = fillNewUser(home, 5);
        click(screen, R.id.btnCreateUser);
        // Only the commission is empty, so its TextInputLayout carries the error and no MPIN
        // activity is started.
        assertEquals("Enter Commission", ((TextInputLayout) screen.findViewById(R.id.inLayCommission)).getError());
        assertNull(shadowOf(home).peekNextStartedActivity());

        type(screen, R.id.txtCommision, "2");
        click(screen, R.id.btnCreateUser);
        // With all six fields filled, the MPin activity is started.
        MPin pin = next(home, MPin.class);
        type(pin.getWindow().getDecorView(), R.id.txtPin, "4321");
        pin.findViewById(R.id.btnSubmit).performClick();
        // "4321" differs from the "1234" set at login, so the field shows the error and MPin stays
        // open.
        assertEquals("Wrong MPIN", ((TextView) pin.findViewById(R.id.txtPin)).getError().toString());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void userListShowsBalances() {
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        tapTile(home, 1);
        View list = shown(home, UserList.class).getView();
        // row(list, 1) also asserts that the list holds exactly one user.
        assertEquals("ret1", text(row(list, 1), R.id.lblTitle));
        assertEquals("Rs. 1000.00", text(row(list, 1), R.id.lblAmount));
    }

    /**
     * Tile 2 opens the transfer screen. The spinner's adapter arrives only after the users request
     * returns, so the test waits for it, then picks the first user and lets the selection run
     * before typing the amount.
     */
    private static View transfer(FragmentActivity home, String amount) {
        tapTile(home, 2);
        View screen = shown(home, FundTransfer.class).getView();
        Spinner users = screen.findViewById(R.id.spinnerUsers);
        waitFor(() -> users.getAdapter() != null);
        users.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.txtTransferAmount, amount);
        click(screen, R.id.btnTransfer);
        return screen;
    }

    @Test
    public void fundTransferMovesBalanceAndIsListed() {
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        transfer(home, "250");
        // ID 1 because the portal is started fresh before each test, so this is its first
        // transfer.
        assertEquals("Transfer ID 1: Rs. 250.00 to ret1, your balance Rs. 9750.00", dialogText());
        assertEquals(9750, portal.balance("dist1"), 0.001);
        assertEquals(1250, portal.balance("ret1"), 0.001);

        tapDrawer(home, R.id.menuFundTransferHistory);
        View list = shown(home, FundTransferHistory.class).getView();
        assertEquals("dist1 to ret1", text(row(list, 1), R.id.lblTitle));
        assertEquals("Rs. 250.00", text(row(list, 1), R.id.lblAmount));
    }

    @Test
    public void purchaseHistoryShowsAPickedUsersCreditsFromTheDrawerAndOwnFromTheTile() {
        // A credit of 75 is made directly on the portal before login, so ret1's history holds one
        // entry from dist1.
        onPortal("ectransfer.php?username=dist1&password=dist123&amount=75&touser=ret1");
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        tapDrawer(home, R.id.menuUserPurchaseHistory);
        View screen = shown(home, PurchaseHistory.class).getView();
        Spinner users = screen.findViewById(R.id.spinUsersList);
        waitFor(() -> users.getAdapter() != null);
        users.setSelection(0);
        assertEquals("From dist1", text(row(screen, 1), R.id.lblTitle));
        assertEquals("Rs. 75.00", text(row(screen, 1), R.id.lblAmount));
        // Back to home, then tile 5 opens dist1's own purchase history, which is empty and shows
        // the snackbar.
        home.onBackPressed();
        tapTile(home, 5);
        shown(home, PurchaseHistory.class);
        waitFor(() -> "No Purchase History found.".equals(snackbar(home)));
        home.onBackPressed();
        // After the second back press and one second of idling, only the home entry must be left
        // on the back stack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void transferAboveTheBalanceShowsThePortalError() {
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        transfer(home, "20000");
        waitFor(() -> snackbar(home) != null);
        assertEquals("Insufficient balance", snackbar(home));
        // The refused transfer leaves dist1's balance at the starting 10000.
        assertEquals(10000, portal.balance("dist1"), 0.001);
    }
}
