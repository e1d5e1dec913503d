package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * The user API of the stand-in server: users made at login, SMS codes, profile, sign-ins and
 * streaks, tasks and their rewards, ticket and read records, search statistics. Everything lives
 * in memory for one run. Answers are the plain texts UserApi hands to its callers.
 */
class UserStore {

    /** Reward for signing in, by the streak before today's sign-in (the client shows the same table). */
    private static final int[] SIGN_REWARDS = {1, 1, 4, 2, 2, 2, 6, 6};

    /** New-user tasks: action code, title, reward. */
    private static final String[][] NEW_TASKS = {
            {"3001", "登录账号", "5"}, {"3002", "上传头像", "5"}, {"3003", "完善资料", "10"},
            {"3004", "加入书架", "5"}, {"3005", "连续签到1天", "2"}, {"3006", "连续签到3天", "5"},
            {"3007", "连续签到5天", "8"}, {"3008", "连续签到7天", "10"}};

    /** Daily tasks: action code, title, reward. */
    private static final String[][] DAILY_TASKS = {
            {"2001", "每日分享", "2"}, {"2002", "阅读30分钟", "3"}, {"2003", "开通VIP会员", "20"},
            {"2004", "开通周卡会员", "10"}};

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    static class User {
        String userName;
        String nickName = "";
        String sex = "0";
        String birthday = "";
        String city = "";
        String like = "";
        String photo = "";
        String phoneNumber = "";
        String isVip = "0";
        long expirytime = 0;
        String coins = "0";

        TreeSet<LocalDate> signDays = new TreeSet<>();
        int bestStreak;
        boolean addedToShelf;
        Set<LocalDate> shareDays = new HashSet<>();
        Set<LocalDate> readDays = new HashSet<>();
        Set<String> claimedTasks = new HashSet<>();
        List<JSONObject> ticketRecords = new ArrayList<>();
        List<JSONObject> rechargeRecords = new ArrayList<>();
        List<JSONObject> readRecords = new ArrayList<>();

        JSONObject toJson() {
            JSONObject json = new JSONObject(true);
            json.put("userName", userName);
            json.put("nickName", nickName);
            json.put("sex", sex);
            json.put("birthday", birthday);
            json.put("city", city);
            json.put("like", like);
            json.put("photo", photo);
            json.put("phoneNumber", phoneNumber);
            json.put("isVip", isVip);
            json.put("expirytime", expirytime);
            json.put("coins", coins);
            return json;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    private final Catalogue catalogue;
    private final Random random = new Random();

    UserStore(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * The last code sent to a phone. Kept in a system property so that a test sees it whatever
     * class loader started the server.
     */
    static String smsCode(String phone) {
        return System.getProperty("stubserver.sms." + phone);
    }

    /**
     * Answers one user API call, or null when name is no user API call.
     * requestUser is the "username" query parameter the client adds for its current user.
     */
    synchronized String handle(String name, JSONObject msg, String requestUser) {
        LocalDate today = LocalDate.now();
        String userName = msg.getString("username");
        switch (name) {
            case "login": {
                User user = users.get(userName);
                if (user == null) {
                    user = create(userName);
                    if ("mobile".equals(msg.getString("logintype"))) {
                        user.phoneNumber = userName;
                    }
                }
                return user.toJson().toJSONString();
            }
            case "loginByPhone": {
                String phone = msg.getString("phone");
                User user = byPhone(phone);
                if (user == null) {
                    user = create(phone);
                    user.phoneNumber = phone;
                    // A guest who logs in keeps what he chose as guest.
                    User guest = requestUser == null ? null : users.get(requestUser);
                    if (guest != null) {
                        user.sex = guest.sex;
                        user.birthday = guest.birthday;
                        user.like = guest.like;
                    }
                }
                return user.toJson().toJSONString();
            }
            case "queryUser": {
                User user = byPhone(msg.getString("phone"));
                return user == null ? "user not found!" : user.toJson().toJSONString();
            }
            case "sendSmsCode": {
                String phone = msg.getString("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return "phone invalid!";
                }
                String code = String.valueOf(1000 + random.nextInt(9000));
                System.setProperty("stubserver.sms." + phone, code);
                System.out.println("[stub server] SMS to " + phone + ": your code is " + code);
                return "sent";
            }
            case "verifySmsCode": {
                String code = smsCode(msg.getString("phone"));
                return code != null && code.equals(msg.getString("code")) ? "success!" : "code invalid!";
            }
            case "updateUserInfo": {
                User user = get(userName);
                user.like = keep(user.like, msg.getString("like"));
                user.nickName = keep(user.nickName, msg.getString("nickname"));
                user.sex = keep(user.sex, msg.getString("sex"));
                user.birthday = keep(user.birthday, msg.getString("birthday"));
                user.city = keep(user.city, msg.getString("city"));
                return "success!";
            }
            case "updateAvatar":
                get(userName).photo = msg.getString("photo");
                return "success!";
            case "getHotKeywords":
                return hotKeywords().toJSONString();
            case "saveSearchHistory": {
                String keyword = msg.getString("keyword");
                if (keyword != null && keyword.trim().length() > 0) {
                    keyword = keyword.trim();
                    Integer count = searchCounts.get(keyword);
                    searchCounts.put(keyword, count == null ? 1 : count + 1);
                }
                return "success!";
            }
            case "recordArticleOpen":
                catalogue.recordOpen(msg.getString("articleid"));
                return "success!";
            case "addReadRecord": {
                JSONObject record = new JSONObject(true);
                record.put("articleid", msg.getString("articleid"));
                record.put("chapterid", msg.getString("chapterid"));
                record.put("time", System.currentTimeMillis());
                get(userName).readRecords.add(record);
                return "success!";
            }
            case "reportReadTime":
                get(userName).readDays.add(today);
                return "success!";
            case "reportFirstAddLib":
                get(userName).addedToShelf = true;
                return "success!";
            case "reportShare":
                get(userName).shareDays.add(today);
                return "";
            case "getSignRecords": {
                JSONArray records = new JSONArray();
                User user = users.get(userName);
                if (user != null) {
                    for (LocalDate day : user.signDays.descendingSet()) {
                        if (records.size() == 7) {
                            break;
                        }
                        JSONObject record = new JSONObject();
                        record.put("signdate", day.format(DAY));
                        records.add(record);
                    }
                }
                return records.toJSONString();
            }
            case "signIn": {
                User user = get(userName);
                if (user.signDays.contains(today)) {
                    return "1";
                }
                int streak = streakEndingOn(user, today.minusDays(1));
                user.signDays.add(today);
                user.bestStreak = Math.max(user.bestStreak, streak + 1);
                addTicket(user, "每日签到", "连续签到" + (streak + 1) + "天", SIGN_REWARDS[Math.min(streak, 7)]);
                return "0";
            }
            case "getNewTasks":
                return tasks(users.get(userName), NEW_TASKS, today, false).toJSONString();
            case "getDailyTasks":
                return tasks(users.get(userName), DAILY_TASKS, today, true).toJSONString();
            case "receiveTaskReward":
                return receiveReward(msg.getString("taskid"), today);
            case "getTaskList":
                return newestFirst(users.get(userName), false).toJSONString();
            case "getRechargeList":
                return newestFirst(users.get(userName), true).toJSONString();
            default:
                return null;
        }
    }

    /** A completed recharge of the user; only a test's own call makes one, as payment never completes here. */
    synchronized void recharge(String userName, int yuan) {
        JSONObject record = new JSONObject(true);
        record.put("title", "充值");
        record.put("description", "微信支付（" + LocalDate.now().format(DAY) + "）");
        record.put("reward", String.valueOf(yuan));
        record.put("status", "1");
        get(userName).rechargeRecords.add(record);
    }

    /** The user's ticket or recharge records, newest first. */
    private static JSONArray newestFirst(User user, boolean recharges) {
        JSONArray list = new JSONArray();
        if (user != null) {
            List<JSONObject> records = recharges ? user.rechargeRecords : user.ticketRecords;
            for (int i = records.size() - 1; i >= 0; i--) {
                list.add(records.get(i));
            }
        }
        return list;
    }

    private User create(String userName) {
        User user = new User();
        user.userName = userName;
        users.put(userName, user);
        return user;
    }

    /** The named user, made if the server does not know him yet (e.g. after a restart). */
    private User get(String userName) {
        User user = users.get(userName);
        return user != null ? user : create(userName);
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phoneNumber)) {
                return user;
            }
        }
        return null;
    }

    private static String keep(String old, String value) {
        return value == null || value.length() == 0 ? old : value;
    }

    private static int streakEndingOn(User user, LocalDate day) {
        int streak = 0;
        while (user.signDays.contains(day)) {
            streak++;
            day = day.minusDays(1);
        }
        return streak;
    }

    private JSONArray hotKeywords() {
        List<String> keywords = new ArrayList<>(searchCounts.keySet());
        keywords.sort((a, b) -> searchCounts.get(b) - searchCounts.get(a));
        for (String keyword : catalogue.hotKeywords()) {
            if (!keywords.contains(keyword)) {
                keywords.add(keyword);
            }
        }
        JSONArray list = new JSONArray();
        list.addAll(keywords.subList(0, Math.min(10, keywords.size())));
        return list;
    }

    /** Whether the user has done the task with this action code (today, for daily tasks). */
    private static boolean done(User user, String code, LocalDate today) {
        switch (code) {
            case "3001": return user.phoneNumber.length() > 0;
            case "3002": return user.photo.length() > 0;
            case "3003": return user.nickName.length() > 0 && user.sex.length() > 0
                    && user.birthday.length() > 0 && user.city.length() > 0;
            case "3004": return user.addedToShelf;
            case "3005": return user.bestStreak >= 1;
            case "3006": return user.bestStreak >= 3;
            case "3007": return user.bestStreak >= 5;
            case "3008": return user.bestStreak >= 7;
            case "2001": return user.shareDays.contains(today);
            case "2002": return user.readDays.contains(today);
            default: return "1".equals(user.isVip);
        }
    }

    private static String taskId(String userName, String code, LocalDate today, boolean daily) {
        return userName + "-" + code + (daily ? "-" + today.format(DAY) : "");
    }

    /** Status "-1" not done, "0" done but not claimed, "1" claimed. */
    private static JSONArray tasks(User user, String[][] defs, LocalDate today, boolean daily) {
        JSONArray list = new JSONArray();
        for (String[] def : defs) {
            JSONObject task = new JSONObject(true);
            String status = "-1";
            if (user != null) {
                task.put("taskId", taskId(user.userName, def[0], today, daily));
                if (user.claimedTasks.contains(task.getString("taskId"))) {
                    status = "1";
                } else if (done(user, def[0], today)) {
                    status = "0";
                }
            } else {
                task.put("taskId", "");
            }
            task.put("actionCode", def[0]);
            task.put("title", def[1]);
            task.put("description", "完成任务奖励" + def[2] + "书券");
            task.put("reward", def[2]);
            task.put("status", status);
            list.add(task);
        }
        return list;
    }

    private String receiveReward(String taskId, LocalDate today) {
        String[] parts = taskId == null ? new String[0] : taskId.split("-");
        User user = parts.length >= 2 ? users.get(parts[0]) : null;
        if (user == null || user.claimedTasks.contains(taskId)) {
            return "fail";
        }
        boolean daily = parts.length == 3;
        if (daily && !parts[2].equals(today.format(DAY))) {
            return "fail";
        }
        for (String[] def : daily ? DAILY_TASKS : NEW_TASKS) {
            if (def[0].equals(parts[1]) && done(user, def[0], today)) {
                user.claimedTasks.add(taskId);
                addTicket(user, def[1], "完成任务：" + def[1], Integer.parseInt(def[2]));
                return "success";
            }
        }
        return "fail";
    }

    private static void addTicket(User user, String title, String description, int reward) {
        JSONObject record = new JSONObject(true);
        record.put("title", title);
        record.put("description", description + "（" + LocalDate.now().format(DAY) + "）");
        record.put("reward", String.valueOf(reward));
        record.put("status", "1");
        user.ticketRecords.add(record);
    }
}
