/*
 * Adds only the answer count to the shared fields.
 */
package com.quavatra.base.answer.model;

/**
 * A question; also the LeanCloud class name its rows are stored under.
 */
public class QuestionModel extends BaseModel {
    public int answerCount;
}
