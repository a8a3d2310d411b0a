/*
 * Holds one studio account's profile, contact, location, payout and audit fields, each behind a
 * plain getter and setter. No method checks, converts or derives anything, so every getter returns
 * exactly what the last setter stored. All fields are String or float, so Java serialization
 * writes the whole state of an instance.
 */
package com.taldero.pojo;

import java.io.Serializable;

// 影楼实体类
public class Studio implements Serializable {
    /**
     * String fields start as null and nothing here gives them a default, unlike User, whose text
     * fields start as "".
     */
    private String accountId;
    private String figure;
    private String name;
    private String password;
    private String mobilePhone;
    private String contacts;
    private String phone;
    private String licenseImage;
    private String city;
    private String region;
    private String address;
    /**
     * Coordinates are floats that default to 0 when never set, so an unset position reads the same
     * as a real 0.
     */
    private float longitude;
    private float latitude;
    private String aliAccount;
    private String mail;
    private String introduction;
    /**
     * Free-form text: this class defines no set of allowed status values and does not check what
     * the setter receives.
     */
    private String status;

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

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value exactly as given; this class neither transforms nor checks it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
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

    public String getLicenseImage() {
        return licenseImage;
    }

    public void setLicenseImage(String licenseImage) {
        this.licenseImage = licenseImage;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
