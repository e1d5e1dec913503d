/*
 * Exercises the account screens against the server by tapping views and checking three things: the
 * latest toast, the intent a screen started, and what the session and the preferences store kept.
 * signedIn writes a phone user straight into the session, skipping the login screens. Two tests
 * set static AppInfo flags that the base class does not reset.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.welfare.WelfActivity;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.support.StorageConfig;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.CommonUtil;
import com.quavatra.photo.PhotoHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.net.URLEncoder;

import static org.junit.Assert.*;

/** Login, Mine, profile, settings, about, notice, pay and wallet screens. */
public class AccountTest extends AppTest {

    /**
     * Returns the text of the newest toast from anywhere in the app, so a check after an action
     * that shows no toast can still see an earlier one.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits out the app's 500 ms double-click guard. */
    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle(550);
    }

    private static String text(Activity a, int id) {
        // Casts the view to TextView; a missing id fails with NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Both name fields get the phone number. The nickname is a fixed prefix plus substring(7),
     * which for an 11-digit number is its last four digits; a number ending 0012 gives 读者0012, as
     * mineShowsUserAndOpensEntries expects. The login type is saved before the user.
     */
    private static MissUser signedIn(String name) {
        MissUser u = new MissUser();
        u.userName = u.phoneNumber = name;
        u.nickName = "读者" + name.substring(7);
        u.isVip = "0";
        u.coins = "0";
        UserSession.saveLoginStatus("phone");
        UserSession.saveUser(u);
        return u;
    }

    private static String next(Activity a) {
        // Fails with NullPointerException when the activity started nothing.
        return started(a).getComponent().getClassName();
    }

    @Test
    public void loginRefusesEmptyOrBadPhoneAndEmptyCode() throws Exception {
        // The phone rule traced by example: an 11-digit number starting 199 passes, while a second
        // digit of 2, ten digits or twelve digits each fail.
        assertTrue(CommonUtil.isValidPhone("19912345678"));
        assertFalse(CommonUtil.isValidPhone("12912345678"));
        assertFalse(CommonUtil.isValidPhone("1391234567"));
        assertFalse(CommonUtil.isValidPhone("139123456789"));
        MsLoginActivity a = start(MsLoginActivity.class, null);
        // With the phone field empty, the code button is refused before any request is made.
        click(a, R.id.btnSmdcode);
        assertEquals("请输入手机号", toast());
        type(a, R.id.etLoginName, "1391234567a");
        click(a, R.id.btnLogin);
        assertEquals("请输入正确手机号", toast());
        type(a, R.id.etLoginName, "13912345678");
        click(a, R.id.btnLogin);
        assertEquals("请输入短信验证码", toast());
        // Refused attempts leave the code button enabled, unlike a successful send in the next
        // test.
        assertTrue(a.findViewById(R.id.btnSmdcode).isEnabled());
    }

    /** On a fresh install, 登录 on the splash, SMS code, logged in as a new phone user; Mine shows him. */
    @Test
    public void loginWithSmsCodeKeepsUser() throws Exception {
        final String phone = "13800000013";
        SplashActivity splash = start(SplashActivity.class, null);
        click(splash, R.id.btnLogin);
        Intent toLogin = started(splash);
        // The splash's intent is passed on, so the login screen sees whatever extras the splash
        // gave it.
        final MsLoginActivity a = start(MsLoginActivity.class, toLogin);
        type(a, R.id.etLoginName, phone);
        click(a, R.id.btnSmdcode);
        // Sending disables the button and starts a countdown on its label; waiting for 58s shows
        // the countdown advances with looper time.
        assertFalse(a.findViewById(R.id.btnSmdcode).isEnabled());
        waitFor(() -> text(a, R.id.btnSmdcode).equals("58s"));
        // The server keeps the code it issued for this phone, which the test reads back for the
        // second attempt.
        assertNotNull(stubserver.StubServer.smsCode(phone));
        // A wrong code gets an error toast and leaves the user logged out.
        type(a, R.id.etSmsCode, "0000");
        click(a, R.id.btnLogin);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(UserSession.isLoggedIn());
        type(a, R.id.etSmsCode, stubserver.StubServer.smsCode(phone));
        click(a, R.id.btnLogin);
        // Success finishes the login screen with RESULT_OK for its caller.
        waitFor(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        MissUser kept = PrefsManager.getInstance().getObject("LOGIN_USER_TWO", MissUser.class);
        assertEquals(phone, kept.phoneNumber);
        assertEquals("ID:" + phone, text(start(MineActivity.class, null), R.id.tvUserId));
    }

    @Test
    public void mineShowsUserAndOpensEntries() throws Exception {
        // Static and not reset between tests; it must be true for the VIP badge to show.
        AppInfo.vipEnabled = true;
        MissUser u = signedIn("13800000012");
        u.isVip = "1";
        // Saved again so that the session holds isVip 1 before the screen reads it.
        UserSession.saveUser(u);
        MineActivity a = start(MineActivity.class, null);
        assertEquals("读者0012", text(a, R.id.tvUserName));
        assertEquals("ID:13800000012", text(a, R.id.tvUserId));
        assertEquals(View.GONE, a.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_vip).getVisibility());
        click(a, R.id.mine_setting);
        assertEquals(MsSettingActivity.class.getName(), next(a));
        click(a, R.id.mine_about);
        assertEquals(AboutActivity.class.getName(), next(a));
        click(a, R.id.tvEdit);
        assertEquals(UserEditActivity.class.getName(), next(a));
        click(a, R.id.mine_pay_vip);
        assertEquals(ActionVipActivity.class.getName(), next(a));
        click(a, R.id.mine_comment);
        // The comment entry opens a market details URI for the app's own package.
        assertEquals("market://details?id=com.ixverix.read", started(a).getDataString());
        UserSession.logout();
        // After logout, the same VIP entry sends the user to login instead.
        click(a, R.id.mine_pay_vip);
        assertEquals(MsLoginActivity.class.getName(), next(a));
    }

    @Test
    public void mineRefreshAfterPaymentToastsAndShowsFirstLoginPopup() throws Exception {
        final String phone = "13800000014";
        final boolean[] made = {false};
        // The account must exist on the server before the Mine screen refreshes this user, so it
        // is created through the API and waited for.
        UserApi.loginByPhone(phone, "", "mobile", o -> made[0] = true);
        waitFor(() -> made[0]);
        // The session cached before the top-up holds fewer coins than the server now has.
        signedIn(phone).coins = "-1";
        // A payment marked as started is ended by opening Mine, as the assert on vip_pay below
        // shows.
        PrefsManager.getInstance().recordEvent("vip_pay", "start");
        PrefsManager.getInstance().putString("check_info", "1");
        // With firstlogin set, the screen shows its popup on open.
        PrefsManager.getInstance().putBoolean("firstlogin", true);
        final MineActivity a = start(MineActivity.class, null);
        assertEquals("end", PrefsManager.getInstance().getString("vip_pay"));
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The local coins are -1 while the server has 0. The refreshed user differs, so the top-up
        // toast appears and the coins become 0.
        waitFor(() -> "充值成功！".equals(toast()));
        // The local nickname 读者0014 has been replaced by the server's user, whose label shows the
        // prompt text.
        assertEquals("请修改昵称", text(a, R.id.tvUserName));
        assertEquals("0", UserSession.getCurrentUser().coins);
        // The popup's button closes it, clears firstlogin and opens the welfare screen.
        pop.getContentView().findViewById(R.id.btn_new_other).performClick();
        assertFalse(pop.isShowing());
        assertFalse(PrefsManager.getInstance().getBoolean("firstlogin"));
        assertEquals(WelfActivity.class.getName(), next(a));
    }

    @Test
    public void profileSavesOnlyWhenComplete() throws Exception {
        signedIn("13800000015");
        final UserEditActivity a = start(UserEditActivity.class, null);
        type(a, R.id.nickename, "小明");
        // Saving with only a nickname is refused.
        click(a, R.id.imgSave);
        assertEquals("请完善所有个人资料！", toast());
        click(a, R.id.sex_lay);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sex_wo).performClick();
        assertEquals("男", text(a, R.id.sex));
        ((TextView) a.findViewById(R.id.birth)).setText("1990-5-1");
        click(a, R.id.imgSave);
        // Without a city the save still does nothing visible, and the screen stays open.
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.city)).setText("北京-北京");
        click(a, R.id.imgSave);
        waitFor(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        MissUser kept = PrefsManager.getInstance().getObject("LOGIN_USER_TWO", MissUser.class);
        assertEquals("小明", kept.nickName);
        assertEquals("0", kept.sex);
        assertEquals("北京-北京", kept.city);
    }

    /** A picked and cropped picture becomes the avatar, put on the files host under its URL. */
    @Test
    public void avatarIsPutOnTheFilesHost() throws Exception {
        signedIn("13800000016");
        UserEditActivity a = start(UserEditActivity.class, null);
        ShadowActivity shadow = Shadows.shadowOf(a);
        click(a, R.id.img_photo);
        // Picking the gallery item starts a pick request; answering it with a file URI makes the
        // screen start a crop request.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the gallery
        shadow.receiveResult(started(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p.jpg")));
        Intent crop = started(a);
        new File(PhotoHelper.cropUri.getPath()).getParentFile().mkdirs();
        // No crop app runs under Robolectric, so the test writes the cropped image itself: a 40x40
        // JPEG at the helper's crop path.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(PhotoHelper.cropUri.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The upload runs in the background; the user's photo field is set only when it finishes.
        waitFor(() -> UserSession.getCurrentUser().photo != null);
        String url = UserSession.getCurrentUser().photo;
        assertTrue(url.startsWith("http://files.example/avatar/13800000016/"));
        // The local copy lies in the photo folder under the URL's last path segment.
        byte[] saved = Files.readAllBytes(new File(PhotoHelper.photoDir, url.substring(url.lastIndexOf('/') + 1)).toPath());
        // Polls until the host serves the file, then compares its bytes with the local copy.
        waitFor(() -> ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200);
        assertArrayEquals(saved, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void settingsPersistClearCacheAndLogOut() throws Exception {
        signedIn("13800000016");
        // A book folder holding one file inside the cache folder makes the clear observable.
        File chapter = new File(StorageConfig.cachePath, "miyue_1001/1.txt");
        chapter.getParentFile().mkdirs();
        assertTrue(chapter.createNewFile());
        MsSettingActivity a = start(MsSettingActivity.class, null);
        assertEquals("无效果", text(a, R.id.tvFlipStyle));
        a.findViewById(R.id.isRemindRelax).performClick();
        a.findViewById(R.id.isRemindUpdate).performClick();
        assertTrue(PrefsManager.getInstance().getBoolean("isRemindRelax"));
        // The update switch is stored under a different key, reNovelUpdate. Its default of true in
        // this check means a missing write would fail the assert.
        assertFalse(PrefsManager.getInstance().getBoolean("reNovelUpdate", true));
        click(a, R.id.flipStyle);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 stores 1. The check's default of 2 catches a missing write, and the label changes
        // to match.
        assertEquals(1, PrefsManager.getInstance().getInt("flipStyle", 2));
        assertEquals("水平翻页效果", text(a, R.id.tvFlipStyle));
        click(a, R.id.clearCache);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        // Confirming removes the book folder as well as its file, leaving the cache folder empty.
        assertEquals(0, new File(StorageConfig.cachePath).list().length);
        assertEquals("缓存已清除", toast());
        click(a, R.id.btnExitLogin);
        assertEquals("已经退出登录", toast());
        assertFalse(UserSession.isLoggedIn());
        // Logging out puts a guest user whose name starts with yk_ in the session, so
        // getCurrentUser is still not null.
        assertTrue(UserSession.getCurrentUser().userName.startsWith("yk_"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
    }

    @Test
    public void aboutUpdateCheckOffersServerVersion() throws Exception {
        AboutActivity a = start(AboutActivity.class, null);
        assertEquals("V" + AppInfo.versionName, text(a, R.id.versionName));
        click(a, R.id.layoutVersion);
        // The update check is a server request, so the dialog appears only when the answer
        // arrives; its title and message come from that answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog d = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("掌上小说免费阅读升级", d.getTitle().toString());
        assertTrue(d.getMessage().toString().contains("护眼主题"));
    }

    @Test
    public void noticePagesLoadAndShowErrorView() throws Exception {
        // NoticeType 1 selects the privacy page; with no extra, the agreement page loads.
        NoticeActivity a = start(NoticeActivity.class, new Intent().putExtra("NoticeType", 1));
        assertEquals("隐私保护政策", text(a, R.id.tvActiontTitle));
        WebView web = a.findViewById(R.id.webAction);
        assertEquals("http://book.novelapp.example/notice.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // Fires the four-argument error callback, after which the screen shows its error view.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "", "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_webview_error).getVisibility());
        NoticeActivity b = start(NoticeActivity.class, null);
        assertEquals("用户协议", text(b, R.id.tvActiontTitle));
        web = b.findViewById(R.id.webAction);
        assertEquals("http://book.novelapp.example/Agreement.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void payPagesLoadSignedUrlsAndWeChatAnswersUnpaid() throws Exception {
        signedIn("13800000018");
        // A kfweixin link carrying a URL-encoded JSON payInfo object, handed to the page's
        // WebViewClient as if the page had navigated to it.
        String pay = "kfweixin://" + URLEncoder.encode("{\"payInfo\":{\"appid\":\"wx1\",\"partnerid\":\"p\","
                + "\"prepayid\":\"r\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}", "UTF-8");
        final ActionActivity a = start(ActionActivity.class, null);
        WebView web = a.findViewById(R.id.webAction);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("http://pay.coinshop.example/coinslist.action?message="));
        // True means the app handles the link instead of the WebView. No payment app answers, so
        // the payment fails and a toast appears.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        assertEquals("支付失败！", toast());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay_id=r");
        // The weixin link records the payment as started and is handed out as a VIEW intent.
        assertEquals("start", PrefsManager.getInstance().getString("vip_pay"));
        assertEquals(Intent.ACTION_VIEW, started(a).getAction());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's positive button finishes the pay screen with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());

        // Static and not reset between tests; set here before the VIP pay screen opens.
        AppInfo.isOnline = true;
        ActionVipActivity v = start(ActionVipActivity.class, null);
        web = v.findViewById(R.id.webAction);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("http://vip.pay.example/viplist.action?message="));
        // Cleared so that the failure toast from the first screen cannot satisfy the next check.
        ShadowToast.reset();
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay);
        assertEquals("支付失败！", toast());
    }

    @Test
    public void walletOpensAndGoesBack() throws Exception {
        MineWalletActivity a = start(MineWalletActivity.class, null);
        TextView vip = a.findViewById(R.id.cbVipOpen);
        vip.performClick();
        // Selecting the VIP tab turns its text white.
        assertEquals(a.getResources().getColor(R.color.white), vip.getCurrentTextColor());
        click(a, R.id.imgBack);
        assertTrue(a.isFinishing());
    }
}
