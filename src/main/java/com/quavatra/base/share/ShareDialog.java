/*
 * Builds a list dialog from platform codes. On a tap, codes 3 and 4 go to QqShare.share with the
 * caller's callback, and codes 1 and 2 go to a system chooser carrying a plain-text message.
 */
package com.quavatra.base.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Lets the user pick where to share a link: 1 WeChat friends, 2 WeChat moments, 3 QQ, 4 QZone.
 * QQ and QZone go through QqShare; the WeChat SDK of this build only pays, so WeChat is reached
 * through the system share sheet, which tells nothing back and so never calls the callback.
 */
public class ShareDialog {

    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间"};

    public static void showShare(final Context context, final int[] platforms, final String url,
                                 final String title, final String text, final String imageUrl,
                                 final QqShare.ShareCallback callback) {
        String[] items = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            // Codes must be 1 to 4, since each maps to PLATFORM_NAMES[code - 1]; any other code
            // throws ArrayIndexOutOfBoundsException. Example: {3, 1} lists the QQ name first, then
            // the first WeChat name.
            items[i] = PLATFORM_NAMES[platforms[i] - 1];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("分享到");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, in the same order as platforms: with {3, 1}, tapping
                // row 1 picks code 1 and opens the system chooser.
                if (platforms[which] >= 3) {
                    QqShare.share(context, url, title, text, imageUrl, callback);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
                    context.startActivity(Intent.createChooser(intent, PLATFORM_NAMES[platforms[which] - 1]));
                }
            }
        });
        // A null listener still dismisses the dialog when the button is tapped.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
