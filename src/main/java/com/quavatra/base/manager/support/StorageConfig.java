/*
 * A static holder shared across the app, null until the Application assigns it.
 */
package com.quavatra.base.manager.support;

/**
 * Where the books' downloaded chapters are cached: one folder per article id under cachePath.
 * Set by the Application at start; ends in "/".
 */
public class StorageConfig {

    public static String cachePath;
}
