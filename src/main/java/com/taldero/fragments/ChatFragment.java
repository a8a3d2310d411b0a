/*
 * Shows a one-to-one chat with the account named by the "targetAccount" intent extra and sends
 * text over UDP. initViews opens an unbound DatagramSocket, sends a "connection" message with both
 * account ids to the server set in AppConfig, seeds the list and wires the send button. It also
 * sets handler as ChatService.chatHandler so incoming messages from the target are added to the
 * list, and onDestroyView clears that only if it still points here. Every message is made of
 * fields joined by ";#"; chat text goes straight to the peer address stored by ChatAddressPrefs,
 * and a sent entry is added to the list only after the send succeeds.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.adapter.ChatMsgAdapter;
import com.taldero.chat.ChatAddress;
import com.taldero.chat.ChatService;
import com.taldero.pojo.Account;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.ChatAddressPrefs;
import unnamed.ChatMessage;

public class ChatFragment extends Fragment {

    private View view;
    private ListView chatList;
    private TextView contentText;
    private ChatMsgAdapter msgAdapter;
    /**
     * Backing list shared with msgAdapter; entries are added on the main thread, followed by
     * notifyDataSetChanged.
     */
    private List<ChatMessage> chatMsgList = new ArrayList<>();
    /**
     * One socket serves both the server and the peer sends; it is created in initViews and left
     * null if creating it fails.
     */
    private DatagramSocket chatSocket;
    private SocketAddress targetAddress;
    private String account;
    private String targetAccount;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);

        initViews();

        return view;
    }

    Handler handler = new Handler() {
        // Only what 1 from the target account is handled. The bundle carries "account", "title"
        // and "message"; only the message is shown, as an incoming (type 0) entry.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String fromTargetAccount = bundle.getString("account");
                if (!fromTargetAccount.equals(targetAccount)) {
                    return;
                }
                String fromName = bundle.getString("title");
                String content = bundle.getString("message");

                // Type 0 marks an entry as received and type 1 as sent by this user, matching the
                // entries added after a successful send.
                ChatMessage inMsg = new ChatMessage(R.drawable.ic_launcher, content, 0);
                chatMsgList.add(inMsg);
                msgAdapter.notifyDataSetChanged();
                // Selecting the position after the last entry scrolls the list to the newest
                // message.
                chatList.setSelection(chatMsgList.size());
            }
        }
    };

    /**
     * 初始化和设置View
     */
    private void initViews() {
        Account acc = AccountPrefs.loadAccount(view.getContext());
        if (acc == null || acc.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            this.account = acc.getAccountId();
            // The display name is set to the account id, so the name field of each word message
            // repeats the sender's account.
            this.name = acc.getAccountId();
            ChatFragment.this.targetAccount = getActivity().getIntent().getStringExtra("targetAccount");
            Toast.makeText(view.getContext(), ChatFragment.this.targetAccount, Toast.LENGTH_SHORT).show();
            try {
                // The socket binds to any free local port; if this fails, later sends reach the
                // null socket, the task catches the exception and a failure toast is shown.
                chatSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            // The announcement goes to the server; for account "u1" chatting with "u2" it reads
            // "connection;#u1;#u2".
            String connectMessage = "connection;#" + this.account + ";#" + ChatFragment.this.targetAccount;
            SendMessageTask sendMessageTask = new ChatFragment.SendMessageTask(true);
            sendMessageTask.execute(new String[]{connectMessage});

            initMsgs();
            msgAdapter = new ChatMsgAdapter(view.getContext(), R.layout.view_chat, chatMsgList);
            chatList = (ListView)view.findViewById(R.id.chat_list_view);
            Button send = (Button)view.findViewById(R.id.chat_send_button);
            contentText = (TextView)view.findViewById(R.id.chat_edit_text);
            chatList.setAdapter(msgAdapter);

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = contentText.getText().toString();
                    if (!"".equals(content)) {
                        // Format is "word;#" then account, name and text; "u1" sending "hi" gives
                        // "word;#u1;#u1;#hi". Blank input is ignored, but whitespace-only text is
                        // still sent.
                        String wordMessage = "word;#" + ChatFragment.this.account + ";#" + ChatFragment.this.name + ";#" + content;
                        SendMessageTask sendMessageTask = new SendMessageTask(false);
                        // For a direct send the first param is the target account, used to look up
                        // its address, and the second is the message text.
                        sendMessageTask.execute(new String[]{ChatFragment.this.targetAccount, wordMessage});
                    }
                }
            });
            // Registered last, after the list and adapter exist, because the handler adds to them
            // as soon as a message arrives.
            ChatService.chatHandler = handler;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only when it is still this fragment's handler, so a chat screen opened later and
        // already registered stays in place.
        if (ChatService.chatHandler == handler) {
            ChatService.chatHandler = null;
        }
    }

    /**
     * Fills the list with ten entries before any real traffic, alternating sent "Welcome" on even
     * indexes and received "Thank you!!" on odd ones.
     */
    private void initMsgs() {
        for (int i = 0; i < 10; i++) {
            ChatMessage msg = null;
            if (i % 2 == 0) {
                msg = new ChatMessage(R.drawable.ic_person, "Welcome", 1);
            } else {
                msg = new ChatMessage(R.drawable.ic_launcher, "Thank you!!", 0);
            }
            chatMsgList.add(msg);
        }
    }

    class SendMessageTask extends AsyncTask {
        /**
         * True sends one message to the chat server; false sends chat text straight to the peer.
         */
        private boolean useServer;

        public SendMessageTask (boolean useServer) {
            this.useServer = useServer;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendMessage((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSendResult((Boolean)result);
        }

        /**
         * Any exception, including one from a null socket, is caught and reported as a failed
         * send.
         */
        protected Boolean sendMessage(String... params) {
            Boolean result = false;
            try {
                if (this.useServer) {
                    result = sendServerMessage(params[0]);
                } else {
                    result = sendUDPMessage(params[0], params[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        protected void showSendResult(Boolean result) {
            if (result) {
                // A successful connection message shows nothing; only direct sends add an entry,
                // clear the box and confirm.
                if (!this.useServer) {
                    // The new entry takes the text now in the box, then the box is emptied.
                    String content = contentText.getText().toString();
                    ChatMessage toMsg = new ChatMessage(R.drawable.ic_person, content, 1);
                    chatMsgList.add(toMsg);
                    msgAdapter.notifyDataSetChanged();
                    chatList.setSelection(chatMsgList.size());
                    contentText.setText("");
                    Toast.makeText(view.getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(view.getContext(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean sendUDPMessage(String targetAccount, String message) {
        boolean result = false;
        try {
            // Returns false without sending when no address is stored for the target account; the
            // text is sent as bytes in the platform default charset.
            ChatAddress targetAddress = ChatAddressPrefs.loadChatAddress(view.getContext(), targetAccount);
            if (targetAddress != null) {
                SocketAddress sendAddress = new InetSocketAddress(targetAddress.getIp(), targetAddress.getPort());
                byte[] data = message.getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, sendAddress);
                chatSocket.send(packet);
                result = true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean sendServerMessage(String message) {
        try {
            // The server address is rebuilt from AppConfig on each call and kept in targetAddress.
            targetAddress = new InetSocketAddress(AppConfig.serverHost, AppConfig.serverPort);
            byte[] data = message.getBytes();
            DatagramPacket packet = new DatagramPacket(data, data.length, targetAddress);
            chatSocket.send(packet);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

}
