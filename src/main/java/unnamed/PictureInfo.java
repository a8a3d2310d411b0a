/*
 * Mutable bean filled through setters. Every field has a getter and a setter except linkType and
 * description, which have only setters, so their values can be stored but cannot be read back
 * through this class.
 */
package unnamed;

/**
 * One uploaded picture of a seller: its id, account, image address, link, user type, description,
 * audit status and refuse reason.
 */
public class PictureInfo {
    private String id;
    private String account;
    private String imageUrl;
    private String linkType;
    private String imageLink;
    private String userType;
    private String description;
    private String refuseReason;
    /**
     * Only status has a starting value, so a new object reports a non-null status while every
     * other field is null until it is set.
     */
    private String status = "";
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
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
