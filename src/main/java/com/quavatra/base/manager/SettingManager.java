/*
 * Gives the reader's theme, font size, brightness and switches as named getters over fixed
 * PrefsManager keys. Each getter has its own default for when nothing is stored, and each setter
 * writes straight through PrefsManager.
 */
package com.quavatra.base.manager;

import com.quavatra.base.util.DensityUtil;

/**
 * The reader's settings, kept through PrefsManager.
 */
public class SettingManager {

    private static SettingManager instance;

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /**
     * The default is 0, the first index BookImageLoader maps.
     */
    public int getTheme() {
        return PrefsManager.getInstance().getInt("readTheme", 0);
    }

    public void setTheme(int theme) {
        PrefsManager.getInstance().putInt("readTheme", theme);
    }

    /**
     * Text size in px; 20.5 dp (font level 5) until one is set.
     */
    public int getFontSize() {
        // The default is worked out afresh from the current density: at density 2, 20.5 × 2 + 0.5
        // = 41.5, which truncates to 41 px.
        return PrefsManager.getInstance().getInt("readFontSize", DensityUtil.dp2px(20.5F));
    }

    public void setFontSize(int px) {
        PrefsManager.getInstance().putInt("readFontSize", px);
    }

    /**
     * 0 to 100.
     */
    public int getBrightness() {
        return PrefsManager.getInstance().getInt("readBrightness", 50);
    }

    public void setBrightness(int percent) {
        PrefsManager.getInstance().putInt("readBrightness", percent);
    }

    public boolean isAutoBrightness() {
        return PrefsManager.getInstance().getBoolean("autoBrightness", false);
    }

    public void setAutoBrightness(boolean auto) {
        PrefsManager.getInstance().putBoolean("autoBrightness", auto);
    }

    public boolean isVolumeFlip() {
        // On until the user turns it off, unlike autoBrightness, which starts off.
        return PrefsManager.getInstance().getBoolean("volumeFlip", true);
    }

    public void setVolumeFlip(boolean flip) {
        PrefsManager.getInstance().putBoolean("volumeFlip", flip);
    }
}
