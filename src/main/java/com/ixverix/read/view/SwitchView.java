/*
 * Draws a two-state switch and keeps its state in isOn. Taps go through performClick, which flips
 * the state, redraws and calls the listener; setSwitch changes the state and redraws without any
 * callback. The size defaults to 50 by 28 dp, and the drawing scales to whatever size the parent
 * gives.
 */
package com.ixverix.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixverix.read.R;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it and tells the
 * listener; setSwitch only sets the state shown.
 */
public class SwitchView extends View {

    public interface SwitchListener {
        void onSwitchOn();

        void onSwitchOff();
    }

    private boolean isOn;
    private SwitchListener switchListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, taps would not reach performClick.
        setClickable(true);
    }

    public void setSwitch(boolean on) {
        isOn = on;
        invalidate();
    }

    public void setSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so isOn is already true when onSwitchOn is
        // called.
        isOn = !isOn;
        invalidate();
        if (switchListener != null) {
            if (isOn) {
                switchListener.onSwitchOn();
            } else {
                switchListener.onSwitchOff();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the wanted size is 100 by 56 px; resolveSize lets the parent's limits win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        // Half the height makes the track ends semicircles and sets the knob's centre line.
        float radius = height / 2;
        track.set(0, 0, width, height);
        paint.setColor(isOn ? ContextCompat.getColor(getContext(), R.color.msblue) : Color.LTGRAY);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = isOn ? width - radius : radius;
        // The knob is 2 dp smaller than the track ends, leaving a coloured rim. At 56 px high and
        // density 2, the radius is 28 and the knob radius is 24.
        canvas.drawCircle(knobX, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
