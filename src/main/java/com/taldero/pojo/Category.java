/*
 * A category the user can browse, with its id, picture, name and user type. It is Serializable
 * because CategoryDisplayActivity.startAction passes it as the "category" extra, and it holds no
 * logic beyond getters and setters.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 类别实体类
public class Category implements Serializable {
    private String id; // 类别编号, null表示全部
    private String imageUrl; // 类别图片
    private String category; // 类别名称
    private String userType; // 用户类型 Y/S/M

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
