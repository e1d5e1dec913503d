/*
 * Holds one chapter's ids, name, numbering, price and download location as public fields, with no
 * logic of its own.
 */
package com.ixverix.read.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * One chapter of a novel; contentUrl is where its text is downloaded from.
 */
public class ChapterModel extends BaseOrmModel {

    public String articleid;

    public String chapterId;

    public String chapterName;

    public int chapterNum;

    /**
     * 1-based position in the book.
     */
    public int chapterorder;

    public String saleprice;

    public String contentUrl;
}
