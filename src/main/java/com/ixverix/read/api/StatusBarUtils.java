/*
 * Reads the system status bar height and tints the status bar for an activity. On Lollipop and
 * later it sets the window's own status bar color. On KitKat it instead colors or adds a view of
 * status-bar height inside the content area.
 */
package com.ixverix.read.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.ixverix.read.R;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; if the platform has no such resource the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    // statusColor == -1 uses colorPrimaryDark; below 5.0 a colored view is placed at the top of the content
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static View setStatusBarColor(Activity activity, int statusColor) {
        View statusView = null;
        int defaultColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        // 5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // No view is created on this path, so the method returns null.
            activity.getWindow().setStatusBarColor(statusColor == -1 ? defaultColor : statusColor);
        }
        // 4.4到5.0
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (statusColor == -1) {
                statusColor = defaultColor;
            }
            // Only child 0 is checked: if its measured height equals the status bar height it is
            // recolored, otherwise a new view of that height is appended to the content.
            statusView = decorView.getChildAt(0);
            if (statusView != null && statusView.getMeasuredHeight() == getStatusBarHeight(activity)) {
                statusView.setBackgroundColor(statusColor);
            } else {
                statusView = new View(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                statusView.setBackgroundColor(statusColor);
                decorView.addView(statusView, params);
            }
        }
        // Null on Lollipop and later and below KitKat, where nothing is added.
        return statusView;
    }
}
