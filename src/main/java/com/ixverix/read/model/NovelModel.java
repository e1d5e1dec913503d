/*
 * Carries one catalogue novel as public fields. It is passed whole between screens, for example as
 * the "article" extra that CateView.openNovel puts in its intent. NovLibModel copies part of it
 * onto the shelf.
 */
package com.ixverix.read.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * A novel as the catalogue API lists it (NovelApi fills it from the JSON keys of the same name;
 * Sortid from "sortid").
 */
public class NovelModel extends BaseOrmModel {

    public String articleid;

    public String articlename;

    public String cover;

    public String info;

    /**
     * "name|number|..." of the newest chapter.
     */
    public String lastupdateChapter;

    public String author;

    public int wordCount;

    public String wordCountStr;

    public String Sortid;

    public String isvip;

    public String fullflag;

    public int freeChapterCount;

    public String retained;

    public int fullScore;

    public int scorerCount;

    public String keywords;

    public String field2;

    public String field3;

    public String field4;

    public String field5;
}
