/*
 * Shows a LuoMiBanner through the BannerAd singleton inside a bare activity and checks what clicks
 * do. A page ad opens LuoMiSerActivity with its landing URL. A download ad with a missing file
 * must neither crash a thread nor post notification 3, while a working one posts that notification
 * and sends a "finish" report to StubServer. showAd reaches into the banner's private ad object by
 * reflection to wait for an ad of the wanted kind.
 */
package com.ixverix.read.api;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.*;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.luomi.*;

import com.quavatra.base.manager.PrefsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BannerAdTest extends AppTest {

    /**
     * Kept as a field because the waitFor lambda assigns it, and a lambda cannot assign a local.
     */
    private Intent next;

    /** Refreshes the banner until it holds an ad of this kind ("1" page, "2" download). */
    private static LuoMiBanner showAd(RelativeLayout layout, String kind) throws Exception {
        // The banner is the layout's first child, and its private "ad" object carries the kind in
        // is_link.
        LuoMiBanner banner = (LuoMiBanner) layout.getChildAt(0);
        Object ad = ReflectionHelpers.getField(banner, "ad");
        // Clearing is_link before each refresh lets the wait tell a freshly loaded ad from the old
        // one. The loop ends only when the loaded ad has the wanted kind.
        do {
            ReflectionHelpers.setField(ad, "is_link", null);
            BannerAd.getInstance().refresh(layout);
            waitFor(() -> ReflectionHelpers.getField(ad, "is_link") != null
                    && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        } while (!kind.equals(ReflectionHelpers.getField(ad, "is_link")));
        return banner;
    }

    /** The banner shows the stand-in's ads in turn; a click opens a page ad, or downloads a download ad. */
    @Test
    public void showsAdsAndClickOpensPageOrDownloads() throws Exception {
        PrefsManager.getInstance().putString("luomi_channel", "lm_reader_01");
        System.clearProperty("stubserver.ad.finish");
        Activity activity = start(Activity.class, null);
        LinearLayout root = new LinearLayout(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        // -1 is MATCH_PARENT for the width; the height is 100 px.
        root.addView(layout, -1, 100);
        activity.setContentView(root);
        BannerAd.getInstance().show(layout);

        showAd(layout, "1").performClick();
        waitFor(() -> (next = started(activity)) != null);
        // The page ad's click must start an activity whose web_luomi_url extra is this URL, and
        // LuoMiSerActivity must load that URL into its WebView.
        String landing = "http://api.cferw.com/landing.html";
        assertEquals(landing, next.getStringExtra("web_luomi_url"));
        WebView web = start(LuoMiSerActivity.class, next).findViewById(R.id.webAction);
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());

        // A download ad whose file is gone: no completion notice, and the download's thread does not die.
        ShadowNotificationManager notes = shadowOf((NotificationManager) activity.getSystemService("notification"));
        // Uncaught exceptions from any thread are captured rather than left to end the run. The
        // previous handler is put back before asserting.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        LuoMiBanner banner = showAd(layout, "2");
        // Pointing gotourl at a path that is not served makes this download fail.
        ReflectionHelpers.setField(ReflectionHelpers.getField(banner, "ad"), "gotourl", "http://server.example/download/gone");
        System.clearProperty("stubserver.ad.sdown");
        banner.performClick();
        // The "sdown" report shows the click reached the download. settle(500) then gives the
        // failing thread time to throw if it would.
        waitFor(() -> StubServer.adReport("sdown") != null);
        settle(500);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash.get());
        assertNull(notes.getNotification(3));

        // The download ad: the click fetches the apk, with a notification, and reports its package.
        showAd(layout, "2").performClick();
        // A successful download ends with a "finish" report naming the package, plus notification
        // 3 titled and worded as below.
        waitFor(() -> StubServer.adReport("finish") != null);
        assertTrue(StubServer.adReport("finish").contains("pkg=com.ixverix.read"));
        Notification done = notes.getNotification(3);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击安装", done.extras.getString(Notification.EXTRA_TEXT));
        // release must take the banner out of the layout.
        BannerAd.getInstance().release();
        assertEquals(0, layout.getChildCount());
    }
}
