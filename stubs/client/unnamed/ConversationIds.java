// Stand-in for the OpenIM SDK's account-prefix helper (the SDK is not served by any registry).
package unnamed;

/**
 * The 8-letter account prefix of each channel.
 */
public class ConversationIds {

    static final String OPEN_PREFIX = "cnalichn";
    static final String WX_PREFIX = "cntaobao";

    public static String getPrefix(String channelId) {
        return "OPENIM".equals(channelId) ? OPEN_PREFIX : WX_PREFIX;
    }

    public static boolean isWx(String prefix) {
        return WX_PREFIX.equals(prefix);
    }
}
