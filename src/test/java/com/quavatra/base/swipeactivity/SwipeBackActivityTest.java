/*
 * Exercises BaseSwipeBackActivity through WritePostActivity. It covers the loading dialog the
 * activity shows and dismisses, and the BaseSwipeLayout placed as the first child of its decor
 * view. drag feeds the layout a down, two moves and a release, then steps its scrolling by hand. A
 * drag from next to the left edge across most of the width finishes the activity. A short drag or
 * a mid-screen one leaves scrollX at 0 and the activity open.
 */
package com.quavatra.base.swipeactivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.quavatra.base.R;
import com.quavatra.base.forum.activity.WritePostActivity;
import com.quavatra.base.forum.model.ForumModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** Through the forum's writer, a BaseSwipeBackActivity. */
public class SwipeBackActivityTest extends AppTest {

    private WritePostActivity screen;
    private BaseSwipeLayout layout;
    private int end = MotionEvent.ACTION_UP;

    @Before
    public void open() {
        screen = start(WritePostActivity.class, new Intent().putExtra("forum", new ForumModel()));
        // The swipe layout sits between the decor view and the activity's content, as the decor
        // view's child 0.
        layout = (BaseSwipeLayout) ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
    }

    /** Drags slowly from x0 to x1 (parts of the width) and lets go (or is cancelled, as end says). */
    private void drag(float x0, float x1) throws Exception {
        // y sits 5 px above the layout's bottom, so every event falls inside it.
        float w = layout.getWidth(), y = layout.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        // Four points: start, halfway, end, and end again for the release. For 0.005 and 0.8 these
        // are 0.5%, 40.25%, 80% and 80% of the width.
        float[] xs = {x0 * w, (x0 + x1) / 2 * w, x1 * w, x1 * w};
        for (int i = 0; i < 4; i++) {
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; the events are spaced 400 ms apart to
            // keep the drag slow.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, i == 0 ? 0 : i == 3 ? end : 2, xs[i], y, 0));
        }
        // Robolectric draws no frames, so computeScroll is called here per frame.
        for (int i = 0; i < 20; i++) {
            settle(50);
            layout.computeScroll();
        }
    }

    @Test
    public void loadingDialogAndEdgeSwipeFinishes() throws Exception {
        screen.showLoading("请稍候");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请稍候", ((TextView) dialog.findViewById(R.id.tvLoadingMessage)).getText().toString());
        screen.dismissLoading();
        settle(100);
        assertFalse(dialog.isShowing());
        // Starts 0.5% of the width from the left edge and lets go at 80%.
        drag(0.005f, 0.8f);
        assertTrue(screen.isFinishing());
    }

    /** A short drag from the edge springs back, also when cancelled; a drag from mid-screen moves nothing. */
    @Test
    public void shortOrMidScreenDragKeepsScreen() throws Exception {
        drag(0.005f, 0.3f);
        assertEquals(0, layout.getScrollX());
        drag(0.5f, 0.95f);
        assertEquals(0, layout.getScrollX());
        // From here on, drag ends with ACTION_CANCEL instead of ACTION_UP.
        end = MotionEvent.ACTION_CANCEL;
        drag(0.005f, 0.3f);
        assertEquals(0, layout.getScrollX());
        assertFalse(screen.isFinishing());
    }
}
