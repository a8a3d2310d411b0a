/*
 * Opens a web page inside the app: startAction puts the address into the "url" extra and starts
 * this activity, and onCreate loads that address into the layout's WebView.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldero.R;

/**
 * Shows the web page at the "url" extra.
 */
public class BrowserActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        WebView webView = (WebView) findViewById(R.id.browser_web_view);
        webView.setWebViewClient(new WebViewClient()); // 在本页面内打开链接
        // The address comes only from the "url" extra, so any caller other than startAction must
        // set that same key.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass the application context.
     */
    public static void startAction(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
