/*
 * Holds the signed-in account's id, user type, phone and password as plain fields with getters and
 * setters; nothing here is checked or derived.
 */
package com.taldero.pojo;

/**
 * The stored login account: id, user type, phone and password digest.
 */
public class Account {

    private String accountId;
    private String userType;
    private String mobilePhone;
    /**
     * Starts as an empty string rather than null, unlike the other fields, so getPassword returns
     * non-null until a setter passes null.
     */
    private String password = "";

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
