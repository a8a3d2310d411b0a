// Stand-in for the OpenIM SDK's com.alibaba.mobileim.YWIMKit (the SDK is not served by any registry).
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.ChattingActivity;
import com.alibaba.mobileim.kit.ConversationListFragment;
import com.alibaba.wxlib.util.SysUtil;

/**
 * The IM kit: login service, conversation list and chat screen. Made by reflection in IMSdkManager.
 */
public class YWIMKit {

    private final YWAccountType accountType;
    private String appName;
    private volatile String loginUserId;

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginUserId = param.getUserId();
                    Log.i("YWIMKit", appName + " logged in to IM as " + loginUserId);
                    callback.onSuccess();
                }
            }).start();
        }

        @Override
        public void logout(final IWxCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("YWIMKit", appName + " logged out of IM: " + loginUserId);
                    loginUserId = null;
                    callback.onSuccess();
                }
            }).start();
        }
    };

    private YWIMKit(YWAccountType accountType) {
        this.accountType = accountType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    /**
     * The conversation list page.
     */
    public Fragment getConversationFragment() {
        return new ConversationListFragment();
    }

    /**
     * An Intent for the chat screen with the given user.
     */
    public Intent getChattingActivityIntent(String userId) {
        return new Intent(SysUtil.sApp, ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_USER_ID, userId);
    }
}
