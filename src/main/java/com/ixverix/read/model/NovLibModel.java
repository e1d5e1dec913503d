/*
 * Stores each book on the shelf as one row of the NovLibModel table. The second constructor copies
 * a NovelModel's listing fields into a new row stamped with the given time. lastReadChapter and
 * lastReadChapterId stay null and bookMarks stays 0 until reading updates them.
 */
package com.ixverix.read.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * A book on the shelf.
 */
@DatabaseTable(tableName = "NovLibModel")
public class NovLibModel extends BaseOrmModel {

    @DatabaseField
    public String articleId;

    @DatabaseField
    public String articleName;

    @DatabaseField
    public String cover;

    @DatabaseField
    public String lastReadChapter;

    /**
     * Null until the book is first read.
     */
    @DatabaseField
    public String lastReadChapterId;

    /**
     * Time of the last read or of the adding, in ms.
     */
    @DatabaseField
    public long lastTime;

    /**
     * The novel's lastupdateChapter when last seen.
     */
    @DatabaseField
    public String lastupadtechap;

    /**
     * Chapter the reader was at.
     */
    @DatabaseField
    public int bookMarks;

    /**
     * The word count.
     */
    @DatabaseField
    public String field1;

    @DatabaseField
    public String field2;

    @DatabaseField
    public String field3;

    @DatabaseField
    public String field4;

    @DatabaseField
    public String field5;

    /**
     * No-argument constructor, which ORMLite needs to build the rows it reads back from the table.
     */
    public NovLibModel() {
    }

    public NovLibModel(NovelModel novel, long time) {
        articleId = novel.articleid;
        articleName = novel.articlename;
        cover = novel.cover;
        lastupadtechap = novel.lastupdateChapter;
        // The caller supplies the time in ms, so the constructor reads no clock itself.
        lastTime = time;
        // wordCount is an int but field1 is a text column, so for example 152000 is stored as
        // "152000".
        field1 = "" + novel.wordCount;
        field2 = novel.field2;
        field3 = novel.field3;
        field4 = novel.field4;
        field5 = novel.field5;
    }
}
