/*
 * Holds one recipient's copy of a notice: the notice id, title and creation time, its marked and
 * mustReply values, the reply text, the recipient's name and when they read it. Every field is a
 * String, including the times and the marked and mustReply values, so any parsing, formatting or
 * comparison is up to the caller. Each getter returns exactly what its setter stored, and an unset
 * field is null. No serialVersionUID is declared, so Java derives one from the class shape, and
 * adding or removing a field changes it.
 */
package com.valtario.common.bean;

import java.io.Serializable;

/**
 * 公告接收对象（接收人的公告及其阅读、回复）
 */
public class NoticeTarget implements Serializable {
    private String id;
    private String title;
    private String createTime;
    private String marked;
    private String mustReply;
    private String reply;
    private String empName;
    private String readTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMarked() {
        return marked;
    }

    public void setMarked(String marked) {
        this.marked = marked;
    }

    public String getMustReply() {
        return mustReply;
    }

    public void setMustReply(String mustReply) {
        this.mustReply = mustReply;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }
}
