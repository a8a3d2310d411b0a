/*
 * Plain serializable holder for one rating entry: an id, a name, a user type, five text
 * descriptions and an integer score, each with a getter and setter and no checks. No
 * serialVersionUID is declared, so Java derives one from the class shape, and changing the fields
 * stops older serialized copies from being read back.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 评论实体类
public class CommentIndex implements Serializable {
    // 总体评论
    private int id;
    private String name;
    // 评论类型
    private String userType;
    // 五种评论
    private String oneDescription;
    private String twoDescription;
    private String threeDescription;
    private String fourDescription;
    private String fiveDescription;
    // 评论的分数
    private int score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOneDescription() {
        return oneDescription;
    }

    public void setOneDescription(String oneDescription) {
        // Stored as given; null is accepted, as in every setter here.
        this.oneDescription = oneDescription;
    }

    public String getTwoDescription() {
        return twoDescription;
    }

    public void setTwoDescription(String twoDescription) {
        this.twoDescription = twoDescription;
    }

    public String getThreeDescription() {
        return threeDescription;
    }

    public void setThreeDescription(String threeDescription) {
        this.threeDescription = threeDescription;
    }

    public String getFourDescription() {
        return fourDescription;
    }

    public void setFourDescription(String fourDescription) {
        this.fourDescription = fourDescription;
    }

    public String getFiveDescription() {
        return fiveDescription;
    }

    public void setFiveDescription(String fiveDescription) {
        this.fiveDescription = fiveDescription;
    }

    public int getScore() {
        return score;
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public void setScore(int score) {
        this.score = score;
    }

}
