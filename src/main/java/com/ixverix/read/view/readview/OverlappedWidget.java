/*
 * Draws the turn as a flat slide: the page under stays still, while the moving page is shifted so
 * its right edge sits at edgeX, with a narrow shadow just beyond that edge.
 */
package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.quavatra.base.util.DensityUtil;
import com.ixverix.read.model.ChapterModel;

import java.util.List;

/**
 * Turns pages by sliding: the old page slides off to the left over the new one, or the previous
 * page slides in from the left over the old one, casting a shadow at its right edge.
 */
public class OverlappedWidget extends BaseReadView {

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});
    private final int shadowWidth = DensityUtil.dp2px(12);

    public OverlappedWidget(Context context, String articleId, String bookName, List<ChapterModel> chapters,
                            ReadViewListener listener) {
        super(context, articleId, bookName, chapters, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas, Bitmap moving, Bitmap under) {
        canvas.drawBitmap(under, 0, 0, null);
        // Offsetting by edgeX - pageWidth puts the bitmap's right edge at edgeX. Forward, the old
        // page goes from 0 to -1080 on a 1080 px page; back, the new page comes from -1080 to 0.
        canvas.drawBitmap(moving, edgeX - pageWidth, 0, null);
        // The shadow strip, shadowWidth wide, lies on the page under, right of the moving edge,
        // and fades left to right.
        shadow.setBounds((int) edgeX, 0, (int) edgeX + shadowWidth, pageHeight);
        shadow.draw(canvas);
    }
}
