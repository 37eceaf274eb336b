/*
 * Plain string record of one credit received, shown by PurchaseHistoryAdapter.
 */
package brabevik.recharge.model;

public class CreditHistory {
    public String ID;
    public String FROMUSER;
    public String AMOUNT;
    public String BALANCE;
    public String DATE;
}
