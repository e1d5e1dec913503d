/*
 * Gives the app three update services: tracking the current activity, asking the server for its
 * version data, and fetching and opening a new apk. trackActivities must be registered from the
 * Application before getCurrentActivity returns anything but null. It returns null again after the
 * tracked activity is destroyed. checkUpdate and downloadApk both run off the main thread and
 * share no state with the tracking part.
 */
package com.ixverix.read.update;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.api.NovelApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Version check against the server and download of the new apk.
 */
public class UpdateManager {

    /**
     * The path given to NovelApi.fetchPlain, which receives the request JSON as a separate
     * argument.
     */
    private static String versionPath = "getVersion.action?message=";

    /**
     * Static, so it outlives any single activity; only the lifecycle callbacks below write it.
     */
    private static Activity currentActivity;

    /**
     * Follows the resumed activity of the app; the Application calls it when it starts.
     */
    public static void trackActivities(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation too, so an activity counts as current even before its first
                // resume.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the tracked one. A finishing older
                // activity then cannot erase a newer one that has already resumed.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Answers with the server's version JSON (the VersionModel fields), on a background thread.
     */
    public static void checkUpdate(final ResponseCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                // These three fields identify this build to the server.
                json.put("packagename", AppInfo.packageName);
                json.put("channel", AppInfo.channel);
                json.put("versioncode", AppInfo.versionCode);
                String text = NovelApi.fetchPlain(versionPath, json.toString(), 0);
                // Called on the background thread with whatever text fetchPlain returned; callers
                // must switch threads before touching views.
                if (callback != null) {
                    callback.onResponse(text);
                }
            }
        });
    }

    /**
     * Saves the apk under AppInfo.apkDir and opens the installer for it.
     */
    public static void downloadApk(String url) {
        Request request = new Request.Builder().url(url).build();
        // OkHttp runs these callbacks on its own worker threads, so the file copy below stays off
        // the main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File dir = new File(AppInfo.apkDir);
                dir.mkdirs();
                // Always the same name, so each download overwrites the previous apk.
                File file = new File(dir, "update.apk");
                InputStream is = response.body().byteStream();
                FileOutputStream fos = new FileOutputStream(file);
                // Copied in 4096-byte chunks, so the whole apk is never held in memory at once.
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                is.close();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because the installer is started from the application context, which has
                // no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(YueMinAppSDK.getApp(), AppInfo.packageName + ".fileprovider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                YueMinAppSDK.getApp().startActivity(intent);
            }
        });
    }
}
