/*
 * Plain public fields with no logic: version, id, the author as a LeanCloud user, the content,
 * three status flags, two timestamps and a view count.
 */
package com.quavatra.base.answer.model;

import com.avos.avoscloud.AVUser;

/**
 * The fields questions and answers share, as AnswerRepository reads and writes them.
 */
public class BaseModel {
    public int version;
    public String objectId;
    public AVUser author;
    public String content;
    public boolean isAnonymous;
    public boolean isChecked;
    public boolean isDeleted;
    public long createTime;
    public long updateTime;
    public int viewerCount;
}
