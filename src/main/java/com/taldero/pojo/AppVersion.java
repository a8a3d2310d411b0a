/*
 * Describes one release of the app with its number, name, download address, notes and creation
 * date. It is Serializable so it can be put in an intent extra, and it has no logic beyond getters
 * and setters.
 */
package com.taldero.pojo;

import java.io.Serializable;

/**
 * A released version of the app, as the version service describes it.
 */
public class AppVersion implements Serializable {

    /**
     * An int, so releases compare numerically, whereas versionName is free text.
     */
    private int versionNo;
    private String versionName;
    private String downloadUrl;
    private String description;
    /**
     * Kept as the text received and never parsed into a date.
     */
    private String createDate;

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
