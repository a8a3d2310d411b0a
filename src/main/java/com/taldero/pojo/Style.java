/*
 * Carries one style offering of an account: its identity, category, two prices, unit, user type,
 * description and audit outcome, each behind a plain getter and setter with no checks. Only this
 * class's own fields, all int, float or String, take part in Java serialization, so they are the
 * state that survives it.
 */
package com.taldero.pojo;

import unnamed.SlideViewHolder;

import java.io.Serializable;

// 套系实体类; the slide view of its SlideViewHolder base is not serialized (the base class is not Serializable)
public class Style extends SlideViewHolder implements Serializable {
    /**
     * Defaults to 0 until set; nothing here assigns or checks ids.
     */
    private int styleId;
    private String accountId;
    private String styleName;
    private String styleImage; // absolute image URL
    /**
     * CategoryComparator compares this value with the selected id, so a style whose category was
     * never set (0) moves to the front only when the selected id is also 0.
     */
    private int categoryId;
    /**
     * Stored apart from categoryId: setting one does not update the other, so the caller must keep
     * the two consistent.
     */
    private String categoryName;
    /**
     * The two prices are independent floats; neither setter reads or adjusts the other.
     */
    private float primePrice;
    private float discountPrice;
    private String unit;
    private String userType;
    private String description;
    private String status; // 审核状态
    private String refuseReason; // 拒绝理由

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getStyleImage() {
        return styleImage;
    }

    public void setStyleImage(String styleImage) {
        this.styleImage = styleImage;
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

    public float getPrimePrice() {
        return primePrice;
    }

    public void setPrimePrice(float primePrice) {
        this.primePrice = primePrice;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }
}
