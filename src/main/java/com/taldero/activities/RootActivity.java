/*
 * Base activity that every activity here extends. On create it logs the class name, pushes itself
 * onto ActivityStack and offers network settings when there is no connection. PageTracker is
 * called on every resume and every pause, and on destroy the activity pops itself from the stack.
 * The back key is routed to a BackLinearLayout with id layout_back when the layout has one.
 */
package com.taldero.activities;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.taldero.R;
import com.taldero.layout.BackLinearLayout;

import unnamed.ActivityStack;
import unnamed.NetworkChecker;
import unnamed.PageTracker;

public class RootActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 输出当前Activity
        Log.d("CurrentActivity",this.getClass().getSimpleName());

        // 活动推入栈
        ActivityStack.push(this);

        // 检查网络连接
        NetworkChecker networkChecker = new NetworkChecker();
        if(!networkChecker.isNetworkConnected()){
            networkChecker.showNetworkSettingsDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 页面切换统计
        PageTracker.trackPage(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 页面切换统计
        PageTracker.trackPage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 活动弹出栈
        ActivityStack.pop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // If the lookup, the cast or back() throws, for example on a null view, the key falls
        // through to the default handling. Every other path, including keys other than back,
        // returns false without calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            try{
                BackLinearLayout backLinearLayout = (BackLinearLayout)this.findViewById(R.id.layout_back);
                backLinearLayout.back();
            }catch(Exception e){
                return super.onKeyDown(keyCode, event);
            }
        }

        return false;
    }
}
