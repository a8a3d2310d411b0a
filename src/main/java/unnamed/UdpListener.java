/*
 * A background thread owns the socket: it creates it, registers, loops on receive and hands each
 * packet to the Handler as a Message. stop clears the running flag, then, on a thread of its own,
 * sends the unregister line and closes the socket, which makes the blocked receive fail and the
 * loop end. socket and running are volatile because the listener thread, stop's thread and the
 * caller all read or write them.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens for chat datagrams on its own UDP socket. At start it tells the server its account
 * ("listen;#account") from that socket, so the server knows where to reach it, and "unlisten;#account"
 * when stopped. Received packets, fields joined by ";#":
 * "address;#peerAccount;#ip;#port" (the server announces a peer's listener) → what 2 with
 * Bundle {"account","ip","port"}; "word;#account;#name;#text" (sent by a peer) → what 1 with
 * Bundle {"account","title","message"}.
 */
public class UdpListener {
    private static final String TAG = "UdpListener";
    private final Context context;
    private final String account;
    private final Handler handler;
    /**
     * Stays null until the listener thread creates it.
     */
    private volatile DatagramSocket socket;
    private Thread thread;
    private volatile boolean running = false;

    public UdpListener(Context context, String account, Handler handler) {
        this.context = context;
        this.account = account;
        this.handler = handler;
    }

    /** 打开端口, 向服务器登记账号并开始接收 */
    public void start() {
        // A start call made while the flag is still set does nothing.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, TAG);
        thread.start();
    }

    /** 关闭端口, 结束接收线程 */
    public void stop() {
        // Clearing the flag first makes the listen loop stop and keeps the error from the closed
        // socket out of the log.
        running = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the listener thread has not created the socket yet, it later sends its listen
                // line, finds the flag cleared and closes the socket itself.
                if (socket == null) {
                    return;
                }
                try {
                    send("unlisten;#" + account);
                } catch (IOException e) {
                    Log.w(TAG, "unlisten not sent", e);
                }
                socket.close();
            }
        }).start();
    }

    private void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length,
                new InetSocketAddress(AppConfig.serverHost, AppConfig.serverPort)));
    }

    private void listen() {
        try {
            // The socket binds to a free local port; sending the listen line from it tells the
            // server that port.
            socket = new DatagramSocket();
            send("listen;#" + account);
            // Longer datagrams are cut to these 8192 bytes.
            byte[] buffer = new byte[8192];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Decoding only the packet's own offset and length keeps bytes left in the shared
                // buffer by an earlier, longer packet out of the text.
                dispatch(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            if (running) {
                Log.e(TAG, "chat listener stopped", e);
            }
        } finally {
            // Also reset after an error, so start can run again.
            running = false;
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void dispatch(String data) {
        // The limit of 4 keeps any further ";#" inside the last field: "word;#u1;#Ann;#a;#b" gives
        // the fields u1, Ann and "a;#b".
        String[] fields = data.split(";#", 4);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        if ("word".equals(fields[0]) && fields.length >= 4) {
            msg.what = 1;
            bundle.putString("account", fields[1]);
            bundle.putString("title", fields[2]);
            bundle.putString("message", fields[3]);
        } else if ("address".equals(fields[0]) && fields.length >= 4) {
            msg.what = 2;
            bundle.putString("account", fields[1]);
            bundle.putString("ip", fields[2]);
            try {
                // A port that is not a number drops the packet and sends no message.
                bundle.putInt("port", Integer.parseInt(fields[3]));
            } catch (NumberFormatException e) {
                return;
            }
        } else {
            Log.w(TAG, "unknown packet: " + data);
            return;
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
