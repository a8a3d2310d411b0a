/*
 * One comment on an order as read back for display: its id, text, last change date, commenter,
 * score and picture addresses, with plain getters and setters and no checks.
 */
package com.taldero.pojo;

/**
 * 评论详情.
 */
public class CommentDetails {
    private String id;
    // 评论内容
    private String description;
    /**
     * Kept as the text received and never parsed into a date.
     */
    private String modifyDate;
    // 评论人
    private String commenter;
    // 评分
    private String score;
    // 评论图片
    private String[] images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    /**
     * The score is a String here while Attention holds its rating as a float, so it must be parsed
     * before any arithmetic.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object.
     */
    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
