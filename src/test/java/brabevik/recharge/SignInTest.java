package brabevik.recharge;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SignInTest extends PortalTest {

    @Test
    public void retailerLogsInAndSeesItsTiles() {
        Activity home = login("ret1", "ret123");
        waitFor(() -> ((GridView) home.findViewById(R.id.gridview)).getAdapter() != null);
        assertEquals(16, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
