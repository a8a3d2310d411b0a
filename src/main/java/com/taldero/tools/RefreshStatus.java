/*
 * Holds exactly two constants, so a switch over it needs only two cases.
 */
package com.taldero.tools;

public enum RefreshStatus {
    REFRESH,LOAD_MORE; //枚举类，表示刷新或者加载更多
}
