/*
 * Declares the callback that ShareDialog passes on for the QQ and QZone choices. share and
 * handleQqResult take their arguments but act on none of them, so onCallback is never reached from
 * this code.
 */
package com.quavatra.base.share;

import android.content.Context;
import android.content.Intent;

/**
 * QQ sharing. The QQ SDK (a sign-in and share service) is not part of this build, so this is a
 * plain stand-in: there is no QQ client and no network, and every share ends as cancelled. A
 * cancelled share does not call ShareCallback, which callers take as "shared" (it records the
 * share and may lift the reading paywall).
 */
public class QqShare {

    /**
     * Called once a share has been completed.
     */
    public interface ShareCallback {
        /**
         * result arrives as a plain Object, so a receiver must check its type itself.
         */
        void onCallback(Object result);
    }

    /**
     * Shares a link to QQ. Without a QQ client the share is cancelled at once.
     */
    public static void share(Context context, String targetUrl, String title, String summary,
                             String imageUrl, ShareCallback callback) {
    }

    /**
     * Hands the QQ client's answer (request codes 10103 and 10104) to the pending share. No share
     * is ever pending here, so there is nothing to answer.
     */
    public static void handleQqResult(Intent data) {
    }
}
