/*
 * Drives the app's start screens under Robolectric: splash, permission screen, profile, category
 * picker and home. Along the way it checks what each screen leaves in PrefsManager, UserSession,
 * StringCache and the DaoUtils shelf table. Each test seeds that shared state before starting
 * SplashActivity, because the seeded state decides which branch the splash takes. The screens are
 * chained by clicking a button on one activity, taking the intent it launched through next, and
 * passing that intent to start to run the following screen.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.getuser.CategoryActivity;
import com.ixverix.read.getuser.UserGetActivity;
import com.ixverix.read.luomi.DeviceConfig;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.permission.PermissionsActivity;
import com.ixverix.read.user.StringCache;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.WelcomeViewPager;
import com.quavatra.base.manager.PrefsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

public class StartFlowTest extends AppTest {

    /**
     * Every test seeds and reads the same PrefsManager singleton through this helper.
     */
    private static PrefsManager prefs() { return PrefsManager.getInstance(); }

    /**
     * Waits until activity a has launched something, takes that intent through started, and fails
     * unless it targets type. The returned intent is then handed to start so the flow moves on to
     * that screen.
     */
    private static Intent next(final android.app.Activity a, Class<?> type) throws Exception {
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = started(a);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each grid cell is a ViewGroup whose first child is the category CheckBox, so i picks the box
     * in cell i.
     */
    private static CheckBox box(ViewGroup grid, int i) {
        return (CheckBox) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
    }

    /** First run, welcome pager, enter, sex and birthday, categories, liked novels on the shelf, home. */
    @Test
    public void firstRunGoesThroughWelcomeProfileAndCategories() throws Exception {
        // With nothing seeded, the splash runs a first start: it logs in a guest with status "yk"
        // and a user name prefixed "yk_", and puts a WelcomeViewPager into splash_lay.
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals("yk", prefs().getString("LOGIN_STATUS_TWO"));
        assertTrue(UserSession.getCurrentUser().userName.startsWith("yk_"));
        assertTrue(((ViewGroup) splash.findViewById(R.id.splash_lay)).getChildAt(0) instanceof WelcomeViewPager);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout).getVisibility());
        // StringCache fills asynchronously, keyed by sort id, so its size is checked only after
        // key "3" has appeared.
        waitFor(() -> "玄幻".equals(StringCache.cache.get("3")));
        assertEquals(16, StringCache.cache.size());

        splash.findViewById(R.id.btnGoin).performClick();
        UserGetActivity profile = start(UserGetActivity.class, next(splash, UserGetActivity.class));
        // Choosing rbtnFormale and confirming stores "1" under sex_select, and the text of the
        // birthday label under SELECT_SEX.
        profile.findViewById(R.id.rbtnFormale).performClick();
        profile.findViewById(R.id.btnOk).performClick();
        assertEquals("1", prefs().getString("sex_select"));
        assertEquals(((TextView) profile.findViewById(R.id.tvBirthday)).getText().toString(),
                prefs().getString("SELECT_SEX"));

        CategoryActivity category = start(CategoryActivity.class, next(profile, CategoryActivity.class));
        // Category views carry their sort id as tag. Picking "3" must land both in SELECT_CATEGORY
        // and in the session user's like field.
        View box = category.findViewById(R.id.layoutCategorys).findViewWithTag("3");
        box.performClick();
        category.findViewById(R.id.btnCategoryGo).performClick();
        assertEquals(box.getTag(), prefs().getString("SELECT_CATEGORY"));
        assertEquals(box.getTag(), UserSession.getCurrentUser().like);
        next(category, HomeActivity.class);
        // The home step fills the shelf table asynchronously, so the test waits until NovLibModel
        // has a row.
        waitFor(() -> !DaoUtils.queryAll(NovLibModel.class).isEmpty());
    }

    /** A returning guest goes straight home to novels of his categories; old shelf ids get the miyue_ prefix; device facts are read. */
    @Test
    public void returningUserGoesHomeAndShelfIdsAreMigrated() throws Exception {
        // A saved SELECT_CATEGORY makes the splash treat the user as returning, so it hides
        // splash_lay and goes straight to HomeActivity.
        prefs().putString("SELECT_CATEGORY", "4|10");
        // The MAC address is emptied and the device id is set to "860001" on the shadow
        // TelephonyManager, so the asserts below prove that the splash reads both.
        DeviceConfig.macAddress = "";
        Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService("phone")).setDeviceId("860001");
        // A shelf row with the bare id "1001" and a last-read chapter. After the start it must
        // still be the only row, rewritten as "miyue_1001" with lastReadChapterId emptied.
        NovLibModel book = new NovLibModel();
        book.articleId = "1001";
        book.lastReadChapterId = "5";
        HashMap<String, Object> where = new HashMap<String, Object>();
        where.put("articleId", "1001");
        DaoUtils.saveOrUpdate(book, where);
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(View.GONE, splash.findViewById(R.id.splash_lay).getVisibility());
        assertEquals("860001", DeviceConfig.deviceId);
        assertFalse(DeviceConfig.macAddress.isEmpty());
        HomeActivity home = start(HomeActivity.class, next(splash, HomeActivity.class));
        AdapterView<?> liked = home.findViewById(R.id.lvCityRecommend);
        waitFor(() -> liked.getAdapter().getCount() > 0);
        // Every recommended novel's Sortid must be one of the saved ids, "4" or "10", split from
        // "4|10".
        for (int i = 0; i < liked.getAdapter().getCount(); i++) {
            assertTrue(Arrays.asList("4", "10").contains(((NovelModel) liked.getAdapter().getItem(i)).Sortid));
        }
        waitFor(() -> "miyue_1001".equals(DaoUtils.queryAll(NovLibModel.class).get(0).articleId));
        List<NovLibModel> shelf = DaoUtils.queryAll(NovLibModel.class);
        assertEquals(1, shelf.size());
        assertEquals("", shelf.get(0).lastReadChapterId);
    }

    /** A refused permission answers 1 and the splash closes. */
    @Test
    public void refusedPermissionClosesTheApp() throws Exception {
        // With READ_PHONE_STATE denied, the splash opens PermissionsActivity instead of moving on.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = start(SplashActivity.class, null);
        Intent ask = next(splash, PermissionsActivity.class);
        PermissionsActivity perm = start(PermissionsActivity.class, ask);
        // Android's result codes are 0 for granted and -1 for denied. One denial in the array is
        // enough for the screen to finish with PERMISSIONS_DENIED.
        perm.onRequestPermissionsResult(0, ask.getStringArrayExtra("permissions"), new int[]{0, -1});
        assertTrue(perm.isFinishing());
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, Shadows.shadowOf(perm).getResultCode());
        // The denied result, fed back to the splash through its shadow, must make the splash
        // finish too.
        Shadows.shadowOf(splash).receiveResult(ask, PermissionsActivity.PERMISSIONS_DENIED, null);
        assertTrue(splash.isFinishing());
    }

    /** A guest with saved categories goes home once the permission screen grants, however late. */
    @Test
    public void grantedPermissionGoesHome() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        prefs().putString("SELECT_CATEGORY", "4|10");
        SplashActivity splash = start(SplashActivity.class, null);
        Intent ask = next(splash, PermissionsActivity.class);
        settle(2500);   // the user answers after the splash's delay
        // Even though the splash's own delay has already run out, the granted result alone must
        // still lead to HomeActivity.
        Shadows.shadowOf(splash).receiveResult(ask, PermissionsActivity.PERMISSIONS_GRANTED, null);
        next(splash, HomeActivity.class);
    }

    /** The star sign changes on each sign's first day. */
    @Test
    public void starSignBoundaries() throws Exception {
        UserGetActivity profile = start(UserGetActivity.class, null);
        // getStarSign is private, so it is reached by reflection with (year, month, day).
        Method sign = UserGetActivity.class.getDeclaredMethod("getStarSign", int.class, int.class, int.class);
        sign.setAccessible(true);
        String[] names = profile.getResources().getStringArray(R.array.stars_date);
        // Entry i gives the first day and month of names[i], with stars_date starting at the sign
        // that begins on 21 March. For i=0, (2000, 3, 21) must give names[0] and (2000, 3, 20)
        // must give names[11]; (i+11)%12 always picks the sign before.
        int[] firstDay = {21, 20, 21, 22, 23, 23, 23, 24, 23, 22, 20, 19};
        int[] month = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2};
        for (int i = 0; i < 12; i++) {
            assertEquals(names[i], sign.invoke(profile, 2000, month[i], firstDay[i]));
            assertEquals(names[(i + 11) % 12], sign.invoke(profile, 2000, month[i], firstDay[i] - 1));
        }
    }

    /** CategoryActivity refuses going on with no pick and refuses a sixth pick. */
    @Test
    public void categoryNeedsOneToFivePicks() throws Exception {
        // Six categories, "c1" to "c6" under ids "1" to "6", give the grid six boxes for a
        // logged-in user with sex "0".
        UserSession.refreshLogin();
        UserSession.getCurrentUser().sex = "0";
        for (int i = 1; i <= 6; i++) {
            StringCache.cache.put(String.valueOf(i), "c" + i);
        }
        CategoryActivity category = start(CategoryActivity.class, null);
        // Pressing go with no pick only shows the toast and launches nothing.
        category.findViewById(R.id.btnCategoryGo).performClick();
        assertEquals("请至少选择一个类别", ShadowToast.getTextOfLatestToast());
        assertNull(started(category));
        ViewGroup grid = (ViewGroup) category.findViewById(R.id.layoutCategorys);
        // The first five clicks check their boxes. The sixth is refused with a toast and the box
        // stays unchecked.
        for (int i = 0; i < 6; i++) {
            box(grid, i).performClick();
        }
        assertEquals("最多只能选择5个类别！", ShadowToast.getTextOfLatestToast());
        assertFalse(box(grid, 5).isChecked());
        // Unchecking box 0 frees a slot so that box 5 can be checked. The saved value then holds
        // five ids joined by "|".
        box(grid, 0).performClick();
        box(grid, 5).performClick();
        Thread.sleep(600);
        category.findViewById(R.id.btnCategoryGo).performClick();
        String picked = prefs().getString("SELECT_CATEGORY");
        assertEquals(5, picked.split("\\|").length);
        // Wrapping both strings in "|" makes the match whole-id only, so a tag "1" would not be
        // found inside "10".
        assertFalse(("|" + picked + "|").contains("|" + box(grid, 0).getTag() + "|"));
    }
}
