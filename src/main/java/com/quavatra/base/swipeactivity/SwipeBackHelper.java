/*
 * Calls must come in order: onActivityCreate inside the activity's onCreate, then onPostCreate
 * after setContentView. onPostCreate needs both the layout that onActivityCreate made and the
 * content that setContentView put in the decor.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves an activity's content into a BaseSwipeLayout, so a drag from the left edge slides the
 * screen away and finishes it. The window is transparent so the screen below shows while dragging.
 */
public class SwipeBackHelper {
    private Activity activity;
    private BaseSwipeLayout swipeLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the decor's own background keeps it from hiding the screen below.
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeLayout = new BaseSwipeLayout(activity);
    }

    /**
     * By now setContentView has run, so the decor's child holds the content. It gets the theme's
     * window background, since the window itself is transparent.
     */
    public void onPostCreate() {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // When the theme has no windowBackground, the id is 0 and the background is cleared.
        decorChild.setBackgroundResource(background);
        // A view can have only one parent, so it must leave the decor before it joins swipeLayout.
        decor.removeView(decorChild);
        swipeLayout.addView(decorChild);
        decor.addView(swipeLayout);
    }

    public View findViewById(int id) {
        // Null until onActivityCreate; before onPostCreate the layout is still empty, so a lookup
        // finds nothing.
        if (swipeLayout != null) {
            return swipeLayout.findViewById(id);
        }
        return null;
    }
}
