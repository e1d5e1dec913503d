/*
 * Robolectric tests run the reader on server novels. They cover paging by tap and volume key,
 * table-of-contents jumps, themes, bookmarks, the shelf prompt on leaving, the paywall rules,
 * loading of further chapter lists and each page-flip style. Every test enters through open, which
 * launches ReadActivity from a plain activity with ReadActivity.launch, then waits until the read
 * widget reports a chapter above 0. The widget is the first child of flReadWidget. getReadPos
 * gives the chapter in index 0 and, in index 1, the position in the chapter that a bookmark stores
 * as startPos. The checks compare these arrays and rendered pixels.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.api.ChannelChecker;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.readview.BaseReadView;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.ReadUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Native graphics mode makes drawing produce real pixels, which the theme and flip-style checks
 * compare.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest extends AppTest {

    /**
     * Screen width in pixels; W - 10 hits the right edge and W / 2 the middle of the page.
     */
    private static final int W = Resources.getSystem().getDisplayMetrics().widthPixels;

    private static BaseReadView widget(Activity a) {
        return (BaseReadView) ((ViewGroup) a.findViewById(R.id.flReadWidget)).getChildAt(0);
    }

    /** Opens novel 1002 the way the book page does, and waits for its page to show. */
    private static ReadActivity open(String chapterId) throws Exception {
        return open("miyue_1002", "云海仙途", chapterId);
    }

    private static ReadActivity open(String articleId, String name, String chapterId) throws Exception {
        // A bare activity is the caller, so ReadActivity.launch builds its intent as for any
        // caller, and started(from) hands that intent to the reader.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NovelModel novel = new NovelModel();
        novel.articleid = articleId;
        novel.articlename = name;
        ReadActivity.launch(from, novel, chapterId);
        final ReadActivity a = start(ReadActivity.class, started(from));
        waitFor(() -> widget(a).getReadPos()[0] > 0);
        return a;
    }

    private static void touch(View v, int action, float x) {
        // Events go straight to onTouchEvent at y = 200 with time 0, so only x decides where a
        // touch lands.
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    private static void tap(View v, float x) {
        touch(v, MotionEvent.ACTION_DOWN, x);
        touch(v, MotionEvent.ACTION_UP, x);
    }

    private static int pageDownTo(ReadActivity a, int chapter) throws Exception {
        // Paging starts only once the target chapter is in the cache.
        waitFor(() -> ReadUtils.getCachedChapter("miyue_1002", chapter) != null);
        // At most 40 presses, so a chapter that never arrives cannot hang the test; the reached
        // chapter is returned for the caller to assert, for example 26 under the paywall.
        for (int i = 0; i < 40 && widget(a).getReadPos()[0] < chapter; i++) {
            a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        }
        return widget(a).getReadPos()[0];
    }

    private static Bitmap snap(View v) {
        // The bitmap is screen-sized, so pixel indices line up between snapshots of the same
        // widget.
        Bitmap b = Bitmap.createBitmap(W, Resources.getSystem().getDisplayMetrics().heightPixels,
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the next assertion.
        idleMainLooper();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void readsPagesChaptersMarksAndLeaves() throws Exception {
        // With an empty chapter id the reader opens at chapter 1 here, and at the saved position
        // once one exists, as the last line of this test shows.
        ReadActivity a = open("");
        BaseReadView w = widget(a);
        assertEquals(1, w.getReadPos()[0]);
        assertTrue(w.getHeadLine(), w.getHeadLine().startsWith("\u3000\u3000这是他修行的第1个年头"));
        // A tap near the right edge turns one page forward, so the in-chapter position leaves 0.
        tap(w, W - 10);
        assertTrue(w.getReadPos()[1] > 0);
        assertEquals(2, pageDownTo(a, 2));
        // Volume up from the start of chapter 2 goes back into chapter 1 and volume down returns,
        // so paging crosses chapter bounds both ways.
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(1, w.getReadPos()[0]);
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(2, w.getReadPos()[0]);
        // volume keys turn nothing with the setting off
        click(a, R.id.cbVolume);
        int[] at = w.getReadPos();
        // With cbVolume cleared, onKeyUp returns false, leaving the key unhandled, and the
        // position stays as recorded.
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertArrayEquals(at, w.getReadPos());
        // The setting is turned back on because the later steps page with volume keys.
        click(a, R.id.cbVolume);

        // table of contents: the fifth row opens chapter 5
        click(a, R.id.tvBookReadToc);
        ListView toc = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 4 is the fifth chapter; the jump loads it, so the test waits until the widget
        // reports 5.
        toc.performItemClick(null, 4, 0);
        waitFor(() -> w.getReadPos()[0] == 5);
        // One page further gives a non-zero position in chapter 5 for the bookmark steps.
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);

        // night mode and a day theme repaint the page
        int day = snap(w).getPixel(2, 2);
        click(a, R.id.tvBookReadMode);
        int night = snap(w).getPixel(2, 2);
        ((GridView) a.findViewById(R.id.gvTheme)).performItemClick(null, 2, 0);
        int green = snap(w).getPixel(2, 2);
        assertNotEquals(day, night);
        assertNotEquals(night, green);
        assertNotEquals(day, green);

        // bookmarks: a second add of the same place is refused; listed, jumped to, cleared
        int[] mark = w.getReadPos();
        assertTrue(mark[1] > 0);
        click(a, R.id.tvAddMark);
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        // Adding at the same place again must be refused, so marks are unique by position.
        click(a, R.id.tvAddMark);
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertNotEquals(mark[1], w.getReadPos()[1]);
        // A tap in the middle brings the menu back so tvBookMark can be pressed.
        tap(w, W / 2);
        click(a, R.id.tvBookMark);
        ListView marks = a.findViewById(R.id.lvMark);
        assertEquals(1, marks.getAdapter().getCount());
        marks.performItemClick(null, 0, 0);
        // Clicking the only mark restores its exact chapter and position.
        assertArrayEquals(mark, w.getReadPos());
        // a long press deletes the newer of two marks and jumps nowhere
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        int[] second = w.getReadPos();
        click(a, R.id.tvAddMark);
        tap(w, W / 2);
        click(a, R.id.tvBookMark);
        assertEquals(2, marks.getAdapter().getCount());
        // Row 0 is the newer mark: after the long press, the stored survivor is the first mark.
        View row = marks.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down, a second of looper time, then an up at the same point makes a long press rather
        // than a click.
        marks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        idleMainLooper(1, TimeUnit.SECONDS);
        marks.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        idleMainLooper();
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals(mark[1], BookMarkStore.getInstance().getBookMarks("miyue_1002").get(0).startPos);
        // The long press must not jump; the reader stays at the second mark's place.
        assertArrayEquals(second, w.getReadPos());
        click(a, R.id.tvClear);
        // Clearing asks first; confirming empties the list.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, marks.getAdapter().getCount());

        // back closes the menu, then asks to add the book to the shelf
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press closed the menu; only this second one reaches the shelf prompt.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否将本书加入书架", shadowOf(ask).getMessage().toString());
        confirm(ask);
        assertTrue(a.isFinishing());
        List<NovLibModel> shelf = DaoUtils.queryByMap(Collections.<String, Object>singletonMap("articleId", "miyue_1002"), NovLibModel.class);
        // The shelf row's bookMarks holds the chapter being read on leaving, 5 here.
        assertEquals(5, shelf.get(0).bookMarks);
        // Reopening without a chapter id resumes at the exact saved position, offset included.
        assertArrayEquals(second, widget(open("")).getReadPos());
    }

    @Test
    public void paywallFromChapter26ForNonVipWithoutRecentShare() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance();
        ChannelChecker.checkChannel();
        // The channel check answers in the background; login is refreshed only after luomi_channel
        // is stored.
        waitFor(() -> !prefs.getString("luomi_channel").isEmpty());
        UserSession.refreshLogin();
        MissUser user = UserSession.getCurrentUser();
        ReadActivity a = open("miyue_10020025");
        View pay = a.findViewById(R.id.chappaypop);
        // The opening chapter lies before the paywall, so the pay view starts gone.
        assertEquals(View.GONE, pay.getVisibility());
        // Paging stops at chapter 26, the first gated one for this non-VIP user; the pay view and
        // lay_dian_num then show.
        assertEquals(26, pageDownTo(a, 26));
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_dian_num).getVisibility());
        ViewGroup ad = (ViewGroup) ((ViewGroup) a.findViewById(R.id.read_ban)).getChildAt(0);
        // The ad banner image loads later; the wait ends when its first ImageView has a drawable.
        waitFor(() -> ((ImageView) ad.getChildAt(0)).getDrawable() != null);
        // the volume keys turn no page under the paywall
        int[] at = widget(a).getReadPos();
        a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertArrayEquals(at, widget(a).getReadPos());

        user.isVip = "1";
        // A VIP user sees no paywall on a gated chapter.
        assertEquals(View.GONE, open("miyue_10020026").findViewById(R.id.chappaypop).getVisibility());
        user.isVip = "0";
        // A share 3 days old (3 × 24 × 3600 × 1000 = 259,200,000 ms) lifts the paywall and one 9
        // days old does not, so the recent-share window ends between the two.
        prefs.putString("Share_Data2", "" + (System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        assertEquals(View.GONE, open("miyue_10020027").findViewById(R.id.chappaypop).getVisibility());
        prefs.putString("Share_Data2", "" + (System.currentTimeMillis() - 9 * 24 * 3600 * 1000L));
        assertEquals(View.VISIBLE, open("miyue_10020027").findViewById(R.id.chappaypop).getVisibility());
    }

    /** Near the end of the listed chapters the next page of them is added after the others. */
    @Test
    public void nextChapterPageAddedNearTheEnd() throws Exception {
        // Opening at a late chapter of the listed page makes the reader load the next page of the
        // chapter list.
        open("miyue_1008", "星辰变之逆天", "miyue_10080098");
        waitFor(() -> BookMarkStore.getInstance().getChapters("miyue_1008").size() == 120);
        List<ChapterModel> chapters = BookMarkStore.getInstance().getChapters("miyue_1008");
        // chapterorder must equal index + 1 at 0, 20 and on to 100, so the added page follows the
        // earlier entries in order.
        for (int i = 0; i < 120; i += 20) {
            assertEquals(i + 1, chapters.get(i).chapterorder);
        }
    }

    @Test
    public void eachFlipStyleDrawsTheTurn() throws Exception {
        String[] styles = {"PageWidget", "OverlappedWidget", "NoAimWidget"};
        for (int style = 0; style < 3; style++) {
            // flipStyle 0, 1 and 2 select the widget classes in the order of styles.
            PrefsManager.getInstance().putInt("flipStyle", style);
            BaseReadView w = widget(open(""));
            assertEquals(styles[style], w.getClass().getSimpleName());
            int[] before = pixels(snap(w));
            // Down at the right edge and a move to the middle leave the turn half done for the
            // turning snapshot.
            touch(w, MotionEvent.ACTION_DOWN, W - 10);
            touch(w, MotionEvent.ACTION_MOVE, W / 2);
            int[] turning = pixels(snap(w));
            touch(w, MotionEvent.ACTION_UP, W / 2);
            // After the up, a second of looper time and two computeScroll calls let any turn
            // animation finish.
            idleMainLooper(1, TimeUnit.SECONDS);
            w.computeScroll();
            w.computeScroll();
            int[] after = pixels(snap(w));
            // of the new page's print, part shows halfway through a turn, all of it without animation
            int ink = 0, shown = 0;
            for (int i = 0; i < after.length; i++) {
                // Counted pixels changed from before and differ from after's pixel 0, taken as
                // background: they are the new page's print.
                if (after[i] != before[i] && after[i] != after[0]) {
                    ink++;
                    shown += turning[i] == after[i] ? 1 : 0;
                }
            }
            // Share of that print already visible mid-turn, in whole percent: 300 of 1000 gives
            // 30. Animated styles must fall strictly between 10 and 90; style 2 shows it all at
            // once.
            int percent = shown * 100 / ink;
            assertTrue(styles[style] + percent, style == 2 ? percent == 100 : percent > 10 && percent < 90);
        }
    }
}
