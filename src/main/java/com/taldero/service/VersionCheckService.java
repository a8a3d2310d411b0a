/*
 * An Android service that does nothing on creation and returns null from onBind, so no client can
 * bind to it.
 */
package com.taldero.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 版本检测服务
 */
public class VersionCheckService extends Service{

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
