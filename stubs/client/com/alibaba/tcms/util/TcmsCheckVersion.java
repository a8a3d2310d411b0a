// Stand-in for the OpenIM SDK's com.alibaba.tcms.util.TcmsCheckVersion (the SDK is not served by any registry).
package com.alibaba.tcms.util;

/**
 * Version check of the push component; the stand-in has one version only.
 */
public class TcmsCheckVersion {

    public static void doCheck(String expectVersion) {
    }
}
