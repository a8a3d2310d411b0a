/*
 * Carries one order between two accounts: who placed it and who was booked, the booked service
 * with its prices, unit and quantity, the total, status, comment flag, two timestamps and the
 * other party's contact details. Each member is a plain field with a getter and a setter. Nothing
 * is computed here, so the stored total is whatever the sender put in, and it need not match the
 * unit price times the quantity.
 */
package com.taldero.pojo;

import java.io.Serializable;

import unnamed.SlideViewHolder;

/**
 * 订单. The slide view lives in SlideViewHolder, which is not Serializable, so it is not written
 * with the order when it travels as an intent extra.
 */
public class OrderMaster extends SlideViewHolder implements Serializable {
    // 订单号
    private String id;
    // 下单的账号
    private String sourceAccountId;
    // 被预约的账号
    private String remarkAccountId;
    // 对方的名称
    private String accountName;
    // 服务
    private int styleId;
    /**
     * Display name of the service whose number is styleId.
     */
    private String styleName;
    /**
     * Prices are floats, so an amount such as 0.1 is not held exactly and sums of prices can show
     * rounding error.
     */
    private float primePrice;
    private float discountPrice;
    // 单价
    private float price;
    private String styleImageUrl;
    private String styleUnit;
    /**
     * An int count; nothing here ties it to price or orderTotalMoney.
     */
    private int quantity;
    // 订单总金额
    private float orderTotalMoney;
    // 订单状态
    private String status;
    // 是否已评论
    private boolean commentStatus;
    // 下单时间, yyyy-MM-dd HH:mm
    private String createdDate;
    // 预约时间, yyyy-MM-dd HH:mm
    private String appointmentDate;
    private String userType;
    // 对方的手机号
    private String mobilePhone;
    private String figureUrl;

    public String getId() {
        return id;
    }

    /**
     * Order numbers are strings, so ids must be compared with equals, not ==.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getRemarkAccountId() {
        return remarkAccountId;
    }

    public void setRemarkAccountId(String remarkAccountId) {
        this.remarkAccountId = remarkAccountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getStyleImageUrl() {
        return styleImageUrl;
    }

    public void setStyleImageUrl(String styleImageUrl) {
        this.styleImageUrl = styleImageUrl;
    }

    public String getStyleUnit() {
        return styleUnit;
    }

    public void setStyleUnit(String styleUnit) {
        this.styleUnit = styleUnit;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returned as stored and not derived: for example, with a price of 50 and a quantity of 3 it
     * is 150 only if the sender set it so.
     */
    public float getOrderTotalMoney() {
        return orderTotalMoney;
    }

    public void setOrderTotalMoney(float orderTotalMoney) {
        this.orderTotalMoney = orderTotalMoney;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Named in the JavaBeans form for a boolean, so bean-based tools see a property named
     * commentStatus.
     */
    public boolean isCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(boolean commentStatus) {
        this.commentStatus = commentStatus;
    }

    /**
     * Both dates are strings in the fixed-width pattern given above, most significant field first,
     * so comparing two of them as strings orders them by time.
     */
    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }
}
