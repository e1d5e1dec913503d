/*
 * Reads the application's display metrics on each call, so the values are current at the time of
 * the call, unlike the sizes AppInfo keeps from start.
 */
package com.ixverix.read.api;

import com.ixverix.read.YueMinAppSDK;

/**
 * Screen size in px.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return YueMinAppSDK.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return YueMinAppSDK.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
