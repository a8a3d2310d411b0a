// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject (ShareSDK is not served by any registry).
package cn.sharesdk.wechat.utils;

/**
 * App-extend content of a WeChat message: the app's own info string.
 */
public class WXAppExtendObject {

    public String extInfo;
}
