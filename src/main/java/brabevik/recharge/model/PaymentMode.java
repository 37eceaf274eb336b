/*
 * Payment mode response: a status string and Results entries pairing an ID with a mode name.
 */
package brabevik.recharge.model;

import java.util.List;

public class PaymentMode {
    public String status;
    public List<Result> Results;

    public static class Result {
        public String ID;
        public String PAYMENTMODE;
    }
}
