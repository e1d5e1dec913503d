/*
 * Built for use inside a scrolling parent. While the text can scroll either way, each touch asks
 * the parent not to intercept until the finger lifts or the gesture is cancelled, so a drag moves
 * the text instead of the parent.
 */
package com.quavatra.base.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that scrolls its own text when it holds more than fits, instead of letting the
 * scrolling parent take the drag.
 */
public class ScrollEditText extends EditText {

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the text fits, the parent is left free to take the drag.
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // DOWN and MOVE pass true and lock the parent out; UP and CANCEL pass false and
            // release it.
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
