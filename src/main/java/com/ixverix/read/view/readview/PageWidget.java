/*
 * Draws each frame of a curl from edgeX and touchY. It works out where the bottom-right corner has
 * been brought, takes the fold as the perpendicular bisector between the old and new corner, and
 * clips the page to the corner's side of that fold to get a convex polygon. The page under is
 * painted inside the polygon. The same polygon is then reflected across the fold, giving the back
 * of the folded part, drawn as background with a faint copy of the page. Geometry is rebuilt every
 * frame in reused fields, so each call to drawTurn stands alone.
 */
package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.quavatra.base.util.DensityUtil;
import com.ixverix.read.model.ChapterModel;

import java.util.List;

/**
 * Turns pages with a curl: the bottom right corner of the moving page is brought over towards
 * the left. The page folds along the line halfway between the corner and where it is brought;
 * beyond the fold the page under shows, and the folded part lies over the page showing its back,
 * where the print shows through faintly, mirrored.
 */
public class PageWidget extends BaseReadView {

    private final Path lifted = new Path();
    private final Matrix mirror = new Matrix();
    private final Paint backPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint foldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The two ends of the fold line on the page's border.
     */
    private final float[] fold = new float[4];
    /**
     * The number of fold ends found this frame, from 0 to 2.
     */
    private int foldEnds;

    public PageWidget(Context context, String articleId, String bookName, List<ChapterModel> chapters,
                      ReadViewListener listener) {
        super(context, articleId, bookName, chapters, listener);
        // Alpha 50 of 255 keeps the print on the back faint.
        backPaint.setAlpha(50);
        foldPaint.setColor(0x55000000);
        foldPaint.setStrokeWidth(DensityUtil.dp2px(1));
    }

    @Override
    protected void drawTurn(Canvas canvas, Bitmap moving, Bitmap under) {
        float w = pageWidth;
        float h = pageHeight;
        // The moving page is drawn whole; the lifted area is then painted over.
        canvas.drawBitmap(moving, 0, 0, null);

        // The corner (w, h) is brought to (cornerX, cornerY): all the way across (to -w) when
        // the turn is over. It rises towards the finger's height midway, so the fold slants.
        float progress = 1 - edgeX / w;
        // edgeX w gives cornerX w, w/2 gives 0, and 0 gives -w.
        float cornerX = 2 * edgeX - w;
        // The rise peaks at progress 0.5 at half the finger's distance from the bottom, and is
        // zero at both ends and when touchY is h.
        float cornerY = h - Math.max(0, h - touchY) * 2 * progress * (1 - progress);
        float nx = w - cornerX;
        float ny = h - cornerY;
        // Under a pixel of movement there is nothing to fold, and the plain moving page stays.
        if (nx * nx + ny * ny < 1) {
            return;
        }
        // (mx, my) lies on the fold, and (nx, ny) is its normal pointing to the original corner.
        float mx = (w + cornerX) / 2;
        float my = (h + cornerY) / 2;

        // The lifted part: the page clipped to the corner's side of the fold line.
        float[][] corners = {{0, 0}, {w, 0}, {w, h}, {0, h}};
        lifted.reset();
        foldEnds = 0;
        boolean empty = true;
        for (int i = 0; i < 4; i++) {
            float[] p = corners[i];
            float[] q = corners[(i + 1) % 4];
            // A positive side means the point is on the corner's side, which is lifted. Walking
            // the corners in order and adding crossings keeps the polygon in order.
            float sideP = (p[0] - mx) * nx + (p[1] - my) * ny;
            float sideQ = (q[0] - mx) * nx + (q[1] - my) * ny;
            if (sideP > 0) {
                empty = addPoint(empty, p[0], p[1]);
            }
            if ((sideP > 0) != (sideQ > 0)) {
                // t is where the sign changes along p→q, found by linear interpolation.
                float t = sideP / (sideP - sideQ);
                float x = p[0] + t * (q[0] - p[0]);
                float y = p[1] + t * (q[1] - p[1]);
                empty = addPoint(empty, x, y);
                if (foldEnds < 2) {
                    fold[foldEnds * 2] = x;
                    fold[foldEnds * 2 + 1] = y;
                    foldEnds++;
                }
            }
        }
        // With no point on the lifted side, nothing is drawn beyond the moving page.
        if (empty) {
            return;
        }
        lifted.close();

        // Where the page is lifted, the page under shows.
        canvas.save();
        canvas.clipPath(lifted);
        canvas.drawBitmap(under, 0, 0, null);
        canvas.restore();

        // The lifted part mirrored over the fold line: its back, paper with the print showing
        // through.
        float length = (float) Math.sqrt(nx * nx + ny * ny);
        // (ux, uy) is the unit direction of the fold. The matrix reflects across the line through
        // (mx, my); its translation m - R·m keeps that point fixed.
        float ux = -ny / length;
        float uy = nx / length;
        float a = 2 * ux * ux - 1;
        float b = 2 * ux * uy;
        float d = 2 * uy * uy - 1;
        mirror.setValues(new float[]{a, b, mx - a * mx - b * my, b, d, my - b * mx - d * my, 0, 0, 1});
        canvas.save();
        canvas.concat(mirror);
        // The clip is set after concat, so it applies in mirrored coordinates and lands where the
        // corner was brought.
        canvas.clipPath(lifted);
        background.setBounds(0, 0, pageWidth, pageHeight);
        background.draw(canvas);
        canvas.drawBitmap(moving, 0, 0, backPaint);
        canvas.restore();

        // The line is drawn only when both ends were found on the border.
        if (foldEnds == 2) {
            canvas.drawLine(fold[0], fold[1], fold[2], fold[3], foldPaint);
        }
    }

    /**
     * Returns false so the caller's empty flag drops after the first point; later points then
     * extend the path.
     */
    private boolean addPoint(boolean empty, float x, float y) {
        if (empty) {
            lifted.moveTo(x, y);
        } else {
            lifted.lineTo(x, y);
        }
        return false;
    }
}
