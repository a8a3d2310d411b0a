package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;
import com.taldero.chat.ChatService;

/**
 * Hosts ChatFragment, which chats with the account given in the "targetAccount" extra.
 */
public class ChatActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // 启动消息监听服务
        startService(new Intent(this, ChatService.class));
    }

    /**
     * title is the peer's account; subtitle is only shown in the message list.
     */
    public static void startAction(Context context, String title, String subtitle) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("targetAccount", title);
        context.startActivity(intent);
    }
}
