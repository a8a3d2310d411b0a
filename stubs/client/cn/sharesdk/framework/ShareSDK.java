// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (ShareSDK is not served by any registry).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK entry point.
 */
public class ShareSDK {

    /**
     * Initialises the SDK; the stand-in shares through the system share panel and needs no app keys.
     */
    public static void initSDK(Context context) {
    }
}
