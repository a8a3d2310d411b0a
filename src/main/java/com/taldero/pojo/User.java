/*
 * Keeps each profile value in a mutable field behind a getter and setter, with no validation and
 * no derived values. Unlike Studio, it does not implement Serializable. Because its String fields
 * start as "", reading a fresh instance gives empty text rather than null.
 */
package com.taldero.pojo;

/**
 * A user's profile as the user service returns it. Text fields start empty.
 */
public class User {

    private String figure = "";
    private String name = "";
    private String mobilePhone = "";
    private String gender = "";
    private String mail = "";
    /**
     * Kept as plain text; nothing here parses it or checks its format.
     */
    private String birthday = "";
    private String city = "";
    private String region = "";
    private String aliAccount = "";
    /**
     * The accessors are named getIsPhotographer and setIsPhotographer, so JavaBeans-style mapping
     * sees a property called isPhotographer. Both flags default to false.
     */
    private boolean isPhotographer;
    private boolean isModel;
    private String identityUrl = "";
    /**
     * An int that defaults to 0; the setter checks no range.
     */
    private int level;
    /**
     * Status and reason are independent: setting a status neither clears nor requires a reason.
     */
    private String identityStatus = "";
    private String identityReason = "";

    public String getFigure() {
        return figure;
    }

    /**
     * Setters store whatever they receive, including null, which replaces the "" default.
     */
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public boolean getIsPhotographer() {
        return isPhotographer;
    }

    public void setIsPhotographer(boolean isPhotographer) {
        this.isPhotographer = isPhotographer;
    }

    public boolean getIsModel() {
        return isModel;
    }

    public void setIsModel(boolean isModel) {
        this.isModel = isModel;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    public void setIdentityUrl(String identityUrl) {
        this.identityUrl = identityUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getIdentityStatus() {
        return identityStatus;
    }

    public void setIdentityStatus(String identityStatus) {
        this.identityStatus = identityStatus;
    }

    public String getIdentityReason() {
        return identityReason;
    }

    public void setIdentityReason(String identityReason) {
        this.identityReason = identityReason;
    }
}
