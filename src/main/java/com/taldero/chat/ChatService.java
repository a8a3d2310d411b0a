package com.taldero.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.taldero.pojo.Account;

import unnamed.AccountPrefs;
import unnamed.ChatAddressPrefs;
import unnamed.IntentLauncher;
import unnamed.UdpListener;

/**
 * Background service that runs a UdpListener for the stored account and turns the listener's
 * handler messages into notifications or saved chat addresses.
 */
public class ChatService extends Service {
    private UdpListener connectionThread;
    private String account;
    /** The open chat screen's handler, set while its view exists; words are passed on to it. */
    public static Handler chatHandler;

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // what 1 carries account, title and message for a private-message notification and is
            // passed on to the open chat screen; what 2 carries an account's ip and port to
            // persist, with port falling back to 0 when absent.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String account = bundle.getString("account");
                String title = bundle.getString("title");
                String message = bundle.getString("message");
                IntentLauncher.showPrivateMessageNotification(ChatService.this, account, title, message);
                if (chatHandler != null) {
                    chatHandler.sendMessage(Message.obtain(msg));
                }
            }
            if (msg.what == 2) {
                Bundle bundle = msg.getData();
                String account = bundle.getString("account");
                String ip = bundle.getString("ip");
                int port = bundle.getInt("port", 0);
                ChatAddressPrefs.saveChatAddress(getBaseContext(), account, ip, port);
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Account account = AccountPrefs.loadAccount(this);
        // No listener is started without a stored account or with an empty password, and
        // this.account then keeps its previous value.
        if (account == null || account.getPassword().equals("")) {
            return;
        }else{
            this.account=account.getAccountId();
        }
        if (connectionThread == null) {
            connectionThread = new UdpListener(this, this.account, handler);
        }
        connectionThread.start();
        Log.v("create：", "监听线程已启动");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Starts a listener only if none runs and onCreate found a stored account, so repeated
        // starts never launch a second one and none listens for a null account.
        if (connectionThread == null && this.account != null) {
            connectionThread = new UdpListener(this, this.account, handler);
            connectionThread.start();
            Log.v("start：", "监听线程已启动");
        }
    }

    public UdpListener getConnectionThread() {
        return connectionThread;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectionThread != null) {
            connectionThread.stop();
        }
    }

    private Runnable messageRunnable = new Runnable() {
        Handler messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    String account = bundle.getString("account");
                    String title = bundle.getString("title");
                    String message = bundle.getString("message");
                    IntentLauncher.showPrivateMessageNotification(ChatService.this, account, title, message);
                }
            }
        };

        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Message msg = new Message();
            msg.what = 1;  //标志消息的标志
            Bundle b = new Bundle();
            b.putString("account", "studio");
            b.putString("title", "至善");
            b.putString("message", "吃饭了吗？");
            msg.setData(b);
            messageHandler.sendMessage(msg);
        }
    };

}
