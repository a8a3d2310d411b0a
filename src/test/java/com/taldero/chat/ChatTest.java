/*
 * Drives the chat screen end to end under Robolectric, with the test playing the peer through a
 * real UDP socket. openChat launches ChatActivity the way its startAction does and builds the
 * ChatService the activity asks for. It keeps that service in the shared service field so @After
 * can destroy it. The main test registers the peer socket with the relay, reads the address the
 * relay announces for A, then exchanges messages both ways and checks bubbles, toasts and the
 * notification. The other two tests cover empty and failed sends and the logged-out path. Messages
 * are fields joined with ";#", sent and read as UTF-8.
 */
package com.taldero.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldero.AppTestSupport;
import com.taldero.R;
import com.taldero.activities.ChatActivity;
import com.taldero.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import unnamed.ChatAddressPrefs;

/**
 * The app's own UDP chat: account A in the app chats with a peer B that the test plays
 * through its own socket, registered with the stand-in's relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    /**
     * Built at most once per test by openChat and left null when the activity starts no service;
     * stopService destroys it after each test.
     */
    private ServiceController<ChatService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens the chat screen as ChatActivity.startAction does, and starts the service it asks for. */
    private ChatActivity openChat(String peer) {
        Application app = RuntimeEnvironment.getApplication();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startAction only records an Intent on the shadow of the plain Activity, so that Intent
        // is read back and used to build the real ChatActivity.
        ChatActivity.startAction(from, peer, "");
        Intent intent = shadowOf(from).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is looked for only after setup, because the activity requests it while it is
        // being created; a second openChat in the same test reuses the first service.
        if (started != null && service == null) {
            service = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
        }
        return chat;
    }

    private static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_edit_text)).setText(text);
        chat.findViewById(R.id.chat_send_button).performClick();
    }

    private static String receive(DatagramSocket socket) throws Exception {
        // Uses a 2048-byte buffer, so a longer datagram would be cut to that size; decoding uses
        // only the received length.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private static void sendTo(DatagramSocket socket, InetSocketAddress to, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    @Test
    public void chatsWithAPeerBothWays() throws Exception {
        storeAccount("U000001", "user", "13800000001", PASSWORD_HASH);
        // The relay port comes from the taldero.serverPort system property, which must be set or
        // unboxing it fails.
        InetSocketAddress relay = new InetSocketAddress("127.0.0.1", Integer.getInteger("taldero.serverPort"));
        try (DatagramSocket peer = new DatagramSocket()) {
            // With this timeout, receive throws SocketTimeoutException after ten seconds instead
            // of blocking the test forever.
            peer.setSoTimeout(10000);
            // Registers the peer socket under PEER_B so the relay can tell A where B listens.
            sendTo(peer, relay, "listen;#PEER_B");

            final ChatActivity chat = openChat("PEER_B");
            // The relay tells B where A listens, and A's listener stores where B listens.
            String[] announced = receive(peer).split(";#");
            // The announcement has four fields: the tag, A's account, then the host and port of
            // A's listener, which are used below to send to A directly.
            assertEquals("address", announced[0]);
            assertEquals("U000001", announced[1]);
            final Context context = chat;
            // Polled because A stores B's address on its listener thread, not on the test thread.
            assertTrue(waitFor(() -> ChatAddressPrefs.loadChatAddress(context, "PEER_B").getPort() == peer.getLocalPort()));

            final ListView bubbles = (ListView) chat.findViewById(R.id.chat_list_view);
            final int before = bubbles.getAdapter().getCount();
            send(chat, "你好，B");
            // The datagram carries the sender's account twice before the text.
            assertEquals("word;#U000001;#U000001;#你好，B", receive(peer));
            // The bubble appears only after the send completes, so the count is polled rather than
            // checked at once.
            assertTrue(waitFor(() -> bubbles.getAdapter().getCount() == before + 1));
            assertEquals("发送成功", toast());
            View sent = bubbles.getAdapter().getView(before, null, bubbles);
            assertEquals(View.VISIBLE, sent.findViewById(R.id.view_chat_right_layout).getVisibility());
            assertEquals("[你好，B]", texts(sent).toString());

            // A word from another account is not shown on the chat with B.
            InetSocketAddress listener = new InetSocketAddress(announced[2], Integer.parseInt(announced[3]));
            sendTo(peer, listener, "word;#PEER_C;#PEER_C;#别人");
            // B answers: the open chat shows it, and A gets the private-message notification,
            // whose tap opens the chat with B.
            sendTo(peer, listener, "word;#PEER_B;#PEER_B;#在的");
            // The word from PEER_C was sent first, so if it had been shown it would sit at before
            // + 1; finding B's answer there proves it was dropped.
            assertTrue(waitFor(() -> bubbles.getAdapter().getCount() == before + 2));
            View answer = bubbles.getAdapter().getView(before + 1, null, bubbles);
            assertEquals(View.VISIBLE, answer.findViewById(R.id.view_chat_left_layout).getVisibility());
            assertEquals("[在的]", texts(answer).toString());
            final NotificationManager manager =
                    (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
            // Two notifications are expected, and the second one, checked below, is the one raised
            // for B's message.
            assertTrue(waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2));
            Notification notification = shadowOf(manager).getAllNotifications().get(1);
            // getSavedIntent reads the Intent wrapped inside the notification's PendingIntent.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("PEER_B", tap.getStringExtra("targetAccount"));
        }
    }

    @Test
    public void unknownPeerFailsAndEmptyTextIsNotSent() {
        storeAccount("U000002", "user", "13800000002", PASSWORD_HASH);
        final ChatActivity chat = openChat("NOBODY");
        final ListView bubbles = (ListView) chat.findViewById(R.id.chat_list_view);
        int before = bubbles.getAdapter().getCount();
        send(chat, "");
        // Gives any background send time to finish before the count is compared, so an empty text
        // is shown to add no bubble.
        settle(300);
        assertEquals(before, bubbles.getAdapter().getCount());
        // NOBODY has no stored chat address, so this send fails with a toast and adds no bubble.
        send(chat, "hello");
        assertTrue(waitFor(() -> "发送失败".equals(toast())));
        assertEquals(before, bubbles.getAdapter().getCount());
    }

    @Test
    public void loggedOutOpensLogin() {
        ChatActivity chat = openChat("PEER_B");
        // No account was stored in this test, so the chat screen redirects to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        // With no stored account the service starts no listener.
        assertNull(service.get().getConnectionThread());
    }
}
