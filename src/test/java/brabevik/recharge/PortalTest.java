package brabevik.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import brabevik.recharge.ui.MPin;
import brabevik.recharge.ui.RechargeSettings;
import portal.PortalStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the portal replacement, reached through the JVM's proxy setting
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected PortalStub portal;

    @Before
    public void startPortal() {
        portal = PortalStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
    }

    @After
    public void stopPortal() {
        // Runs what the last click left, such as ButterKnife opening its clicks again for the next test
        shadowOf(Looper.getMainLooper()).idle();
        portal.stop();
    }

    /** Sets up data as another user of the portal would, by a request of its own */
    protected static String onPortal(String script) {
        try (InputStream in = new URL("http://api.example/apk/" + script).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the requests come back */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks as a user does, then lets the main loop turn */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first row of the screen's list, once it holds the given number of rows */
    protected static View row(View screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Logs in from the launcher screen and sets the PIN, as a user does; returns home */
    protected static Activity login(String user, String password) {
        RechargeSettings settings = Robolectric.buildActivity(RechargeSettings.class).setup().get();
        View root = settings.getWindow().getDecorView();
        type(root, R.id.txtUserName, user);
        type(root, R.id.txtPassword, password);
        root.findViewById(R.id.btnSave).performClick();
        waitFor(() -> settings.isFinishing());
        MPin mPin = next(settings, MPin.class);
        type(mPin.getWindow().getDecorView(), R.id.txtPin, "1234");
        type(mPin.getWindow().getDecorView(), R.id.txtConfirmPin, "1234");
        mPin.findViewById(R.id.btnSubmit).performClick();
        return next(mPin, brabevik.recharge.ui.HomeRecharge.class);
    }

    /** The shown fragment of the given type, nested ones included */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        waitFor(() -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Taps a tile of the home grid */
    protected static void tapTile(Activity home, int position) {
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the drawer */
    protected static void tapDrawer(Activity home, int id) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the screen started, lets the user act in it, and hands its result back */
    protected static <T extends Activity> void answer(Activity home, Class<T> type, java.util.function.Consumer<T> act) {
        Intent intent = shadowOf(home).peekNextStartedActivity();
        T started = next(home, type);
        act.accept(started);
        assertTrue(started.isFinishing());
        shadowOf(home).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the newest alert */
    protected static void press(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the newest dialog, once one other than the progress is showing */
    protected static String dialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the snackbar shown in the activity, or null */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
