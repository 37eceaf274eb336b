/*
 * Tests the money transfer flows against the portal. A retailer registers as a remitter with an
 * OTP, paying a fee of 100 out of 1000, which leaves 900. A wrong OTP and too small a balance are
 * refused. A distributor's DMT transfer changes both DMT balances and appears after refresh and in
 * the statement. A found remitter adds a beneficiary through an OTP dialog, including resend and a
 * wrong OTP.
 */
package brabevik.recharge;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brabevik.recharge.ui.fragments.distributor.DmtTransferDistributor;
import brabevik.recharge.ui.fragments.moneytransfer.AddNewBeneficery;
import brabevik.recharge.ui.fragments.moneytransfer.AddRemitter;
import brabevik.recharge.ui.fragments.moneytransfer.DistributorMoneyTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.DmtTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.RemitterSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTransferTest extends PortalTest {

    /** ret1, not DMT registered, opens money transfer from the home tile */
    private static View addRemitter(FragmentActivity home) {
        // Tile 3 for an unregistered retailer opens AddRemitter, which requests an OTP on the
        // portal.
        tapTile(home, 3);
        return shown(home, AddRemitter.class).getView();
    }

    @Test
    public void retailerRegistersWithTheOtp() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        View screen = addRemitter(home);
        assertEquals("Your registration fee is 100", text(screen, R.id.lblMsgBalance));
        // The OTP is read from the portal, which keeps the latest one it issued.
        type(screen, R.id.txtOTP, portal.lastOtp());
        click(screen, R.id.btnSubmit);
        View search = shown(home, RemitterSearch.class).getView();
        // After registration the app moves on to RemitterSearch, passing the DMT balance that
        // search shows.
        assertEquals("DMT balance Rs. 0.00", text(search, R.id.lblBalance));
        assertEquals(900, portal.balance("ret1"), 0.001);
    }

    @Test
    public void registrationRefusesAWrongOtpAndShowsThePortalsRefusal() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        View screen = addRemitter(home);
        String otp = portal.lastOtp();
        // Appending "1" makes a wrong OTP; the balance stays at 1000.
        type(screen, R.id.txtOTP, otp + "1");
        click(screen, R.id.btnSubmit);
        assertEquals("OTP does not match", ((TextView) screen.findViewById(R.id.txtOTP)).getError().toString());
        assertEquals(1000, portal.balance("ret1"), 0.001);
        // A recharge of 950 made directly on the portal takes ret1 from 1000 to 50, below the fee
        // of 100, so the correct OTP is then refused for lack of balance.
        onPortal("rechargeapi.php?uname=ret1&password=ret123&provider=AT&mobno=9876543210&amount=950");
        type(screen, R.id.txtOTP, otp);
        click(screen, R.id.btnSubmit);
        waitFor(() -> snackbar(home) != null);
        assertEquals("Insufficient balance for the registration fee of Rs. 100", snackbar(home));
    }

    @Test
    public void distributorDmtTransferIsRefreshedAndInTheStatement() {
        FragmentActivity home = (FragmentActivity) login("dist1", "dist123");
        tapDrawer(home, R.id.menuMoneyTransferDistributor);
        View dmt = shown(home, DistributorMoneyTransfer.class).getView();
        // dist1 starts with a DMT balance of 5000.
        assertEquals("DMT balance Rs. 5000.00", text(dmt, R.id.lblBalance));

        click(dmt, R.id.btnDmtTransfer);
        View transfer = shown(home, DmtTransferDistributor.class).getView();
        Spinner users = transfer.findViewById(R.id.spinnerUsers);
        waitFor(() -> users.getAdapter() != null);
        users.setSelection(0);
        // Lets the spinner's selection run before the amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(transfer, R.id.txtTransferAmount, "500");
        click(transfer, R.id.btnTransfer);
        // 5000 minus 500 leaves 4500 for dist1, and ret1's DMT balance goes from 0 to 500.
        assertEquals("DMT transfer ID 1: Rs. 500.00 to ret1, your DMT balance Rs. 4500.00", dialogText());
        assertEquals(4500, portal.dmtBalance("dist1"), 0.001);
        assertEquals(500, portal.dmtBalance("ret1"), 0.001);

        // The dialog is closed first, so the back press reaches the fragment stack.
        ShadowDialog.getLatestDialog().dismiss();
        home.onBackPressed();
        View back = shown(home, DistributorMoneyTransfer.class).getView();
        click(back, R.id.imgRefresh);
        // The refresh icon fetches the balance again; the label changes once the answer arrives.
        waitFor(() -> text(back, R.id.lblBalance).equals("DMT balance Rs. 4500.00"));

        click(back, R.id.btnDmtStatement);
        View statement = shown(home, DmtTransfer.class).getView();
        assertEquals("dist1 to ret1", text(row(statement, 1), R.id.lblTitle));
        assertEquals("Rs. 500.00", text(row(statement, 1), R.id.lblAmount));
    }

    /** ret1 registers, finds the remitter, asks to add a beneficiary; returns the OTP dialog */
    private Dialog beneficiaryOtp(FragmentActivity home) {
        // ret1 isn't registered yet, so the drawer item opens AddRemitter first.
        tapDrawer(home, R.id.menuMoneyTransfer);
        View register = shown(home, AddRemitter.class).getView();
        type(register, R.id.txtOTP, portal.lastOtp());
        click(register, R.id.btnSubmit);
        View search = shown(home, RemitterSearch.class).getView();
        type(search, R.id.txtMobileNumber, "9000000003");
        click(search, R.id.btnSearch);
        // The label holds the name, a line break and the mobile, as RemitterSearch builds it, and
        // is filled only once the search answer arrives.
        waitFor(() -> text(search, R.id.lblRemitter).equals("Ravi Kumar\n9000000003"));
        // The button is visible only after that search succeeds, and passes the remitter's id and
        // mobile to the form.
        click(search, R.id.btnAddBeneficiary);
        View form = shown(home, AddNewBeneficery.class).getView();
        type(form, R.id.txtAccountNo, "123456789012");
        type(form, R.id.txtIfscCode, "SBIN0000001");
        type(form, R.id.txtBeneficeryName, "Sita");
        click(form, R.id.btnSave);
        // Saving leads to the OTP dialog; it is recognised by its txtOTP field, not as any newest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtOTP) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Enters the OTP, confirms, waits for the snackbar, checks that the dialog has closed, and
     * returns the snackbar text.
     */
    private static String confirm(FragmentActivity home, Dialog otpDialog, String otp) {
        ((TextView) otpDialog.findViewById(R.id.txtOTP)).setText(otp);
        click(otpDialog.getWindow().getDecorView(), R.id.btnConfirm);
        waitFor(() -> snackbar(home) != null);
        assertFalse(otpDialog.isShowing());
        return snackbar(home);
    }

    @Test
    public void retailerAddsABeneficiaryWithTheOtp() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        Dialog otpDialog = beneficiaryOtp(home);
        // After a resend, portal.lastOtp() gives the newest OTP, which is the one confirmed next.
        click(otpDialog.getWindow().getDecorView(), R.id.btnResend);
        waitFor(() -> "OTP resent".equals(snackbar(home)));
        ((TextView) otpDialog.findViewById(R.id.txtOTP)).setText(portal.lastOtp());
        click(otpDialog.getWindow().getDecorView(), R.id.btnConfirm);
        waitFor(() -> "Beneficiary registered".equals(snackbar(home)));
    }

    @Test
    public void wrongBeneficiaryOtpGetsThePortalError() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        Dialog otpDialog = beneficiaryOtp(home);
        // Even a wrong OTP closes the dialog; the portal's refusal shows in the snackbar.
        assertEquals("Invalid OTP", confirm(home, otpDialog, portal.lastOtp() + "1"));
    }
}
