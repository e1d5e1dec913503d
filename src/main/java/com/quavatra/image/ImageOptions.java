/*
 * Builds the shared DisplayImageOptions on the first call to getDisplayOptions and returns that
 * same instance afterwards, with memory and disk caching on and every other option left at the
 * builder's default.
 */
package com.quavatra.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The display options the base library's screens share: kept in memory and on disk.
 */
public class ImageOptions {
    private static DisplayImageOptions displayOptions;

    public static DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return displayOptions;
    }
}
