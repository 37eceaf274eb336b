/*
 * Key names under which login, PIN, mobile number and user role values are stored in preferences.
 */
package brabevik.recharge.helper;

public interface PreferenceKeys {
    String isRememberMe = "isRememberMe";
    String password = "password";
    String userName = "UserName";
    String rechargePin = "rechargePin";
    String isFirstTime = "isFirstTime";
    String strMobileNo = "mobile";
    String userType = "userType";
}
