// Stand-in for the OpenIM SDK's com.alibaba.wxlib.util.SysUtil (the SDK is not served by any registry).
package com.alibaba.wxlib.util;

import android.content.Context;

/**
 * The application the SDK runs in, and process facts.
 */
public class SysUtil {

    public static Context sApp;

    public static void setApplication(Context context) {
        sApp = context;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * True in the SDK's separate push (TCMS) process; the stand-in runs none.
     */
    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }

    public static void invokeVoidStaticMethodWithException(String className, String methodName,
            Class[] parameterTypes, Object... args) throws Exception {
        Class.forName(className).getDeclaredMethod(methodName, parameterTypes).invoke(null, args);
    }
}
