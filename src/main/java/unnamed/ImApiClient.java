/*
 * Builds and sends instant-messaging requests over a shared channel. Each request method packs a
 * request object into bytes and wraps the caller's IWxCallback in a ResponseCallback tagged with a
 * command id and the response class used to unpack the reply. It then hands both to RequestSender
 * and records the command in ChannelStats. initApp stores the app key, device type, app id and
 * environment in static fields and picks the hosts, and login copies those values into the
 * account's login parameters, so initApp has to run first. Many later requests also require
 * checkLoginState to see a successful login, and otherwise report an error to the callback,
 * usually with code 2.
 */
package unnamed;

import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.DegradeStrategyMgr;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.MsgCollectionType;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXEnvType;
import com.alibaba.mobileim.channel.constant.WXType.WXInpuState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.constant.WXType.WXTribeOperation;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeReq;
import com.alibaba.mobileim.channel.itf.mimsc.CardMsg;
import com.alibaba.mobileim.channel.itf.mimsc.CascReqSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqChgstatus;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqDelcontact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetUnionContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqMessageRead;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspDelcontact;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetUnionContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.itf.mimsc.Inputstatus;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MiscReqGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.itf.mimsc.ReadTimes;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.ITribeImageMsg;
import com.alibaba.mobileim.channel.message.card.ICardMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImApiClient {

    private static final String TAG = ImApiClient.class.getSimpleName();
    /**
     * Host copied into the login parameters for every password type except freeopenim and
     * freeopenimtoken. It is set by chooseHosts from the environment and, for environments it does
     * not list, from appId.
     */
    private static String serverHost;
    /**
     * Host used only for freeopenim and freeopenimtoken logins. Every branch of chooseHosts
     * assigns it the same value.
     */
    private static String extraHost;
    /**
     * Set by initApp and read by chooseHosts, login and every sendRequest call as the app id.
     * reqGetContact and buildMessageBody also branch on it, so changing it alters request flags
     * and message encoding.
     */
    private static int appId;
    /**
     * Device type byte from initApp. It goes into the login parameters and onto every
     * ImReqSendimmessage this class builds.
     */
    private static byte devType;
    private static String appKey;
    /**
     * Copy of appId taken in initApp. P2P messages and input-status requests use it as the sending
     * app id instead of reading appId.
     */
    private static int initAppId;
    /**
     * Environment value sent at login, narrowed to a byte there. The two reallot environments are
     * folded into their base environment.
     */
    private static int envValue;
    /**
     * Lazily created singleton. All configuration lives in static fields, so every caller shares
     * it whether or not it holds this instance.
     */
    private static ImApiClient instance = null;

    /**
     * The synchronized lock makes the null check and the creation one step, so concurrent first
     * callers all receive the same instance.
     */
    public static synchronized ImApiClient getInstance() {
        if (instance == null) {
            instance = new ImApiClient();
        }
        return instance;
    }

    private ImApiClient() {
    }


    /**
     * An empty or null key logs an error with a fresh RuntimeException for its stack trace and
     * leaves every static field untouched. appId must be assigned before chooseHosts runs, because
     * chooseHosts reads it for environments it does not list by name.
     */
    public static void initApp(String appKey, WXEnvType wxEnvType, byte b, int appId) {
        if (TextUtils.isEmpty(appKey)) {
            WxLog.e(TAG, "initApp fail.", new RuntimeException());
            return;
        }
        ImApiClient.appKey = appKey;
        ImApiClient.devType = b;
        ImApiClient.appId = appId;
        initAppId = appId;
        chooseHosts(wxEnvType);
    }

    /**
     * Maps the environment to serverHost, extraHost and envValue. For example, an online
     * environment with appId 2 gets the first allot host, and any other app id gets the sdk allot
     * host. The two reallot environments keep their own serverHost but report the base
     * environment's value.
     */
    protected static void chooseHosts(WXEnvType mWxEnvType) {
        if (mWxEnvType == WXEnvType.daily)
            serverHost = "10.125.5.127:8081";
        else if (mWxEnvType == WXEnvType.pre)
            serverHost = "allot.pre.im-server.example";
        else if (mWxEnvType == WXEnvType.test)
            serverHost = "10.125.5.127:8081";
        else if (mWxEnvType == WXEnvType.onlineReallot)
            serverHost = "10.232.129.213:8082";
        else if (mWxEnvType == WXEnvType.dailyReallot)
            serverHost = "10.232.136.85:8082";
        else if (appId == 2) {
            serverHost = "allot.im-server.example";
        } else
            serverHost = "sdkallot.im-server.example";

        if (mWxEnvType == WXEnvType.daily)
            extraHost = "10.125.55.30:8084";
        else if (mWxEnvType == WXEnvType.test)
            extraHost = "10.125.55.30:8084";
        else if (mWxEnvType == WXEnvType.pre)
            extraHost = "10.125.55.30:8084";
        else
            extraHost = "10.125.55.30:8084";

        // Starts from the environment's own value, then replaces onlineReallot with online and
        // dailyReallot with daily. The server therefore sees the base environment while serverHost
        // still points at the reallot host.
        envValue = mWxEnvType.getValue();
        if (mWxEnvType == WXEnvType.onlineReallot) {
            envValue = WXEnvType.online.getValue();
        }
        if (mWxEnvType == WXEnvType.dailyReallot) {
            envValue = WXEnvType.daily.getValue();
        }

    }

    // 日志中隐藏密钥内容，只保留是否为空的信息
    private static String maskSecret(String value) {
        // String.valueOf turns null into the text "null", so the log tells a null secret apart
        // from an empty one. Any non-empty value is replaced by the same mask.
        return TextUtils.isEmpty(value) ? String.valueOf(value) : "******";
    }

    /**
     * Validates the account for its password type, fills the login parameters from the static
     * configuration, and starts the login through RequestSender. It then notifies the degrade
     * strategy and starts the login monitor. Validation failures go through notifyLoginFail, which
     * throws in DEBUG builds instead of calling the listener.
     */
    public void login(EgoAccount account, LoginListener listener, String sdkVersion) {
        if (account == null) {
            notifyLoginFail("ego = null", listener);
            return;
        }
        if (account.getAccount() == null) {
            notifyLoginFail("ego.account = null", listener);
            return;
        }

        // A null listener is rejected only in DEBUG builds. In release builds login proceeds, and
        // a later validation failure has no listener to tell.
        if (listener == null && IMChannel.DEBUG) {
            throw new IllegalArgumentException("listener = null");
        }

        // Each branch checks only the fields its password type needs and stops through
        // notifyLoginFail when one is missing. Types that no branch names skip validation entirely
        // and go straight to parameter filling.
        WXPwdType pwdType = account.getLoginParam().getPwdType();
        if (pwdType == WXPwdType.password) {
            // Password login needs the account name and password. Only whether the password is
            // empty reaches the log.
            if (TextUtils.isEmpty(account.getAccount()) || TextUtils.isEmpty(account.getLoginParam().getPassword())) {
                WxLog.d(TAG, "account:" + account.getAccount() + " password:" + maskSecret(account.getLoginParam().getPassword()));
                notifyLoginFail("pwdtype password with empty account or password", listener);
                return;
            }
        } else if (pwdType == WXPwdType.auth) {
            // Auth login needs all four values: account name, password, auth code and auth URL.
            // Any single empty one fails the login.
            if (TextUtils.isEmpty(account.getAccount()) || TextUtils.isEmpty(account.getLoginParam().getPassword())
                    || TextUtils.isEmpty(account.getLoginParam().getAuthCode()) || TextUtils.isEmpty(account.getLoginParam().getAuthUrl())) {
                WxLog.d(TAG, "account:" + account.getAccount() + " password:" + maskSecret(account.getLoginParam().getPassword()) + " authCode:"
                        + maskSecret(account.getLoginParam().getAuthCode()) + " authUrl:" + account.getLoginParam().getAuthUrl());
                notifyLoginFail("pwdtype auth with empty account or password or auth code or auth url", listener);
                return;
            }
        } else if (pwdType == WXPwdType.token || pwdType == WXPwdType.openimToken) {
            // Token and openimToken logins are keyed by the account id rather than the account
            // name, and need a non-empty token.
            if (TextUtils.isEmpty(account.getId()) || TextUtils.isEmpty(account.getLoginParam().getToken())) {
                WxLog.d(TAG, "id:" + account.getId() + " token:" + maskSecret(account.getLoginParam().getToken()));
                notifyLoginFail("pwdtype token with empty id or token", listener);
                return;
            }
        } else if (pwdType == WXPwdType.ssoToken) {
            if (TextUtils.isEmpty(account.getId()) || TextUtils.isEmpty(account.getLoginParam().getSsoParam())) {
                WxLog.d(TAG, "id:" + account.getId() + " sso Param:" + maskSecret(account.getLoginParam().getSsoParam()));
                notifyLoginFail("pwdtype ssoToken with empty id or ssoParam", listener);
                return;
            }
        } else if (pwdType == WXPwdType.openimToken) {
            if (TextUtils.isEmpty(account.getAccount()) || TextUtils.isEmpty(account.getLoginParam().getPassword())) {
                WxLog.d(TAG, "account:" + account.getAccount() + " password:" + maskSecret(account.getLoginParam().getPassword()));
                notifyLoginFail("pwdtype openimToken with empty account or password", listener);
                return;
            }
        } else if (pwdType == WXPwdType.trust_token) {
            // Trust-token login accepts either an id or an account name but always needs the SSO
            // parameter. For example, an empty id with account "user1" and a set SSO parameter
            // passes; empty id and empty account fails.
            if ((TextUtils.isEmpty(account.getId()) && TextUtils.isEmpty(account.getAccount()))
                    || TextUtils.isEmpty(account.getLoginParam().getSsoParam())) {
                String detail = "id:" + account.getId() + " account:" + account.getAccount() + " sso Param:" + maskSecret(account.getLoginParam().getSsoParam());
                WxLog.d(TAG, detail);
                notifyLoginFail("pwdtype trustToken with empty id or ssoParam,detail=" + detail, listener);
                return;
            }
        }

        if (pwdType == WXPwdType.token) { // 如果当前是token登录，则使用之前登录已经获取到的sessionid和secret
            // The stored values are keyed by id plus a suffix, for example id "u1" gives
            // "u1_sessionId" and "u1_secret". An empty stored value leaves whatever the login
            // parameters already hold.
            String sessionId = AccountStore.get(account.getId() + "_sessionId");
            if (!TextUtils.isEmpty(sessionId)) {
                account.getLoginParam().setSessionId(sessionId);
            }
            String secret = AccountStore.get(account.getId() + "_secret");
            if (!TextUtils.isEmpty(secret)) {
                account.getLoginParam().setSecret(secret);
            }
        }


        // These values come from the static fields set by initApp. Calling login before initApp
        // sends a null key, a null host and app id 0.
        account.getLoginParam().setAppId(appId);
        account.getLoginParam().setAppKey(appKey);
        // Only the two freeopenim password types are routed to extraHost; all others use
        // serverHost.
        if (pwdType == WXPwdType.freeopenim || pwdType == WXPwdType.freeopenimtoken) {
            account.getLoginParam().setServerHost(extraHost);
        } else {
            account.getLoginParam().setServerHost(serverHost);
        }
        account.getLoginParam().setEnvType((byte) envValue);
        account.getLoginParam().setOsType("android");
        account.getLoginParam().setOsVersion(Build.VERSION.SDK);
        account.getLoginParam().setDevType(devType);
        account.getLoginParam().setSdkVersion(sdkVersion);
        // In DEBUG builds that run against a reallot environment, the SDK version is cleared after
        // being set.
        if (IMChannel.DEBUG) {
            WXEnvType envType = IMChannel.getEnvType(IMChannel.getAppContext());
            if (envType == WXEnvType.dailyReallot || envType == WXEnvType.onlineReallot) {
                account.getLoginParam().setSdkVersion((String) null);
            }
        }
        account.getLoginParam().setListener(listener);
        account.getLoginParam().setPwdType(pwdType);

        // reqData carries the push client id to the server at login. It becomes an empty string
        // when there is no id.
        if (!TextUtils.isEmpty(IMChannel.xpushClientId)) {
            account.getLoginParam().reqData = IMChannel.xpushClientId;
        } else {
            account.getLoginParam().reqData = "";
        }

        // The preference defaults to true when unset. Bit 0 of the inet mode config must also be
        // set for the client id to stay. For example, config 2 clears reqData, while config 3 with
        // the preference on keeps it.
        boolean xpushAlive = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getBoolean("config_offlinemsg_xpush", true);
        if ((InetIO.getInstance().getInetModeConfig() & 1) == 0 || !xpushAlive) {
            account.getLoginParam().reqData = "";
        }

        // The login request is handed off first. The degrade strategy and the login monitor are
        // started only after that, and the monitor is initialised with the current appId.
        RequestSender.getInstance().login(account.getAccountKey(), account.getLoginParam());
        DegradeStrategyMgr.getInstance().onLogin();
        LoginMonitor.getInstance().init(appId, IMChannel.getAppContext());
        LoginMonitor.getInstance().start(IMChannel.getAppContext());
        WxLog.i(TAG + ".api", "nlogin start_login version=" + appKey);
    }

    /**
     * In DEBUG builds the reason is thrown as an IllegalArgumentException. In release builds the
     * listener gets loginFail with code -6 and null details, so the reason text never reaches it.
     * Exceptions thrown by the listener are logged so they do not escape login.
     */
    private void notifyLoginFail(String msg, IChannelListener listener) {
        if (IMChannel.DEBUG) {
            throw new IllegalArgumentException(msg);
        }
        if (listener != null) {
            try {
                listener.loginFail(null, -6, null, null, null);
            } catch (Exception e) {
                WxLog.e("WxException", e.getMessage(), e);
            }
        }
    }

    /**
     * Sends an online-status change without a callback. When the account is not logged in, it only
     * logs a warning and returns.
     */
    public void reqChangeStatus(EgoAccount account, WXOnlineState state, int sessionId) {
        if (!checkLoginState(account)) {
            WxLog.w(TAG, "ego null");
            return;
        }
        ImReqChgstatus request = new ImReqChgstatus();
        request.setBasicStatus(state.getValue());
        request.setPredefStatus((byte) 2);
        // The account's local online state changes before sending, so it stays changed even if
        // sending throws.
        account.setOnlineState(state);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777244, request.packData(), sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, null);
            ChannelStats.count(16777244);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        } catch (java.lang.UnsatisfiedLinkError e2) {
            RequestSender.getInstance().sendPacker(account.getAccountKey(), 16777244, request, sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, null);
        }
        WxLog.i(TAG + ".api", "reqChgStatus");
    }


    /**
     * Requests an app token of the given type. It does not check the login state, so the account
     * must be non-null for getAccountKey to succeed. Progress 0 is reported before anything is
     * built.
     */
    public void reqGetToken(EgoAccount account, IWxCallback cb, WXAppTokenType type, int sessionId, String clientData) {
        if (cb != null) {
            cb.onProgress(0);
        }
        ImReqGetToken request = new ImReqGetToken();
        request.setType(type.getValue());
        request.setClientusedata(clientData);
        // The ResponseCallback pairs the caller's callback with the command id and with the
        // response class used to unpack the reply.
        ResponseCallback callback = new ResponseCallback(cb, 16777222, ImRspGetToken.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777222, request.packData(), sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(16777222);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        WxLog.i(TAG + ".api", "reqGetToken");
    }

    /**
     * Deletes the listed contacts. The request is built before the login check, and a failed check
     * reports onError(2, "") without sending anything.
     */
    public void reqDelContact(EgoAccount account, IWxCallback cb, ArrayList<String> contacts, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        ImReqDelcontact request = new ImReqDelcontact();
        request.setContactList(contacts);
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqDelContact invalid");
            return;
        } else {
            ResponseCallback callback = new ResponseCallback(cb, 33554436, ImRspDelcontact.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 33554436, request.packData(), sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(33554436);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
            WxLog.i(TAG + ".api", "reqDelContact");
        }
    }

    public void sendMessage(EgoAccount account, IWxCallback cb, IMsg msg, String target, int sessionId) {
        // Delegates with initAppId as the sending app id. P2P messages are therefore sent under
        // the app id captured at initApp.
        this.sendP2PMessage(account, cb, msg, target, initAppId, sessionId);
    }

    /**
     * Chooses a collection type from the message subtype, converts the target id, packs the
     * message body and sends it. There is no login-state check here. Progress 0 is reported before
     * any packing, so an exception thrown by buildMessageBody leaves the callback with progress
     * only.
     */
    private void sendP2PMessage(EgoAccount account, IWxCallback cb, IMsg msg, String target, int fromAppId, int sessionId) {
        MsgCollectionType type = MsgCollectionType.Biz_WX_OTHER;
        int subType = msg.getSubType();
        // The WW test runs first, so a subtype that both filters accept is sent as Biz_WW_P2P.
        // Subtypes neither filter accepts stay Biz_WX_OTHER.
        if (SubTypeFilter.isWwSubType(subType)) {
            type = MsgCollectionType.Biz_WW_P2P;
        } else if (SubTypeFilter.isWxSubType(subType)) {
            type = MsgCollectionType.Biz_WX_P2P;
        }

        if (cb != null) {
            cb.onProgress(0);
        }
        // The target is converted to the user-id form first and then encoded as a long user id;
        // the encoding works on the converted id.
        target = AccountUtils.convertUserId(target);
        target = Base64Util.fetchEcodeLongUserId(target);
        ImReqSendimmessage request = new ImReqSendimmessage(fromAppId);
        request.setMsgId(msg.getMsgId());
        request.setTargetId(target);
        request.setNickName(msg.getAuthorName());
        // Type 1 with message type 0 marks chat content. sendInputStatus uses type 0 with message
        // type 1 on the same command.
        request.setType((byte) 1);
        request.setMsgType((byte) 0);
        request.setMessage(this.buildMessageBody(msg));
        request.setDevtype(devType);
        ResponseCallback callback = new ResponseCallback(cb, 16777249, ImRspSendimmessage.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777249, request.packData(), sessionId, fromAppId, type.getValue(), 0, callback);
            ChannelStats.count(16777249);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        // The monitor event fires even when sending threw, because it sits after the catch.
        LoginMonitor.getInstance().onEvent(0);
        WxLog.i(TAG + ".api", "reqSendMessage");
    }

    /**
     * Encodes one message as a MessageBody holding a single MsgItem. The subtype decides which
     * fields fill the item, and the client ext data is added last. Subtype 66 under a raw-content
     * app id skips all of this and returns the content bytes directly. String bytes use the
     * platform default charset.
     */
    private byte[] buildMessageBody(IMsg msg) {
        MsgItem item = new MsgItem();
        item.setSubType((byte) msg.getSubType());
        // Location data is longitude, latitude and the text joined by commas. For example, 120.1,
        // 30.2 and "Lake" give "120.1,30.2,Lake".
        if (item.getSubType() == 8) { //IGeoMsg
            IGeoMsg geoMsg = (IGeoMsg) msg;
            String content = geoMsg.getLongitude() + "";
            String preview = geoMsg.getLatitude() + "";
            item.setData((content + "," + preview + "," + geoMsg.getContent()).getBytes());
        } else if (item.getSubType() == 1 || item.getSubType() == 4) {
            if (TextUtils.isEmpty(msg.getContent())) {
                throw new IllegalArgumentException("图片消息应该包含图片的url: IMsg#getContent()");
            }
            IImageMsg imageMsg = (IImageMsg) msg;
            item.setUrl(MessageUtil.formatUrl(imageMsg.getImagePreUrl()));
            item.setFileSize(imageMsg.getFileSize());
            item.setData(MessageUtil.formatUrl(msg.getContent()).getBytes());
        } else if (item.getSubType() == 2) {
            if (TextUtils.isEmpty(msg.getContent())) {
                throw new IllegalArgumentException("语音消息应该包含语音的url:IMsg#getContent()");
            }
            IAudioMsg audioMsg = (IAudioMsg) msg;
            item.setPlayTime(audioMsg.getPlayTime());
            item.setFileSize(audioMsg.getFileSize());
            item.setData(MessageUtil.formatUrl(msg.getContent()).getBytes());
        } else if (item.getSubType() == 20) {
            ICardMsg cardMsg = (ICardMsg) msg;
            CardMsg card = new CardMsg();
            card.setCardId(cardMsg.getCardID());
            card.setHeadUrl(MessageUtil.formatUrl(cardMsg.getCardHeadUrl()));
            card.setAudioTime(cardMsg.getCardAudioTime());
            card.setAudioUrl(MessageUtil.formatUrl(cardMsg.getCardAudioUrl()));
            card.setMessage(cardMsg.getCardMessage());
            card.setImageUrl(MessageUtil.formatUrl(cardMsg.getCardImageUrl()));
            item.setData(card.packData());
        } else if (item.getSubType() == 55) {
            if (ISharePackerMsg.class.isAssignableFrom(msg.getClass())) {
                ISharePackerMsg message = (ISharePackerMsg) msg;
                SharePacker packer = new SharePacker(message);
                String data = packer.packData();
                if (data != null) {
                    item.setData(data.getBytes());
                }
            } else {
                String data = msg.getContent();
                if (data != null) {
                    item.setData(data.getBytes());
                }
            }
        } else if (item.getSubType() == 52) {
            if (IProfileCardPackerMessage.class.isAssignableFrom(msg.getClass())) {
                IProfileCardPackerMessage message = (IProfileCardPackerMessage) msg;
                ProfileCardPacker packer = new ProfileCardPacker(message);
                String data = packer.packData();
                if (data != null) {
                    item.setData(data.getBytes());
                }
            } else {
                String data = msg.getContent();
                if (data != null) {
                    item.setData(data.getBytes());
                }
            }
        } else if (item.getSubType() == 66 && AccountUtils.usesRawContent(appId)) {
            return msg.getContent().getBytes();
        } else {
            // Text content is preferred; the blob is used only when the content is null or empty.
            if (!TextUtils.isEmpty(msg.getContent())) {
                item.setData(msg.getContent().getBytes());
            } else {
                item.setData(msg.getBlob());
            }
        }
        String cliExt = this.buildExtData(msg);
        if (!TextUtils.isEmpty(cliExt)) {
            item.setCliExtData(cliExt);
        }

        // Every body built here carries exactly one item.
        ArrayList<MsgItem> items = new ArrayList<MsgItem>();
        items.add(item);
        MessageBody body = new MessageBody();
        body.setMessageList(items);
        return body.packData();
    }

    /**
     * Collects "from" and any original-picture tags into a JSON object. An object with no keys
     * serializes as "{}", which is not empty, so callers then get "{}"; null comes back only after
     * a JSONException.
     */
    private String buildExtData(IMsg msg) {
        try {
            JSONObject extData = new JSONObject();
            if (!TextUtils.isEmpty(msg.getFrom())) {
                extData.put("from", msg.getFrom());
            }
            OriginalImageRelatedBasicProcesser.generateExtDataToTagOriginalPicMessage(msg, extData);
            String cliExt = extData.toString();
            if (!TextUtils.isEmpty(cliExt)) {
                return cliExt;
            }
        } catch (JSONException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Sends a typing-state notice as a message whose body is the packed Inputstatus rather than a
     * MessageBody. The message id is always 0.
     */
    public void sendInputStatus(EgoAccount account, IWxCallback cb, WXInpuState state, String targetId, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }

        Inputstatus inputStatus = new Inputstatus();
        inputStatus.setInputStatus((byte) state.getValue());
        byte[] statusData = inputStatus.packData();
        // The request carries initAppId, but the sendRequest call below passes appId; both hold
        // the same value right after initApp.
        ImReqSendimmessage request = new ImReqSendimmessage(initAppId);
        request.setMsgId(0);
        // Unlike sendP2PMessage, the target is only long-id encoded and never passed through
        // convertUserId.
        request.setTargetId(Base64Util.fetchEcodeLongUserId(targetId));
        request.setType((byte) 0);
        request.setMsgType((byte) 1);
        request.setMessage(statusData);
        request.setDevtype(devType);

        // The login check runs after packing, so packing errors surface even for a logged-out
        // account.
        if (!this.checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqSendInputStatus invalid");
            return;
        }

        ResponseCallback callback = new ResponseCallback(cb, 16777249, ImRspSendimmessage.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777249, request.packData(), sessionId, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            WxLog.i(TAG, "reqSendInputStatus" + state.getValue());
            ChannelStats.count(16777249);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        WxLog.i(TAG + ".api", "reqSendInputStatus" + targetId + "state" + state);
    }

    /**
     * Logs out through RequestSender, then signals the monitor. The account must be non-null
     * because its login parameters are read.
     */
    public void logout(EgoAccount account) {
        WxLog.i(TAG + ".api", "socketmanagerLogout");
        RequestSender.getInstance().logout(account, appId);

        LoginMonitor monitor = LoginMonitor.getInstance();
        // Integer.MAX_VALUE is the monitor event sent on logout, alongside the event 0 sent after
        // each P2P message.
        monitor.onEvent(Integer.MAX_VALUE);
        // Unbinding needs login mode 2 and an inet mode config equal to exactly 1, not just bit 0
        // set as in login. For example, config 3 keeps the push id at login but skips the unbind
        // here.
        if (account.getLoginParam().getLoginMode() == 2
                && InetIO.getInstance().getInetModeConfig() == 1) {
            // The unbind callback only logs, and logout returns without waiting for it.
            WxApiClient.getInstance().unbindDeviceToken(account, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    WxLog.d(TAG, "unset xpush's clientid success:");
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int errCode, String description) {
                    WxLog.d(TAG, "unset xpush's clientid failed, code:" + errCode);
                }
            });
        }
    }

    /**
     * The contact flag is 3 when appId is 1 and 1 for any other app id. For example, appId 2 sends
     * flag 1.
     */
    public void reqGetContact(EgoAccount account, IWxCallback cb, int timestamp, int count, int sessionId) {
        int appType = 1;
        if (appId == 1) {
            appType = 3;
        }
        reqGetContactInternal(account, cb, timestamp, count, appType, sessionId);
    }

    /**
     * Fetches contacts changed since the timestamp, up to count. A failed login check reports code
     * 2 and sends nothing.
     */
    private void reqGetContactInternal(EgoAccount account, IWxCallback cb, int timestamp, int count, int type, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        ImReqGetUnionContact request = new ImReqGetUnionContact();
        request.setTimestamp(timestamp);
        request.setCount(count);
        request.setFlag(type);
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqGetContact invalid");
            return;
        } else {
            ResponseCallback callback = new ResponseCallback(cb, 33554433, ImRspGetUnionContact.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 33554433, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(33554433);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            } catch (java.lang.UnsatisfiedLinkError e2) {
                RequestSender.getInstance().sendPacker(account.getAccountKey(), 33554433, request, sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            }
            WxLog.i(TAG + ".api", "reqGetContact");
        }
    }

    public void reqGetGroup(EgoAccount account, IWxCallback cb, int timestamp, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        ImReqGetWwGroup request = new ImReqGetWwGroup();
        request.setTimestamp(timestamp);
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqGetGroup invalid");
            return;
        } else {
            ResponseCallback callback = new ResponseCallback(cb, 33554438, ImRspGetWwGroup.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 33554438, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(33554438);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            } catch (java.lang.UnsatisfiedLinkError e2) {
                RequestSender.getInstance().sendPacker(account.getAccountKey(), 33554438, request, sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            }
            WxLog.i(TAG + ".api", "reqGetGroup");
        }
    }

    /**
     * Always uses the "get" operation with no collection type, so bizIds is left out and the send
     * uses Biz_WX_OTHER.
     */
    protected void reqOfflineMsg(EgoAccount account, IWxCallback cb, long lastMsgTime, int count, int sessionId) {
        reqOfflineMsgInternal(account, cb, "get", lastMsgTime, count, null, sessionId);
    }

    /**
     * @param operation      拉取：get
     */
    private void reqOfflineMsgInternal(EgoAccount account, IWxCallback cb, String operation, long lastMsgTime, int count,
                                      WXType.MsgCollectionType type, int sessionId) {
        // All values are stored as strings. For example, lastMsgTime 12345 and count 20 give
        // lastMsgTime "12345", count "20" and domain "tb,cn,en".
        String reqData = "";
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("lastMsgTime", String.valueOf(lastMsgTime));
            dataObj.put("count", String.valueOf(count));
            if (type != null) {
                dataObj.put("bizIds", String.valueOf(type.getValue()));
            }
            dataObj.put("domain", "tb,cn,en");
            reqData = dataObj.toString();
        } catch (Exception e) {
            WxLog.e("WxException", e.getMessage(), e);
        }

        // reqData stays empty only if building the JSON threw. Such a call returns before
        // onProgress, so the callback hears nothing at all.
        if (TextUtils.isEmpty(operation) || TextUtils.isEmpty(reqData)) {
            WxLog.w(TAG, "reqOfflineMsg oprete or reqdata invalid", new RuntimeException());
            return;
        }
        if (cb != null) {
            cb.onProgress(0);
        }

        ImReqOfflinemsg request = new ImReqOfflinemsg();
        request.setReqData(reqData);
        request.setOperation(operation);

        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqOfflineMsg invalid");
            return;
        }

        ResponseCallback callback = new ResponseCallback(cb, 16777245, ImRspOfflinemsg.class);
        // A null type falls back to Biz_WX_OTHER, which also matches the bizIds omission above.
        MsgCollectionType newType = (type == null ? MsgCollectionType.Biz_WX_OTHER : type);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777245, request.packData(), sessionId, appId,
                    newType.getValue(), 0, callback);
            ChannelStats.count(16777245);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        WxLog.i(TAG + ".api", "reqOfflineMsg");
    }


    /**
     * True only for a non-null account whose login state equals WXLoginState.success; any other
     * state, including one still in progress, fails.
     */
    private boolean checkLoginState(EgoAccount account) {
        boolean valid = false;
        if (account != null
                && WXLoginState.success.equals(account.getLoginState())) {
            valid = true;
        } else {
            WxLog.i(TAG, "valid req fail");
        }
        return valid;
    }


    /**
     * Packs a TribeMsgRequest into a string and sends it as a sendTribeMsg tribe operation. There
     * is no login-state check along this path, and the content comes from buildTribeExtContent.
     */
    public void sendTribeMsg(EgoAccount account, IWxCallback cb, long tid, IMsg msg, int sessionId) {

        TribeMsgRequest request = new TribeMsgRequest();
        request.setTribeId(tid);
        request.setMsgId(msg.getMsgId());
        request.setSubType(msg.getSubType());
        request.setTime(msg.getTime());

        String cliExt = this.buildExtData(msg);
        if (!TextUtils.isEmpty(cliExt)) {
            request.setCliExtData(cliExt);
        }

        request.setContent(this.buildTribeExtContent(msg));
        this.internalReqTribe(account, cb, WXTribeOperation.sendTribeMsg, request.packData(), sessionId);
        WxLog.i(TAG + ".api", "reqSendTribeMsg");
    }

    /**
     * Same as sendTribeMsg plus an at-flag. Only atScope 1 attaches the id list; any other scope
     * sends just the flag.
     */
    public void sendTribeAtMsg(EgoAccount account, IWxCallback cb, long tid, IMsg msg, int atScope, List<String> atlist, int sessionId) {
        TribeMsgRequest request = new TribeMsgRequest();
        request.setTribeId(tid);
        request.setMsgId(msg.getMsgId());
        request.setSubType(msg.getSubType());
        request.setTime(msg.getTime());
        request.setAtFlag(atScope);
        if (atScope == 1) { //at特定成员
            request.setAtMembers(atlist);
        }

        String cliExt = this.buildExtData(msg);
        if (!TextUtils.isEmpty(cliExt)) {
            request.setCliExtData(cliExt);
        }

        request.setContent(this.buildTribeExtContent(msg));
        this.internalReqTribe(account, cb, WXTribeOperation.sendTribeMsg, request.packData(), sessionId);
        WxLog.i(TAG + ".api", "reqSendTribeAtMsg");
    }

    /**
     * Differs from sendTribeAtMsg only in taking user maps, set through setAtUsers, instead of
     * plain id strings.
     */
    public void sendTribeAtMsgWithUsers(EgoAccount account, IWxCallback cb,
                                           long tid, IMsg msg, int atScope, List<HashMap<String, String>> atlist, int sessionId) {
        TribeMsgRequest request = new TribeMsgRequest();
        request.setTribeId(tid);
        request.setMsgId(msg.getMsgId());
        request.setSubType(msg.getSubType());
        request.setTime(msg.getTime());
        request.setAtFlag(atScope);
        if (atScope == 1) { //at特定成员
            request.setAtUsers(atlist);
        }

        String cliExt = this.buildExtData(msg);
        if (!TextUtils.isEmpty(cliExt)) {
            request.setCliExtData(cliExt);
        }

        request.setContent(this.buildTribeExtContent(msg));
        this.internalReqTribe(account, cb, WXTribeOperation.sendTribeMsg, request.packData(), sessionId);
        WxLog.i(TAG + ".api", "reqSendTribeAtMsg");
    }

    /**
     * Converts a message into the content string used in tribe requests. Subtypes not listed here
     * pass the raw content through unchanged.
     */
    private String buildTribeExtContent(IMsg msg) {
        String content = msg.getContent();
        // Subtype 6 wraps the content in a nested array, for example "hi" becomes [["P","hi"]].
        if (msg.getSubType() == 6) {
            JSONArray contentContainer = new JSONArray();
            JSONArray preContainer = new JSONArray();
            preContainer.put("P").put(msg.getContent());
            contentContainer.put(preContainer);
            content = contentContainer.toString();
        } else if (msg.getSubType() == 1 || msg.getSubType() == 4) {
            ITribeImageMsg imageMsg = (ITribeImageMsg) msg;

            JSONObject extData = new JSONObject();
            try {
                extData.put("filelen", imageMsg.getFileSize());
                String ext = imageMsg.getMimeType();
                if (TextUtils.isEmpty(ext)) {
                    if (msg.getSubType() == 1) {
                        ext = "jpg";
                    } else if (msg.getSubType() == 4) {
                        ext = "gif";
                    }
                }
                // The extension always gets a dot prefix. For example, mime type "png" gives
                // ".png", and a missing one gives ".jpg" for subtype 1 or ".gif" for subtype 4.
                extData.put("fileextend", "." + ext);
                extData.put("ssession", imageMsg.getSsession());
                // The message id, as a string, serves as the client session value.
                extData.put("csession", String.valueOf(imageMsg.getMsgId()));
                extData.put("ftsip", imageMsg.getFtsip());
                extData.put("filehash", imageMsg.getFileHash());
                extData.put("ftsport", imageMsg.getFtsport());
                extData.put("width",imageMsg.getWidth());
                extData.put("height",imageMsg.getHeight());
            } catch (JSONException e) {
                WxLog.e("WxException", e.getMessage(), e);
            }
            content = extData.toString();
        } else if (msg.getSubType() == 8) {
            IGeoMsg geoMsg = (IGeoMsg) msg;
            String lon = geoMsg.getLongitude() + "";
            String lat = geoMsg.getLatitude() + "";
            content = lon + "," + lat + "," + msg.getContent();
        } else if (msg.getSubType() == 55) {
            SharePacker sharePacker = new SharePacker((ISharePackerMsg) msg);
            JSONObject eJson = new JSONObject();
            try {
                eJson.put("type", msg.getSubType());
                eJson.put("content", sharePacker.packData());
                content = eJson.toString();
            } catch (JSONException e) {
                WxLog.e("WxException", e.getMessage(), e);
            }
        } else if (msg.getSubType() == 52) {
            IProfileCardPackerMessage iMsg = (IProfileCardPackerMessage) msg;
            TribeProfileCardPacker profileCardPacker = new TribeProfileCardPacker(iMsg);
            JSONObject eJson = new JSONObject();
            try {
                eJson.put("type", msg.getSubType());
                eJson.put("content", profileCardPacker.packData());
                content = eJson.toString();
            } catch (JSONException e) {
                WxLog.e("WxException", e.getMessage(), e);
            }
        } else if (msg.getSubType() == 2) {
            JSONObject eJson = new JSONObject();
            try {
                IAudioMsg audioMsg = (IAudioMsg)msg;
                eJson.put("fileSize",audioMsg.getFileSize());
                eJson.put("url",audioMsg.getContent());
                eJson.put("duration",audioMsg.getPlayTime());

            } catch (JSONException e) {
                WxLog.e("WxException", e.getMessage(), e);
            }
            content = eJson.toString();
        }
        return content;
    }

    /**
     * Acknowledges read @-messages in a tribe. AtAckCallback wraps the caller's callback, so
     * doTribeOperation always receives a non-null callback here.
     */
    public void sendTribeAtAck(EgoAccount account, IWxCallback cb, long tid, List<IMsg> atMsgList, int sessionId) {
        TribeAtAckRequest tribeAtAckRequest = new TribeAtAckRequest();
        tribeAtAckRequest.setTribeId(tid);
        tribeAtAckRequest.setMsgList(atMsgList);
        this.doTribeOperation(account, new AtAckCallback(cb), WXTribeOperation.atReadAck.name(), tribeAtAckRequest.packData(), null);
        WxLog.i(TAG + ".api", "sendTribeAtAck");
    }

    /**
     * Wraps packed tribe data in an ImReqTribe and sends it on the tribe command without checking
     * the login state. With no callback, the send has no try/catch, so exceptions from packing or
     * sending propagate to the caller.
     */
    private void internalReqTribe(EgoAccount account, IWxCallback cb, WXTribeOperation operation, String reqData, int sessionId) {
        ImReqTribe request = new ImReqTribe();
        request.setOperation(operation.name());
        request.setReqData(reqData);

        if (cb == null) {
            WxLog.d(TAG, "internalReqTribe cb null");
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777473, request.packData(), sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, null);
            ChannelStats.count(16777473);

        } else {
            WxLog.d(TAG, "internalReqTribe cb unnull");
            ResponseCallback callback = new ResponseCallback(cb, 16777473, ImRspTribe.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777473, request.packData(), sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(16777473);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
        }
        WxLog.i(TAG + ".api", "internalReqTribe");
    }

    /**
     * 获取黑名单列表
     */
    public void reqGetBlackList(EgoAccount account, IWxCallback cb, int timestamp, int count, int reqCount, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }

        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqGetContact invalid");
        } else {
            CntReqGetblack request = new CntReqGetblack();
            request.setCount(count);
            request.setTimestamp(timestamp);
            request.setReqCount(reqCount);
            ResponseCallback callback = new ResponseCallback(cb, 33554440, CntRspGetblack.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 33554440, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(33554440);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
            WxLog.d(TAG + ".api", "getBlackList valid");
        }
    }

    /**
     * Adds one id to the blacklist, with a flag and message carried in the request.
     */
    public void reqAddBlack(EgoAccount account, IWxCallback cb, String blackId, byte flag, String msg, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqGetContact invalid");
        } else {
            CntReqAddblack request = new CntReqAddblack();
            request.setBlackId(blackId);
            request.setFlag(flag);
            request.setMsg(msg);

            ResponseCallback callback = new ResponseCallback(cb, 33554441, CntRspAddblack.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 33554441, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(33554441);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
            WxLog.d(TAG + ".api", "reqAddBlack invalid");
        }
    }

    /**
     * Mirrors reqAddBlack with its own command id and response class.
     */
    public void reqDelBlack(EgoAccount account, IWxCallback cb, String blackId, byte flag, String msg, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqGetContact invalid");
        } else {
            CntReqDelblack request = new CntReqDelblack();
            request.setBlackId(blackId);
            request.setFlag(flag);
            request.setMsg(msg);

            ResponseCallback callback = new ResponseCallback(cb, 33554442, CntRspDelblack.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 33554442, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(33554442);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }

            WxLog.i(TAG + ".api", "reqAddBlack invalid");
        }

    }

    //验证验证码
    public void verifyCheckCode(EgoAccount account, IWxCallback cb, String sessionId, String checkCode, int sessId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "verifyCheckCode invalid");
            return;
        } else {
            // The auth code and verification session id are packed first, then embedded as data in
            // a generic misc request routed to the security service's authcode_check method.
            AuthCodeReq req = new AuthCodeReq();
            req.setAuthCode(checkCode);
            req.setSessionId(sessionId);

            MiscReqGetRequest request = new MiscReqGetRequest();
            request.setCallType(0);
            request.setInterface("wangxin_security");
            request.setMethod("authcode_check");
            request.setServerName("wangxin_security");
            request.setServerType(1);
            // The 1000L literal makes the product a long even if getServerTime returns an int. For
            // example, 3,000,000 becomes 3,000,000,000, past the int maximum of 2,147,483,647.
            request.setTimestamp(account.getServerTime() * 1000L);
            request.setData(req.packData());

            ResponseCallback callback = new ResponseCallback(cb, 50331649, MiscRspGetRequest.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 50331649, request.packData(), sessId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(50331649);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
        }
    }


    /**
     * Marks a conversation as read. It checks only for a null account and an empty contact, not
     * the login state.
     */
    public void readP2PMessage(EgoAccount account, IWxCallback cb, String isEcodeContact, int flag, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (account == null || TextUtils.isEmpty(isEcodeContact)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqConfirmMessage invalid");
            return;
        }

        String tmpContact;
        // needsConversion is tested first, so a contact it accepts is converted even if it starts
        // with "tribe". Otherwise only the first "tribe" is replaced, for example "tribe123"
        // becomes "chntribe123".
        if (AccountUtils.needsConversion(isEcodeContact)) {
            tmpContact = AccountUtils.convertUserId(isEcodeContact);
        } else if (isEcodeContact.startsWith("tribe")) { // 群ID的tribe前缀替换为chntribe
            tmpContact = isEcodeContact.replaceFirst("tribe", "chntribe");
        } else {
            tmpContact = isEcodeContact;
        }

        ReadTimes rtime = new ReadTimes();
        rtime.setContact(tmpContact);
        // The flag argument is sent as the read timestamp.
        rtime.setTimestamp(flag);

        ImReqMessageRead request = new ImReqMessageRead();
        request.setReadTimes(rtime);

        // No response class is given, so the reply is handled without a typed packer.
        ResponseCallback callback = new ResponseCallback(cb, 16777746, null);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777746, request.packData(), sessionId, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(16777746);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        WxLog.i(TAG + ".api", "readP2PMessage invalid");
    }

    /**
     * Sends a read-times request with flag 2 after the login check.
     */
    protected void confirmMessage(EgoAccount account, IWxCallback cb, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqConfirmMessage invalid");
            return;
        } else {
            ImReqReadTimes request = new ImReqReadTimes();
            request.setFlag(2);
            ResponseCallback callback = new ResponseCallback(cb, 16777745, ImRspReadTimes.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777745, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(16777745);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
        }
    }

    /**
     * Requests logon session info with an empty request body. It has the same UnsatisfiedLinkError
     * fallback as reqChangeStatus.
     */
    protected void getLogonSessionInfo(EgoAccount account, IWxCallback cb, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqConfirmMessage invalid");
            return;
        } else {
            WxLog.i(TAG, "start getLogonSessionInfo");
            ImReqGetLogonInfo request = new ImReqGetLogonInfo();
            ResponseCallback callback = new ResponseCallback(cb, 67108865, ImRspGetLogonInfo.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 67108865, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(67108865);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            } catch (java.lang.UnsatisfiedLinkError e2) {
                RequestSender.getInstance().sendPacker(account.getAccountKey(), 67108865, request, sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            }
        }
    }

    /**
     * Marks messages as read through the site-app channel using a fixed session id of 120. It does
     * not check the login state.
     */
    public void setMsgReaded(EgoAccount account, List<IMsg> msgs, IWxCallback cb) {
        if (cb != null) {
            cb.onProgress(0);
        }
        if (account == null) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqSetMsgReaded invalid");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The sender id is taken from the first message, so msgs must be non-empty, and every
            // message is assumed to share that author. An empty list throws
            // IndexOutOfBoundsException.
            json.put("fromid", msgs.get(0).getAuthorId());
            json.put("toid", account.getId());
            JSONArray array = new JSONArray();
            Iterator<IMsg> iterator = msgs.iterator();
            while (iterator.hasNext()) {
                IMsg msg = iterator.next();
                JSONObject jsonMsg = new JSONObject();
                jsonMsg.put("time", msg.getTime());
                jsonMsg.put("uuid", msg.getMsgId());
                array.put(jsonMsg);
            }
            json.put("msgs", array);
        } catch (JSONException e) {
            // A JSON failure is printed, and the request still goes out with whatever keys were
            // added before it.
            e.printStackTrace();
        }

        CascReqSiteApp request = new CascReqSiteApp();
        request.setAppid("private_chat_readflag");
        request.setReqData(json.toString());
        request.setSite("openim");

        ResponseCallback callback = new ResponseCallback(cb, 301991425, CascRspSiteApp.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 301991425, request.packData(), 120, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(301991425);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        WxLog.i(TAG + ".api", "reqSetMsgReaded data=" + json.toString());
    }

    /**
     * Sends a generic command with the given service code and command id under session id 10.
     */
    public void reqCommonCmd(EgoAccount account, IWxCallback cb, int serviceCode, int cmdId, String reqPara) {
        if (cb != null) {
            cb.onProgress(0);
        }


        WxLog.d(TAG, "reqCommonCmd, cmdid = " + cmdId + "reqPara = " + reqPara);
        ImReqCommoncmd request = new ImReqCommoncmd();
        request.setServiceCode(serviceCode);
        request.setCmd(cmdId);
        request.setReq(reqPara);
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqCommonCmd invalid");
            return;
        }
        int sessionId = 10;
        ResponseCallback callback = new ResponseCallback(cb, 16778240, ImRspCommoncmd.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16778240, request.packData(), sessionId, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            // Statistics are counted under cmdId rather than the channel command id used for
            // sending.
            ChannelStats.count(cmdId);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxSdk", e.getMessage(), e);
        }
        WxLog.i(TAG + ".api", "reqCommonCmd");
    }

    /**
     * Refreshes the e-service mode with no caller callback. The ResponseCallback is given null, so
     * only its own handling of the reply applies.
     */
    public void updateEServiceStatus(EgoAccount account) {
        ImReqEhelpGetSrvMode request = new ImReqEhelpGetSrvMode();
        if (!checkLoginState(account)) {
            WxLog.d(TAG, "updateEServiceStatus ego is invalid");
            return;
        }

        int sessionId = 10;
        ResponseCallback callback = new ResponseCallback(null, 16777345, ImRspEhelpGetSrvMode.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 16777345, request.packData(), sessionId, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(16777345);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxSdk", e.getMessage(), e);
        }
    }

    /**
     * Runs a named tribe operation through sendAsyncCall. A null account or callback throws in
     * DEBUG builds and returns silently otherwise. Empty operation or data and a failed login
     * check each report code 0 to the callback.
     */
    public void doTribeOperation(EgoAccount account, IWxCallback cb, String operation, String reqData, String cliData) {

        if (account == null || cb == null
        ) {
            if (IMChannel.DEBUG) {
                throw new NullPointerException("这么大胆！！");
            }
            return;
        }

        if (TextUtils.isEmpty(operation) || TextUtils.isEmpty(reqData)) {
            WxLog.e(TAG, "IllegalArgumentException doTribeOperation operation=" + operation + " reqData=" + reqData);
            cb.onError(0, "IllegalArgumentException");
            return;
        }
        if (!checkLoginState(account)) {
            WxLog.d(TAG, "doTribeOperation ego is invalid");
            cb.onError(0, "doTribeOperation ego is invalid");
            return;
        }

        ImReqTribe request = new ImReqTribe();
        request.setOperation(operation);
        request.setReqData(reqData);
        request.setCliData(cliData);
        WxLog.d(TAG, "doTribeOperation:::reqData:" + reqData);
        this.sendAsyncCall(account, cb, 16777473, request.packData(), ImRspTribe.class);
        ChannelStats.count(16777473);
    }

    /**
     * Sends on session id 10 with the default collection type. Exceptions are printed and not
     * passed to the callback.
     */
    private void sendAsyncCall(EgoAccount account, IWxCallback cb, int reqCmdId, byte[] reqData, Class<? extends ItfPacker> rspPacker) {
        int sessionId = 10;
        ResponseCallback callback = new ResponseCallback(cb, reqCmdId, rspPacker);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), reqCmdId, reqData, sessionId, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(reqCmdId);
            WxLog.d(TAG + "doAsyncCall", "reqCmdId:" + reqCmdId + " reqData:" + reqData + " sAppId:" + appId);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            e.printStackTrace();
        }

    }

    /**
     * Wraps version, data and both ids in JSON for the "cntaobao" site, using requestId as the
     * site app id. The JSON is built before the login check.
     */
    public void reqAutoReply(EgoAccount account, IWxCallback cb, String requestId, JSONObject reqData, String fromId, String toId, int sessionId) {
        if (cb != null) {
            cb.onProgress(0);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("version", IMChannel.getVersion());
            json.put("data", reqData);
            json.put("fromId", fromId);
            json.put("toId", toId);
        } catch (JSONException e) {
            WxLog.e("WXException", e.getMessage(), e);
        }
        CascReqSiteApp request = new CascReqSiteApp();
        request.setSite("cntaobao");
        request.setReqData(json.toString());
        request.setAppid(requestId);
        if (!checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "");
            }
            WxLog.d(TAG, "reqAutoReply invalid");
            return;
        } else {
            ResponseCallback callback = new ResponseCallback(cb, 301991425, CascRspSiteApp.class);
            try {
                RequestSender.getInstance().sendRequest(account.getAccountKey(), 301991425, request.packData(), sessionId, appId,
                        WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
                ChannelStats.count(301991425);
            } catch (Exception e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);

            }
            WxLog.i(TAG + ".api", "reqAutoReply");
        }
    }

    /**
     * Updates a member's tribe nickname through doTribeOperation. TribeNickCallback wraps the
     * caller's callback.
     */
    public void modifyTribeUserNick(EgoAccount account, long tid, String userId, String nick, IWxCallback cb) {
        TribeNickRequest req = new TribeNickRequest();
        req.setTribeId(tid);
        req.setNick(nick);
        req.setUserId(userId);
        this.doTribeOperation(account, new TribeNickCallback(cb), WXTribeOperation.updateMemberNick.name(), req.packData(), null);
        WxLog.d(TAG, " modifyTribeUserNick: tid: " + tid + " longUserId:" + userId + "  userNick: " + nick);
    }

    /**
     * Sets message and @-receive flags for one tribe. For example, tid 7 with m 1 and atRreceive 0
     * sends tribe [{"tid":7,"flag":1,"atFlag":0}]. A null account reports code 6 in release
     * builds, and a failed login check reports code 2.
     */
    public void configTribeMsgReceiveSettings2(EgoAccount account, long tribeId, int m, int atRreceive, int sessionId, IWxCallback cb) {
        if (account == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (cb != null) {
                    cb.onError(6, "egoAccount object is null.");
                }
            }
            return;
        }

        JSONObject root = new JSONObject();
        JSONArray tribeObjs = new JSONArray();
        JSONObject tribeObj = new JSONObject();
        try {
            tribeObj.put("tid", tribeId);
            tribeObj.put("flag", m);
            tribeObj.put("atFlag", atRreceive);

            tribeObjs.put(tribeObj);

            root.put("tribe", tribeObjs);
        } catch (JSONException e) {
            WxLog.e(TAG, "JSONException in configTribeMsgReceiveSettings():" + e.getMessage());
        }
        CascReqSiteApp request = new CascReqSiteApp();
        request.setSite("openim");
        request.setReqData(root.toString());
        request.setAppid("openim_profile");
        if (!this.checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "登录状态出错了，请检查是否掉线！");
            }
            return;
        }
        ResponseCallback callback = new ResponseCallback(cb, 301991425, CascRspSiteApp.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 301991425, request.packData(), sessionId, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(301991425);
        } catch (Exception e) {
            WxLog.w(TAG, e);
        }
        WxLog.d(TAG, ".api configTribeMsgReceiveSettings");
    }

    /**
     * Queries profile settings by key. A null account reports code 6, and a failed login check
     * reports code 2. The key must be non-null, since equals is called on it.
     */
    public void asyncGetSetting(EgoAccount account, IWxCallback cb, String key, List<Object> value, int sessionId) {
        if (account == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (cb != null) {
                    cb.onError(6, "egoAccount object is null.");
                }
            }
            return;
        }

        JSONObject root = new JSONObject();
        JSONArray queryArray = new JSONArray();
        try {
            JSONObject queryObject = new JSONObject();
            JSONArray idArray = new JSONArray();
            queryObject.put("name", key);

            // "tribe" puts the values under "tid", "peer" under "nick" and "extra" under "item";
            // any other key sends only its name. For example, "tribe" with [1, 2] gives query
            // [{"name":"tribe","tid":[1,2]}].
            if (key.equals("tribe")) {
                if (value != null) {
                    for (Object o : value) {
                        idArray.put(o);
                    }
                }
                queryObject.put("tid", idArray);
            }

            if (key.equals("peer")) {
                if (value != null) {
                    for (Object o : value) {
                        idArray.put(o);
                    }
                }
                queryObject.put("nick", idArray);
            }

            if(key.equals("extra")){
                if(value != null){
                    for(Object o : value){
                        idArray.put(o);
                    }
                }
                queryObject.put("item",idArray);
            }

            queryArray.put(queryObject);

            root.put("query", queryArray);
            WxLog.d(TAG, "query param:" + root.toString());
        } catch (JSONException e) {
            WxLog.e("WXException", e.getMessage(), e);
        }
        CascReqSiteApp request = new CascReqSiteApp();
        request.setSite("openim");
        request.setReqData(root.toString());
        request.setAppid("openim_profile");
        if (!this.checkLoginState(account)) {
            if (cb != null) {
                cb.onError(2, "登录状态出错了，请检查是否掉线！");
            }
            return;
        }
        ResponseCallback callback = new ResponseCallback(cb, 301991425, CascRspSiteApp.class);
        try {
            RequestSender.getInstance().sendRequest(account.getAccountKey(), 301991425, request.packData(), sessionId, appId,
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
            ChannelStats.count(301991425);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }
        WxLog.d(TAG, ".api asyncGetSetting");
    }
}
