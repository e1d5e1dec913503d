/*
 * Shows toasts on the main thread. show calls makeToast directly when it is already on the main
 * thread, and otherwise posts it through the main-looper handler that init creates. makeToast
 * cancels the previous toast first.
 */
package com.quavatra.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavatra.base.BaseSdk;

/**
 * One toast at a time; callable from any thread once init has run.
 */
public class ToastUtil {

    private static Handler handler;

    /**
     * The last toast shown, kept so the next toast or a timed cancel can remove it; it is read and
     * written only on the main thread.
     */
    private static Toast toast;

    public static void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(text);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    makeToast(text);
                }
            });
        }
    }

    /**
     * Shows the text and takes it away after duration ms.
     */
    public static void showForDuration(String text, long duration) {
        show(text);
        // The delayed cancel acts on whatever toast is current when it fires, so if a newer toast
        // has appeared by then, that newer one is removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
            }
        }, duration);
    }

    private static void makeToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(BaseSdk.getApp(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
