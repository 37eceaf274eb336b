/*
 * Holds the string pieces that screens concatenate into GET request URLs: the base address, one
 * script name per endpoint, the separator symbols and the query parameter names. Endpoint names
 * end in a question mark so the first parameter can follow directly, and several ApiParams values
 * already carry their leading ampersand and trailing equals sign, so callers join each kind
 * differently. The endpoint strings also serve as request tags matched in response handlers.
 */
package brabevik.recharge.webservice;

public interface WebserviceConstants {


    // Base url
    String baseUrlWithoutApk = "http://api.topup-portal.example/";
    /**
     * Equal to baseUrlWithoutApk followed by apk, so request URLs built on it already include that
     * segment.
     */
    String baseUrl = "http://api.topup-portal.example/apk/";
    String apk = "apk/";


    //DMT
    String dmt = "dmt";

    //Fund transfer
    String fund_transfer = "Fund_Transfer";

    String register = "Register";
    String remitterRegister = "R_Register";
    String remitterSearch = "R_Search";
    String remitterPINCode = "rpincode";
    String remitterMobileNumber = "rmobile";
    String remitterName = "rname";


    //List of API's which we are using

    String recharge = "rechargeapi.php?";
    String tranfer = "ectransfer.php?";
    String balanceCheck = "balancecheck.php?";
    String login = "userlogin.php?";
    /**
     * Unlike the other endpoints, this one already ends with its first parameter name and equals
     * sign, so the mobile number goes straight after it.
     */
    String userOtp = "userotplogin.php?mobileno=";
    String versionupdate = "versionUpdate.php?";
    String newuser = "newuser.php?";
    String userlist = "userlist.php?";
    String ucredithistory = "ucredithistory.php?";
    String debithistory = "ddebithistory.php?";
    String paymentmode = "paymentMode.php?";
    String paymentreqreport = "paymentreqreport.php?";
    String paymentrequest = "paymentreq.php?";
    String checkstatus = "checkstatus.php?";
    String bookcomplaint = "bookcomplaint.php?";
    String last10rc = "last10rc.php?";
    String utilityreport = "utilityreport.php?";
    String utilitybill = "utilitybill.php?";
    String changepassword = "changepass.php?";
    String dmtapi = "dmtapi.php?";
    String ecTransferNew = "dmt_ectransfer.php?";

    String dashboard = "dmtdashboard.php?";
    String dmtReport = "Dmt_Report.php?";
    String dmtStatement = "Dmt_Statement.php?";

    //symbols
    String andSymbol = "&";
    String equalSymbol = "=";


    //api parameter names
    interface ApiParams {

        /**
         * username and password carry no symbols, so callers add equalSymbol and andSymbol around
         * them; most entries below embed their own.
         */
        String username = "username";
        String password = "password";
        String uname = "uname=";
        String provider = "provider=";
        String amount = "amount=";
        String rshop = "&rshop=";
        String runame = "&runame=";
        String rmob = "&rmob=";
        String rrno = "&rrno=";
        String utype = "&utype=";
        String ctype = "&ctype=";
        String version = "&version=";
        String rcom = "&rcom=";
        String sdiv = "&sdiv=";
        String rmail = "&rmail=";
        String tomobile = "&tomobile=";
        String cuser = "&cuser=";
        String sec = "&sec=";
        String mobno = "mobno=";
        String touser = "&touser=";
        String cname = "&cname=";
        String cmob = "&cmob=";
        String id = "&id=";
        String oldpass = "&oldpass=";
        String newpass = "&newpass=";
        String rpwd = "&rpwd=";
        String transnum = "&transnum=";
        String versionNum = "3.5";
        String paymentamount = "&paymentAmount=";
        String paymentmode = "&paymentmode=";
        String notes = "&notes=";
        String billtype = "&billtype=";
        String bamount = "&bamount=";
        String remarks="&remarks=";
    }
}
