/*
 * Checks the storage layer: PrefsManager objects keep their element types, UserSession reloads its
 * user after the in-memory copy is dropped, and DaoUtils keeps one shelf row per key map. It also
 * checks that DatabaseHelper upgrades a version-5 novel.db to version 6 without losing rows.
 */
package com.ixverix.read.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixverix.read.AppTest;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.user.UserSession;
import com.quavatra.base.manager.PrefsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class StorageTest extends AppTest {

    /** Issue 6: the category list, the shelf's badge map and the user come back after a restart. */
    @Test
    public void storedObjectsComeBackWithTheirTypes() throws Exception {
        // Read back as a raw List or Map, the values must still be a SortModel and the Integer 1,
        // so putObject stores type information along with the data.
        List<SortModel> sorts = new ArrayList<>();
        SortModel sort = new SortModel();
        sort.sortId = "4";
        sort.sortName = "古言";
        sorts.add(sort);
        Map<String, Object> badges = new HashMap<>();
        badges.put("miyue_1001", 1);
        PrefsManager.getInstance().putObject("last_sortList", sorts);
        PrefsManager.getInstance().putObject("isTopUpsSp1", badges);
        MissUser user = new MissUser();
        user.userName = "13800000000";
        user.expirytime = 42L;
        UserSession.saveUser(user);
        // The restart: the process loses the user it held.
        Field current = UserSession.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(null, null);

        List<?> list = PrefsManager.getInstance().getObject("last_sortList", List.class);
        assertEquals("古言", ((SortModel) list.get(0)).sortName);
        assertEquals(1, PrefsManager.getInstance().getObject("isTopUpsSp1", Map.class).get("miyue_1001"));
        assertEquals("13800000000", UserSession.getCurrentUser().userName);
        assertEquals(42L, UserSession.getCurrentUser().expirytime);
        // A key that was never stored gives null.
        assertNull(PrefsManager.getInstance().getObject("nothing", List.class));
    }

    /** The shelf rests on it: a shelf row is saved once per articleId, found, updated and deleted. */
    @Test
    public void shelfRowsAreSavedFoundUpdatedAndDeleted() {
        // The key map is the match condition. The first save of an id answers 1, and a second save
        // with the same map updates that row instead of adding one.
        Map<String, Object> byId = new HashMap<>();
        byId.put("articleId", "miyue_1001");
        NovLibModel book = new NovLibModel();
        book.articleId = "miyue_1001";
        book.articleName = "长安月下";
        assertEquals(1, DaoUtils.saveOrUpdate(book, byId));
        NovLibModel again = new NovLibModel();
        again.articleId = "miyue_1001";
        again.articleName = "长安月下";
        again.bookMarks = 7;
        DaoUtils.saveOrUpdate(again, byId);
        NovLibModel other = new NovLibModel();
        other.articleId = "miyue_1002";
        Map<String, Object> otherId = new HashMap<>();
        otherId.put("articleId", "miyue_1002");
        DaoUtils.saveOrUpdate(other, otherId);

        // Two distinct ids give two rows, and the matched row carries the updated bookMarks of 7.
        assertEquals(2, DaoUtils.queryAll(NovLibModel.class).size());
        List<NovLibModel> found = DaoUtils.queryByMap(byId, NovLibModel.class);
        assertEquals(1, found.size());
        assertEquals(7, found.get(0).bookMarks);
        DaoUtils.delete(found.get(0));
        assertTrue(DaoUtils.queryByMap(byId, NovLibModel.class).isEmpty());
        DaoUtils.deleteAll(NovLibModel.class);
        assertTrue(DaoUtils.queryAll(NovLibModel.class).isEmpty());
    }

    /** An install with an older database keeps its shelf and gains the new columns. */
    @Test
    public void upgradeKeepsRowsAndAddsColumns() throws Exception {
        // The old-schema file is built by hand at the app's database path before DaoUtils first
        // opens it: three columns and version 5.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("novel.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `NovLibModel` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `articleId` VARCHAR, `articleName` VARCHAR)");
        old.execSQL("INSERT INTO `NovLibModel` (`articleId`, `articleName`) VALUES ('1003', '总裁的契约新娘')");
        old.setVersion(5);
        old.close();

        // This first query opens the file through DatabaseHelper, which must upgrade it and keep
        // the existing row.
        List<NovLibModel> rows = DaoUtils.queryAll(NovLibModel.class);
        assertEquals(1, rows.size());
        assertEquals("总裁的契约新娘", rows.get(0).articleName);
        NovLibModel row = rows.get(0);
        row.lastReadChapterId = "10030002";
        row.bookMarks = 2;
        Map<String, Object> byId = new HashMap<>();
        byId.put("articleId", "1003");
        DaoUtils.saveOrUpdate(row, byId);
        assertEquals(2, DaoUtils.queryByMap(byId, NovLibModel.class).get(0).bookMarks);
        // A raw select naming lastReadChapterId and field5 fails unless the upgrade added both
        // columns.
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT lastReadChapterId, field5 FROM NovLibModel", null);
        assertTrue(c.moveToFirst());
        assertEquals("10030002", c.getString(0));
        c.close();
        assertEquals(6, DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().getVersion());
    }
}
