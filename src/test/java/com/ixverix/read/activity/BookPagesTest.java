/*
 * Covers a book's detail page, its chapter list and how both hand off to the reader. Novels are
 * built locally with novel(); chapters come from the server or are seeded into the chapter cache
 * beforehand. Results are checked in the started intents, the result codes, the database and the
 * cache.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.api.ChannelChecker;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.quavatra.base.manager.PrefsManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookPagesTest extends AppTest {

    /**
     * Packs the last chapter as id|number|title. The id is the book id plus the number padded to
     * four digits, so ("miyue_1002", 30) gives miyue_10020030|30|第30章, the value the shelf row is
     * expected to copy unchanged.
     */
    static NovelModel novel(String id, String name, int last) {
        NovelModel n = new NovelModel();
        n.articleid = id;
        n.articlename = name;
        n.lastupdateChapter = id + String.format("%04d", last) + "|" + last + "|第" + last + "章";
        return n;
    }

    /** Details shown, add to shelf stores a NovLibModel, chapter list and reader open. */
    @Test
    public void bookPageAddsAndOpens() throws Exception {
        NovelInfoActivity a = start(NovelInfoActivity.class, new Intent().putExtra("article", novel("miyue_1002", "云海仙途", 30)));
        assertEquals("云海仙途", ((TextView) a.findViewById(R.id.novel_info_name)).getText().toString());
        TextView add = a.findViewById(R.id.novel_info_add);
        add.performClick();
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        assertEquals("已在书架", add.getText().toString());
        // The button is disabled after adding, so the book cannot be added twice; the database
        // holds exactly one row.
        assertFalse(add.isEnabled());
        List<NovLibModel> lib = DaoUtils.queryAll(NovLibModel.class);
        assertEquals(1, lib.size());
        assertEquals("miyue_10020030|30|第30章", lib.get(0).lastupadtechap);

        a.findViewById(R.id.novel_info_chapters).performClick();
        Intent chap = started(a);
        assertEquals(ChapterActivity.class.getName(), chap.getComponent().getClassName());
        assertEquals("miyue_1002", ((NovelModel) chap.getSerializableExtra("novelChap")).articleid);
        a.findViewById(R.id.novel_info_read).performClick();
        assertEquals(ReadActivity.class.getName(), started(a).getComponent().getClassName());
        // Not started by the reader, so the page stays open after launching it.
        assertFalse(a.isFinishing());
    }

    /** Opened by the reader, reading here or from the chapter list answers RESULT_OK. */
    @Test
    public void bookPageAnswersTheReader() throws Exception {
        // Pass 0 reads directly. Pass 1 goes through the chapter list and feeds that list's
        // RESULT_OK back to the page.
        for (int way = 0; way < 2; way++) {
            NovelInfoActivity a = start(NovelInfoActivity.class, new Intent().putExtra("article", novel("miyue_1001", "长安月下", 12)));
            ShadowActivity s = Shadows.shadowOf(a);
            // Makes the page look as if the reader started it for a result, which the asserts show
            // leads it to answer and finish instead of staying open.
            s.setCallingActivity(new ComponentName(a, ReadActivity.class));
            if (way == 0) {
                a.findViewById(R.id.novel_info_read).performClick();
            } else {
                a.findViewById(R.id.novel_info_chapters).performClick();
                s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, null);
            }
            assertEquals(Activity.RESULT_OK, s.getResultCode());
            assertTrue(a.isFinishing());
        }
    }

    /** Chapters come from the server and are cached, priced ones marked VIP; a tap opens that chapter in the reader. */
    @Test
    public void chapterListOpensChapter() throws Exception {
        ChannelChecker.checkChannel();
        // The chapter screen opens only after the channel check has stored a non-empty check_info.
        waitFor(() -> !PrefsManager.getInstance().getString("check_info").isEmpty());
        ChapterActivity a = start(ChapterActivity.class, new Intent().putExtra("novelChap", novel("miyue_1002", "云海仙途", 30)));
        final ListView list = a.findViewById(R.id.list_chapter);
        waitFor(() -> list.getAdapter().getCount() == 30);
        assertEquals(30, BookMarkStore.getInstance().getChapters("miyue_1002").size());
        // Rows are zero-based, so rows 23 and 24 hold chapters 24 and 25 (unmarked), while rows 25
        // and 26 hold chapters 26 and 27 (marked).
        for (int row = 23; row < 27; row++) {
            View vip = list.getAdapter().getView(row, null, list).findViewById(R.id.img_isVip);
            assertEquals(row < 25 ? View.INVISIBLE : View.VISIBLE, vip.getVisibility());
        }
        // Position 4 is the fifth chapter, whose id is the book id plus 0005.
        list.performItemClick(null, 4, 4);
        Intent read = started(a);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("miyue_10020005", read.getStringExtra("ChapterId"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /** A current cache is used as it is; an older one keeps its chapters and adds the newer; the list end adds the next page. */
    @Test
    public void chapterListUsesCacheAndPages() throws Exception {
        ChapterModel c = new ChapterModel();
        c.chapterId = "miyue_10020030";
        c.chapterorder = 30;
        // One cached chapter numbered 30 matches the novel's last chapter, so the cache counts as
        // current; after 300 ms the list still shows just that one row.
        BookMarkStore.getInstance().saveChapters("miyue_1002", Collections.singletonList(c));
        ChapterActivity a = start(ChapterActivity.class, new Intent().putExtra("novelChap", novel("miyue_1002", "云海仙途", 30)));
        settle(300);
        assertEquals(1, ((ListView) a.findViewById(R.id.list_chapter)).getAdapter().getCount());

        // 1008 has 120 chapters and a page holds 100
        a = start(ChapterActivity.class, new Intent().putExtra("novelChap", novel("miyue_1008", "星辰变之逆天", 120)));
        final ListView first = a.findViewById(R.id.list_chapter);
        waitFor(() -> first.getAdapter().getCount() == 100);
        // A second screen for the same book finds the 100 cached chapters, which are older than
        // chapter 120. It keeps them and adds the 20 newer ones.
        ChapterActivity b = start(ChapterActivity.class, new Intent().putExtra("novelChap", novel("miyue_1008", "星辰变之逆天", 120)));
        final ListView second = b.findViewById(R.id.list_chapter);
        waitFor(() -> second.getAdapter().getCount() == 120);
        // Reaching the last row of page one loads the next page, chapters 101 to 120.
        first.smoothScrollToPosition(99);
        waitFor(() -> first.getAdapter().getCount() == 120);
        List<ChapterModel> cached = BookMarkStore.getInstance().getChapters("miyue_1008");
        assertEquals(120, cached.size());
        // Sampled every 20 rows: row i holds chapter i+1, both in the list and in the cache, so
        // merging kept the order.
        for (int i = 0; i < 120; i += 20) {
            assertEquals(i + 1, ((ChapterModel) first.getAdapter().getItem(i)).chapterorder);
            assertEquals(i + 1, cached.get(i).chapterorder);
        }
    }
}
