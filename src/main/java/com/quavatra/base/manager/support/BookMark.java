/*
 * A plain Serializable record of a reading position, so it can pass through
 * PrefsManager.putObject, which needs every stored object to be serializable.
 */
package com.quavatra.base.manager.support;

import java.io.Serializable;

/**
 * A bookmark: the chapter (1-based) and the character range of the page it was set on, in the
 * same order as BaseReadView.getReadPos, with the chapter's title and the page's first line.
 */
public class BookMark implements Serializable {

    public int chapter;

    public int startPos;

    public int endPos;

    public String title;

    public String desc;
}
