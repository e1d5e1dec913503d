/*
 * Records the first launch once, then on a background thread sends the package, channel and
 * version to the server and stores the switches it answers with. The three string switches go to
 * PrefsManager, where BannerAd reads luomi_channel as its key; the two booleans go to static
 * AppInfo fields and last only for this process.
 */
package com.ixverix.read.api;

import android.text.TextUtils;

import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;

import org.json.JSONObject;

/**
 * Keeps the first launch time and asks the server which switches this channel has:
 * check_info (paid features shown), luomi_channel (paywall past chapter 25), vip_channel
 * (recharge entry on the paywall), plus the VIP entry and the live VIP page.
 */
public class ChannelChecker {

    private static final String checkChannelPath = "checkChannel.action?message=";

    public static void checkChannel() {
        if (TextUtils.isEmpty(PrefsManager.getInstance().getString("first_load_app"))) {
            // Written only while empty, so it keeps the millis of the very first launch.
            PrefsManager.getInstance().putString("first_load_app", "" + System.currentTimeMillis());
        }
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("packagename", AppInfo.packageName);
                    json.put("channel", AppInfo.channel);
                    json.put("versionCode", AppInfo.versionCode);
                    String text = NovelApi.fetchPlain(checkChannelPath, json.toString(), 0);
                    // An empty answer (no network) leaves the last known switches in place.
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    JSONObject answer = new JSONObject(text);
                    // optString gives "" for a key the answer lacks, so a missing switch is stored
                    // as empty rather than kept.
                    PrefsManager.getInstance().putString("check_info", answer.optString("check_info"));
                    PrefsManager.getInstance().putString("luomi_channel", answer.optString("luomi_channel"));
                    PrefsManager.getInstance().putString("vip_channel", answer.optString("vip_channel"));
                    // optBoolean gives false for a missing key.
                    AppInfo.vipEnabled = answer.optBoolean("vipEnabled");
                    AppInfo.isOnline = answer.optBoolean("isOnline");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
