/*
 * Static helpers that each put a window into one mode by setting flags. setSystemUiVisibility
 * replaces the whole value, so when applyWindowStyle and setFullScreen are both called, the later
 * call's UI flags win.
 */
package com.quavatra.base.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens.
 */
public class WindowUtil {

    /**
     * Every screen: the keyboard stays closed until a field is tapped and then pushes the
     * content up.
     */
    public static void initWindow(Window window) {
        // Both values go into one call, because setSoftInputMode replaces the whole mode and
        // separate calls would keep only the last.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The splash: drawn under the status bar, from edge to edge.
     */
    public static void applyWindowStyle(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The reader: status bar hidden.
     */
    public static void setFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // LAYOUT_STABLE keeps the content size from changing when the status bar shows or hides.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
