/*
 * Maps a reader theme index to its background colour resource and paints that resource on a view.
 * Indexes run from 0 to NIGHT in THEME_BACKGROUNDS order. getThemes wraps each entry in a Theme in
 * the same order, so a list position equals the index that setBackground takes.
 */
package com.quavatra.base.manager;

import android.view.View;

import com.quavatra.base.R;
import com.quavatra.base.manager.support.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's themes and their backgrounds. The last theme is the night one.
 */
public class BookImageLoader {

    /**
     * The order here sets each theme's index, and the night entry must stay last for NIGHT to
     * point at it.
     */
    private static final int[] THEME_BACKGROUNDS = {
            R.color.read_theme_default, R.color.read_theme_white, R.color.read_theme_green,
            R.color.read_theme_blue, R.color.read_theme_pink, R.color.read_theme_night};

    /**
     * Index of the night theme.
     */
    public static final int NIGHT = THEME_BACKGROUNDS.length - 1;

    /**
     * All themes, day themes first and the night theme last. The list is the same whatever
     * theme is current; the caller marks the current one.
     */
    public static List<Theme> getThemes(int currentTheme) {
        List<Theme> themes = new ArrayList<Theme>();
        for (int background : THEME_BACKGROUNDS) {
            themes.add(new Theme(background));
        }
        return themes;
    }

    /**
     * Paints the theme's background on the view.
     */
    public static void setBackground(int theme, View view) {
        display(getBackground(theme), view);
    }

    /**
     * The background resource of the theme.
     */
    public static int getBackground(int theme) {
        // Any index outside 0 to NIGHT (0 to 5 here) throws ArrayIndexOutOfBoundsException.
        return THEME_BACKGROUNDS[theme];
    }

    public static void display(int resId, View view) {
        view.setBackgroundResource(resId);
    }
}
