/*
 * Asks for runtime permissions and returns a single result code to the caller; it sets no content
 * view. A caller starts it through startActivityForResult with the permission names. onCreate
 * finishes at once if none are given or all are already held, and otherwise raises the system
 * request. onRequestPermissionsResult then finishes with the granted code only when every answer
 * was a grant.
 */
package brabevik.recharge.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsActivity extends Activity {

    /**
     * Granted reuses RESULT_OK so callers can compare with the standard result, while denied is 1,
     * the value of RESULT_FIRST_USER.
     */
    public static final int PERMISSIONS_GRANTED = RESULT_OK;
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "brabevik.recharge.permission.extra_permission";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated while its request was pending, so the
        // request is not raised a second time.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            if (permissions == null || permissions.length == 0 || allGranted(permissions)) {
                finishWith(PERMISSIONS_GRANTED);
            } else {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            }
        }
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which the system gives when the request is interrupted, counts as
        // denied, and so does one refusal among several permissions.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && allResultsGranted(grantResults)) {
            finishWith(PERMISSIONS_GRANTED);
        } else {
            finishWith(PERMISSIONS_DENIED);
        }
    }

    private boolean allResultsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
