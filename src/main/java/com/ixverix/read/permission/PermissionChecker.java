/*
 * Wraps an activity so a caller can check, before starting PermissionsActivity, whether any
 * permission in a list is still to be granted.
 */
package com.ixverix.read.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether any of the given runtime permissions is still missing.
 */
public class PermissionChecker {
    private Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stops at the first permission not granted. An empty array returns false, meaning there is
     * nothing to request.
     */
    public boolean needsRequest(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
