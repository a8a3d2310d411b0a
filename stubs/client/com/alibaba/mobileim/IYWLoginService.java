// Stand-in for the OpenIM SDK's com.alibaba.mobileim.IYWLoginService (the SDK is not served by any registry).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * IM login and logout; results come through the callback, off the calling thread.
 */
public interface IYWLoginService {

    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
