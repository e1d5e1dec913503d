package com.quavatra.base.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.quavatra.base.ad.ui.BannerAdView;
import com.quavatra.base.util.AppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class BannerAdControllerTest extends AppTest {

    private Activity activity;
    private FrameLayout container;
    private View placeholder;

    private void setUpScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        placeholder = new View(activity);
        container.addView(placeholder);
        activity.setContentView(container);
    }

    /** J25: the first run stores the server's list; the next one shows the stored ad, and a tap opens its url. */
    @Test
    public void storesAdListThenShowsIt() throws Exception {
        final File stored = new File(AppInfo.dataDir + "bannerad.txt");
        stored.delete();
        setUpScreen();
        new BannerAdController(activity, container, "");
        waitFor(() -> stored.length() > 0);
        settle(200);
        assertSame(placeholder, container.getChildAt(0));   // nothing stored yet: nothing shown

        new BannerAdController(activity, container, "");
        waitFor(() -> container.getChildAt(0) instanceof BannerAdView);
        final BannerAdView banner = (BannerAdView) container.getChildAt(0);
        assertEquals("好书推荐", ((TextView) banner.getChildAt(1)).getText().toString());
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        banner.performClick();
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://api.cferw.com/landing.html", intent.getDataString());
    }

    /** The ad whose apkname matches wins; an ad with an empty field is not shown. */
    @Test
    public void matchingAdWinsAndIncompleteAdIsNotShown() throws Exception {
        String ad = "{\"id\":%d,\"apkname\":\"%s\",\"des\":\"%s\",\"picture\":\"http://cdn.example/b.png\","
                + "\"url\":\"http://x.example/\",\"target\":0,\"time\":5,\"starttime\":0,\"endtime\":0}";
        final File stored = new File(AppInfo.dataDir + "bannerad.txt");
        Files.write(stored.toPath(), ("[" + String.format(ad, 1, "a.app", "first") + ","
                + String.format(ad, 2, "b.app", "second") + "]").getBytes("UTF-8"));
        setUpScreen();
        new BannerAdController(activity, container, "b.app");
        waitFor(() -> container.getChildAt(0) instanceof BannerAdView);
        assertEquals("second", ((TextView) ((BannerAdView) container.getChildAt(0)).getChildAt(1)).getText().toString());
        waitFor(() -> new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("好书推荐"));
        Files.write(stored.toPath(), ("[" + String.format(ad, 3, "c.app", "") + "]").getBytes("UTF-8"));
        setUpScreen();
        new BannerAdController(activity, container, "c.app");
        settle(300);
        assertSame(placeholder, container.getChildAt(0));
    }
}
