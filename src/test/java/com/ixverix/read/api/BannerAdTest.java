package com.ixverix.read.api;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.*;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.luomi.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BannerAdTest extends AppTest {

    private Intent next;

    /** J22: the banner shows the stand-in's ad; a click opens its page, or downloads the apk. */
    @Test
    public void showsAdAndClickOpensPageOrDownloads() throws Exception {
        Activity activity = start(Activity.class, null);
        LinearLayout root = new LinearLayout(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        root.addView(layout, -1, 100);
        activity.setContentView(root);
        BannerAd.getInstance().refresh(layout);
        LuoMiBanner banner = (LuoMiBanner) layout.getChildAt(0);
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        banner.performClick();
        waitFor(() -> (next = started(activity)) != null);
        String landing = "http://api.cferw.com/landing.html";
        assertEquals(landing, next.getStringExtra("web_luomi_url"));
        WebView web = start(LuoMiSerActivity.class, next).findViewById(R.id.webAction);
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());

        // A download ad (is_link 2): the click fetches the apk, with a notification.
        Object ad = ReflectionHelpers.getField(banner, "ad");
        ReflectionHelpers.setField(ad, "is_link", "2");
        ReflectionHelpers.setField(ad, "gotourl", "http://server.example/download/ad.apk");
        banner.performClick();
        ShadowNotificationManager notes = shadowOf((NotificationManager) activity.getSystemService("notification"));
        waitFor(() -> notes.getNotification(3) != null
                && "下载完成".equals(notes.getNotification(3).extras.getString(Notification.EXTRA_TITLE)));
        BannerAd.getInstance().release();
        assertEquals(0, layout.getChildCount());
    }
}
