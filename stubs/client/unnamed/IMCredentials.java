// Stand-in: the OpenIM SDK's login parameter (YWLoginParam) under the name the app uses (the SDK is not served by any registry).
package unnamed;

import com.alibaba.mobileim.YWLoginParam;

/**
 * IM login parameter.
 */
public class IMCredentials extends YWLoginParam {

    private IMCredentials(String userId, String password) {
        super(userId, password);
    }

    public static IMCredentials create(String userId, String password) {
        return new IMCredentials(userId, password);
    }
}
