// Stand-in for the OpenIM SDK's channel defaults (the SDK is not served by any registry).
package unnamed;

/**
 * Default channel settings.
 */
public class ChannelDefaults {

    public static class AppInfo {
        /** The SDK's own default app key; none here */
        public static String appKey = "";
    }
}
