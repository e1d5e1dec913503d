/*
 * A text view that acts as a press-and-release button. Its touch listener shrinks it slightly on
 * press, then restores it and fires the click on release. Measuring takes the parent's width and
 * fixes the height at 100 pixels. Each draw rebuilds the rounded background from the stored color,
 * which setColor replaces only when given a non-empty string.
 */
package com.fenmetra.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rxc.internal.operators.CryptoBox;

@SuppressLint({"ClickableViewAccessibility"})
public class FeatureButton extends TextView {
    // Color string that Color.parseColor reads on every draw; setColor can overwrite it.
    private String color = CryptoBox.decrypt("67D488A499A48456");

    private void init() {
        // Both constructors reach init, so every instance gets this listener.
        this.setOnTouchListener(this::handleTouch);
    }

    // Scales the button down while pressed and fires the click on release.
    private boolean handleTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.animate().scaleX(0.97F).scaleY(0.97F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                this.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                view.performClick();
                break;
            default:
        }

        // Returning true consumes every touch event, so the view's own click handling never runs
        // and clicks come only from performClick on release.
        return true;
    }


    public FeatureButton(Context context) {
        this(context, null);
    }

    public FeatureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is always 100 pixels, whatever the spec's mode or size.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 100);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GradientDrawable drawable = new GradientDrawable();
        // The eight values are x/y radius pairs for the four corners, all 10 pixels.
        drawable.setShape(GradientDrawable.RECTANGLE);
        float v = 10.0F;
        float[] cornerRadii = {v, v, v, v, v, v, v, v};
        drawable.setCornerRadii(cornerRadii);
        drawable.setColor(Color.parseColor(this.color));
        // The background is rebuilt on each draw, so it picks up whatever color setColor last
        // stored.
        this.setBackgroundDrawable(drawable);
        this.setTextColor(Color.parseColor(CryptoBox.decrypt("10A98633697E4106")));
        this.setGravity(Gravity.CENTER);
        // The cast requires a LinearLayout parent; it sets 5-pixel top and bottom margins.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(0, 5, 0, 5);
        this.setLayoutParams(layoutParams);
    }

    public void setColor(String color) {
        // Null or empty input keeps the previous color.
        if (!TextUtils.isEmpty(color)) {
            this.color = color;
        }
    }
}
