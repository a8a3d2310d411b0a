/*
 * Shows the name of a new app version, downloads its APK on a background thread and lets the user
 * install it once the download ends. The download thread writes the file under mSavePath/apkName
 * and posts message codes to mHandler, which updates the progress bar from the shared progress
 * field and shows the install control when the stream ends. Clicking that control installs the
 * file only if it exists and matches the installed app's package name and signature set. The file
 * is handed to the system installer through an ACTION_VIEW intent. initData must set apkName
 * before it starts the thread, because the thread reads it.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;

public class VersionFragment extends Fragment {

    /**
     * Message codes sent by DownloadThread to mHandler: DOWNLOAD redraws the bar from progress,
     * and DOWNLOAD_FINISH reveals the install control.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    /**
     * Percentage written by the download thread and read on the main thread when a DOWNLOAD
     * message arrives.
     */
    private int progress;

    private AppVersion appVersion;
    /**
     * Set by the download thread once it picks the directory; installApp rebuilds the file path
     * from it.
     */
    private String mSavePath;
    /**
     * Version name plus ".apk", so version "1.2" downloads to "1.2.apk".
     */
    private String apkName;
    private TextView versionNameView;
    private ProgressBar processView;
    private LinearLayout installLayout;

    private View fragment;
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the thread that
     * created the fragment, and the view updates happen there rather than on the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    processView.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installLayout.setVisibility(View.VISIBLE);
                    // Sets the bar to full whatever the last computed percentage was.
                    processView.setProgress(100);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so initData, installApp and the signature check can reach its children
        // and its Context.
        fragment = inflater.inflate(R.layout.fragment_version, container, false);

        // Must run before the listener is attached, since it is what assigns installLayout.
        initData();

        installLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onViewClick(View v) {
                installApp();
            }
        });

        return fragment;
    }

    private void initData() {
        versionNameView = (TextView) fragment.findViewById(R.id.version_name);
        processView = (ProgressBar) fragment.findViewById(R.id.version_process);
        installLayout = (LinearLayout) fragment.findViewById(R.id.version_install);

        // The hosting activity must be started with a Serializable "appVersion" extra; the next
        // line dereferences it directly.
        appVersion = (AppVersion) getActivity().getIntent().getSerializableExtra("appVersion");
        versionNameView.setText(appVersion.getVersionName());
        processView.setProgress(0);

        apkName = appVersion.getVersionName() + ".apk";

        // Started only after apkName is set, because the thread names the output file with it.
        new DownloadThread().start();
    }

    private void installApp() {
        File apkfile = new File(mSavePath, apkName);
        // Does nothing at all if the file is absent or the signature check fails.
        if (apkfile.exists() && isSignedLikeInstalledApp(apkfile)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            fragment.getContext().startActivity(i);
        }
    }

    /**
     * Returns true only when the archive parses, both signature arrays are non-empty, the package
     * names match and the signatures are equal as sets, so order and duplicates are ignored:
     * archive [A, B] against installed [B, A] passes.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = fragment.getContext().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(fragment.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return installed.packageName.equals(archive.packageName)
                    && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached if the running app's own package cannot be found; it is treated as a
            // mismatch.
            return false;
        }
    }

    /**
     * Streams the version's download URL into mSavePath/apkName in 1024-byte chunks and reports
     * progress through mHandler.
     */
    class DownloadThread extends Thread {

        private DownloadThread() {
        }

        @Override
        public void run() {
            try {
                //判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    URL url = new URL(appVersion.getDownloadUrl());
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // Content-Length reported by the server; it is the denominator of the
                    // percentage.
                    int total = conn.getContentLength();

                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    //创建文件路径
                    mSavePath = new DensityUtil().getDirectory("apk");
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File apkFile = new File(mSavePath, apkName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Returns -1 at end of stream; a result of 0 also ends the loop below.
                        int read = is.read(buf);
                        // Running byte total: after 500 full chunks of a 1,024,000-byte file,
                        // count is 512,000, so progress is (512000 / 1024000) * 100 = 50.
                        count += read;
                        // 计算进度条位置
                        progress = (int) (((float) count / total) * 100);
                        // One message per chunk, sent before the end-of-stream check, so the bar
                        // is redrawn once more at the end.
                        mHandler.sendEmptyMessage(DOWNLOAD);

                        if (read <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, read);
                    } while (true);
                    // Streams are closed only after the loop exits normally.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
