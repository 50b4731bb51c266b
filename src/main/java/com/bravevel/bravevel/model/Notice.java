/*
 * A notification record: its text fields start empty, time holds milliseconds as text, and
 * readState is the int that tells read from unread.
 */
package com.bravevel.bravevel.model;

/**
 * 消息通知
 */
public class Notice {
    private String noticeId = "";//通知ID
    private String title = "";//标题
    private String content = "";//内容
    private String time = "";//时间（毫秒）
    /**
     * 0 unread, 1 read; every notice starts unread.
     */
    private int readState = 0;//阅读状态（0未读，1已读）

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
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

    public String getTime() {
        return time;
    }

    /**
     * Milliseconds as text, e.g. "60000" for one minute past the epoch, so it needs parsing before
     * it can be formatted as a date.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public int getReadState() {
        return readState;
    }

    /**
     * Stores any int unchanged; only 0 and 1 have a meaning under the field's rule.
     */
    public void setReadState(int readState) {
        this.readState = readState;
    }
}
