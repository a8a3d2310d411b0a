// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK is not served by any registry).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * One-key share: collects what to share and shows the system share panel with it.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String site;

    /**
     * No platform authorisation happens here, so there is no SSO to disable.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title's link, for platforms with a linked title; the system panel has none.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * The site's link, for platforms that show the source site; the system panel does not.
     */
    public void setSiteUrl(String siteUrl) {
    }

    /**
     * Shows the share panel: the title as subject; the text, the link and the picture's link as text.
     */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[] { text, url, imageUrl }) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, site != null ? site : title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
