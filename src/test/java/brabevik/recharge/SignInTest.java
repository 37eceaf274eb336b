/*
 * Covers login, password recovery, PIN change, password change and logout against the portal stub.
 * Except for the tests of the login form itself, each test begins with the base class's login,
 * which walks through the settings and PIN screens. That login sets the PIN to 1234 and returns
 * the home screen. The checks read field errors, snackbars, toasts, stored preferences and the
 * stub's own answers.
 */
package brabevik.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.MPin;
import brabevik.recharge.ui.RechargeSettings;
import brabevik.recharge.ui.fragments.distributor.ChangePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends PortalTest {

    /**
     * Two logins in one test give two home screens. The first account's home has 16 tiles; the
     * second has 12 tiles and a create-user drawer item.
     */
    @Test
    public void eachRoleLogsInToItsOwnTilesAndDrawer() {
        Activity home = login("ret1", "ret123");
        assertEquals(16, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
        Activity distributorHome = login("dist1", "dist123");
        assertEquals(12, ((GridView) distributorHome.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(((android.support.design.widget.NavigationView) distributorHome.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.menuCreateUser) != null);
    }

    /**
     * The errors appear one field at a time: user name first, then password. Only the wrong
     * password reaches the portal, whose refusal shows in a snackbar while the settings screen
     * stays open.
     */
    @Test
    public void loginRefusesEmptyFieldsAndShowsThePortalsAnswerToAWrongPassword() {
        RechargeSettings settings = Robolectric.buildActivity(RechargeSettings.class).setup().get();
        View root = settings.getWindow().getDecorView();
        root.findViewById(R.id.btnSave).performClick();
        assertEquals(settings.getString(R.string.enter_username), ((TextInputLayout) root.findViewById(R.id.inLayUserName)).getError());
        type(root, R.id.txtUserName, "ret1");
        root.findViewById(R.id.btnSave).performClick();
        assertEquals(settings.getString(R.string.enter_password), ((TextInputLayout) root.findViewById(R.id.inLayPassword)).getError());
        type(root, R.id.txtPassword, "wrong");
        root.findViewById(R.id.btnSave).performClick();
        waitFor(() -> snackbar(settings) != null);
        assertEquals("Invalid username or password", snackbar(settings));
        assertFalse(settings.isFinishing());
    }

    /**
     * An empty number gives a toast. A five-digit number only leaves the dialog showing, and no
     * message is checked for it. Ten digits sends the request, and the stub's answer appears in a
     * snackbar.
     */
    @Test
    public void forgotPasswordSendsTheOtpMessageForATenDigitNumberOnly() {
        RechargeSettings settings = Robolectric.buildActivity(RechargeSettings.class).setup().get();
        settings.findViewById(R.id.txtForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnGetOTP).performClick();
        assertEquals("Please enter Mobile Number", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtEmail)).setText("90000");
        dialog.findViewById(R.id.btnGetOTP).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.txtEmail)).setText("9000000002");
        dialog.findViewById(R.id.btnGetOTP).performClick();
        waitFor(() -> snackbar(settings) != null);
        assertEquals("OTP login message sent to 9000000002", snackbar(settings));
    }

    /**
     * The login has set PIN 1234, so 9999 in the first field keeps MPin open. With 1234 the screen
     * finishes, and the value from the confirm field, 5678, becomes the stored PIN.
     */
    @Test
    public void changeMPinNeedsTheCurrentPin() {
        Activity home = login("ret1", "ret123");
        tapDrawer(home, R.id.menuChangeMPin);
        MPin mPin = next(home, MPin.class);
        type(mPin.getWindow().getDecorView(), R.id.txtPin, "9999");
        type(mPin.getWindow().getDecorView(), R.id.txtConfirmPin, "5678");
        mPin.findViewById(R.id.btnSubmit).performClick();
        assertFalse(mPin.isFinishing());
        type(mPin.getWindow().getDecorView(), R.id.txtPin, "1234");
        mPin.findViewById(R.id.btnSubmit).performClick();
        assertTrue(mPin.isFinishing());
        assertEquals("5678", RechargePreferences.getStringValue(mPin, PreferenceKeys.rechargePin));
    }

    /**
     * A mismatch is refused on the device, with no wait. After the change, the direct check sends
     * the new password with its ampersand encoded as %26. Back then leaves one back-stack entry,
     * and the balance tile 15 still shows 1000, so the session carries on with the new password. A
     * fresh login with it reaches the 16-tile home again.
     */
    @Test
    public void changedPasswordServesTheSessionAndLogsInAndAMismatchIsRefusedFirst() {
        android.support.v4.app.FragmentActivity home = (android.support.v4.app.FragmentActivity) login("ret1", "ret123");
        tapDrawer(home, R.id.menuChangePassword);
        View screen = shown(home, ChangePassword.class).getView();
        type(screen, R.id.txtCurrentPassword, "ret123");
        type(screen, R.id.txtNewPassword, "fresh&1");
        type(screen, R.id.txtConfirmPassword, "fresh2");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("New Password and Confirm Password should be same", snackbar(home));
        type(screen, R.id.txtConfirmPassword, "fresh&1");
        screen.findViewById(R.id.btnChangePassword).performClick();
        waitFor(() -> "Password changed".equals(snackbar(home)));
        assertTrue(onPortal("balancecheck.php?username=ret1&password=fresh%261").contains("success"));
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        tapTile(home, 15);
        assertEquals("Your balance is Rs. 1000.00", dialogText());
        assertEquals(16, ((GridView) login("ret1", "fresh&1").findViewById(R.id.gridview)).getAdapter().getCount());
    }

    /**
     * Confirming the dialog's positive button empties the stored user name. The login screen is
     * the only activity started, and home finishes.
     */
    @Test
    public void logoutClearsThePreferencesAndReturnsToLogin() {
        Activity home = login("ret1", "ret123");
        tapDrawer(home, R.id.menuLogout);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", RechargePreferences.getStringValue(home, PreferenceKeys.userName));
        next(home, RechargeSettings.class);
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
