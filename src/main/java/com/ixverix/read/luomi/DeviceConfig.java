/*
 * Holds the device facts as mutable static fields. The Build, Locale and http.agent values are
 * read once, when the class is loaded; the rest start empty or at a fixed code until they are
 * assigned.
 */
package com.ixverix.read.luomi;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts sent with each ad request. DeviceInfo.initDeviceInfo fills in the ones that need
 * an activity or a permission; the rest are known from the start or stay empty.
 */
public class DeviceConfig {
    public static String deviceId = "";
    public static String androidId = "";
    /**
     * http.agent is the platform's default user agent string; when the property is unset, the
     * field is empty rather than null.
     */
    public static String userAgent = System.getProperty("http.agent", "");
    public static String ip = "";
    public static String imsi = "";
    public static String iccid = "";
    public static String longitude = "";
    public static String latitude = "";
    public static String os = "android";
    public static String osVersion = Build.VERSION.RELEASE;
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    /** 1 phone */
    public static int deviceType = 1;
    /** 1 portrait */
    public static int screenOrientation = 1;
    /** 0 unknown */
    public static int connectionType = 0;
    /** 0 unknown */
    public static int carrier = 0;
    public static String macAddress = "";
    /**
     * Only the language code, such as "en", read once at class load, so a later change of locale
     * is not seen.
     */
    public static String language = Locale.getDefault().getLanguage();
    public static int isRoot = 0;
    public static String screenWidth = "";
    public static String screenHeight = "";
}
