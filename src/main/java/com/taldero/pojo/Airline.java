/*
 * A customer-service contact entry with its id, owning account, contact name, phone, user type and
 * a status flag. It is Serializable so it can be put in an intent extra, and it extends
 * SlideViewHolder, the base that the slide-menu list items share.
 */
package com.taldero.pojo;

import unnamed.SlideViewHolder;

import java.io.Serializable;

// 客服联系方式实体类
public class Airline extends SlideViewHolder implements Serializable {
    private String id;
    private String account;
    private String contacts;
    private String phone;
    private String userType;
    /**
     * A plain boolean, read through getStatus rather than isStatus; it is false until set.
     */
    private boolean status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
