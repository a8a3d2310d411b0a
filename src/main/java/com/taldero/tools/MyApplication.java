/*
 * Runs once per process at startup: stores the application context statically, initializes shared
 * helpers, and sets up the IM SDK except in the TCMS service process, keeping its kit for static
 * access.
 */
package com.taldero.tools;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.wxlib.util.SysUtil;

import unnamed.AppInitializer;
import unnamed.IMSdkManager;

public class MyApplication extends Application{

    private static Context context;
    private static YWIMKit sIMKit;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppInitializer.getInstance().init(context);
        SysUtil.setApplication(context);
        // IM 只在主进程初始化，TCMS 服务进程跳过
        if (!SysUtil.isTCMSServiceProcess(context)) {
            IMSdkManager.initSdk(this,"YOUR_OPENIM_APPKEY");
            sIMKit = (YWIMKit) IMSdkManager.getIMKitInstance();
            sIMKit.setAppName("专拍");
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns null in the TCMS service process, or before onCreate has run.
     */
    public static YWIMKit getIMkit() {
        return sIMKit;
    }
}
