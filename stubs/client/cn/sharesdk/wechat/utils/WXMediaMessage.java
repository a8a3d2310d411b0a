// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage (ShareSDK is not served by any registry).
package cn.sharesdk.wechat.utils;

/**
 * A message WeChat hands to the app.
 */
public class WXMediaMessage {

    public String title;
    public String description;

    /** The message's content object, e.g. a WXAppExtendObject */
    public Object mediaObject;
}
