/*
 * One user in a category's search results, with identity and phone, starting price, avatar,
 * district and map position, user type, rating, category and two levels. It is Serializable so a
 * result can be put in an intent extra, and each member is a plain field with a getter and a
 * setter.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 搜索结果中的用户实体类
public class CategoryDisplay implements Serializable {
    private String account; // 账号
    private String name; // 名称
    private String mobilePhone; // 手机号
    /**
     * Kept as text, so it is shown as received and must be parsed before any arithmetic or numeric
     * sorting.
     */
    private String price; // 起价
    private String imageUrl; // 头像
    private String region; // 城区
    /**
     * Both coordinates default to 0.0 when unset, which is a real point, so a missing position
     * cannot be told apart from one at 0,0.
     */
    private double longitude; // 经度
    private double latitude; // 纬度
    private String userType; // 用户类型 Y/S/M
    /**
     * A float, so fractional ratings are kept.
     */
    private float rate; // 评分, 0表示暂无评价
    /**
     * An int here, while Category holds its id as a String, so comparing the two needs a
     * conversion.
     */
    private int categoryId; // 类别编号
    private String categoryName; // 类别名称
    private int level; // 等级
    private int accessLevel; // 专拍权限, 2为实名认证用户

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }
}
