// Stand-in for the OpenIM SDK's com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig (the SDK is not served by any registry).
package com.alibaba.mobileim.aop.custom;

/**
 * The SDK's global settings (the defaults).
 */
public class YWSDKGlobalConfig {

    public YWSDKGlobalConfig(Object pointCut) {
    }
}
