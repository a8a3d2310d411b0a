package com.taldero.listener;

/**
 * 自定义接口
 * 异步任务执行完成 且数据正常被调用方法
 * 异步任务执行完成 但数据为空 从网络中获取失败被调用方法
 */
public interface OnDataFinishedListener {

    /**
     * Called when the task finished and returned usable data.
     */
    void onDataSuccessfully(Object object);

    /**
     * Called when the task finished with empty data, including a failed fetch.
     */
    void onDataFailed();
}
