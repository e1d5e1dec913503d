/*
 * Shows short toasts with the application context, either reusing one shared Toast whose text is
 * replaced or creating a new Toast on each call.
 */
package com.ixverix.read.api;

import android.content.Context;
import android.widget.Toast;

import com.ixverix.read.YueMinAppSDK;

public class ToastUtils {
    /**
     * Captured when the class loads, so the app from YueMinAppSDK must exist before first use.
     */
    private static Context context = YueMinAppSDK.getApp();

    private static Toast toast;


    public static Toast getToast(String hint, int duration) {
        // duration only takes effect when the shared toast is first made; later calls change only
        // its text.
        if (toast == null) {
            toast = Toast.makeText(context, hint,
                    duration);
        } else {
            toast.setText(hint);
        }

        return toast;
    }

    public static void showToast(String hint) {
        getToast(hint, Toast.LENGTH_SHORT).show();
    }

    public static Toast createToast(String hint, int duration) {
        return Toast.makeText(context, hint,
                duration);
    }

    public static void showNewToast(String hint) {
        createToast(hint, Toast.LENGTH_SHORT).show();
    }
}
