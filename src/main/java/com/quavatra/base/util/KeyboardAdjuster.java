/*
 * adjust registers a layout listener on the window's decor. After every layout pass it measures
 * how much of the window the visible frame leaves out, then shifts bottomView up by that much or
 * back to zero.
 */
package com.quavatra.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a bottom bar above the soft keyboard while it is open.
 */
public class KeyboardAdjuster {

    private final Activity activity;

    private final View bottomView;

    public KeyboardAdjuster(Activity activity, View bottomView) {
        this.activity = activity;
        this.bottomView = bottomView;
    }

    public void adjust() {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: root height 2000 with visible bottom 1200 gives 800, which is above
                // 500, so the bar moves up 800. A 120 px gap stays under 500 and leaves the bar at
                // 0.
                int hidden = root.getHeight() - visible.bottom;
                // More than a quarter of the window hidden means the keyboard is up.
                bottomView.setTranslationY(hidden > root.getHeight() / 4 ? -hidden : 0);
            }
        });
    }
}
