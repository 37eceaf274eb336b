/*
 * One utility bill payment record; UtilityReportAdapter shows every field except MOBILE.
 */
package brabevik.recharge.model;

public class UtilityReportData {
    public String ID;
    public String BILLTYPE;
    public String SERVICENO;
    public String NAME;
    public String MOBILE;
    public String AMOUNT;
    public String STATUS;
    public String DATE;
}
