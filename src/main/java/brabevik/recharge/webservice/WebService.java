/*
 * Runs HTTP GET requests on a shared cached thread pool and reports each result to a
 * WebServiceListener on the main thread. doRequestwithGET can show a progress dialog, fetches the
 * body on a pool thread, then posts back to the main looper. There it dismisses the dialog and
 * calls onSuccessResponse for codes 200 to 399 or onErrorResponse for any other code. The caller's
 * tag is passed back so that one listener can tell its requests apart.
 */
package brabevik.recharge.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebService {
    private static WebService instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The context is ignored here; only the first call creates the instance, and later calls share
     * it and its pool.
     */
    public static synchronized WebService getInstance(Context context) {
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }

    /**
     * GETs the url once, off the main thread, and hands the body back on the main thread
     */
    public void doRequestwithGET(Context context, final String tag, final String url, final HashMap<String, String> headers,
                                 final WebServiceListener listener, boolean showProgress) {
        // Showing a dialog needs a looper thread, so with showProgress true this method has to be
        // called on the main thread.
        final ProgressDialog progressDialog = showProgress ? ProgressDialog.show(context, null, "Please wait...") : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the connection fails before a status arrives; 0 is outside 200 to
                // 399, so the listener gets onErrorResponse.
                int responseCode = 0;
                String responseMsg;
                try {
                    // Android's HTTP stack sends a space in the query as %20
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    responseCode = connection.getResponseCode();
                    // From code 400 up the body is in the error stream, which can be null; read
                    // turns a null stream into an empty string.
                    responseMsg = read(responseCode < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (IOException e) {
                    // getMessage can be null; String.valueOf turns that into the text "null", so
                    // the listener never gets a null body.
                    responseMsg = String.valueOf(e.getMessage());
                }
                // These are copied into finals because the anonymous Runnable can only capture
                // effectively final locals.
                final int code = responseCode;
                final String body = responseMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Redirect codes 300 to 399 also count as success.
                        if (code >= 200 && code < 400) {
                            listener.onSuccessResponse(tag, code, body);
                        } else {
                            listener.onErrorResponse(tag, code, body);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
