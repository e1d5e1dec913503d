package com.ixverix.read.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.luomi.LuoMiBanner;
import com.ixverix.read.luomi.LuoMiSerActivity;
import com.quavatra.base.util.AppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BannerAdTest extends AppTest {

    private Intent next;

    /** J22: the banner asks the ad stand-in, shows the picture; a click opens the landing page or downloads the apk. */
    @Test
    public void bannerShowsAdAndClickOpensPageOrDownloads() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(root);

        BannerAd.getInstance().refresh(layout);
        final LuoMiBanner banner = (LuoMiBanner) layout.getChildAt(0);
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        banner.performClick();
        waitFor(() -> (next = started(activity)) != null);
        assertEquals(LuoMiSerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.cferw.com/landing.html", next.getStringExtra("web_luomi_url"));
        LuoMiSerActivity page = start(LuoMiSerActivity.class, next);
        assertEquals(AppInfo.appName, ((TextView) page.findViewById(R.id.tvActiontTitle)).getText().toString());
        assertEquals("http://api.cferw.com/landing.html",
                Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webAction)).getLastLoadedUrl());

        // An ad of the download kind: the click fetches the apk and shows the download notification.
        Field field = LuoMiBanner.class.getDeclaredField("ad");
        field.setAccessible(true);
        Object ad = field.get(banner);
        set(ad, "is_link", "2");
        set(ad, "gotourl", "http://server.example/download/ad.apk");
        banner.performClick();
        final ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.getNotification(3) != null
                && "下载完成".equals(notifications.getNotification(3).extras.getString(Notification.EXTRA_TITLE)));
        assertTrue(new java.io.File(AppInfo.apkDir).list().length > 0);
        BannerAd.getInstance().release();
        assertEquals(0, layout.getChildCount());
    }

    private static void set(Object target, String name, String value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
