/*
 * Saves and loads a chat ip and port per account, in a private preferences file whose name is the
 * account id followed by "Chat". Loading never returns null: with nothing saved it yields a
 * ChatAddress with a null ip and port 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldero.chat.ChatAddress;

public class ChatAddressPrefs {
    public static void saveChatAddress(Context context, String accountId, String ip, int port){
        SharedPreferences sharedPreferences = context.getSharedPreferences(accountId+ "Chat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ip", ip);
        editor.putInt("port", port);
        editor.apply();
    }
    public static ChatAddress loadChatAddress(Context context, String accountId){
        SharedPreferences sharedPreferences = context.getSharedPreferences(accountId+"Chat", Context.MODE_PRIVATE);
        String ip = sharedPreferences.getString("ip", null);
        int port = sharedPreferences.getInt("port", 0);
        return new ChatAddress(ip, port);
    }
}
