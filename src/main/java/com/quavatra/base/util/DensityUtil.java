/*
 * Static helpers over the app's display metrics, the status bar flags and brightness. They cover
 * both the window brightness applied per activity and the system brightness setting and mode.
 * setBrightness also stores the percent through SettingManager.
 */
package com.quavatra.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quavatra.base.BaseSdk;
import com.quavatra.base.manager.SettingManager;

/**
 * Unit conversion, screen size, status bar mode and screen brightness.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before truncation rounds: 20.5dp at density 3 is 61.5 + 0.5 = 62 px.
        return (int) (dp * BaseSdk.getApp().getResources().getDisplayMetrics().density + 0.5F);
    }

    public static float px2dp(float px) {
        return px / BaseSdk.getApp().getResources().getDisplayMetrics().density;
    }

    /**
     * Width and height of the screen in dp.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates: 1080 px at density 2.75 is 392.7, which becomes 392.
        return new int[]{(int) (dm.widthPixels / dm.density), (int) (dm.heightPixels / dm.density)};
    }

    /**
     * Dark status bar icons when dark is true. Returns false below API 23, where the icons cannot
     * change.
     */
    public static boolean setStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; all other system UI flags stay as they were.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /**
     * The system brightness, 0 to 255.
     */
    public static int getScreenBrightness() {
        // 255 comes back when the setting is absent.
        return Settings.System.getInt(BaseSdk.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * The system brightness, 0 to 100.
     */
    public static int getBrightnessPercent() {
        // Integer maths: 128 × 100 / 255 gives 50.
        return getScreenBrightness() * 100 / 255;
    }

    /**
     * Sets this window's brightness to percent (0 to 100) and keeps it as the reader's brightness.
     */
    public static void setBrightness(int percent, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window takes 0.0 to 1.0, so 50 becomes 0.5; only this window changes, not the system
        // setting.
        lp.screenBrightness = percent / 100F;
        activity.getWindow().setAttributes(lp);
        SettingManager.getInstance().setBrightness(percent);
    }

    /**
     * Writes brightness (0 to 255) as the system brightness.
     */
    public static void saveBrightness(int brightness, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Writing system settings needs the WRITE_SETTINGS grant, or putInt throws
        // SecurityException. notifyChange then tells observers of the brightness URI.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
    }

    public static void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Hand the window back to the system brightness.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    public static void stopAutoBrightness(Activity activity) {
        // Only the mode changes. The window keeps any override it has, and a window left at
        // BRIGHTNESS_OVERRIDE_NONE keeps following the system value.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
