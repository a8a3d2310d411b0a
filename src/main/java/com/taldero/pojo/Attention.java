/*
 * One entry of a follow or follower list holding the other account's id, avatar address, name,
 * phone and rating. It has plain getters and setters and is not Serializable, so it cannot go into
 * an intent extra as it stands.
 */
package com.taldero.pojo;

/**
 * 关注或粉丝.
 */
public class Attention {
    private String accountId;
    // 头像的完整地址
    private String figure;
    private String name;
    private String mobilePhone;
    // 评分
    private float score;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * A float, so fractional ratings such as 4.5 are kept.
     */
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
