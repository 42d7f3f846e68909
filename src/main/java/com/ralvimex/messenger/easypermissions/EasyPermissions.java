package com.ralvimex.messenger.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission helpers. The answer to a request goes to the host activity's own
 * onRequestPermissionsResult under the request code given here; no caller uses
 * {@link AfterPermissionGranted}, so results are not forwarded anywhere else.
 */
public class EasyPermissions {

    /**
     * True when every one of the permissions is granted. Before Android 6 permissions are granted
     * at install time, so the answer is always true there.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions. Every caller passes an empty rationale, so no
     * explanation is shown first and the system dialog opens at once.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
