/*
 * Holds one colour resource id, which BookImageLoader fills from THEME_BACKGROUNDS.
 */
package com.quavatra.base.manager.support;

/**
 * A reading theme: the resource drawn behind the page.
 */
public class Theme {

    public int background;

    public Theme(int background) {
        this.background = background;
    }
}
