/*
 * Walks the app from its splash screen through at most four screens in one Robolectric run. For
 * each screen it lets the looper and background work settle, dumps the screen, then builds the
 * activity that screen asked to start, passing it the same intent. The walk ends early when a
 * screen starts nothing. The server and the two permissions are set up before the first activity
 * is built, so startup code already sees them.
 */
package com.ixverix.read;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixverix.read.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The start command (see README): brings the stand-in server up, launches the manifest's launcher
 * activity with the real Application class, follows the screens it opens, and shows what each
 * holds: its texts are printed and a PNG of its window is written under target/.
 * Not a test of a job; surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of four ends the walk even if the screens keep starting one another in a cycle.
        for (int screen = 0; activity != null && screen < 4; screen++) {
            settle();
            show(activity, screen);
            // A null here means this screen started no activity, and the walk stops.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    /**
     * Thirty rounds of a 100 ms real sleep followed by 200 ms of main-looper time. The sleep lets
     * background threads deliver their results, and the idle runs what they posted. That is about
     * 3 s of wall time and 6 s of looper time per screen.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        printTexts(root);
        // A decor view that was never laid out reports 0; createBitmap rejects a zero size, so
        // 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name carries the index and the simple class name, so two screens of the same class
        // do not overwrite each other. The target folder is not created here and must already
        // exist.
        File png = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   window written to " + png.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view stops the walk for its whole subtree, so text inside a hidden
        // container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        // Children are visited in index order after their parent, giving a depth-first, pre-order
        // listing.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
