/*
 * Static fields that the whole app reads. Each one is null, zero or false until its owner assigns
 * it, so any read before start-up finishes sees those defaults.
 */
package com.quavatra.base.util;

/**
 * What the app learns about itself at start: the Application class fills the package, name,
 * channel and folders, BaseApplication/BaseSdk the version, SplashActivity the screen and user
 * agent, and ChannelChecker the server's switches.
 */
public class AppInfo {

    public static String packageName;

    public static String appName;

    /**
     * Read from the UMENG_CHANNEL meta-data of the manifest.
     */
    public static String channel = "";

    /**
     * Private files folder, ending in "/".
     */
    public static String dataDir;

    /**
     * Folder the downloaded APKs are saved in, ending in "/".
     */
    public static String apkDir;

    /**
     * The Book folder on external storage, ending in "/".
     */
    public static String bookDirectory;

    /**
     * Screen size in pixels, with the density below; all are zero until SplashActivity runs.
     */
    public static int screenWidth;

    public static int screenHeight;

    public static float screenDensity;

    public static String userAgent;

    public static String versionName;

    public static int versionCode;

    /**
     * Whether the VIP entry shows on the mine page.
     */
    public static boolean vipEnabled;

    /**
     * Whether the VIP page is the live one (viplist) rather than the review one (kfviplist).
     */
    public static boolean isOnline;
}
