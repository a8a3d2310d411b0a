// Stand-in for the OpenIM SDK's com.alibaba.mobileim.aop.PointCutEnum (the SDK is not served by any registry).
package com.alibaba.mobileim.aop;

/**
 * Customisation points of the SDK.
 */
public enum PointCutEnum {
    YWSDK_GLOBAL_CONFIG_POINTCUT
}
