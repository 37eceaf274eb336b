/*
 * One user's name, balance, shop and mobile, shown by UserListAdapter.
 */
package brabevik.recharge.model;

public class UserData {
    public String USERNAME;
    public String BALANCE;
    public String SHOPNAME;
    public String MOBILE;
}
