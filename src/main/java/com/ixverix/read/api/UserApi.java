/*
 * Each public method puts its fields into a fastjson object and hands it to fetch or fetchList
 * with its action path. Both run NovelApi.fetchPlain on a BackgroundTasks thread, parse the text
 * there, then post the callback with YueMinAppSDK.runOnUiThread. fetch answers one object: the raw
 * text, or a MissUser when asked for and the text parses to one. fetchList always answers a list,
 * which is empty when the text does not parse. A null callback just drops the answer, which the
 * report-only calls rely on.
 */
package com.ixverix.read.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.welfare.TaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * User account, welfare and statistics calls. Each goes through NovelApi.fetchPlain (signed, plain
 * text answer) on a background thread; callbacks run on the UI thread.
 */
public class UserApi {

    /**
     * Every path ends in message= and goes to NovelApi.fetchPlain as is, with the JSON text passed
     * as the message argument.
     */
    private static String loginPath = "login.action?message=";
    private static String loginByPhonePath = "loginByPhone.action?message=";
    private static String queryUserPath = "queryUser.action?message=";
    private static String sendSmsCodePath = "sendSmsCode.action?message=";
    private static String verifySmsCodePath = "verifySmsCode.action?message=";
    private static String updateUserInfoPath = "updateUserInfo.action?message=";
    private static String updateAvatarPath = "updateAvatar.action?message=";
    private static String hotKeywordsPath = "getHotKeywords.action?message=";
    private static String searchHistoryPath = "saveSearchHistory.action?message=";
    private static String readTimePath = "reportReadTime.action?message=";
    private static String readRecordPath = "addReadRecord.action?message=";
    private static String firstAddLibPath = "reportFirstAddLib.action?message=";
    private static String sharePath = "reportShare.action?message=";
    private static String articleOpenPath = "recordArticleOpen.action?message=";
    private static String signRecordsPath = "getSignRecords.action?message=";
    private static String signInPath = "signIn.action?message=";
    private static String newTasksPath = "getNewTasks.action?message=";
    private static String dailyTasksPath = "getDailyTasks.action?message=";
    private static String taskRewardPath = "receiveTaskReward.action?message=";
    private static String taskListPath = "getTaskList.action?message=";
    private static String rechargeListPath = "getRechargeList.action?message=";

    /**
     * 登录（游客 yk 或手机 mobile），回调 MissUser；失败时回调服务器原文
     */
    public static void login(String userName, String channel, String loginType, ResponseCallback callback) {
        // fastjson's put is a plain Map put that throws no checked exception, unlike the org.json
        // object that ChannelChecker wraps in a try.
        JSONObject json = new JSONObject();
        json.put("username", userName);
        json.put("channel", channel);
        json.put("logintype", loginType);
        // With asUser true, a user JSON comes back as a MissUser and any other reply as its text,
        // so the callback must check the type.
        fetch(loginPath, json, true, callback);
    }

    /**
     * 手机号登录，没有该手机号的用户时服务器新建
     */
    public static void loginByPhone(String phone, String channel, String loginType, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("channel", channel);
        json.put("logintype", loginType);
        // Parsed like login: a MissUser on success, the raw text otherwise.
        fetch(loginByPhonePath, json, true, callback);
    }

    /**
     * 查询用户最新信息
     */
    public static void queryUser(String phone, String appCode, String loginType, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("appcode", appCode);
        json.put("logintype", loginType);
        // Also parsed to MissUser, so the callback gets the same type as from login.
        fetch(queryUserPath, json, true, callback);
    }

    /**
     * 发送短信验证码，成功时回调4个字符的结果
     */
    public static void sendSmsCode(String phone, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        // A plain text answer; the callback compares it itself.
        fetch(sendSmsCodePath, json, false, callback);
    }

    /**
     * 校验短信验证码，通过时回调 "success!"
     */
    public static void verifySmsCode(String phone, String code, String channel, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("code", code);
        json.put("channel", channel);
        // The channel goes along with the code; the answer text is passed on as is.
        fetch(verifySmsCodePath, json, false, callback);
    }

    /**
     * 修改用户资料，空的项不修改；成功时回调 "success!"
     */
    public static void updateUserInfo(String like, String userName, String nickName, int sex, String birthday, String city,
                                      ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("like", like);
        json.put("username", userName);
        json.put("nickname", nickName);
        // sex is an int, put as a JSON number unlike the other fields.
        json.put("sex", sex);
        json.put("birthday", birthday);
        json.put("city", city);
        fetch(updateUserInfoPath, json, false, callback);
    }

    /**
     * 修改头像地址，成功时回调 "success!"
     */
    public static void updateAvatar(String userName, String photoUrl, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("username", userName);
        json.put("photo", photoUrl);
        fetch(updateAvatarPath, json, false, callback);
    }

    /**
     * 热门搜索词
     */
    public static void fetchHotKeywords(ObjectListCallback callback) {
        JSONObject json = new JSONObject();
        json.put("packagename", AppInfo.packageName);
        // Items parsed as String give the keywords as plain strings.
        fetchList(hotKeywordsPath, json, String.class, callback);
    }

    /**
     * 记录搜索词和点开的书名
     */
    public static void saveSearchHistory(String articleName, String keyword) {
        JSONObject json = new JSONObject();
        json.put("articlename", articleName);
        json.put("keyword", keyword);
        // Fire and forget: with no callback, the answer and any failure are dropped.
        fetch(searchHistoryPath, json, false, null);
    }

    /**
     * 报告当日阅读满30分钟，成功时回调 "success!"
     */
    public static void reportReadTime(String userName, ResponseCallback callback) {
        fetch(readTimePath, userJson(userName), false, callback);
    }

    /**
     * 阅读记录
     */
    public static void addReadRecord(String userName, String articleId, String chapterId) {
        JSONObject json = new JSONObject();
        json.put("username", userName);
        json.put("articleid", articleId);
        json.put("chapterid", chapterId);
        fetch(readRecordPath, json, false, null);
    }

    /**
     * 报告首次加入书架，成功时回调 "success!"
     */
    public static void reportFirstAddLib(String userName, ResponseCallback callback) {
        // Called from the book page's add-to-shelf, which sets first_add_lib after a "success!"
        // reply.
        fetch(firstAddLibPath, userJson(userName), false, callback);
    }

    /**
     * 报告每日分享，成功时回调 ""
     */
    public static void reportShare(String userName, ResponseCallback callback) {
        // The reply is passed through untouched; callers compare it with the success text noted
        // above.
        fetch(sharePath, userJson(userName), false, callback);
    }

    /**
     * 统计书籍打开次数
     */
    public static void recordArticleOpen(String articleId) {
        JSONObject json = new JSONObject();
        json.put("articleid", articleId);
        // Sent without a user name, so it counts every open of the book.
        fetch(articleOpenPath, json, false, null);
    }

    /**
     * 签到记录：每条是含 signdate（yyyyMMdd）的 JSON 字符串，最新的在前
     */
    public static void getSignRecords(String userName, ObjectListCallback callback) {
        // A null item class means each record comes back as its JSON text, e.g. a string with a
        // signdate field, for the caller to parse.
        fetchList(signRecordsPath, userJson(userName), null, callback);
    }

    /**
     * 签到，成功时回调 "0"
     */
    public static void signIn(String userName, ResponseCallback callback) {
        fetch(signInPath, userJson(userName), false, callback);
    }

    /**
     * 新手任务 TaskItem 列表
     */
    public static void getNewTasks(String userName, ObjectListCallback callback) {
        // The same body and parse as getDailyTasks; only the path differs.
        fetchList(newTasksPath, userJson(userName), TaskItem.class, callback);
    }

    /**
     * 日常任务 TaskItem 列表
     */
    public static void getDailyTasks(String userName, ObjectListCallback callback) {
        fetchList(dailyTasksPath, userJson(userName), TaskItem.class, callback);
    }

    /**
     * 领取任务奖励，成功时回调 "success"
     */
    public static void receiveTaskReward(String taskId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("taskid", taskId);
        // Only the task id is sent; no user name goes with it.
        fetch(taskRewardPath, json, false, callback);
    }

    /**
     * 书券记录 TaskItem 列表
     */
    public static void getTaskList(String userName, ObjectListCallback callback) {
        fetchList(taskListPath, userJson(userName), TaskItem.class, callback);
    }

    /**
     * 充值记录 TaskItem 列表
     */
    public static void getRechargeList(String userName, ObjectListCallback callback) {
        // Recharge records reuse TaskItem as their item class.
        fetchList(rechargeListPath, userJson(userName), TaskItem.class, callback);
    }

    /**
     * The one-field body that most welfare and report calls share: {"username": userName}.
     */
    private static JSONObject userJson(String userName) {
        JSONObject json = new JSONObject();
        json.put("username", userName);
        return json;
    }

    /**
     * Answers the server's text, or with asUser the MissUser it holds when it parses as one.
     */
    private static void fetch(final String path, final JSONObject json, final boolean asUser, final ResponseCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Runs here on the background thread and returns the server's text.
                String text = NovelApi.fetchPlain(path, json.toString(), 0);
                Object answer = text;
                // Only asUser calls try the parse; a null result or a parse error keeps the raw
                // text, e.g. "success!" stays a String.
                if (asUser) {
                    try {
                        MissUser missUser = JSON.parseObject(text, MissUser.class);
                        if (missUser != null) {
                            answer = missUser;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A final copy, since the inner Runnable can read only effectively final locals.
                final Object result = answer;
                // The answer is delivered on the UI thread, so callbacks can touch views.
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked here so that report-only calls can pass null.
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * itemClass null keeps each item as its JSON text.
     */
    private static void fetchList(final String path, final JSONObject json, final Class<?> itemClass, final ObjectListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Starts empty and is delivered even when the fetch or the parse fails, so the
                // callback never gets null.
                final List<Object> list = new ArrayList<>();
                String text = NovelApi.fetchPlain(path, json.toString(), 0);
                try {
                    // Without a class, the items come back as fastjson values; with one, each is
                    // bound to that class.
                    List<?> items = itemClass == null ? JSON.parseArray(text) : JSON.parseArray(text, itemClass);
                    if (items != null) {
                        for (Object item : items) {
                            // E.g. a sign record object becomes its JSON text again, which the
                            // caller parses.
                            list.add(itemClass == null ? JSON.toJSONString(item) : item);
                        }
                    }
                } catch (Exception e) {
                    // A parse error happens before any add, so the list stays empty.
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Called whether or not anything parsed.
                            callback.onResponselist(list);
                        }
                    }
                });
            }
        });
    }
}
