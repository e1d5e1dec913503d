/*
 * Tests BannerAdController, which replaces the first child of the container it is given with a
 * BannerAdView when it has an ad to show. The helper shown reports that ad's text, or null when
 * the placeholder child stays. The ads come from bannerad.txt under AppInfo.dataDir, which the
 * controller overwrites with the server's list after it is created. Tests therefore either wait
 * for that write or write the file themselves before creating a controller.
 */
package com.quavatra.base.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.ixverix.read.AppTest;
import com.quavatra.base.ad.ui.BannerAdView;
import com.quavatra.base.util.AppInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class BannerAdControllerTest extends AppTest {

    private Activity activity;
    private FrameLayout box;
    private View old;

    private static File stored() {
        return new File(AppInfo.dataDir + "bannerad.txt");
    }

    private String shown(String apkName) throws Exception {
        activity = start(Activity.class, null);
        box = new FrameLayout(activity);
        box.addView(old = new View(activity));
        new BannerAdController(activity, box, apkName);
        settle(300);
        // Child 1 of the BannerAdView is the TextView with the ad's des field and child 0 is the
        // picture's ImageView, as both tests read them. A first child that is still old means no
        // ad was shown.
        return box.getChildAt(0) == old ? null : ((TextView) ((BannerAdView) box.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** The first run stores the server's list; the next shows the stored ad; a tap opens its url. */
    @Test
    public void storesListThenShowsAd() throws Exception {
        assertNull(shown(""));
        waitFor(() -> stored().length() > 0);
        assertEquals("好书推荐", shown(""));
        View banner = box.getChildAt(0);
        waitFor(() -> ((ImageView) ((BannerAdView) banner).getChildAt(0)).getDrawable() != null);
        banner.performClick();
        assertEquals("http://api.cferw.com/landing.html", started(activity).getDataString());
    }

    /** The ad whose apkname matches wins; an ad with an empty field is not shown. */
    @Test
    public void matchingAdWinsAndIncompleteAdIsHidden() throws Exception {
        // Template for one ad where only apkname and des vary. Every other field is non-empty, so
        // in the second file only the empty des can make the ad incomplete.
        String ad = "{'id':1,'apkname':'%s','des':'%s','picture':'p','url':'u','target':0,'time':5,'starttime':0,'endtime':0}";
        Files.write(stored().toPath(), ("[" + String.format(ad, "a", "A") + "," + String.format(ad, "b", "B") + "]").getBytes());
        // Two ads are stored, for a and b; a controller for apkName b shows B even though A comes
        // first in the list.
        assertEquals("B", shown("b"));
        // Waits until this run's download has replaced the file, so that late write cannot
        // overwrite the list written next.
        waitFor(() -> new String(Files.readAllBytes(stored().toPath()), "UTF-8").contains("好书推荐"));
        Files.write(stored().toPath(), ("[" + String.format(ad, "c", "") + "]").getBytes());
        assertNull(shown("c"));
    }
}
