package brabevik.recharge;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import brabevik.recharge.ui.ListOptions;
import brabevik.recharge.ui.fragments.recharge.MobileRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RechargeTest extends PortalTest {

    @Test
    public void mobileRechargeDebitsTheBalance() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 0);
        View screen = shown(home, MobileRecharge.class).getView();
        type(screen, R.id.txtMobileNumber, "9876543210");
        type(screen, R.id.txtAmount, "10");
        screen.findViewById(R.id.lnrOperator).performClick();
        answer(home, ListOptions.class, list -> {
            ListView options = (ListView) list.findViewById(R.id.listOptions);
            options.performItemClick(null, 0, 0);
        });
        screen.findViewById(R.id.btnRecharge).performClick();
        assertTrue(dialogText(), dialogText().startsWith("Recharge successful"));
        assertEquals(990, portal.balance("ret1"), 0.001);
    }
}
