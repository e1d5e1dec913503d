/*
 * Covers the catalogue screens: the boutique pager, the category grids with their detail list, and
 * the popularity list. Each is filled from the server reply and opens the book page with the novel
 * that was tapped. idOf checks both the target screen and the novel passed to it.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CatalogueTest extends AppTest {

    private static String idOf(Intent intent) {
        assertEquals(NovelInfoActivity.class.getName(), intent.getComponent().getClassName());
        return ((NovelModel) intent.getSerializableExtra("article")).articleid;
    }

    /**
     * A down and an up event two pixels apart, 50 ms apart, meant to stay within the touch slop so
     * the pager sees a tap rather than a drag.
     */
    private static void tap(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52, 51, 0));
    }

    /** The server's boutique novels between copies of the last and the first; a tap opens the page shown, and does nothing before they came. */
    @Test
    public void boutiqueOpensShownBook() throws Exception {
        ActivityController<NovelBoutiqueActivity> c = Robolectric.buildActivity(NovelBoutiqueActivity.class, new Intent());
        // Only created, so the pager exists but has no pages yet and the tap below starts nothing.
        NovelBoutiqueActivity a = c.create().get();
        final ViewPager pager = a.findViewById(R.id.novel_boutique_listview);
        tap(pager);
        assertNull(started(a));
        // The pages arrive only after the rest of the lifecycle has run.
        c.start().resume().visible();
        // Six pages are four novels plus a copy of the last at 0 and a copy of the first at 5.
        // Page 1 is the first real novel, and page 2 is the second, miyue_1002.
        waitFor(() -> pager.getAdapter().getCount() == 6);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        tap(pager);
        assertEquals("miyue_1002", idOf(started(a)));
    }

    /** Past the last page the pager wraps to the first real page, before the first to the last. */
    @Test
    public void boutiqueWrapsAround() throws Exception {
        NovelBoutiqueActivity a = start(NovelBoutiqueActivity.class, new Intent());
        final ViewPager pager = a.findViewById(R.id.novel_boutique_listview);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        // Page 5, the copy of the first novel, jumps to page 1; page 0, the copy of the last,
        // jumps to page 4.
        pager.setCurrentItem(5, false);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());   // pages 0 to 2, the ones left behind removed
        pager.setCurrentItem(0, false);
        assertEquals(4, pager.getCurrentItem());
    }

    /** Three groups of the server's non-empty categories; one opens its detail list, whose book opens. */
    @Test
    public void categoriesOpenTheirNovels() throws Exception {
        NovelCategoryActivity a = start(NovelCategoryActivity.class, new Intent());
        final GridView ancient = a.findViewById(R.id.lay_his_grid);
        // The grids fill from one server reply, holding 3, 3 and 2 categories.
        waitFor(() -> ancient.getAdapter().getCount() == 3);
        assertEquals(3, ((GridView) a.findViewById(R.id.lay_now_grid)).getAdapter().getCount());
        assertEquals(2, ((GridView) a.findViewById(R.id.lay_other_grid)).getAdapter().getCount());
        // The click goes to the button inside the grid cell; the first ancient category carries
        // sortId 1.
        ancient.getAdapter().getView(0, null, ancient).findViewById(R.id.btn_sort_item).performClick();
        Intent intent = started(a);
        assertEquals("1", ((SortModel) intent.getSerializableExtra("sort")).sortId);

        // The grid's intent is passed on, so the detail screen gets the category and shows its
        // name.
        NovelCategoryDetailActivity d = start(NovelCategoryDetailActivity.class, intent);
        assertEquals("穿越", ((TextView) d.findViewById(R.id.tvTitNovel)).getText().toString());
        final ListView list = d.findViewById(R.id.novel_popularity_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("miyue_1007", idOf(started(d)));
    }

    /** All novels, most popular first; a tap opens the book page. */
    @Test
    public void popularityListOpensBook() throws Exception {
        NovelPopularityActivity a = start(NovelPopularityActivity.class, new Intent());
        assertEquals("人气榜", ((TextView) a.findViewById(R.id.tvTitNovel)).getText().toString());
        final ListView list = a.findViewById(R.id.novel_popularity_listview);
        waitFor(() -> list.getAdapter().getCount() == 8);
        // Item 1 holding miyue_1004 confirms the server's popularity order.
        assertEquals("miyue_1004", ((NovelModel) list.getAdapter().getItem(1)).articleid);
        list.performItemClick(null, 0, 0);
        assertEquals("miyue_1002", idOf(started(a)));
    }
}
