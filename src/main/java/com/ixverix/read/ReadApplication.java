/*
 * Starts the app: after the base application and library are set up, it fills AppInfo with the
 * package name, app name, channel, storage folders and screen size, so later code reads these
 * globals instead of asking Android again. It also gives the base library its login screen and the
 * database helper it asks for.
 */
package com.ixverix.read;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.BaseSdk;
import com.quavatra.base.callback.LoginCallback;
import com.quavatra.base.manager.support.StorageConfig;
import com.quavatra.base.manager.support.StoragePaths;
import com.quavatra.base.util.AppInfo;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.db.DatabaseHelper;
import com.ixverix.read.update.UpdateManager;

import java.io.File;

/**
 * The app: sets up the base library and fills AppInfo with what is known at start.
 */
public class ReadApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseSdk.initbase(this);
        UpdateManager.trackActivities(this);
        AppInfo.packageName = getPackageName();
        AppInfo.appName = getString(R.string.app_name);
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A missing channel key gives an empty string; a package with no meta-data leaves
                // AppInfo.channel as it was.
                AppInfo.channel = info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getFilesDir has no trailing slash, so one is added here; every folder below is built by
        // plain concatenation, e.g. <files>/apk/ and <files>/book/.
        AppInfo.dataDir = getFilesDir().getPath() + "/";
        AppInfo.apkDir = AppInfo.dataDir + "apk/";
        // mkdirs returns false when the folder already exists; that result is ignored.
        new File(AppInfo.apkDir).mkdirs();
        StorageConfig.cachePath = AppInfo.dataDir + "book/";
        // Both settings name the same folder; BookMarkStore.removeBookCache deletes a book's
        // subfolder of it.
        StoragePaths.bookPath = StorageConfig.cachePath;
        // SplashActivity measures the window again; these serve screens opened before it.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppInfo.screenWidth = dm.widthPixels;
        AppInfo.screenHeight = dm.heightPixels;
        AppInfo.screenDensity = dm.density;
    }

    @Override
    public void popLoginDialog(Activity activity, LoginCallback loginCallback) {
        activity.startActivity(new Intent(activity, MsLoginActivity.class));
    }

    @Override
    public OrmLiteSqliteOpenHelper getHelper() {
        return DatabaseHelper.getInstance(this);
    }
}
