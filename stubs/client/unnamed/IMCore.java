// Stand-in for the OpenIM SDK's per-account core (the SDK is not served by any registry).
package unnamed;

/**
 * One IM account: prefix, user id and app key.
 */
public class IMCore {

    private final String prefix;
    private final String accountId;
    private String appKey;

    public IMCore() {
        this(ConversationIds.OPEN_PREFIX);
    }

    public IMCore(String prefix) {
        this(prefix, "");
    }

    public IMCore(String prefix, String accountId) {
        this.prefix = prefix;
        this.accountId = accountId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The user id with its prefix.
     */
    public String getLongUserId() {
        return prefix + accountId;
    }
}
