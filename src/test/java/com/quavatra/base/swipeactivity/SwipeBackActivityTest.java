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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J26 through the forum's writer screen, a BaseSwipeBackActivity. */
public class SwipeBackActivityTest extends AppTest {

    private WritePostActivity screen;
    private BaseSwipeLayout layout;

    private void open() {
        ForumModel forum = new ForumModel();
        forum.name = "板块";
        screen = start(WritePostActivity.class, new Intent().putExtra("forum", forum));
        layout = (BaseSwipeLayout) ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
    }

    /** Drags slowly from x0 to x1 (fractions of the width) near the bottom, then lets go and waits. */
    private void drag(float x0, float x1) throws InterruptedException {
        float w = layout.getWidth(), y = layout.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        float[] xs = {x0 * w, (x0 + x1) / 2 * w, x1 * w, x1 * w};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, actions[i], xs[i], y, 0));
        }
        System.out.println("DBG before settle fin=" + layout.getScroller().isFinished() + " finalX=" + layout.getScroller().getFinalX() + " sx=" + layout.getScrollX() + " w=" + layout.getWidth()+ " shown=" + layout.isShown() + " attached=" + layout.isAttachedToWindow());
        settle(1000);
        System.out.println("DBG after settle fin=" + layout.getScroller().isFinished() + " sx=" + layout.getScrollX());
    }

    @Test
    public void loadingDialogAndEdgeSwipeFinishes() throws Exception {
        open();
        assertNotNull(screen.findViewById(R.id.etPostTitle));
        screen.showLoading("正在发布...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen.showLoading("再等等");
        assertEquals("再等等", ((TextView) dialog.findViewById(R.id.tvLoadingMessage)).getText().toString());
        screen.dismissLoading();
        settle(100);
        assertFalse(dialog.isShowing());

        drag(0.005f, 0.8f);
        assertTrue(screen.isFinishing());
    }

    /** A short drag from the edge springs back; a drag starting mid-screen moves nothing. */
    @Test
    public void shortOrMidScreenDragKeepsScreen() throws Exception {
        open();
        drag(0.005f, 0.3f);
        assertFalse(screen.isFinishing());
        assertEquals(0, layout.getScrollX());
        drag(0.5f, 0.95f);
        assertFalse(screen.isFinishing());
        assertEquals(0, layout.getScrollX());
    }
}
