/*
 * A LinearLayout that paints three filled sine-wave bands hanging from its top edge and animates
 * them. Each wave has its own phase, and every frame advances that phase by a fixed speed. Each
 * draw then requests the next draw, so the animation keeps running. init builds the three paints
 * from the shared color field, each with its own prefix string joined before the color. setColor
 * trims its input, stores it and calls init again, so the paints follow the new color.
 */
package com.fenmetra.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import rxc.internal.operators.CryptoBox;

public class FeatureLinearLayout extends LinearLayout {
    private Context mContext;
    private Paint firstWavePaint;
    private Paint secondWavePaint;
    private Paint thirdWavePaint;
    private PaintFlagsDrawFilter drawFilter;
    private float phase1 = 0.0F;
    private float phase2 = 0.0F;
    private float phase3 = 0.0F;
    private float speed1 = 0.03F;
    private float speed2 = 0.05F;
    private float speed3 = 0.02F;
    /**
     * Color suffix joined after each wave's prefix in init; init restores this default if the
     * field is empty or matches a given value.
     */
    private String color = CryptoBox.decrypt("222F2D470DC98B06");

    public FeatureLinearLayout(Context context) {
        this(context, null);
    }

    public FeatureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the spec's size, while the height keeps what the LinearLayout
        // measured.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), this.getMeasuredHeight());
    }

    public void init() {
        if (TextUtils.isEmpty(this.color) || CryptoBox.decrypt("0F31533B38A6C55D").equals(this.color)) {
            this.color = CryptoBox.decrypt("222F2D470DC98B06");
        }

        this.firstWavePaint = new Paint();
        this.firstWavePaint.setAntiAlias(true);
        this.firstWavePaint.setStyle(Paint.Style.FILL);
        // The three paints differ only in the prefix. Color.parseColor throws
        // IllegalArgumentException if the joined string is not a valid color.
        this.firstWavePaint.setColor(Color.parseColor(CryptoBox.decrypt("BB4AAA8C0B5287D3") + this.color));
        this.secondWavePaint = new Paint();
        this.secondWavePaint.setAntiAlias(true);
        this.secondWavePaint.setStyle(Paint.Style.FILL);
        this.secondWavePaint.setColor(Color.parseColor(CryptoBox.decrypt("6DD195A867A43AD6") + this.color));
        this.thirdWavePaint = new Paint();
        this.thirdWavePaint.setAntiAlias(true);
        this.thirdWavePaint.setStyle(Paint.Style.FILL);
        this.thirdWavePaint.setColor(Color.parseColor(CryptoBox.decrypt("BB30A7F271D68C11") + this.color));
        // The filter clears no flags and sets flags 3, which is ANTI_ALIAS_FLAG (1) plus
        // FILTER_BITMAP_FLAG (2).
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
    }

    // Draws three animated sine waves and schedules the next frame.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(this.drawFilter);

        // Each pixel column gets one vertical line per wave, from y=0 down to that wave's height.
        // The first wave spans half a period across the width and ranges 80±20. The other two span
        // a full period, range 80±30, and differ only in phase speed. With width 200, i=100 and
        // all phases 0, the first wave reaches 80+sin(π/2)·20=100 and the second 80+sin(π)·30=80.
        for (int i = 0; i < this.getWidth(); ++i) {
            float firstWaveY = (float) (80.0F + Math.sin(Math.PI / this.getWidth() * i + this.phase1) * 20.0F);
            canvas.drawLine(i, 0.0F, i, firstWaveY, this.firstWavePaint);
            float secondWaveY = (float) (80.0F + Math.sin(Math.PI * 2.0F / this.getWidth() * i + this.phase2) * 30.0F);
            canvas.drawLine(i, 0.0F, i, secondWaveY, this.secondWavePaint);
            float thirdWaveY = (float) (80.0F + Math.sin(Math.PI * 2.0F / this.getWidth() * i + this.phase3) * 30.0F);
            canvas.drawLine(i, 0.0F, i, thirdWaveY, this.thirdWavePaint);
        }

        if (this.phase1 > Float.MAX_VALUE) {
            this.phase1 = 0.0F;
        }

        // The phases advance 0.03, 0.05 and 0.02 radians per frame.
        this.phase1 += this.speed1;
        if (this.phase2 > Float.MAX_VALUE) {
            this.phase2 = 0.0F;
        }

        this.phase2 += this.speed2;
        if (this.phase3 > Float.MAX_VALUE) {
            this.phase3 = 0.0F;
        }

        this.phase3 += this.speed3;
        // Requesting a redraw from inside onDraw schedules the next frame, so the waves keep
        // moving for as long as the view is drawn.
        this.postInvalidate();
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) return;
        String colorStr = color.replace(CryptoBox.decrypt("54AE7E82911C0655"), "");
        // After removing the given substring, only the last six characters are kept: "AB123456"
        // becomes "123456", and shorter strings stay as they are. init then rebuilds the paints
        // from the stored value.
        this.color = colorStr.length() > 6 ? colorStr.substring(colorStr.length() - 6, colorStr.length()) : colorStr;
        this.init();
    }
}
