/*
 * Gives subclasses helpers that mix real sleeps with main-looper idling. The app's network replies
 * arrive on other threads and post back to the main thread, so neither sleeping alone nor idling
 * alone would deliver them. The server is started once per class; the reset runs before every
 * test.
 */
package com.ixverix.read;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.ixverix.read.db.DatabaseHelper;
import com.ixverix.read.user.StringCache;
import com.ixverix.read.user.UserSession;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's Robolectric tests: the stand-in server is up, the app's permissions are
 * granted, and the statics that outlive one test's Application (singletons, the file provider's
 * folders) are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void resetApp() throws Exception {
        // Nulls private static fields by reflection, so the next use builds a fresh instance
        // against this test's Application. Renaming either field makes this lookup throw
        // NoSuchFieldException.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        Field user = UserSession.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(null, null);
        // A public static field, so it is replaced directly rather than through reflection.
        StringCache.cache = new HashMap<String, String>();
        // The file provider keeps its resolved path strategies in a static map keyed by authority.
        // Left in place, it would point the next test at folders resolved for the previous
        // Application.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Granted again for each test because every test gets a new Application.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper (and lets the app's background requests finish) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The condition is checked before any sleep, so one that already
        // holds costs nothing. A timeout fails with an assertion instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the main looper and the background requests run for the given time. */
    protected static void settle(long millis) throws InterruptedException {
        // Each round is a 20 ms sleep plus up to 50 ms of looper time. A zero or negative millis
        // returns at once.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible, so the
     * returned activity is resumed and its views are attached.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent the activity started last, or null. */
    protected static Intent started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
