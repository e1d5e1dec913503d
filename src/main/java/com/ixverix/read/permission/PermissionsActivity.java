/*
 * Shows nothing but the system permission dialog. A caller launches it with start(); it asks for
 * the permissions from its intent as soon as it is created, then sets its result and finishes in
 * the permission callback.
 */
package com.ixverix.read.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions it is started with and answers its caller with
 * PERMISSIONS_GRANTED (0) when all are granted, or PERMISSIONS_DENIED (1) when any is refused.
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Used only between onCreate and onRequestPermissionsResult inside this activity, so it is
     * unrelated to the caller's requestCode.
     */
    private static final int REQUEST_PERMISSIONS = 0;

    /**
     * The caller's onActivityResult receives requestCode back, with resultCode PERMISSIONS_GRANTED
     * or PERMISSIONS_DENIED.
     */
    public static void start(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so an activity that is recreated asks again.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with no results and counts as refused.
        int result = grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED;
        // A single refusal makes the whole answer denied; for example, results {granted, denied}
        // give 1.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        // Finishing right away is what delivers the result to the caller.
        finish();
    }
}
