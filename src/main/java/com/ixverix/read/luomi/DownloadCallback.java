/*
 * The same three download callbacks as DownloadListener, declared as a public interface.
 */
package com.ixverix.read.luomi;

public interface DownloadCallback {
    void onPrepare();

    void onReady(String pkgName);

    void onComplete();
}
