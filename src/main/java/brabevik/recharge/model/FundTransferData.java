/*
 * Fund transfer record that Gson fills by matching JSON keys to field names.
 */
package brabevik.recharge.model;

public class FundTransferData {
    public String ID;
    public String FROMUSER;
    public String TOUSER;
    public String AMOUNT;
    public String DATE;
}
