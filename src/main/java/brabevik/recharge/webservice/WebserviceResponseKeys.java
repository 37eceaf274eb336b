/*
 * Names the JSON keys read from service replies; lookups match case exactly, so results must stay
 * Results with a capital R.
 */
package brabevik.recharge.webservice;

public interface WebserviceResponseKeys {
   String response = "response";
    String message = "message";
    String error = "error";
    String result = "result";
    String status = "status";
    String results = "Results";
    String sitter = "sitter";
    String news = "news";
    String userType="UserType";
    String status_code = "status_code";
    String status_message = "status_message";

}
