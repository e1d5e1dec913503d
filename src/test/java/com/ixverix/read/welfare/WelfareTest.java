/*
 * Drives WelfActivity's sign-in streak and task list and ActHistoryActivity's ticket and recharge
 * records against StubServer. The user helper saves a phone login and user, and can sign that user
 * in on the server first. Each test uses its own phone number. Screens load asynchronously, so
 * every check waits for the expected text or row count.
 */
package com.ixverix.read.welfare;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.acthis.ActHistoryActivity;
import com.ixverix.read.activity.UserEditActivity;
import com.ixverix.read.api.DateUtil;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;
import com.quavatra.base.manager.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** Welfare sign-in and tasks and the ticket and recharge records. */
public class WelfareTest extends AppTest {

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /** A phone user, signed in on the server today when signed is true. */
    private static void user(String name, boolean signed) throws Exception {
        MissUser u = new MissUser();
        u.userName = u.phoneNumber = name;
        u.isVip = "0";
        UserSession.saveLoginStatus("phone");
        UserSession.saveUser(u);
        if (signed) {
            final Object[] answer = {null};
            UserApi.signIn(name, o -> answer[0] = o);
            waitFor(() -> answer[0] != null);
            assertEquals("0", answer[0]);
        }
    }

    @Test
    public void streakRuleCountsWholeDaysAgo() {
        // isDaysAgo(date, n) answers 0 when date lies exactly n days back, 1 when further back and
        // -1 when nearer. Yesterday with n=0 gives 1, and today with n=1 gives -1.
        String today = DateUtil.today();
        String yesterday = DateUtil.formatDate(System.currentTimeMillis() - 86400000L);
        assertEquals(0, DateUtil.isDaysAgo(today, 0));
        assertEquals(0, DateUtil.isDaysAgo(yesterday, 1));
        assertEquals(1, DateUtil.isDaysAgo(yesterday, 0));
        assertEquals(-1, DateUtil.isDaysAgo(today, 1));
    }

    @Test
    public void signInShowsPopupExtendsStreakAndGridFollowsServer() throws Exception {
        user("13900000020", false);
        WelfActivity a = start(WelfActivity.class, null);
        TextView sign = a.findViewById(R.id.txt_sgin);
        TextView button = a.findViewById(R.id.btn_sign);
        GridView grid = a.findViewById(R.id.grid_sign);
        waitFor(() -> text(sign).equals("已经连续签到0天\n今天签到可领取1书券"));
        assertEquals(0, grid.getAdapter().getItem(0));
        // Signing in turns the button to "已签", opens the popup and raises the streak to 1. The
        // grid's first item flips from 0 to 1 while the second stays 0.
        button.performClick();
        waitFor(() -> text(button).equals("已签"));
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("恭喜您，今日签到获得1书券", text(pop.getContentView().findViewById(R.id.pop_sign_txt1)));
        assertEquals("已经连续签到1天\n明天签到可领取1书券", text(sign));
        assertEquals(1, grid.getAdapter().getItem(0));
        assertEquals(0, grid.getAdapter().getItem(1));

        // A second WelfActivity must read the same signed state back from the server: streak,
        // button text and grid.
        WelfActivity b = start(WelfActivity.class, null);
        TextView again = b.findViewById(R.id.txt_sgin);
        waitFor(() -> text(again).equals("已经连续签到1天\n明天签到可领取1书券"));
        assertEquals("已签", text(b.findViewById(R.id.btn_sign)));
        assertEquals(1, ((GridView) b.findViewById(R.id.grid_sign)).getAdapter().getItem(0));
    }

    @Test
    public void taskIsDoneOrClaimed() throws Exception {
        user("13900000021", true);
        WelfActivity a = start(WelfActivity.class, null);
        ListView list = a.findViewById(R.id.list_new_task);
        waitFor(() -> list.getAdapter().getCount() == 8);
        // Row 4 is "连续签到1天": done by today's sign-in, so it can be claimed.
        View row = list.getAdapter().getView(4, null, list);
        Button claim = row.findViewById(R.id.btn_new_user);
        assertEquals("可领取", text(claim));
        // After the claim, even a freshly built row shows "已领取", so the claimed state is kept
        // beyond the clicked view.
        claim.performClick();
        waitFor(() -> text(claim).equals("已领取"));
        assertFalse(claim.isEnabled());
        assertEquals("已领取", text(list.getAdapter().getView(4, null, list).findViewById(R.id.btn_new_user)));
        // Row 1 is "上传头像": not done, so it opens the profile page, also in the claimed row's view.
        Button todo = list.getAdapter().getView(1, row, list).findViewById(R.id.btn_new_user);
        assertEquals("去完成", text(todo));
        assertTrue(todo.isEnabled());
        todo.performClick();
        assertEquals(UserEditActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /** Back from the login page the screen shows the new user; each reload counts the done tasks once. */
    @Test
    public void reloadShowsLoggedInUserAndCountsTasksOnce() throws Exception {
        // The screen starts before any login, so it shows a zero streak. The user then logs in
        // signed, and pause/resume triggers the reload.
        ActivityController<WelfActivity> c = Robolectric.buildActivity(WelfActivity.class).setup();
        TextView sign = c.get().findViewById(R.id.txt_sgin);
        waitFor(() -> text(sign).equals("已经连续签到0天\n今天签到可领取1书券"));
        user("13900000023", true);
        c.pause().resume();
        waitFor(() -> text(sign).equals("已经连续签到1天\n明天签到可领取1书券"));
        settle(500);
        // One done task gives getTaskNum "1". A second reload must leave it at "1" rather than
        // counting the same task again.
        assertEquals("1", PrefsManager.getInstance().getString("getTaskNum"));
        c.pause().resume();
        settle(1000);
        assertEquals("1", PrefsManager.getInstance().getString("getTaskNum"));
    }

    @Test
    public void recordsListTicketsAndRecharges() throws Exception {
        user("13900000022", true);
        // The isTask extra picks the ticket record title and list; without it the screen shows the
        // recharge records.
        ActHistoryActivity a = start(ActHistoryActivity.class, new Intent().putExtra("isTask", true));
        assertEquals("书券记录", text(a.findViewById(R.id.tvTitNovel)));
        ListView list = a.findViewById(R.id.novel_popularity_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日签到", text(row.findViewById(R.id.task_name)));
        assertEquals("+1书券", text(row.findViewById(R.id.get_tickets)));

        ActHistoryActivity r = start(ActHistoryActivity.class, null);
        assertEquals("充值记录", text(r.findViewById(R.id.tvTitNovel)));
        settle(500);
        assertEquals(0, ((ListView) r.findViewById(R.id.novel_popularity_listview)).getAdapter().getCount());
        // StubServer.recharge adds a 30 recharge, which a newly started screen lists as "+30元".
        StubServer.recharge("13900000022", 30);
        ListView paid = start(ActHistoryActivity.class, null).findViewById(R.id.novel_popularity_listview);
        waitFor(() -> paid.getAdapter().getCount() == 1);
        assertEquals("+30元", text(paid.getAdapter().getView(0, null, paid).findViewById(R.id.get_tickets)));
    }
}
