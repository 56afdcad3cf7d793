/*
 * Thin wrappers over the support library's permission check and request; getDeniedPermissions
 * filters a list down to the permissions still to ask.
 */
package com.weltaria.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * The permissions of the list that are not granted; null for a null list.
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        if (permissions == null) {
            return null;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Input order is kept, so denials come out in the order asked, and duplicates stay
            // duplicated.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty or fully granted list gives an empty array, not null, so callers can tell
        // nothing denied from no list.
        return denied.toArray(new String[0]);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer arrives later in the activity's onRequestPermissionsResult, under the same
        // request code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
