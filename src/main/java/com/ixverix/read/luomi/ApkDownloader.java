/*
 * Downloads an APK into AppInfo.apkDir under a name the caller picks, shows progress in a
 * notification and offers an install action when done. startDownload stores the listener and name
 * on the instance, builds the notification on a BackgroundTasks worker, then enqueues the request
 * with OkHttp, whose callback thread streams the body to disk. The callback calls onPrepare before
 * reading, onComplete after the stream ends, and onReady with the archive's package name if the
 * saved file parses as a package. All notification updates share id 3 and the stored apkName, so
 * each instance runs one download at a time.
 */
package com.ixverix.read.luomi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quavatra.base.BaseSdk;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.ixverix.read.R;
import com.ixverix.read.update.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloader {

    /**
     * Both notification fields are created in startDownload's worker before the request is
     * enqueued, so they exist by the time updateProgress runs on the OkHttp thread.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Context context;
    private DownloadListener listener;
    private String apkName;

    public ApkDownloader(Context context) {
        this.context = context;
    }

    /**
     * Parses the saved archive at apkDir + apkName + ".apk"; returns null when the file is missing
     * or cannot be parsed as a package.
     */
    private String getApkPackageName() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(AppInfo.apkDir + apkName + ".apk", PackageManager.GET_ACTIVITIES);
        return info == null ? null : info.packageName;
    }

    /**
     * Each call replaces notification 3, so the shade shows a single entry. At 100 the bar is
     * posted once more and then swapped for an auto-cancelling tap-to-install entry.
     */
    private void updateProgress(int progress) {
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("下载" + progress + "%");
        notificationManager.notify(3, notificationBuilder.build());

        if (progress == 100) {
            Intent intent = buildInstallIntent();
            PendingIntent pendingIntent = PendingIntent.getActivity(UpdateManager.getCurrentActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle("下载完成").setContentText("点击安装").setContentInfo("下载完成").setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationManager.notify(3, notificationBuilder.build());
        }
    }

    /**
     * From Android N on, the file is exposed through a FileProvider with authority packageName +
     * ".fileprovider" and a read-permission grant, instead of a file URI. setFlags replaces
     * earlier flags, so each branch ends with only its one flag.
     */
    private Intent buildInstallIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(BaseSdk.getApp(), AppInfo.packageName + ".fileprovider", new File(AppInfo.apkDir, apkName + ".apk"));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(AppInfo.apkDir, apkName + ".apk")), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * A second call on the same instance replaces listener and apkName, which a running download
     * also reads for its file path, its notifications and its package lookup.
     */
    public void startDownload(final String url, final String name, DownloadListener listener) {
        this.listener = listener;
        this.apkName = name;

        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                notificationManager = (NotificationManager) BaseSdk.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(BaseSdk.getApp());
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setTicker("下载文件").setContentInfo("下载中...").setContentTitle("正在下载");

                Request request = new Request.Builder().url(url).build();
                new OkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len;
                        FileOutputStream fos = null;
                        // onPrepare fires before the status is checked, so it runs even for an
                        // error reply.
                        ApkDownloader.this.listener.onPrepare();

                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            // A non-success status jumps to the catch, which only logs it; the
                            // finally block still runs.
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }

                            if (is != null) {
                                File file = new File(AppInfo.apkDir, apkName + ".apk");
                                fos = new FileOutputStream(file);

                                int sum = 0;
                                int progress = 0, tempProgress = 0;

                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    sum += len;

                                    // When the length is unknown (contentLength -1) or zero,
                                    // progress stays 0, so no update and no install entry is ever
                                    // posted. Example: sum 512000 of total 1024000 gives 50.
                                    if (total > 0) {
                                        progress = (int) ((float) sum / total * 100);
                                    }

                                    // Posts only when the whole percentage changes, so there are
                                    // at most about 100 updates regardless of chunk count.
                                    if (progress != tempProgress) {
                                        updateProgress(progress);
                                        tempProgress = progress;
                                    }
                                }

                                ApkDownloader.this.listener.onComplete();
                            }

                            fos.flush();
                        } catch (Exception e) {
                            Log.d("SettingPresenter", e.toString());
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {

                                }
                            }

                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {

                                }
                            }

                            // Runs in finally, after success and failure alike, so onReady fires
                            // whenever a parsable archive sits at the target path.
                            String pkgName = getApkPackageName();
                            if (pkgName != null) {
                                ApkDownloader.this.listener.onReady(pkgName);
                            }
                        }
                    }
                });
            }
        });
    }

    interface DownloadListener {
        void onPrepare();

        void onReady(String pkgName);

        void onComplete();
    }
}
