/*
 * Unlike the table models, it does not extend BaseOrmModel. fastjson fills its public fields by
 * matching the JSON keys to the field names.
 */
package com.ixverix.read.model;

/**
 * The update check's answer, read with fastjson.
 */
public class VersionModel {

    public String appname;

    public int versionCode;

    public String description;

    /**
     * APK download URL; empty sends the user to the app market.
     */
    public String loadUrl;

    /**
     * 1 when the update must be taken.
     */
    public int isupdate;

    /**
     * Channels that must take the update, e.g. "huawei,xiaomi".
     */
    public String forceUpdates;
}
