// Stand-in for the OpenIM SDK's com.alibaba.mobileim.YWAccountType (the SDK is not served by any registry).
package com.alibaba.mobileim;

/**
 * The account platform an IM kit serves.
 */
public enum YWAccountType {
    open, wx
}
