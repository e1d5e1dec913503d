/*
 * Holds at most one ad banner across the app: show places it in a layout, refresh restarts its
 * loading, and release stops it and takes it out. The banner and its layout are kept together, so
 * a call with another layout moves the ad there.
 */
package com.ixverix.read.api;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.luomi.DownloadCallback;
import com.ixverix.read.luomi.LuoMiBanner;

/**
 * The one LuoMi ad banner of the reader's paywall. The app key is the luomi_channel value,
 * which is set whenever the paywall is on.
 */
public class BannerAd {

    /**
     * Ad size code of a banner.
     */
    private static final int AD_TYPE_BANNER = 1;
    /**
     * A new ad every 30 seconds while the banner runs.
     */
    private static final int REFRESH_MILLIS = 30 * 1000;

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static BannerAd instance;

    private LuoMiBanner banner;
    private RelativeLayout layout;

    public static synchronized BannerAd getInstance() {
        if (instance == null) {
            instance = new BannerAd();
        }
        return instance;
    }

    /**
     * Puts a banner in the layout, unless one is already there. It loads ads once refreshed.
     */
    public void show(RelativeLayout layout) {
        // The same layout with a live banner needs nothing, so repeated calls do not stack
        // banners.
        if (banner != null && this.layout == layout) {
            return;
        }
        // Any banner in another layout is stopped and removed first.
        release();
        this.layout = layout;
        banner = new LuoMiBanner(layout, PrefsManager.getInstance().getString("luomi_channel"),
                AD_TYPE_BANNER, REFRESH_MILLIS);
        // The banner calls its listener on every ad event; the paywall has nothing to do on them.
        banner.setLuomiListener(new DownloadCallback() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onReady(String pkgName) {
            }

            @Override
            public void onComplete() {
            }
        });
        layout.addView(banner);
    }

    /**
     * Loads a new ad into the layout's banner, putting one there first if needed.
     */
    public void refresh(RelativeLayout layout) {
        show(layout);
        // Stopping first makes start begin a fresh load, even when the banner was already running.
        banner.stop();
        banner.start();
    }

    /**
     * Stops the banner and takes it out of its layout.
     */
    public void release() {
        if (banner != null) {
            banner.stop();
            ((ViewGroup) banner.getParent()).removeView(banner);
            // Clearing both makes the next show build a new banner.
            banner = null;
            layout = null;
        }
    }
}
