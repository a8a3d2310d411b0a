/*
 * Sets up app-wide state at process start. It keeps the application context in a static field,
 * runs the shared initializer, then initializes the IM SDK and stores its IMKit for getIMkit. The
 * IM SDK steps are skipped in the TCMS service process.
 */
package com.taldero.util;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.wxlib.util.SysUtil;

import unnamed.AppInitializer;
import unnamed.IMSdkManager;

/**
 * App类
 */
public class MyApplication extends Application {

    private static Context context;
    private static YWIMKit sIMKit;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        AppInitializer.getInstance().init(context);
        SysUtil.setApplication(context);
        //如果返回值为true，则不要继续执行SDK初始化操作。
        if (SysUtil.isTCMSServiceProcess(context)){
            return ;
        }

        //SDK初始化
        IMSdkManager.initSdk(this, "YOUR_APP_KEY");

        //获取IMKit
        sIMKit = (YWIMKit) IMSdkManager.getIMKitInstance();
        sIMKit.setAppName("专拍");

    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns null in the TCMS service process, or before onCreate has run.
     */
    public static YWIMKit getIMkit(){
        return sIMKit;
    }

}
