/*
 * Stores string flags in the "rhythm_answer" shared-preferences file. The file is opened lazily by
 * whichever method runs first and is then kept in the static prefs field. A missing key reads back
 * as the empty string.
 */
package com.quavatra.base.answer.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatra.base.BaseSdk;

public class AnswerPrefs {
    public static SharedPreferences prefs = null;

    public static String getCachedValue(String key) {
        if (prefs == null) {
            prefs = BaseSdk.getApp().getSharedPreferences("rhythm_answer", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getString(key, "");
    }

    public static void putCachedValue(String key, String value) {
        if (prefs == null) {
            prefs = BaseSdk.getApp().getSharedPreferences("rhythm_answer", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }
}
