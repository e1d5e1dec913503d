/*
 * Fetches the banner ad list from the server into a file under AppInfo.dataDir, and warms the
 * image cache with the pictures that file names. loadAdConfig does the network read and the file
 * write on BackgroundTasks and reports back on the UI thread. loadAdResources reads the stored
 * file on the caller's thread and only starts the image loads. The file is the only state the two
 * share, so loadAdResources sees whatever the last successful loadAdConfig wrote.
 */
package com.quavatra.base.ad.data;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.base.BaseSdk;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.image.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Keeps the banner ad list in AppInfo.dataDir + "bannerad.txt", the file BannerAdController
 * shows from. The list comes from the server as a JSON array of ads.
 */
public class AdRepository {

    private static final String AD_CONFIG_URL = "http://server.example/getBannerAd.action";

    private static final String AD_FILE = "bannerad.txt";

    /**
     * One client for every fetch, so repeated calls share its connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Fetches the ad list and stores it when it is a JSON array. The callback gets "Success" or
     * "Fail" on the UI thread; the stored list is left as it was on failure.
     */
    public static void loadAdConfig(final ResponseCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Stays "Fail" unless every step below completes, the file write included; any
                // exception skips the assignment at the end.
                String result = "Fail";
                try {
                    Response response = client.newCall(new Request.Builder().url(AD_CONFIG_URL).build()).execute();
                    try {
                        if (response.isSuccessful()) {
                            String body = response.body().string();
                            // Only a list that parses replaces the stored one.
                            new JSONArray(body);
                            File file = new File(AppInfo.dataDir + AD_FILE);
                            // Creates dataDir on first use; without it the FileOutputStream below
                            // would throw and the result would stay "Fail".
                            file.getParentFile().mkdirs();
                            // Overwrites the whole file, so the stored list is always one complete
                            // server response.
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                out.write(body.getBytes("UTF-8"));
                            } finally {
                                out.close();
                            }
                            result = "Success";
                        }
                    } finally {
                        // Frees the connection even when the status is unsuccessful or reading the
                        // body throws.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, because the UI-thread Runnable can only capture effectively final
                // locals and result is reassigned.
                final String answer = result;
                BaseSdk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(answer);
                    }
                });
            }
        });
    }

    /**
     * Starts loading each stored ad's picture into the image cache, so the banner shows it at
     * once next time. Answers "Success" when the loads are started.
     */
    public static void loadAdResources(ResponseCallback callback) {
        // Read on the caller's thread; an empty result means nothing is preloaded.
        String ad = FileUtil.readFile(AppInfo.dataDir + AD_FILE);
        if (!TextUtils.isEmpty(ad)) {
            try {
                JSONArray jsonArray = new JSONArray(ad);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String picture = jsonArray.getJSONObject(i).optString("picture");
                    if (!TextUtils.isEmpty(picture)) {
                        // The listener is null because the load only fills the image cache and
                        // nothing is shown here.
                        ImageLoader.getInstance().loadImage(picture, ImageOptions.getDisplayOptions(), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on every path, a parse failure included, so the callback always gets "Success".
        callback.onResponse("Success");
    }
}
