/*
 * Robolectric tests cover the bookshelf grid and its edit screen on three saved books. shelve
 * writes the books through DaoUtils keyed by articleId; then LibActivity or LibUpdaActivity is
 * started and its GridView adapter is read directly. The checks cover sort order, the update
 * label, list mode and the read-progress text. They also cover launches into the reader and the
 * popularity list, deletion of picked books with all their stored data, and pick and sort toggles
 * that survive a restart.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.NovLibModel;
import com.quavatra.base.manager.support.BookMark;
import com.quavatra.base.manager.support.StorageConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShelfTest extends AppTest {

    /** By time 1002 1003 1001, by name (descending) 1001 1003 1002; 1002 saw 20 of 30 chapters. */
    private static void shelve() {
        String[] ids = {"miyue_1001", "miyue_1003", "miyue_1002"}, names = {"长安月下", "总裁的契约新娘", "云海仙途"};
        int[] seen = {12, 10, 20};
        for (int i = 0; i < 3; i++) {
            // Each book is built by BookPagesTest.novel with its seen chapter count, and saved
            // with a lookup on articleId.
            NovLibModel m = new NovLibModel(BookPagesTest.novel(ids[i], names[i], seen[i]), i + 1);
            DaoUtils.saveOrUpdate(m, Collections.<String, Object>singletonMap("articleId", m.articleId));
        }
    }

    private static View cell(GridView grid, int position, int id) {
        // Builds a fresh row from the adapter instead of reading on-screen children, so any
        // position can be checked.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    private static String names(GridView grid) {
        String s = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s += ((NovLibModel) grid.getAdapter().getItem(i)).articleId + " ";
        }
        // Ids are joined with spaces; trim drops the trailing one.
        return s.trim();
    }

    /** One NoDoubleClickListener serves the buttons: it drops taps within 500 ms. */
    private static void tap(View v) throws InterruptedException {
        // Sleeping 510 ms, just past the 500 ms window, makes every tap count.
        Thread.sleep(510);
        v.performClick();
    }

    /** Grid with the add cell last, update mark, list mode from the menu, taps open reader and popularity list. */
    @Test
    public void shelfShowsMarksAndOpens() throws Exception {
        shelve();
        LibActivity a = start(LibActivity.class, new Intent());
        final GridView grid = a.findViewById(R.id.lib_table);
        assertEquals(3, grid.getNumColumns());
        // Only 32 characters are compared, three ids and two spaces (10 × 3 + 2), because the add
        // cell's entry follows and is cut off.
        assertEquals("miyue_1002 miyue_1003 miyue_1001", names(grid).substring(0, 32));
        assertEquals("添加书籍", ((TextView) cell(grid, 3, R.id.tvNovelName)).getText().toString());
        // The top label on the first book appears later, so the test waits for it; the second
        // book's label stays gone.
        waitFor(() -> cell(grid, 0, R.id.ivTopLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell(grid, 1, R.id.ivTopLabel).getVisibility());
        settle(100);   // the add cell's empty Glide request fails once Glide starts; the add art must stay
        ImageView add = grid.getChildAt(3).findViewById(R.id.card_imgBookIcon);
        assertEquals(R.drawable.add_novel, Shadows.shadowOf(add.getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.menu_more).performClick();
        // The layout switch sits in the menu popup.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lay_lib_view).performClick();
        settle(100);
        assertEquals(1, grid.getNumColumns());
        // In list mode the third row's time text must end with the 添加 suffix.
        assertTrue(((TextView) cell(grid, 2, R.id.tvTime)).getText().toString().endsWith("添加"));
        // read books: a row reused for one with no update chapter shows its chapter, not the last book's share
        NovLibModel first = (NovLibModel) grid.getAdapter().getItem(0), second = (NovLibModel) grid.getAdapter().getItem(1);
        first.lastReadChapterId = second.lastReadChapterId = "read";
        first.bookMarks = 5;
        second.bookMarks = 3;
        second.lastupadtechap = null;
        View row = grid.getAdapter().getView(0, null, grid);
        // A book with an update chapter shows a percentage: 5 of its 20 seen chapters gives
        // 25.00%.
        assertEquals("读到25.00%", ((TextView) row.findViewById(R.id.tvRecommendShort)).getText().toString());
        // Passing the first row back as convertView reuses it, which is where stale text would
        // linger.
        grid.getAdapter().getView(1, row, grid);
        assertEquals("读到3章", ((TextView) row.findViewById(R.id.tvRecommendShort)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent read = started(a);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader receives the whole shelf row under baseorm_model.
        assertEquals("miyue_1002", ((NovLibModel) read.getSerializableExtra("baseorm_model")).articleId);
        // Position 3, the add cell, opens the popularity list instead of the reader.
        grid.performItemClick(null, 3, 3);
        assertEquals(NovelPopularityActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /** Picked books lose their row, bookmarks, read record and cache folder; the others keep theirs. */
    @Test
    public void shelfEditDeletesPicked() throws Exception {
        shelve();
        File[] dirs = new File[3];
        String[] ids = {"miyue_1002", "miyue_1003", "miyue_1001"};
        for (int i = 0; i < 3; i++) {
            // Every book gets a bookmark, a read position at chapter 2 and a cache folder with a
            // child, so deletion shows in each store.
            BookMarkStore.getInstance().saveBookMarks(ids[i], Collections.singletonList(new BookMark()));
            BookMarkStore.getInstance().saveReadPos(ids[i], 2, 5, 9);
            dirs[i] = new File(StorageConfig.cachePath + ids[i]);
            assertTrue(new File(dirs[i], "c").mkdirs());
        }
        LibUpdaActivity a = start(LibUpdaActivity.class, new Intent());
        GridView grid = a.findViewById(R.id.list_update);
        // In time order, positions 0 and 1 are 1002 and 1003; 1001 stays unpicked.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        a.findViewById(R.id.txt_delete).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否将这2本书从书架删除？", Shadows.shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        // After the delete, the edit screen closes itself.
        assertTrue(a.isFinishing());
        assertEquals(1, DaoUtils.queryAll(NovLibModel.class).size());
        for (int i = 0; i < 3; i++) {
            boolean kept = i == 2;
            assertEquals(kept, BookMarkStore.getInstance().getBookMarks(ids[i]) != null);
            // A removed read record reads back as chapter 1, while the kept book keeps 2.
            assertEquals(kept ? 2 : 1, BookMarkStore.getInstance().getReadPos(ids[i])[0]);
            assertEquals(kept, dirs[i].exists());
        }
    }

    /** Pick all / pick none and single picks counted right; order flips time/name and is kept. */
    @Test
    public void shelfEditSelectionAndOrder() throws Exception {
        shelve();
        LibUpdaActivity a = start(LibUpdaActivity.class, new Intent());
        GridView grid = a.findViewById(R.id.list_update);
        TextView all = a.findViewById(R.id.txt_upd_all), order = a.findViewById(R.id.txt_time_order);
        int normal = a.getColor(R.color.msbottomNormal), picked = a.getColor(R.color.msbottomClick);
        grid.performItemClick(null, 1, 1);
        // With one book already picked, pick-all selects every book and turns the button to the
        // picked colour.
        tap(all);
        assertEquals(picked, all.getCurrentTextColor());
        grid.performItemClick(null, 2, 2);
        // Unpicking one book while all are picked drops the all state.
        assertEquals(normal, all.getCurrentTextColor());
        tap(all);
        tap(a.findViewById(R.id.txt_delete));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The count in the dialog shows that pick-all picked all three books again.
        assertEquals("是否将这3本书从书架删除？", Shadows.shadowOf(d).getMessage().toString());
        // The negative button cancels, so nothing is deleted.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Pick-all while everything is picked clears every pick.
        tap(all);
        assertEquals(normal, all.getCurrentTextColor());
        tap(a.findViewById(R.id.txt_delete));
        // Delete with nothing picked opens no new dialog, so the latest dialog is still d.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

        // The order button names the mode it switches to; the grid starts in time order.
        assertEquals("名称排序", order.getText().toString());
        assertEquals("miyue_1002 miyue_1003 miyue_1001", names(grid));
        grid.performItemClick(null, 0, 0);
        tap(order);   // positions now hold other books, so the pick is cleared
        tap(a.findViewById(R.id.txt_delete));
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("时间排序", order.getText().toString());
        assertEquals("miyue_1001 miyue_1003 miyue_1002", names(grid));
        // A new instance keeps name order, so the choice is stored beyond the activity.
        a = start(LibUpdaActivity.class, new Intent());
        assertEquals("时间排序", ((TextView) a.findViewById(R.id.txt_time_order)).getText().toString());
        assertEquals("miyue_1001 miyue_1003 miyue_1002", names((GridView) a.findViewById(R.id.list_update)));
    }
}
