/*
 * Checks and requests the three runtime permissions the call log screen needs: phone state,
 * contacts and call log. hasMissingPermissions decides whether a request is needed.
 * checkAndRequestPermissions asks for all three with request code 3892, and handlePermissionResult
 * interprets the answer for that same code.
 */
package gmin.app.libcalllog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Returns 1 when any result for request 3892 is not granted, after
     * showing a hint whose OK finishes the activity. It returns 0 otherwise, including for an
     * empty result from a cancelled request.
     */
    public static int handlePermissionResult(final Activity a, Handler handler, int requestCode, String[] permissions, int[] grantResults) {
        int shouldExit = 0;
        if (requestCode == 3892) {
            boolean hasDenied = false;
            // One denial is enough. Results GRANTED, DENIED, GRANTED set hasDenied and make the
            // method return 1.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) hasDenied = true;
            }
            if (hasDenied) {
                AppHelper.showHintDialog(a, a.getString(R.string.text_PermissionRequired), true);
                shouldExit = 1;
            }
        }
        return shouldExit;
    }

    /**
     * showRationale is set only for a permission that is missing, so the request fires exactly
     * when requestRequired is true. No rationale UI is shown. Returns whether a request was made.
     */
    public static boolean checkAndRequestPermissions(final Activity a, Handler handler) {

        boolean requestRequired = false;
        boolean showRationale = false;
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(a, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestRequired = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(a, requiredPermissions[i])) {
                    showRationale = true;
                }
            }
        }

        if (showRationale == true || requestRequired == true) {
            ActivityCompat.requestPermissions(a, requiredPermissions, 3892);
        }

        return requestRequired;
    }

    /**
     * True if any of the three is not granted. Taking a Context lets the service call it as well.
     */
    public static boolean hasMissingPermissions(final Context c) {
        boolean missingPermission = false;
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(c, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermission = true;
            }
        }
        return missingPermission;
    }
}
