/*
 * One recharge transaction as strings, shown by TransactionsAdapter and used as its complaint
 * button tag.
 */
package brabevik.recharge.model;

public class TransactionsRecharge {
    public String RC_ID;
    public String MOBILE;
    public String OPERATOR;
    public String AMOUNT;
    public String STATUS;
    public String DATE;
}
