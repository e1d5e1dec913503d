/*
 * A single static path, null until something assigns it.
 */
package com.quavatra.base.manager.support;

/**
 * The books' cache folder, the same as StorageConfig.cachePath; ends in "/".
 */
public class StoragePaths {

    public static String bookPath;
}
