/*
 * Tells the caller whether to stop because a sign-in was needed; the dialog is shown here, and the
 * callback is passed on to it.
 */
package com.quavatra.base.answer;

import android.app.Activity;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.BaseSdk;
import com.quavatra.base.callback.LoginCallback;

/**
 * Gate for actions that need a signed-in user.
 */
public class LoginChecker {

    /**
     * Returns true, after asking the user to sign in, when nobody is signed in; false when the
     * action may go ahead.
     */
    public static boolean requireLogin(Activity activity, LoginCallback callback) {
        // A null current user means there is no stored session.
        if (AVUser.getCurrentUser() == null) {
            BaseSdk.popLoginDialog(activity, callback);
            return true;
        }
        return false;
    }
}
