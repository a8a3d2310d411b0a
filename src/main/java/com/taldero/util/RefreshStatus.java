package com.taldero.util;

/**
 * 刷新状态枚举
 */
public enum RefreshStatus {
    /**
     * Lets list loading tell a pull-down refresh from a pull-up page load.
     */
    REFRESH,    // 下拉刷新
    LOAD_MORE   // 上拉加载更多
}
