// Stand-in for the OpenIM SDK's app-key helper (the SDK is not served by any registry).
package unnamed;

/**
 * Account prefix of an app key; every app key here is an OpenIM one.
 */
public class AppKeyUtils {

    public static String getPrefix(String appKey) {
        return ConversationIds.OPEN_PREFIX;
    }

    /**
     * The stand-in accepts any app key.
     */
    public static void validate(String appKey) {
    }
}
