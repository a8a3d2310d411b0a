/*
 * Builds the settings screen: it shows the image cache size with a clear action and the current
 * version, and shows an update flag once an asynchronous check finds a newer one. It also has two
 * toggles that only report their state, links to the agreement and about screens, and a logout
 * button shown only when a stored account exists. initData runs first, setting the cache path and
 * local version that the click listeners and the version handler later read. The handler's reply
 * sets latestVersion and isUpdate, and the check-update click uses both.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.taldero.R;
import com.taldero.activities.AboutActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.UserAgreementActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.AppVersion;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.IMSessionManager;
import unnamed.VersionChecker;

/**
 * 设置界面
 */
public class SettingFragment extends Fragment {

    private View fragment;
    /**
     * Set by initData from DensityUtil's "photo" directory; used both for the size label and by
     * the clear action.
     */
    private String photoDirectoryPath;                 //手机上图片缓存路径
    private TextView currentVersionView;               //当前版本
    private ImageView newVersionView;                  //有新版本标识
    /**
     * Becomes true only when the version reply carries a higher version number, and is never reset
     * here.
     */
    private  boolean isUpdate = false;                 //是否需要更新版本

    private AppVersion latestVersion;                  //最新版本信息
    private AppVersion appVersion;                     //当前应用程序版本信息

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_setting, container, false);

        // Runs before the listeners are attached, so photoDirectoryPath is already set when the
        // clear action can fire.
        initData();                       //初始化界面数据

        //检查版本更新信息
        fragment.findViewById(R.id.layout_setting_check_update).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // A click before the version reply arrives, or after a reply that is not newer,
                // shows the "already latest" toast.
                if (isUpdate) {
                    VersionChecker versionChecker = new VersionChecker(fragment.getContext());
                    versionChecker.showUpdateDialog(latestVersion);
                } else {
                    Toast.makeText(fragment.getContext(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //清空图片缓存
        fragment.findViewById(R.id.layout_setting_clear_picture_cache).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // The size label is read before clearing, so the toast reports the amount that was
                // removed.
                String displaySize = ((TextView)fragment.findViewById(R.id.setting_clear_picture_cache)).getText().toString();
                if (ImageCache.clearFolder(photoDirectoryPath)) {
                    Toast.makeText(fragment.getContext(), "成功清空" + displaySize + "缓存", Toast.LENGTH_SHORT).show();
                    ((TextView)fragment.findViewById(R.id.setting_clear_picture_cache)).setText("0");
                } else {
                    Toast.makeText(fragment.getContext(), "操作失败，请重试.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //自动定位
        fragment.findViewById(R.id.setting_start_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both toggles only show a toast for their new checked state; nothing is stored in
                // this code.
                if (((ToggleButton)fragment.findViewById(R.id.setting_start_location)).isChecked()) {
                    Toast.makeText(fragment.getContext(), "已启用自动定位", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getContext(), "已禁用自动定位", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //自动推送通知
        fragment.findViewById(R.id.setting_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ToggleButton)fragment.findViewById(R.id.setting_send_message)).isChecked()) {
                    Toast.makeText(fragment.getContext(), "已启用系统推送通知", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getContext(), "已禁用系统推送通知", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //用户协议
        registerEvent(fragment, R.id.layout_setting_user_agreement, UserAgreementActivity.class);
        //关于我们
        registerEvent(fragment, R.id.layout_setting_about, AboutActivity.class);

        final Button logoutButton = (Button)fragment.findViewById(R.id.setting_logout);
        // The account is read once when the view is created, and both the button's visibility and
        // the click check use that same snapshot.
        final Account account = AccountPrefs.loadAccount(getActivity());
        if (null == account) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }

        //注销登录
        logoutButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // With no stored account the button is hidden, and this check also makes a click
                // do nothing.
                if (null != account) {
                    //清除登录用户信息
                    IMSessionManager.logoutIM(); //退出当前登录用户
                    AccountPrefs.clearPassword();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        return fragment;
    }

    /**
     * Opens activityClass when the view with layoutId is clicked, using the same right-to-left
     * slide transition as logout.
     */
    private void registerEvent(View container, int layoutId, final Class<?> activityClass) {
        container.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activityClass);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    //初始化界面数据
    private void initData() {
        /*加载图片缓存数据*/
        DensityUtil densityUtil = new DensityUtil();
        // The cache size is measured once here, and the label changes after that only when the
        // clear action succeeds.
        photoDirectoryPath = densityUtil.getDirectory("photo");
        long size = ImageCache.folderSize(photoDirectoryPath);                        //图片缓存字节数
        String displaySize = ImageCache.formatFileSize(size);                         //图片缓存展示字符串信息
        ((TextView)fragment.findViewById(R.id.setting_clear_picture_cache)).setText(displaySize);

        /*检查版本信息*/
        currentVersionView = (TextView)fragment.findViewById(R.id.setting_check_update);
        newVersionView = (ImageView)fragment.findViewById(R.id.setting_check_update_flag);

        VersionChecker versionChecker = new VersionChecker(fragment.getContext());
        // Assigned before checkUpdate is called, so the handler has a local version to compare
        // against.
        appVersion = versionChecker.getLocalVersion(); //获取当前版本号
        currentVersionView.setText(appVersion.getVersionName()); //设置版本名称信息

        versionChecker.checkUpdate(handler);
    }

    //异步获取当前最新版本信息
    Handler handler = new Handler(){
        // Takes the result of checkUpdate; only what == 1 with a non-null AppVersion is
        // considered.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                latestVersion = (AppVersion)msg.obj;
                if (null != latestVersion) {
                    // Only a strictly higher remote number shows the flag; for example local 5 and
                    // remote 6 show it, while an equal number leaves it hidden and isUpdate false.
                    if (latestVersion.getVersionNo() > appVersion.getVersionNo()) { //需要更新版本
                        newVersionView.setVisibility(View.VISIBLE);
                        isUpdate = true;
                    }
                }
            }
        }
    };
}
