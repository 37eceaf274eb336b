/*
 * Checks the report, complaint and payment request screens against the portal stub. Most tests
 * first create data directly on the stub with onPortal, as another client would, then log in and
 * open the screen from its home tile. They then read the first row once the list holds the
 * expected count. IDs count from 1 within each test, because the stub is started anew before each
 * one.
 */
package brabevik.recharge;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportsTest extends PortalTest {

    /**
     * The recharge made on the stub gets ID 1. The row shows it as "ID 1", while the complaint
     * button fills the bare "1" into the complaint form.
     */
    @Test
    public void lastTransactionsListTheRechargeAndItsComplaintButtonFillsTheId() {
        onPortal("rechargeapi.php?uname=ret1&password=ret123&provider=AT&mobno=9876543210&amount=10");
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 5);
        View row = row(shown(home, LastTransactions.class).getView(), 1);
        assertEquals("ID 1", text(row, R.id.lblRcId));
        assertEquals("9876543210", text(row, R.id.lblMobile));
        assertEquals("Rs. 10.00", text(row, R.id.lblAmount));
        row.findViewById(R.id.btnBookComplaint).performClick();
        assertEquals("1", text(shown(home, BookComplaint.class).getView(), R.id.txtRCid));
    }

    /**
     * Two recharges go to different numbers, and the status check for 9876543210 returns one row.
     * That row is the second recharge, so its ID is 2 and its operator is JO.
     */
    @Test
    public void checkStatusListsTheNumbersRechargesAndOpensTheirComplaint() {
        onPortal("rechargeapi.php?uname=ret1&password=ret123&provider=AT&mobno=9111111111&amount=10");
        onPortal("rechargeapi.php?uname=ret1&password=ret123&provider=JO&mobno=9876543210&amount=20");
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 6);
        View screen = shown(home, CheckStatus.class).getView();
        type(screen, R.id.txtMobileNumber, "9876543210");
        screen.findViewById(R.id.btnGetStatus).performClick();
        View row = row(screen, 1);
        assertEquals("JO", text(row, R.id.lblOperator));
        row.findViewById(R.id.btnBookComplaint).performClick();
        assertEquals("2", text(shown(home, BookComplaint.class).getView(), R.id.txtRCid));
    }

    /**
     * The complaint for ID 1 is answered in a dialog carrying the portal's message.
     */
    @Test
    public void bookComplaintSendsTheIdAndShowsThePortalsMessage() {
        onPortal("rechargeapi.php?uname=ret1&password=ret123&provider=AT&mobno=9876543210&amount=10");
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 9);
        View screen = shown(home, BookComplaint.class).getView();
        type(screen, R.id.txtRCid, "1");
        type(screen, R.id.txtNote, "Not credited");
        screen.findViewById(R.id.btnGetStatus).performClick();
        assertEquals("Complaint booked for ID 1", dialogText());
    }

    @Test
    public void utilityReportListsThePaidBill() {
        // A bill made with bill type 1 shows the prefix "EB" in the row title, followed by the
        // service number and name.
        onPortal("utilitybill.php?uname=ret1&password=ret123&billtype=1&sec=EB4711&cname=Asha&cmob=9876543210&bamount=250");
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 7);
        View row = row(shown(home, UtilityReport.class).getView(), 1);
        assertEquals("EB EB4711 Asha", text(row, R.id.lblTitle));
        assertEquals("Rs. 250.00", text(row, R.id.lblAmount));
    }

    /**
     * A credit of 50 sent to this user from another account appears as "From" followed by the
     * sender's name.
     */
    @Test
    public void purchaseHistoryListsTheRetailersCredits() {
        onPortal("ectransfer.php?username=dist1&password=dist123&amount=50&touser=ret1");
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 8);
        View row = row(shown(home, PurchaseHistory.class).getView(), 1);
        assertEquals("From dist1", text(row, R.id.lblTitle));
        assertEquals("Rs. 50.00", text(row, R.id.lblAmount));
    }

    /**
     * The stub supplies three payment modes. Position 1 of the mode spinner is sent as NEFT and
     * position 1 of the type spinner as DMT, as the report string at the end shows.
     */
    @Test
    public void paymentRequestSendsTheTypedFieldsWithThePortalsModes() {
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 10);
        View screen = shown(home, PaymentRequest.class).getView();
        Spinner modes = screen.findViewById(R.id.spinnerPaymentMode);
        waitFor(() -> modes.getAdapter() != null);
        assertEquals(3, modes.getAdapter().getCount());
        modes.setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerPaymentType)).setSelection(1);
        // An amount of 0 gets past the form's own checks, and a dialog then refuses it once the
        // notes are filled in.
        type(screen, R.id.txtRequestAmount, "0");
        type(screen, R.id.txtRemarks, "Top up & fees");
        type(screen, R.id.txtRequestNumber, "UTR123");
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.btnPaymentRequest).performClick();
        // Missing notes are reported as a field error with no dialog, which the unchanged dialog
        // count confirms.
        assertEquals("Please enter notes.", ((EditText) screen.findViewById(R.id.txtNotes)).getError().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(screen, R.id.txtNotes, "Paid at bank");
        waitFor(() -> true); // lets the button take a click again
        screen.findViewById(R.id.btnPaymentRequest).performClick();
        assertEquals("Enter a valid payment amount", dialogText());
        type(screen, R.id.txtRequestAmount, "500");
        waitFor(() -> true);
        screen.findViewById(R.id.btnPaymentRequest).performClick();
        assertEquals("Payment request ID 1 of Rs. 500.00 recorded", dialogText());
        String report = onPortal("paymentreqreport.php?username=ret1&password=ret123");
        // The report string shows that the remarks, ampersand included, were stored unchanged
        // alongside the mode, reference number and type.
        assertTrue(report, report.contains("\"PAYMENTMODE\":\"NEFT\",\"TRANSNUM\":\"UTR123\",\"PAYTYPE\":\"DMT\",\"REMARKS\":\"Top up & fees\""));
    }

    @Test
    public void paymentReportListsTheRequest() {
        // The remarks are URL-encoded here because this request goes to the stub directly; the
        // request is made with mode 2 and shows as NEFT in the row title.
        onPortal("paymentreq.php?username=ret1&password=ret123&paymentAmount=500&paymentmode=2&transnum=UTR123"
                + "&paytype=NORMAL&remarks=Top%20up&notes=x");
        FragmentActivity home = (FragmentActivity) login("ret1", "ret123");
        tapTile(home, 11);
        View row = row(shown(home, PaymentReport.class).getView(), 1);
        assertEquals("NEFT UTR123", text(row, R.id.lblTitle));
        assertEquals("Rs. 500.00", text(row, R.id.lblAmount));
    }

    /** Test setup or check straight on the portal, through the proxy: the body of its answer */
}
