/*
 * Calls the client's server APIs against StubServer and checks the decoded answers: novel lists
 * and search, category and by-id lookups, the SMS login, server time, the version check, chapter
 * files and the channel switches. It also checks DateUtil's day counts and time-ago labels. Most
 * calls answer through a callback that sets an AtomicReference. await waits for that reference and
 * resets it, so one reference is reused across calls made strictly one after another.
 */
package com.ixverix.read.api;

import com.alibaba.fastjson.JSON;
import com.ixverix.read.AppTest;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.update.ChapterDownloader;
import com.ixverix.read.update.UpdateManager;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ReadUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.*;

public class ProtocolTest extends AppTest {

    /**
     * getAndSet(null) returns the answer and clears the reference at once, so the next await waits
     * for a new answer instead of returning the old one.
     */
    private static <T> T await(final AtomicReference<T> got) throws Exception {
        waitFor(() -> got.get() != null);
        return got.getAndSet(null);
    }

    /**
     * Loads one page of the named list; the empty fourth argument is passed through unchanged.
     */
    private static List<?> novels(String category, int page, int size, String keyword) throws Exception {
        AtomicReference<List<?>> got = new AtomicReference<>();
        NovelApi.loadNovelsByCategory(category, page, size, "", keyword, got::set);
        return await(got);
    }

    /** Lists, pages past the end, search without a hit and a chapter page. */
    @Test
    public void novelListsPagesSearchAndChapters() throws Exception {
        // The first page of three popularity novels is sorted by scorerCount, highest first, and
        // has HTML stripped from info.
        List<?> top = novels("popularity", 1, 3, "");
        assertEquals(3, top.size());
        NovelModel first = (NovelModel) top.get(0);
        assertTrue(first.scorerCount >= ((NovelModel) top.get(1)).scorerCount);
        assertFalse(first.info.contains("<"));
        // Page 9 of size 3 lies past the end and must answer an empty list.
        assertTrue(novels("popularity", 9, 3, "").isEmpty());
        assertEquals("miyue_1001", ((NovelModel) novels("search", 1, 5, "长安").get(0)).articleid);

        AtomicReference<List<?>> got = new AtomicReference<>();
        NovelApi.searchNovels(1, 10, got::set, "", "", "", "", "没有这本书");
        assertTrue(await(got).isEmpty());
        // Ten chapters are asked for from offset 25. The answer starts at chapter 26 and holds
        // only five, so a short page comes back as is.
        NovelApi.loadChapters("miyue_1002", 25, 10, got::set);
        List<?> chapters = await(got);
        assertEquals(5, chapters.size());
        assertEquals(26, ((ChapterModel) chapters.get(0)).chapterNum);
    }

    /** getSortList's 1 KB answer comes DES-sealed, one novel by id AES-sealed: both decode. */
    @Test
    public void longAndShortMessagesDecode() throws Exception {
        AtomicReference<List<Object>> got = new AtomicReference<>();
        NovelApi.loadSorts(got::set);
        List<Object> sorts = await(got);
        assertEquals(16, sorts.size());
        assertEquals("穿越", ((SortModel) sorts.get(0)).sortName);
        NovLibModel shelved = new NovLibModel();
        shelved.articleId = "miyue_1001";
        // loadNovelsById takes shelf rows and answers novels whose lastupdateChapter begins with
        // the chapter id and number, joined by "|".
        NovelApi.loadNovelsById(Collections.singletonList(shelved), got::set);
        NovelModel novel = (NovelModel) await(got).get(0);
        assertTrue(novel.lastupdateChapter.startsWith("miyue_10010012|12|"));
    }

    /** The login protocol: bad phone, wrong and right code, then the phone login. */
    @Test
    public void smsCodeIsCheckedAndPhoneLogsIn() throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        // The server's messages reach the callback as plain strings: "12345" is refused as an
        // invalid phone.
        UserApi.sendSmsCode("12345", got::set);
        assertEquals("phone invalid!", await(got));
        String phone = "13900000001";
        UserApi.sendSmsCode(phone, got::set);
        assertEquals("sent", await(got));
        UserApi.verifySmsCode(phone, "0000", "", got::set);
        assertEquals("code invalid!", await(got));
        // StubServer.smsCode gives the code issued to that phone, so only this call verifies.
        UserApi.verifySmsCode(phone, StubServer.smsCode(phone), "", got::set);
        assertEquals("success!", await(got));
        UserApi.loginByPhone(phone, "", "mobile", got::set);
        assertEquals(phone, ((MissUser) await(got)).phoneNumber);
    }

    /** Server clock, version check, chapter file download and the channel switches. */
    @Test
    public void otherServerCalls() throws Exception {
        // Zeroing the private static fetchedAt forces ServerTime to fetch again. The answer, in
        // milliseconds, must lie within a minute of the local clock.
        Field fetched = ServerTime.class.getDeclaredField("fetchedAt");
        fetched.setAccessible(true);
        fetched.set(null, 0L);
        assertTrue(Math.abs(Long.parseLong(ServerTime.getInstance().getServerTime()) - System.currentTimeMillis()) < 60000);

        AtomicReference<Object> got = new AtomicReference<>();
        UpdateManager.checkUpdate(got::set);
        assertEquals("1.1", JSON.parseObject((String) await(got)).getString("versionName"));
        // A request the server keeps answering "sign invalid!" (no message) gives up after three tries.
        assertEquals("", NovelApi.fetchPlain("getVersion.action?msg=", "{}", 0));

        ChapterModel chapter = new ChapterModel();
        chapter.articleid = "miyue_1001";
        chapter.contentUrl = "http://api.reader.example/chapter/miyue_1001/miyue_10010001.txt";
        // A served chapter file answers "1" and is written where ReadUtils finds it. A missing
        // file answers "-1" and leaves nothing cached.
        ChapterDownloader.downloadChapter(chapter, 1, got::set);
        assertEquals("1", await(got));
        assertTrue(new String(Files.readAllBytes(ReadUtils.getChapterFile("miyue_1001", 1).toPath()), "UTF-8").contains("长安"));
        chapter.contentUrl = "http://api.reader.example/chapter/miyue_1001/none.txt";
        ChapterDownloader.downloadChapter(chapter, 2, got::set);
        assertEquals("-1", await(got));
        assertNull(ReadUtils.getCachedChapter("miyue_1001", 2));

        PrefsManager prefs = PrefsManager.getInstance();
        // isOnline is reset so that waiting for it proves checkChannel finished before the channel
        // prefs are read.
        AppInfo.isOnline = false;
        ChannelChecker.checkChannel();
        waitFor(() -> AppInfo.isOnline);
        assertEquals("lm_reader_01", prefs.getString("luomi_channel", null));
        assertEquals("1", prefs.getString("check_info", null));
        assertEquals("1", prefs.getString("vip_channel", null));
        assertFalse(prefs.getString("first_load_app").isEmpty());
    }

    /** The day counts behind the rating request and shelf times ("3小时前阅读"). */
    @Test
    public void dayCountsAndTimeAgo() {
        // The default zone is switched to Berlin and restored in finally so other tests keep
        // theirs. 2024-03-31 is Berlin's switch to summer time, so 30 March to 1 April lasts only
        // 47 hours, and a count that truncated 47/24 would give 1, not 2.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(1, DateUtil.daysBetween("20231231", "20240101"));
            assertEquals(2, DateUtil.daysBetween("20240330", "20240401"));
            // Reversed dates count negative. February 2024 has 29 days, so 1 March back to 28
            // February is -2.
            assertEquals(-2, DateUtil.daysBetween("20240301", "20240228"));
            assertEquals(0, DateUtil.daysBetween("", "20240101"));
        } finally {
            TimeZone.setDefault(zone);
        }
        long now = System.currentTimeMillis();
        // timeAgo takes epoch milliseconds as a string. 30 s gives "刚刚", 301 s gives five whole
        // minutes, 3 h 1 s gives three hours and 2 days 1 s gives two days. An old time shows as a
        // yyyy-MM-dd date.
        assertEquals("刚刚", DateUtil.timeAgo("" + (now - 30000)));
        assertEquals("5分钟前", DateUtil.timeAgo("" + (now - 301000)));
        assertEquals("3小时前", DateUtil.timeAgo("" + (now - 3 * 3600000 - 1000)));
        assertEquals("2天前", DateUtil.timeAgo("" + (now - 2 * 86400000L - 1000)));
        assertEquals("2020-01-02", DateUtil.timeAgo("" + new java.util.GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis()));
    }
}
