/*
 * Control follows a single path. init, openChapter and setPosition go to openAt, which downloads a
 * missing chapter first; then open calls loadChapter to feed the text to the factory, maps a text
 * offset to a page index, and redraws into curBitmap. After that the listener is told and the
 * position is saved. A turn swaps two bitmap/canvas pairs, so the page shown before survives in
 * oldBitmap while the new page is drawn. The Scroller then drives edgeX, and computeScroll ends
 * the turn. The field page always indexes the factory's pages for the field chapter.
 */
package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.BookImageLoader;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.SettingManager;
import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.util.ReadUtils;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.update.ChapterDownloader;

import java.util.List;

/**
 * Shows one page of a cached chapter at a time, paged by a PageFactory, and turns pages on taps
 * at either side (a tap in the middle toggles the menu), on drags and through nextPage/prePage.
 * Each page shown is saved as the book's reading position. A turn is done at once; the subclass
 * only draws its animation, from the page shown before (oldBitmap) to the page now current
 * (curBitmap), while edgeX runs from the start to the end of the turn.
 */
public abstract class BaseReadView extends View {

    /**
     * True when the screen opens a given chapter. While false the screen calls init, which goes
     * back to the saved position and sets it true, so later chapters open by their order.
     */
    public boolean openByChapter = false;

    /**
     * These start at the display size and are replaced in onSizeChanged when the view is laid out
     * differently.
     */
    protected int pageWidth;
    protected int pageHeight;
    /**
     * The factory holds only the text of the current chapter; loading another chapter replaces it.
     */
    protected PageFactory factory;
    protected Bitmap curBitmap;
    protected Bitmap oldBitmap;
    protected Drawable background;
    /**
     * False for a view that replaces the page at once, without drawing the turn.
     */
    protected boolean animated = true;
    /**
     * True while a turn is drawn.
     */
    protected boolean turning = false;
    /**
     * A turn to the next page; false for the previous page.
     */
    protected boolean forward;
    /**
     * The right edge of the page that moves in the turn: the old page leaving to the left when
     * turning forward (from pageWidth to 0), the new page coming in from the left when turning
     * back (from 0 to pageWidth).
     */
    protected float edgeX;
    /**
     * Height of the finger or of the tap, for views that draw the turn slanted.
     */
    protected float touchY;

    /**
     * curCanvas always draws into curBitmap and oldCanvas into oldBitmap; startTurn swaps the two
     * pairs together.
     */
    private Canvas curCanvas;
    private Canvas oldCanvas;
    private final Scroller scroller;
    private final int touchSlop;
    private float downX;
    /**
     * Set once a move passes touchSlop and cleared when the finger lifts; while it is set,
     * computeScroll does not end the turn.
     */
    private boolean dragging = false;

    private final String articleId;
    private final String bookName;
    private final List<ChapterModel> chapters;
    private final ReadViewListener listener;
    /**
     * The chapter shown, 1-based; 0 until one is opened.
     */
    private int chapter = 0;
    /**
     * A 0-based index into the factory's pages for the current chapter.
     */
    private int page = 0;
    /**
     * Battery level in percent; it stays 0 until setBattery is called.
     */
    private int battery = 0;

    public BaseReadView(Context context, String articleId, String bookName, List<ChapterModel> chapters,
                        ReadViewListener listener) {
        super(context);
        this.articleId = articleId;
        this.bookName = bookName;
        this.chapters = chapters;
        this.listener = listener;
        // The reader is full screen; onSizeChanged pages again should the view come out otherwise.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        pageWidth = metrics.widthPixels;
        pageHeight = metrics.heightPixels;
        factory = new PageFactory(pageWidth, pageHeight, SettingManager.getInstance().getFontSize());
        // The bitmaps and, on the next line, the background must exist before anything calls
        // redraw.
        createBitmaps();
        applyTheme(SettingManager.getInstance().getTheme());
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Draws the turn between the page that moves and the page under it.
     */
    protected abstract void drawTurn(Canvas canvas, Bitmap moving, Bitmap under);

    /**
     * Opens the book at its saved reading position.
     */
    public void init(int theme) {
        applyTheme(theme);
        openByChapter = true;
        // pos[0] is taken as the chapter and pos[1] as a text offset; getPageIndex turns the
        // offset into a page, so the same text comes back even after a font size change.
        final int[] pos = BookMarkStore.getInstance().getReadPos(articleId);
        openAt(pos[0], pos[1]);
    }

    /**
     * Opens the cached chapter (1-based) at its first page; nothing happens when it is not cached.
     */
    public void openChapter(int order, int theme) {
        applyTheme(theme);
        // An offset of 0 always maps to page 0.
        open(order, 0);
    }

    /**
     * Goes to a {chapter, start, end} position such as getReadPos gives.
     */
    public void setPosition(int[] pos) {
        // Within the same chapter only the page is looked up, with no reload, and the listener
        // gets etag 0; a different chapter goes through openAt, which reports etag 1.
        if (pos[0] == chapter) {
            page = factory.getPageIndex(pos[1]);
            redraw();
            pageChanged(0);
        } else {
            openAt(pos[0], pos[1]);
        }
    }

    /**
     * Chapter, start and end of the page shown.
     */
    public int[] getReadPos() {
        // Start and end are offsets into the factory's reformatted text (trimmed and indented
        // paragraphs), not into the raw chapter file.
        return new int[]{chapter, factory.getPageStart(page), factory.getPageEnd(page)};
    }

    /**
     * The first line of the page shown.
     */
    public String getHeadLine() {
        List<String> lines = factory.getLines(page);
        return lines.isEmpty() ? "" : lines.get(0);
    }

    /**
     * Saved as the reading theme unless it is the night one, so leaving night mode finds the
     * day theme again.
     */
    public void setTheme(int theme) {
        if (theme != BookImageLoader.NIGHT) {
            SettingManager.getInstance().setTheme(theme);
        }
        // applyTheme still forces the night theme while the night flag is set, so the saved theme
        // and the drawn one can differ.
        applyTheme(theme);
        redraw();
    }

    public void setTextColor(int contentColor, int titleColor) {
        factory.setColors(contentColor, titleColor);
        redraw();
    }

    /**
     * Saves the size and pages the chapter again, staying on the page that holds the start of
     * the page shown.
     */
    public void setFontSize(int px) {
        SettingManager.getInstance().setFontSize(px);
        // The start is read before re-paging, because the old page index means nothing afterwards.
        // For example, a page that began at offset 1200 may be page 3 before a larger font and
        // page 4 after it. The saved position is not updated here, only on the next page shown.
        int start = factory.getPageStart(page);
        factory.setFontSize(px);
        page = factory.getPageIndex(start);
        redraw();
    }

    public void setBattery(int percent) {
        battery = percent;
        redraw();
    }

    public void nextPage() {
        // touchY at the bottom keeps the curl in PageWidget from rising, so its fold does not
        // slant.
        touchY = pageHeight;
        turnPage(true);
    }

    public void prePage() {
        touchY = pageHeight;
        turnPage(false);
    }

    /**
     * In night mode the night theme, whatever theme the screen passes.
     */
    private void applyTheme(int theme) {
        if (PrefsManager.getInstance().getBoolean("isNight", false)) {
            theme = BookImageLoader.NIGHT;
        }
        // Only the drawable changes here; the caller must redraw for it to appear.
        background = ContextCompat.getDrawable(getContext(), BookImageLoader.getBackground(theme));
    }

    /**
     * Like open, but a chapter that is no longer cached (the cache was cleared) is downloaded
     * first.
     */
    private void openAt(final int order, final int offset) {
        // Downloading is tried only for orders within 1..chapters.size(); any other uncached order
        // falls through to open, which does nothing when loadChapter fails.
        if (ReadUtils.getCachedChapter(articleId, order) == null && order >= 1 && order <= chapters.size()) {
            ChapterDownloader.downloadChapter(chapters.get(order - 1), order, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // A "-1" response leaves the view where it was; any other response opens the
                    // chapter once it arrives.
                    if (!"-1".equals(response.toString())) {
                        open(order, offset);
                    }
                }
            });
        } else {
            open(order, offset);
        }
    }

    /**
     * Shows the page of the cached chapter that holds the text position.
     */
    private void open(int order, int offset) {
        if (!loadChapter(order)) {
            return;
        }
        // Any running turn is stopped, so onDraw shows the new page plainly rather than animating
        // from a stale oldBitmap.
        scroller.forceFinished(true);
        turning = false;
        page = factory.getPageIndex(offset);
        redraw();
        listener.onChapterChanged(order);
        pageChanged(1);
    }

    private boolean loadChapter(int order) {
        ChapterModel cached = ReadUtils.getCachedChapter(articleId, order);
        if (cached == null) {
            return false;
        }
        factory.setText(FileUtil.readFile(cached.contentUrl));
        // The chapter is set only after a successful read, so a failed load keeps the previous
        // chapter and text.
        chapter = order;
        return true;
    }

    private void pageChanged(int etag) {
        // Runs on every page shown, so the stored position always matches the screen.
        BookMarkStore.getInstance().saveReadPos(articleId, chapter, factory.getPageStart(page), factory.getPageEnd(page));
        listener.onPageChanged(chapter, etag);
    }

    private String getTitle() {
        // A chapter of 0 or one out of range shows the book name as the title.
        return chapter >= 1 && chapter <= chapters.size() ? chapters.get(chapter - 1).chapterName : bookName;
    }

    private void createBitmaps() {
        // Each ARGB_8888 bitmap takes 4 bytes per pixel; at 1080×1920 that is about 8.3 MB, and
        // there are two.
        curBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        oldBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        curCanvas = new Canvas(curBitmap);
        oldCanvas = new Canvas(oldBitmap);
    }

    private void redraw() {
        // Always draws into curCanvas, so oldBitmap keeps whatever page it last held.
        factory.draw(curCanvas, page, getTitle(), background, battery);
        invalidate();
    }

    /**
     * Moves to the next or previous page, into the next chapter through onChapterRequested or
     * back into the previous chapter when it is cached. The page shown so far goes to oldBitmap
     * for the animation. False when there is no page that way yet.
     */
    private boolean startTurn(boolean forward) {
        // A quick second tap abandons the previous turn and starts from the page now current.
        scroller.forceFinished(true);
        turning = false;
        if (forward && page == factory.getPageCount() - 1) {
            if (chapter < chapters.size()) {
                // The current 1-based order is passed. For a book of 10 chapters, chapter 10
                // requests nothing. No swap happens, so the screen stays put.
                listener.onChapterRequested(chapter);
            }
            return false;
        }
        // Going back from the first page needs an earlier chapter that is already cached; this
        // path never downloads.
        if (!forward && page == 0 && (chapter <= 1 || ReadUtils.getCachedChapter(articleId, chapter - 1) == null)) {
            return false;
        }
        listener.onMenuDismiss();
        // The swap puts the page on screen into oldBitmap; redraw then overwrites the other buffer
        // with the new page. Without the swap, the old image would be drawn over.
        Bitmap shownBitmap = curBitmap;
        Canvas shownCanvas = curCanvas;
        curBitmap = oldBitmap;
        curCanvas = oldCanvas;
        oldBitmap = shownBitmap;
        oldCanvas = shownCanvas;

        int etag = 0;
        if (forward) {
            page++;
        } else if (page > 0) {
            page--;
        } else {
            // The previous chapter replaces the factory's text, and its last page is shown with
            // etag 1.
            loadChapter(chapter - 1);
            page = factory.getPageCount() - 1;
            etag = 1;
        }
        redraw();
        this.forward = forward;
        // When animated is false, turning stays false and onDraw shows curBitmap directly.
        turning = animated;
        // The turn starts with the moving page fully covering its spot: the old page not yet moved
        // (pageWidth), or the new page just off to the left (0).
        edgeX = forward ? pageWidth : 0;
        if (etag == 1) {
            listener.onChapterChanged(chapter);
        }
        pageChanged(etag);
        return true;
    }

    private void turnPage(boolean forward) {
        if (startTurn(forward) && turning) {
            animateTurn();
        }
    }

    /**
     * Runs edgeX on to the end of the turn.
     */
    private void animateTurn() {
        // The scroll runs 400 ms from the current edgeX. For example, a forward drag released at
        // 300 scrolls by -300 to 0; a backward one with pageWidth 1080 scrolls by +780.
        int end = forward ? 0 : pageWidth;
        scroller.startScroll((int) edgeX, 0, end - (int) edgeX, 0, 400);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            edgeX = scroller.getCurrX();
            invalidate();
        } else if (turning && !dragging) {
            turning = false;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes and unchanged sizes are ignored, which avoids reallocating and re-paging
        // needlessly.
        if (w > 0 && h > 0 && (w != pageWidth || h != pageHeight)) {
            // The start is read before setSize re-pages, so the same text stays on screen.
            int start = factory.getPageStart(page);
            pageWidth = w;
            pageHeight = h;
            createBitmaps();
            factory.setSize(w, h);
            page = factory.getPageIndex(start);
            // The new oldBitmap is blank, so any turn in progress is dropped.
            turning = false;
            redraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!turning) {
            canvas.drawBitmap(curBitmap, 0, 0, null);
        } else if (forward) {
            drawTurn(canvas, oldBitmap, curBitmap);
        } else {
            drawTurn(canvas, curBitmap, oldBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                touchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move past the touch slop turns the page that way; the page then follows the
                // finger until it is lifted.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // A leftward drag turns forward. If startTurn refuses, turning stays false, so
                    // the following moves and the lift do nothing.
                    startTurn(event.getX() < downX);
                }
                if (dragging && turning) {
                    float shift = event.getX() - downX;
                    // Forward, the shift is negative: with pageWidth 1080 and a shift of -400,
                    // edgeX is 680. Back, a shift of 400 gives 400. Both are clamped to
                    // 0..pageWidth.
                    edgeX = Math.max(0, Math.min(pageWidth, forward ? pageWidth + shift : shift));
                    touchY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (turning) {
                        // A lift always completes the turn; the page has already changed, so the
                        // turn is never undone.
                        animateTurn();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Taps fall into thirds of the width: with 1080 px, below 360 turns back and
                    // above 720 turns forward. A cancel without a drag does nothing.
                    if (downX < pageWidth / 3) {
                        turnPage(false);
                    } else if (downX > pageWidth * 2 / 3) {
                        turnPage(true);
                    } else {
                        listener.onMenuToggle();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the move and up events keep arriving after the down.
        return true;
    }
}
