/*
 * Plain data holder for one detail row. It carries an int icon id plus title, subtitle, time and
 * remark strings, each with a getter and setter that do no checks or conversions.
 */
package unnamed;

public class DetailInfo {
    /**
     * Stays 0 when never set.
     */
    private int iconId;
    private String title;
    private String subtitle;
    private String time;
    private String remark;

    public int getIconId() {
        return iconId;
    }
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
