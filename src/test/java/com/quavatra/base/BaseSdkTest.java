/*
 * Checks two parts of the base library's start-up. First, a BaseFragment added to an activity
 * inflates the layout that getLayoutId names. It then calls initData, initHolder and bindListener
 * in that order, and by initData its mContext is the host activity and its view already exists.
 * Second, the application's own start-up left BaseSdk.getApp returning the running Application,
 * filled AppInfo.versionName from the package manager, and initialised ImageLoader.
 */
package com.quavatra.base;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.ixverix.read.AppTest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.base.util.AppInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** BaseFragment's hooks and BaseSdk's set-up. */
public class BaseSdkTest extends AppTest {

    public static class Screen extends BaseFragment {
        List<String> calls = new ArrayList<>();

        /**
         * Each hook appends one line to calls, so the whole order can be compared as one list.
         * initData also records whether mContext is the activity and whether the view exists, e.g.
         * "data true true".
         */
        public void initData() { calls.add("data " + (mContext == getActivity()) + " " + (getView() != null)); }
        public void initHolder() { calls.add("holder"); }
        public void bindListener() { calls.add("listener"); }
        public int getLayoutId() { return R.layout.item_forum_comment; }
    }

    @Test
    public void fragmentInflatesItsLayoutAndCallsHooksInOrder() {
        FragmentActivity activity = start(FragmentActivity.class, null);
        Screen screen = new Screen();
        // commitNow attaches the fragment synchronously, so all three hooks have run before the
        // assertion.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertEquals(List.of("data true true", "holder", "listener"), screen.calls);
        assertNotNull(screen.getView().findViewById(R.id.comment_info));
    }

    /** The app's start-up ran initbase; getApp falls back to the running Application. */
    @Test
    public void setUpByTheApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, BaseSdk.getApp());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, AppInfo.versionName);
        assertTrue(ImageLoader.getInstance().isInited());

        BaseSdk.applicationContext = null;
        assertSame(app, BaseSdk.getApp());
    }
}
