package com.quavatra.base.answer.model;

import com.avos.avoscloud.AVUser;

/**
 * The fields questions and answers share, as AnswerRepository reads and writes them.
 */
public class BaseModel {
    public int type;
    public String title;
    public AVUser author;
    public String cover;
    public boolean isPublic;
    public boolean isAnonymous;
    public boolean isChecked;
    public long createTime;
    public long updateTime;
    public int likeCount;
}
