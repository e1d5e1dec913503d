/*
 * Robolectric tests drive the home screen end to end. They check that the banner pager and the
 * four tab pages fill from server data, and that item and entry taps start the book and welfare
 * screens. They also cover the update dialog and the agreement popup shown at launch, and a double
 * back press that exits. Each test starts HomeActivity, waits on an adapter, dialog or popup, then
 * acts on views and checks the intent the activity started. The helpers opens and filled wrap the
 * two recurring checks: the class of the started screen, and a list holding at least one row.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.tabview.CatelineView;
import com.ixverix.read.tabview.TabView;
import com.ixverix.read.welfare.WelfActivity;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.slideview.SlideTopView;
import com.quavatra.base.util.AppInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

public class HomeActivityTest extends AppTest {

    /**
     * Takes the next intent the activity started and fails unless its component is the given
     * class, so each click is checked against one launch; the intent is returned for checks on its
     * extras.
     */
    private static Intent opens(HomeActivity home, Class<?> type) {
        Intent intent = started(home);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AdapterView<?> filled(View page) throws Exception {
        // A tab page is either the list itself or a container holding it as first child, so both
        // layouts are accepted; the wait ends only once the adapter has a row from the server.
        final AdapterView<?> list = (AdapterView<?>) (page instanceof AdapterView ? page
                : ((android.view.ViewGroup) page).getChildAt(0));
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The four tabs fill from the server; entries and novels open their screens. */
    @Test
    public void tabsFillFromServerAndOpenScreens() throws Exception {
        final HomeActivity home = start(HomeActivity.class, null);
        final ViewPager banners = (ViewPager) home.findViewById(R.id.vpCityBanner);
        // The banner adapter stays empty until the server answers, so the pager is moved only
        // after it has pages.
        waitFor(() -> banners.getAdapter().getCount() > 0);
        // past the last banner the pager wraps to the first; the pages left behind are removed
        banners.setCurrentItem(banners.getAdapter().getCount() - 1, false);
        // Landing on 1 rather than the last index shows the wrap happened, and three children are
        // the current page and its two neighbours kept by the pager.
        assertEquals(1, banners.getCurrentItem());
        assertEquals(3, banners.getChildCount());
        filled(home.findViewById(R.id.lvCityRecommend));
        filled(home.findViewById(R.id.gvCityBoutique));
        AdapterView<?> hot = filled(home.findViewById(R.id.gvCityHot));
        hot.performItemClick(null, 0, 0);
        Intent book = opens(home, NovelInfoActivity.class);
        // The started book screen must carry the clicked novel itself, compared by articleid under
        // the "article" extra.
        assertEquals(((NovelModel) hot.getAdapter().getItem(0)).articleid,
                ((NovelModel) book.getSerializableExtra("article")).articleid);
        home.findViewById(R.id.tvCityWelfare).performClick();
        opens(home, WelfActivity.class);

        View strip = home.findViewById(R.id.top);
        // Drawing into a bitmap of the strip's own size runs its draw pass before any touch
        // arrives.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int tab = 1; tab <= 3; tab++) {
            // Each tab owns a quarter of the width and the tap goes to its middle: on a 400 px
            // strip, tab 2 gives x = 100 × 2.5 = 250.
            float x = strip.getWidth() / 4f * (tab + 0.5f);
            long t = SystemClock.uptimeMillis();
            // Down and up at the same time and point make a tap, not a slide, at y = 5 inside the
            // strip.
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
            // The tapped index must match both the body child and the page TabView reports as
            // current.
            assertSame(home.tabView.body.getChildAt(tab), home.tabView.currentPage);
            filled(home.tabView.currentPage);
        }
        // Tab 3's list must hold exactly 16 rows from the server.
        assertEquals(16, filled(home.tabView.body.getChildAt(3)).getAdapter().getCount());
        filled(home.tabView.body.getChildAt(1)).performItemClick(null, 0, 0);
        opens(home, NovelInfoActivity.class);
    }

    /** A start tab set before the first layout shows and is selected; so is a later switch. */
    @Test
    public void setIndexShowsAndSelectsTab() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        // A TabView with four CatelineView pages is built by hand so setIndex can run before it is
        // ever laid out.
        TabView tabs = new TabView(home);
        for (int i = 0; i < 4; i++) tabs.addTab(new CatelineView(home));
        tabs.setParamters();
        tabs.setSlideListener(home);
        tabs.setIndex(2);
        home.setContentView(tabs);
        // settle gives the first layout pass time to run, so the body has a width before the
        // checks.
        settle(100);
        SlideTopView strip = (SlideTopView) tabs.findViewById(R.id.top);
        // The body scrolls by whole page widths: on a 480 px body, index 2 puts scrollX at 960.
        assertEquals(2 * tabs.body.getWidth(), tabs.body.getScrollX());
        assertEquals("书库", strip.getSelectText());
        assertSame(tabs.body.getChildAt(2), tabs.currentPage);
        // A switch after layout must update the strip text and currentPage at once, with no
        // settle.
        tabs.setIndex(1);
        assertEquals("连载", strip.getSelectText());
        assertSame(tabs.body.getChildAt(1), tabs.currentPage);
    }

    /** A newer versionCode on the server shows the update dialog; 升级 downloads the apk. */
    @Test
    public void newerVersionShowsUpdateDialogAndDownloads() throws Exception {
        // The server's versionCode counts as newer only while the app's own stays below 2.
        assertTrue(AppInfo.versionCode < 2);
        start(HomeActivity.class, null);
        // The dialog appears only once the version check answers, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("掌上小说免费阅读升级", Shadows.shadowOf(dialog).getTitle().toString());
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("更新内容\n1. "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        // The started activity must carry the apk MIME type, and update.apk in AppInfo.apkDir must
        // hold bytes.
        assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());
        assertTrue(new File(AppInfo.apkDir, "update.apk").length() > 0);
    }

    /** The agreement popup's two links open NoticeActivity; it closes, and consent is kept, only once ticked. */
    @Test
    public void agreementPopupLinksAndConsent() throws Exception {
        final HomeActivity home = start(HomeActivity.class, null);
        final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.getLatestPopupWindow() != null);
        PopupWindow popup = app.getLatestPopupWindow();
        View view = popup.getContentView();
        TextView text = (TextView) view.findViewById(R.id.txt_info_notice);
        // The links are ClickableSpans in the notice text, not views, so they are reached through
        // the span list.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int type = 0; type < 2; type++) {
            links[type].onClick(text);
            // Span index equals the NoticeType extra, 0 then 1; the default of -1 makes a missing
            // extra fail.
            assertEquals(type, opens(home, NoticeActivity.class).getIntExtra("NoticeType", -1));
        }
        // Confirming with the box unticked must leave the popup showing and store nothing under
        // UserYinDialog.
        view.findViewById(R.id.tvnotice).performClick();
        assertTrue(popup.isShowing());
        assertEquals("", PrefsManager.getInstance().getString("UserYinDialog"));
        // Ticking the box first makes the same confirm close the popup and save the consent value.
        view.findViewById(R.id.notice_checkBox).performClick();
        view.findViewById(R.id.tvnotice).performClick();
        assertFalse(popup.isShowing());
        assertEquals("同意", PrefsManager.getInstance().getString("UserYinDialog"));
    }

    /** One back press shows the hint; a second within a second exits, a later one hints again. */
    @Test
    public void doubleBackExits() {
        HomeActivity home = start(HomeActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the hint toast and opens the one-second window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 1100 ms of main-looper time passes, beyond the window, so the next press counts as a
        // first press again.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Clearing toasts makes the next assertion see a newly shown hint, not the earlier one.
        ShadowToast.reset();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // No looper time has passed since the previous press, so this one falls inside the window
        // and finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
