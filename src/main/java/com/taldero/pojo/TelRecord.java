/*
 * Holds one call record as String fields with plain getters and setters. Each field matches one
 * column of the TelRecord table that DatabaseManager creates, so a new field needs a matching
 * column there.
 */
package com.taldero.pojo;

import unnamed.SlideViewHolder;

import java.io.Serializable;

// 通话记录实体类, one row of the local TelRecord table
public class TelRecord extends SlideViewHolder implements Serializable {
    private String id; // UUID
    private String figure;
    private String account;
    private String userType;
    private String name;
    private String phone;
    /**
     * Because this fixed-width format puts larger units first, comparing the text gives the same
     * order as comparing the times.
     */
    private String telTime; // yyyy-MM-dd HH:mm:ss

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTelTime() {
        return telTime;
    }

    public void setTelTime(String telTime) {
        this.telTime = telTime;
    }
}
