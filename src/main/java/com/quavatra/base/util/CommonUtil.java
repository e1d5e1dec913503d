/*
 * A phone number check and the app-market link.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * A mainland mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isValidPhone(String phone) {
        // Pattern.matches needs the whole string to match: 11 digits starting with 15 pass, while
        // 10 digits or a leading 12 fail.
        return phone != null && Pattern.matches("1[3-9]\\d{9}", phone);
    }

    /**
     * Opens the app's page in the app market, or says there is no market.
     */
    public static void openAppMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // NEW_TASK lets a non-activity context start the intent; with no market app the start
            // throws and the toast shows instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("您的手机上没有安装Android应用市场");
        }
    }
}
