/*
 * Delegates to CommonUtil.openAppMarket, which shows a toast when no market is installed.
 */
package com.quavatra.base.util;

import android.content.Context;

/**
 * Rating the app: its page in the app market.
 */
public class CommentUtils {

    public static void goComment(Context context) {
        CommonUtil.openAppMarket(context);
    }
}
