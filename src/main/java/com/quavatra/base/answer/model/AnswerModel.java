/*
 * Adds the like count and the optional parent question to the shared fields.
 */
package com.quavatra.base.answer.model;

/**
 * An answer; also the LeanCloud class name its rows are stored under. question is set only where
 * the answer is loaded together with the question it replies to.
 */
public class AnswerModel extends BaseModel {
    public int likeCount;
    public QuestionModel question;
}
