// Stand-in for the OpenIM SDK's entry-point base class (the SDK is not served by any registry).
package unnamed;

import android.app.Application;

/**
 * Holds the channel the SDK was initialised for.
 */
public class IMKitBase {

    private static String channelId;

    public static void initKit(Application application, String defaultAppKey, String channelId, String appKey) {
        IMKitBase.channelId = channelId;
        Logger.i("IMKitBase", "initKit channel=" + channelId + " appKey=" + appKey);
    }

    public static String getChannelId() {
        return channelId;
    }
}
