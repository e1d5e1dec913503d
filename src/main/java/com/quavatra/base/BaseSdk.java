/*
 * Static SDK entry point used instead of an Application subclass. initbase stores the host
 * Application and then starts skinning, toasts, package version capture and the global
 * ImageLoader. getApp returns the stored application, or reads the framework's current application
 * through reflection when nothing was stored. The static helpers post Runnables through one shared
 * Handler.
 */
package com.quavatra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.quavatra.base.callback.LoginCallback;
import com.quavatra.base.db.DbHelper;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseSdk {

    /**
     * QQ AppId
     */
    public static final String QQ_APP_ID = "";

    /**
     * 商户号
     */
    public final static String WEIXIN_APP_PARTNER_ID = "";

    /**
     * 密钥
     */
    public final static String WEIXIN_APP_PARTNER_KEY = "";

    /**
     * 微信appsercet
     */
    public final static String WEIXIN_APP_SECRET = "";

    /**
     * Set by initbase or by getApp's reflective fallback; getHelper reads it directly without the
     * fallback.
     */
    protected static Application applicationContext = null;

    /**
     * Bound to the looper of the thread that initializes this class, so runOnUiThread reaches the
     * main thread only if that thread is the main one.
     */
    private static Handler handler = new Handler();

    public static void runOnUiThread(Runnable action) {
        handler.post(action);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }


    public static Application getApp() {
        // A failed lookup stores null, so the reflective lookup is tried again on the next call.
        if (applicationContext == null) {
            applicationContext = getAppIfAppNotFound();
        }
        return applicationContext;
    }

    private static Application getAppIfAppNotFound() {
        Class<?> activityThreadClass;
        Object activityThread;
        Application application = null;
        try {
            // Reads the hidden ActivityThread.currentActivityThread() result and its
            // mInitialApplication field; any failure is printed and yields null.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            activityThread = method.invoke(null);
            Field app = activityThreadClass.getDeclaredField("mInitialApplication");
            app.setAccessible(true);
            application = (Application) app.get(activityThread);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

    public static Drawable getAppImg() {
        // Loads the launcher icon of the host application through its own package manager.
        return getApp().getApplicationInfo().loadIcon(getApp().getPackageManager());
    }

    public static DbHelper getHelper() {
        return DbHelper.getInstance(applicationContext);
    }

    private static void initImageLoader(Context context) {
        // Same configuration as the application base: LIFO loading, weak memory cache and MD5 disk
        // names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheExtraOptions(621, 225, null).build();

        ImageLoader.getInstance().init(config);
    }

    private static void initSDK() {
        // Requires applicationContext to be set, which initbase does before calling this.
        SkinManager.getInstance().init(applicationContext);
        ToastUtil.init();
        try {
            PackageInfo packInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            AppInfo.versionName = packInfo.versionName;
            AppInfo.versionCode = packInfo.versionCode;
        } catch (Exception e) {
            // Fallback values used when the package lookup throws.
            AppInfo.versionName = "5.0";
            AppInfo.versionCode = 50;
            e.printStackTrace();
        }
        initImageLoader(applicationContext);
    }

    public static void initbase(Application application) {
        // Stored before initSDK runs because initSDK reads this field.
        BaseSdk.applicationContext = application;
        initSDK();
    }

    public static void popLoginDialog(Activity activity, LoginCallback loginCallback) {

    }

}
