// Stand-in for the OpenIM SDK's com.alibaba.mobileim.channel.event.IWxCallback (the SDK is not served by any registry).
package com.alibaba.mobileim.channel.event;

/**
 * Result callback of an IM operation.
 */
public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int errCode, String description);
}
