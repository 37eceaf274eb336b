/*
 * Receives the outcome of a request, along with the tag given when it was made.
 */
package brabevik.recharge.webservice;

public interface WebServiceListener {
    void onSuccessResponse(String tag, int responseCode, String responseMsg);

    void onErrorResponse(String tag, int responseCode, String responseMsg);
}
