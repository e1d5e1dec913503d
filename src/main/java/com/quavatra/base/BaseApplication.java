/*
 * Abstract Application base whose onCreate publishes itself as a static context, starts skinning
 * and toasts, records the package version into AppInfo, registers the WeChat API object and
 * configures the global ImageLoader. Subclasses supply the login dialog and the ORMLite helper.
 * The static helpers post Runnables through one Handler shared by the whole process.
 */
package com.quavatra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.quavatra.base.callback.LoginCallback;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.changeskin.SkinManager;

public abstract class BaseApplication extends Application {

    /**
     * 微信payid
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * 商户号
     */
    public static final String WEIXIN_APP_PARTNER_ID = "";

    /**
     * 密钥
     */
    public static final String WEIXIN_APP_PARTNER_KEY = "";

    /**
     * 微信appsercet
     */
    public static final String WEIXIN_APP_SECRET = "";

    /**
     * QQ AppId
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * 微信实例
     */
    public static IWXAPI weixinApi;

    /**
     * Set at the start of onCreate and null before the application object is created.
     */
    public static BaseApplication applicationContext;

    /**
     * Created when the class is initialized, so it is bound to the looper of that thread; posts
     * land on the main thread when the class is first loaded there.
     */
    private static Handler handler = new Handler();

    private void initImageLoader(Context context) {
        // Uses a weak memory cache with one size per image key, MD5-named disk files and LIFO
        // queueing, so the most recently requested images load first; images are resized to at
        // most 621 by 225 before disk caching.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheExtraOptions(621, 225, null).build();

        ImageLoader.getInstance().init(config);
    }

    public static void runOnUiThread(Runnable action) {
        handler.post(action);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public abstract void popLoginDialog(Activity activity, LoginCallback loginCallback);

    public abstract OrmLiteSqliteOpenHelper getHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the package lookup below reads it.
        applicationContext = this;
        SkinManager.getInstance().init(this);
        ToastUtil.init();
        try {
            PackageInfo packInfo = applicationContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            AppInfo.versionName = packInfo.versionName;
            AppInfo.versionCode = packInfo.versionCode;
        } catch (Exception e) {
            // Fallback values used when the package lookup throws.
            AppInfo.versionName = "2.0";
            AppInfo.versionCode = 50;
            e.printStackTrace();
        }
        weixinApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        weixinApi.registerApp(WEIXIN_APP_ID);
        initImageLoader(this);
    }

}
