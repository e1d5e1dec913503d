/*
 * Keeps the app's login state and current MissUser in preferences, with an in-memory copy cached
 * on first read. The status key tells a phone login apart from a guest login, whose status is
 * "yk". refreshLogin either signs in a generated guest or re-logs the stored phone user, and
 * logout clears state and then immediately falls back to a guest session.
 */
package com.ixverix.read.user;

import android.text.TextUtils;

import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.util.AppInfo;
import com.ixverix.read.R;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.api.MacAddressUtils;
import com.ixverix.read.model.MissUser;

public class UserSession {
    // 保存自动登录状态到本地
    // status: phone：手机登陆，yk：游客登陆
    public static void saveLoginStatus(String status) {
        PrefsManager.getInstance().putString("LOGIN_STATUS_TWO", status);
    }

    /**
     * Loaded lazily from preferences and replaced by every saveUser call. All screens therefore
     * share this one object.
     */
    private static MissUser currentUser;

    // 是否已登陆(手机登陆)
    public static boolean isLoggedIn() {
        // Only a stored status other than null, empty or "yk" counts as logged in, so guests are
        // treated as logged out.
        String loginStatus = PrefsManager.getInstance().getString("LOGIN_STATUS_TWO");
        if (loginStatus == null || loginStatus.equals("") || loginStatus.equals("yk")) {
            return false;
        }
        return true;
    }

    public static boolean hasSexSelected() {
        return !TextUtils.isEmpty(isLoggedIn() ? getCurrentUser().birthday : PrefsManager.getInstance().getString("SELECT_SEX"));
    }

    public static boolean hasCategorySelected() {
        return !TextUtils.isEmpty(isLoggedIn() ? getCurrentUser().like : PrefsManager.getInstance().getString("SELECT_CATEGORY"));
    }

    public static void saveUser(MissUser user) {
        currentUser = user;
        PrefsManager.getInstance().putObject("LOGIN_USER_TWO", user);
    }

    /**
     * Reads preferences only while the cache is null. Later changes to preferences made elsewhere
     * are not seen until saveUser replaces the cache.
     */
    public static MissUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = PrefsManager.getInstance().getObject("LOGIN_USER_TWO", MissUser.class);
        }

        return currentUser;
    }

    public static String getAvatarUrl(){
        String photoUrl;
        if (getCurrentUser() == null) {
            photoUrl = "drawable://" + R.drawable.user_icon_defulte;
        } else {
            photoUrl = getCurrentUser().photo;
            if (TextUtils.isEmpty(photoUrl)) {
                photoUrl = "drawable://" + R.drawable.user_icon_defulte;
            }
        }

        return photoUrl;
    }

    /**
     * The status is blanked before refreshLogin runs, so isLoggedIn returns false there and a
     * guest session is created straight away.
     */
    public static void logout() {
        PrefsManager.getInstance().putString("LOGIN_STATUS_TWO", "");
        PrefsManager.getInstance().remove("LOGIN_USER_TWO");
        refreshLogin();
    }

    /**
     * 刷新登陆，更新当前用户信息
     */
    public static void refreshLogin() {
        if(!UserSession.isLoggedIn()){

            // The guest name is "yk_" followed by the device MAC address. The guest user is saved
            // at once, without waiting for the login reply, and the reply itself is ignored.
            String userName = "yk_" + MacAddressUtils.getMacAddress();
            UserApi.login(userName, AppInfo.channel, "yk", new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                }
            });
            MissUser user = new MissUser();
            user.userName = userName;
            UserSession.saveLoginStatus("yk");
            UserSession.saveUser(user);
        }
        else {
            if(UserSession.getCurrentUser() != null) {
                // Logs the stored user in again by name. The local user and the "phone" status are
                // replaced only when the reply casts to a MissUser with a non-null name. Any
                // exception is printed and leaves the stored state unchanged.
                UserApi.login(UserSession.getCurrentUser().userName, AppInfo.channel, "mobile", new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        try {
                            MissUser user = (MissUser) result;
                            if(user.userName != null) {
                                UserSession.saveLoginStatus("phone");
                                UserSession.saveUser(user);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
