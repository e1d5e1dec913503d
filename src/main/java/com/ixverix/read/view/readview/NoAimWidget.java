/*
 * Replaces the page with no turn drawing; its drawTurn is never reached.
 */
package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixverix.read.model.ChapterModel;

import java.util.List;

/**
 * Turns pages without animation: the new page replaces the old one at once.
 */
public class NoAimWidget extends BaseReadView {

    public NoAimWidget(Context context, String articleId, String bookName, List<ChapterModel> chapters,
                       ReadViewListener listener) {
        super(context, articleId, bookName, chapters, listener);
        // With animated false, startTurn never sets turning, so onDraw only ever draws curBitmap.
        animated = false;
    }

    @Override
    protected void drawTurn(Canvas canvas, Bitmap moving, Bitmap under) {
        canvas.drawBitmap(curBitmap, 0, 0, null);
    }
}
