/*
 * Holds one quiz question as a serializable value: its title and text, the four answer texts A to
 * D, the correct answer as a string, and counts of right answers, wrong answers and users. Only
 * the title, text, correct answer and the four answers have getters; the ids, counts, status and
 * creation time can be set but not read back in this class.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A question of a book quiz with its four answers.
 */
public class BookExam implements Serializable {
    private long examId;
    private String title;
    private String content;
    /**
     * The correct answer is kept as the string that was set, with no check against the four answer
     * fields.
     */
    private String correct;
    private int bookId;
    private int userId;
    private int rightNum;
    private int wrongNum;
    private int userNum;
    private int status;
    private long createTime;
    /**
     * Each answer has its own field, so a question holds exactly four answer slots, and any slot
     * that is never set stays null.
     */
    private String contentA;
    private String contentB;
    private String contentC;
    private String contentD;

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContentA() {
        return contentA;
    }

    public void setContentA(String contentA) {
        this.contentA = contentA;
    }

    public String getContentB() {
        return contentB;
    }

    public void setContentB(String contentB) {
        this.contentB = contentB;
    }

    public String getContentC() {
        return contentC;
    }

    public void setContentC(String contentC) {
        this.contentC = contentC;
    }

    public String getContentD() {
        return contentD;
    }

    public void setContentD(String contentD) {
        this.contentD = contentD;
    }
}
