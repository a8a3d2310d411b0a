// Stand-in for the OpenIM SDK's com.alibaba.wxlib.util.WxLibCheckVersion (the SDK is not served by any registry).
package com.alibaba.wxlib.util;

/**
 * Version check of the base library; the stand-in has one version only.
 */
public class WxLibCheckVersion {

    public static void doCheck(String expectVersion) {
    }
}
