// Stand-in for the OpenIM SDK's chat screen (the SDK is not served by any registry).
package com.alibaba.mobileim.kit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The chat screen: shows whom the chat is with.
 */
public class ChattingActivity extends Activity {

    public static final String EXTRA_USER_ID = "extraUserId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setText("与 " + getIntent().getStringExtra(EXTRA_USER_ID) + " 聊天");
        setContentView(text);
    }
}
