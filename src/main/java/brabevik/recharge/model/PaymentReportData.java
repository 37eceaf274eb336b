/*
 * Payment report response: a status string and the Results rows that PaymentReportAdapter lists;
 * that adapter does not show the ID and NOTES fields.
 */
package brabevik.recharge.model;

import java.util.List;

public class PaymentReportData {
    public String status;
    public List<Row> Results;

    public static class Row {
        public String ID;
        public String AMOUNT;
        public String PAYMENTMODE;
        public String TRANSNUM;
        public String PAYTYPE;
        public String REMARKS;
        public String NOTES;
        public String STATUS;
        public String DATE;
    }
}
