/*
 * Turns IM client operations into HTTP requests and holds the service endpoints for the selected
 * environment in static fields. The single shared instance comes from getInstance. init must run
 * before anything else: it stores the app type, builds the User-Agent from device build info,
 * picks one endpoint set through applyEnvironment, and hands the User-Agent to HttpRequest. Most
 * public methods first check the EgoAccount, throwing in debug builds and reporting error code 6
 * through the callback otherwise. They then either fill a parameter map and submit a request to
 * the shared WxDefaultExecutor, or build a task object and run it. Results reach callers through
 * IWxCallback, except for the download, fetch and sync-post methods, which return their data.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutor;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutorService;
import com.alibaba.wxlib.thread.priority.WxExecutor;
import com.alibaba.wxlib.thread.priority.WxExecutorService;
import com.alibaba.wxlib.thread.threadpool.ExecutedTask;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.http.HttpRequest;
import com.alibaba.wxlib.util.http.HttpRequestGet;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供与HTTP服务交互的接口的集合
 */

public class HttpRequester {

    /**
     * Log tag. API entry points log under this tag with ".api" appended, so their calls can be
     * filtered apart from internal logging.
     */
    private static final String TAG = HttpRequester.class.getSimpleName();


    /**
     * Set only by buildUserAgent during init and then passed to HttpRequest.prepareHttpRequest. It
     * stays null until init runs.
     */
    private static String				userAgent;
    /**
     * Base URL that must end in "/", because uploadGif appends "uploadDoll" and forwardImage
     * appends "forward?" directly with no separator.
     */
    private static String				ftsProxyUrl;
    /**
     * Base for the profile calls, which append "api/profile/..." and "api/user/..." paths, so it
     * must also end in "/".
     */
    private static String				wxApiUrl;
    private static String				wxOpsUrl;
    private static String				pluginUrl;
    private static String				imcloudUrl;
    private static String				restApiUrl;
    private static String				cardListUrl;

    /**
     * Starts as commu_null and is written only through setCommuType. It is volatile so a write on
     * one thread is seen by other threads.
     */
    private volatile WXType.WXCommuType commuType			= WXType.WXCommuType.commu_null;

    /**
     * Filled by initExecutor in the constructor. asyncGetRequest checks it for null and
     * re-initialises it, but requests are submitted to WxDefaultExecutor.getInstance() rather than
     * through this field.
     */
    private WxExecutorService 			executorService;

    private static String				deseUrl;

    private static String				opUrl;
    private static String				hotPatchUrl;
    private static String				amosUrl;
    /**
     * Stored by init and passed to every contact and sync task built in this class. Until init
     * runs it holds the int default 0.
     */
    private static int					appType;

    /**
     * Base for bindDeviceToken and unbindDeviceToken. Every environment branch sets it, sandbox
     * included, so the token calls get a base URL whichever environment was chosen.
     */
    private static String				tokenUrl;
    private static String				myPageUrl;
    private static String				shopUrl;
    private static String				indexUrl;
    private static String				addressBookUrl;
    private static String				wxConfigUrl; //各种映射关系的动态配置
    private static String				searchUrl;
    private static String				h5Url;

    private static String				loginUrl;
    private static String				appKey;
    private static String				interfaceUrl;
    /**
     * Target of both chunked upload paths, uploadFile and uploadTribeImageChunk. The sandbox
     * branch sets it even though it leaves most other URLs untouched.
     */
    private static String				uploadUrl;
    private static String				logisticsUrl;
    private static String				tjbUrl;
    private static String				loginQueryUrl;
    private static String				msgCenterUrl;

    private static String				tcmsUrl;

    private static String 				realCidUrl;



    /**
     * Created lazily inside the synchronized getInstance. The volatile modifier makes the fully
     * built object visible to other threads once it is published.
     */
    private static volatile HttpRequester instance;

    /**
     * The whole method is synchronized on the class, so two first calls racing each other still
     * create one instance. Every later call also takes the lock before returning the cached
     * object.
     */
    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an object. The executor handle is fetched
     * at that moment.
     */
    private HttpRequester() {
        initExecutor();
    }

    /**
     * Worked example: appId "demo", model "M1", brand "B", release "10", SDK 29 gives
     * "demo(M1;B;android;10;29)". Two spaces and the getAppAgent tag are then appended. An empty
     * or null appId uses the fixed fallback instead, and the tag is still appended after it.
     */
    private static void buildUserAgent(String appId) {
        // {appId}({model};{vendor};android;{os};{sdk})  AliApp(WX/{version})
        if (!TextUtils.isEmpty(appId)) {

            final String model = android.os.Build.MODEL;
            final String vendor = android.os.Build.BRAND;
            final String os = android.os.Build.VERSION.RELEASE;
            final int sdk = android.os.Build.VERSION.SDK_INT;

            userAgent = new StringBuilder().append(appId).append("(").append(model + ";").append(vendor + ";").append("android;").append(os + ";").append(sdk).append(")").toString();

        }else{
            userAgent = "wangxin(wangxin;android;0)";
        }

        // Runs after either branch, so every User-Agent ends with the "AliApp(WX/...)" tag,
        // separated by two spaces.
        userAgent += "  " + getAppAgent();

    }

    /**
     * App的UserAgent标识
     */
    public static String getAppAgent(){

        // Wraps the version string from IMChannel.getUserAgentVersion. With version "x" the result
        // is "AliApp(WX/x)".
        StringBuilder sb = new StringBuilder();
        sb.append("AliApp(WX/").append(IMChannel.getUserAgentVersion()).append(")");

        return sb.toString();

    }

    /**
     * Order matters here. appType is stored first, then the User-Agent is built, then the URLs are
     * chosen, and last prepareHttpRequest reads the finished User-Agent. Any Throwable is
     * swallowed with no log or callback, so a failure partway leaves the later fields unset and
     * callers only see the effects later.
     */
    public static void init(String appId, WXType.WXEnvType appDomain, int appType) {
        try {
            HttpRequester.appType = appType;
            buildUserAgent(appId);
            applyEnvironment(appDomain);

            // Must come after buildUserAgent, since it reads the static userAgent that call
            // produced.
            HttpRequest.prepareHttpRequest(userAgent, appType);
        } catch (Throwable e) {
        }
    }

    /**
     * Picks one endpoint set. online and onlineReallot share a branch, and so do daily and
     * dailyReallot. sandbox sets only uploadUrl, tcmsUrl, realCidUrl and tokenUrl. An enum value
     * not listed here, or null, matches no branch and changes nothing. Fields a branch does not
     * set keep their earlier values, which are null if no other branch ever ran.
     */
    protected static void applyEnvironment(WXType.WXEnvType appDomainFlag) {

        WxLog.d(TAG, "appDomainFlag=" + appDomainFlag);

        // Online endpoint set. It is the only branch that assigns every field listed at the top of
        // the class, apart from commuType and appType.
        if (appDomainFlag == WXType.WXEnvType.online || appDomainFlag == WXType.WXEnvType.onlineReallot) {

            setInterfaceUrl("http://interface.im.market.example/");
            setPluginUrl("http://plugin.im.lakeside.example/");
            setWxOpsUrl("http://chatops.market.example/");
            setWxApiUrl("https://chatapi.market.example/");
            setFtsProxyUrl("https://ftsproxy.chat.market.example/");
            setImcloudUrl("http://imcloud.marketorg.example/");
            setCardListUrl("http://download.marketcdn.example/wxfiles/cardlist.txt");
            setOpUrl("http://op.chat.market.example/");
            setHotPatchUrl("http://hotpatch.chat.market.example/patch?");
            setRestApiUrl("http://api.m.market.example/rest/api3.do");
            setAmosUrl("http://amos.cdnhost.example/");
            setMyPageUrl("http://my.m.market.example/myMarket.htm?");
            setShopUrl("http://shop.m.market.example/shop/shop_index.htm?shop_nick=");
            setIndexUrl("http://a.m.market.example/i");

            addressBookUrl = "http://addrbook.chat.market.example/";
            wxConfigUrl = "http://download.marketcdn.example/wxfiles/wxconfig.json";
            searchUrl = "http://s.m.market.example/search.htm?";
            h5Url = "http://h5.m.market.example/we/index.htm?";

            setLoginUrl("http://login.m.market.example/");
            setAppKey("YOUR_APP_KEY");
            setUploadUrl("https://slice.chat.market.example/ul");
            setLogisticsUrl("http://logistics.chat.market.example/batchOrderStatus.json");

            setTjbUrl("http://h5.m.market.example/wx/tjb.html");
            setMsgCenterUrl("http://msgcenter.chat.market.example/");

            setDeseUrl("http://dese.chat.market.example/");

            // This value is identical in the online, pre, test and daily branches. Only sandbox
            // leaves it as it was.
            loginQueryUrl = "http://10.125.200.77/openim/loginquery?";

            tcmsUrl = "http://tcms-openim.chat.market.example/";

            // 获取realcid接口
            setRealCidUrl("http://amos.cdnhost.example/getRealCid.aw?charset=utf-8&");

            tokenUrl = "https://token.im.market.example/";

        } else if (appDomainFlag == WXType.WXEnvType.pre) {
            // Pre-release set. Some URLs here repeat the online values, for example imcloud, op,
            // hot patch, amos and tcms, while the rest point at pre-release hosts.
            setInterfaceUrl("http://interface.im.pre.market.example/");
            setPluginUrl("http://203.0.113.1/");
            setWxOpsUrl("http://pre.chatops.market.example/");
            setWxApiUrl("http://pre.chatapi.market.example/");
            setFtsProxyUrl("http://interface.im.pre.market.example/");
            setImcloudUrl("http://imcloud.marketorg.example/");
            setCardListUrl("http://10.232.129.217/cardList.txt");
            setOpUrl("http://op.chat.market.example/");
            setHotPatchUrl("http://hotpatch.chat.market.example/patch?");
            setRestApiUrl("http://api.wapa.market.example/rest/api3.do");
            setAmosUrl("http://amos.cdnhost.example/");
            setMyPageUrl("http://my.wapa.market.example/myMarket.htm?");
            setShopUrl("http://shop.wapa.market.example/shop/shop_index.htm?shop_nick=");
            setIndexUrl("http://a.wapa.market.example/i");

            addressBookUrl = "http://203.0.113.2/";
            wxConfigUrl = "http://10.125.55.30:8081/wxconfig_pre.json";
            searchUrl = "http://s.wapa.market.example/search.htm?";
            h5Url = "http://h5.wapa.market.example/we/index.htm?";

            setLoginUrl("http://login.wapa.market.example/");
            setAppKey("YOUR_APP_KEY");
            setUploadUrl("http://interface.im.pre.market.example/ul");
            setLogisticsUrl("http://logistics.pre.chat.market.example/batchOrderStatus.json");
            setTjbUrl("http://wapp.wapa.market.example/wx/tjb.html");
            setMsgCenterUrl("http://172.21.91.52/");
            setDeseUrl("http://203.0.113.3/");
            loginQueryUrl = "http://10.125.200.77/openim/loginquery?";
            tcmsUrl = "http://tcms-openim.chat.market.example/";
            setRealCidUrl("http://203.0.113.4/getRealCid.aw?charset=utf-8&");
            tokenUrl = "http://100.69.169.243/";

        } else if (appDomainFlag == WXType.WXEnvType.test) { // 测试环境
            // Test set. It shares most values with the daily branch below.
            setInterfaceUrl("http://10.232.17.139:8080/");
            setPluginUrl("http://10.189.232.45/");
            setWxOpsUrl("http://10.125.200.79:8080/");
            setWxApiUrl("http://chatapi.daily.marketdev.example/");
            setFtsProxyUrl("http://ftsproxy.chat.test.marketdev.example/");
            setImcloudUrl("http://imcloud.daily.marketdev.example:8080/");
            setCardListUrl("http://10.232.129.217/cardList.txt");
            setOpUrl("http://10.125.200.77/");
            setHotPatchUrl("http://10.125.200.77:8090/patch?");
            setRestApiUrl("http://api.waptest.market.example/rest/api3.do");
            setAmosUrl("http://amos.cdnhost.daily.marketdev.example/");
            setMyPageUrl("http://my.waptest.market.example/myMarket.htm?");
            setShopUrl("http://shop.waptest.market.example/shop/shop_index.htm?shop_nick=");
            setIndexUrl("http://a.waptest.market.example/i");

            addressBookUrl = "http://chataddrbook.daily.marketdev.example/";
            wxConfigUrl = "http://10.125.55.30:8081/wxconfig.json";
            searchUrl = "http://s.waptest.market.example/search.htm?";
            h5Url = "http://h5.waptest.market.example/we/index.htm?";

            setLoginUrl("http://login.waptest.market.example/");
            setAppKey("YOUR_TEST_APP_KEY");
            setUploadUrl("http://slice.chat.test.marketdev.example/ul");
            setLogisticsUrl("http://10.125.195.73/batchOrderStatus.json");
            setTjbUrl("http://wapp.waptest.market.example/wx/tjb.html");
            setMsgCenterUrl("http://10.125.197.109/");

            setDeseUrl("http://dese.chat.test.marketdev.example:7001/");
            loginQueryUrl = "http://10.125.200.77/openim/loginquery?";
            tcmsUrl = "http://10.125.58.107:7011/";
            setRealCidUrl("http://amos.cdnhost.daily.marketdev.example/getRealCid.aw?charset=utf-8&");
            tokenUrl = "http://100.69.169.243/";

        } else if (appDomainFlag == WXType.WXEnvType.daily || appDomainFlag == WXType.WXEnvType.dailyReallot) { // 测试环境

            // Differs from the test branch only in interfaceUrl, wxOpsUrl, deseUrl, tcmsUrl and
            // realCidUrl. Every other value matches the test branch.
            setInterfaceUrl("http://interface.im.daily.marketdev.example/");
            setPluginUrl("http://10.189.232.45/");
            setWxOpsUrl("http://chatops.daily.marketdev.example/");
            setWxApiUrl("http://chatapi.daily.marketdev.example/");
            setFtsProxyUrl("http://ftsproxy.chat.test.marketdev.example/");
            setImcloudUrl("http://imcloud.daily.marketdev.example:8080/");
            setCardListUrl("http://10.232.129.217/cardList.txt");
            setOpUrl("http://10.125.200.77/");
            setHotPatchUrl("http://10.125.200.77:8090/patch?");
            setRestApiUrl("http://api.waptest.market.example/rest/api3.do");
            setAmosUrl("http://amos.cdnhost.daily.marketdev.example/");
            setMyPageUrl("http://my.waptest.market.example/myMarket.htm?");
            setShopUrl("http://shop.waptest.market.example/shop/shop_index.htm?shop_nick=");
            setIndexUrl("http://a.waptest.market.example/i");

            addressBookUrl = "http://chataddrbook.daily.marketdev.example/";
            wxConfigUrl = "http://10.125.55.30:8081/wxconfig.json";
            searchUrl = "http://s.waptest.market.example/search.htm?";
            h5Url = "http://h5.waptest.market.example/we/index.htm?";

            setLoginUrl("http://login.waptest.market.example/");
            setAppKey("YOUR_TEST_APP_KEY");
            setUploadUrl("http://slice.chat.test.marketdev.example/ul");
            setLogisticsUrl("http://10.125.195.73/batchOrderStatus.json");
            setTjbUrl("http://wapp.waptest.market.example/wx/tjb.html");
            setMsgCenterUrl("http://10.125.197.109/");

            setDeseUrl("http://dese.chat.daily.marketdev.example/");
            loginQueryUrl = "http://10.125.200.77/openim/loginquery?";
            tcmsUrl = "http://10.125.198.31:7011/";
            setRealCidUrl("http://amos.cdnhost.example/getRealCid.aw?charset=utf-8&");
            tokenUrl = "http://100.69.169.243/";

        } else if (appDomainFlag == WXType.WXEnvType.sandbox) { // 沙箱环境
            // Only four fields change here. The rest keep whatever an earlier applyEnvironment
            // call left, or stay null on a first call.
            setUploadUrl("http://203.0.113.5/");

            // TCMS用以操作的地址
            tcmsUrl = "http://203.0.113.6/";
            // 获取realcid接口
             setRealCidUrl("http://amos.cdnhost.example/getRealCid.aw?charset=utf-8&");

            tokenUrl = "http://100.69.169.243/";
        }

    }

    /**
     * Fetches the process-wide executor service singleton. It is called from the constructor and
     * again from asyncGetRequest when the field is found null.
     */
    private void initExecutor() {
        executorService = WxDefaultExecutorService.getInstance();

    }

    // 发送GIF表情资源到服务器
    public void uploadGif(EgoAccount ego, IImageMsg gif, long tribeId, final IWxCallback iWxCallback) {

        // A null account throws in debug builds. Otherwise it reports error 6 if a callback exists
        // and returns without sending anything.
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else {
            StringBuilder url = new StringBuilder(64);
            // The URL is ftsProxyUrl followed by "uploadDoll", which depends on the base ending in
            // "/".
            url.append(ftsProxyUrl).append("uploadDoll");

            String url_ = url.toString();
            // The stem of the content path is used twice: as the filename parameter, for example
            // stem "abc" with MIME type "gif" gives "abc.gif", and as the filename stored on the
            // callback wrapper.
            String filestem = MessageUtil.getFileStem(gif.getContent());
            Map<String, String> params = new HashMap<String, String>();
            // The uid is sent in the form Base64Util.fetchEcodeLongUserId produces, as it is in
            // most upload calls. downloadFile decodes it instead.
            params.put("uid", Base64Util.fetchEcodeLongUserId(ego.getLongUserId()));
            params.put("tid", String.valueOf(tribeId));
            params.put("wx_web_token", TokenManager.getInstance().getToken(ego));
            params.put("dollUrl", gif.getContent());
            params.put("filename", filestem + "." + gif.getMimeType());
            // Stays empty, but is still passed through as the extra-parameter map of the POST.
            HashMap<String, String> extrasParams = new HashMap<String, String>();
            final ImageUploadCallback callback_ = new ImageUploadCallback(iWxCallback);
            callback_.setFileName(filestem);
            // The task is built around callback_ and is itself passed as the request's
            // IWxCallback. The POST result therefore reaches GifUploadTask first, not the caller's
            // callback directly.
            GifUploadTask task = new GifUploadTask(ego, url_, params, extrasParams, callback_);
            asyncPostRequest(url_.toString(), params, extrasParams, task);

            WxLog.i(TAG + ".api", "uploadTribeGif");
        }

    }

    // 转发图片
    public void forwardImage(EgoAccount ego, IImageMsg iImageMsg, final IWxCallback iWxCallback){
        // The URL is ftsProxyUrl followed by "forward?". Nothing is appended after the "?" here.
        StringBuilder url = new StringBuilder(64);
        url.append(ftsProxyUrl).append("forward?");

        String url_ = url.toString();
        // LinkedHashMap keeps the insertion order uid, token, picUrl. The map is handed to
        // asyncGetRequest in its headerMap slot, so HttpRequestGet receives it there.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", Base64Util.fetchEcodeLongUserId(ego.getLongUserId()));
        params.put("wx_web_token", TokenManager.getInstance().getToken(ego));
        params.put("picUrl",iImageMsg.getContent());
        ImageUploadCallback callback_ = new ImageUploadCallback(iWxCallback);
        ForwardTask task = new ForwardTask(ego, url_, params, callback_);
        asyncGetRequest(url_.toString(), params, task);
    }

    // 上传群图片，分块上传
    public void uploadTribeImageChunk(final EgoAccount ego, IImageMsg image, final long tribeId,
            final ChunkPosition position, final IWxCallback iWxCallback) {

        // Same account guard as uploadGif. No upload starts when it fails.
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else {
            // Unlike uploadGif, which uses the file stem, this takes the file name from the
            // content path. That name goes both into the args JSON and onto the callback.
            String filename = MessageUtil.getFileName(image.getContent());
            Map<String, String> params = new HashMap<String, String>();
            String tuId = Base64Util.fetchEcodeLongUserId(ego.getLongUserId());
            params.put("uid", tuId);
            params.put("wx_web_token", TokenManager.getInstance().getToken(ego));
            // Tribe uploads use biztype "WX_M", while uploadFile uses "WX_S". This is the one
            // field in the shared parameter set that tells the two upload kinds apart.
            params.put("biztype", "WX_M");

            JSONObject jsonObj = new JSONObject();
            // If a JSONException occurs it is ignored, and whatever keys were already put still go
            // out as "args".
            try{
                jsonObj.put("uid", tuId);
                jsonObj.put("filename", filename + "." + image.getMimeType());
            }
            catch (JSONException e){
            }


            // The upload server receives the uid twice: as a plain parameter and inside the args
            // JSON.
            params.put("args", jsonObj.toString());
            if (image instanceof  IImageMsg) {
                OriginalImageRelatedBasicProcesser.uploadFileAddParamIfIsOriginalImage(image, params);
            }

            // The content field is treated as a local file path. uploadFileChunk reports error 6
            // through the task when no file exists at that path.
            File file = new File(image.getContent());
            final ChunkCallback callback_ = new ChunkCallback(iWxCallback);
            callback_.setFileName(filename);
            // uploadUrl is passed both to the task and to uploadFileChunk. The task acts as the
            // callback for the FileUploadTask that uploadFileChunk creates.
            ChunkUploadTask task = new ChunkUploadTask(ego, uploadUrl, file, params, position, callback_);
            uploadFileChunk(uploadUrl, params, file, position, task);
            WxLog.i(TAG + ".api", "uploadChunkTribeImage");
        }
    }

    /**
     * Returns null on an empty URL in release builds, and also when encoding the uid fails.
     * Otherwise it returns the bytes from DownloadTask.execute.
     */
    public byte[] downloadFile(EgoAccount ego, String url, IWxCallback iWxCallback) {

        byte[] result = null;

        if (TextUtils.isEmpty(url)) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("url is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "url is empty");
                }
            }
        } else {

            if (url.lastIndexOf("?") <= 0) {
                url = url + "?";
            }

            Map<String, String> params = new LinkedHashMap<String, String>();

            // 是否传递token，传递uid
            if(ego != null && ego.getID() != null){

                String user_id = null;
                try {
                    // Unlike the upload paths, the uid here is the Base64Codec.decode result of
                    // the long user id's UTF-8 bytes, using flag 0.
                    user_id = new String(Base64Codec.decode(ego.getLongUserId().getBytes("UTF-8"), 0));
                } catch (UnsupportedEncodingException e) {
                    WxLog.w(TAG, e);
                    WxLog.e("WxException", e.getMessage(), e);
                    // The encoding failure returns null without calling the callback. The caller
                    // sees only the null return.
                    return result;
                }
                params.put("wx_web_token", TokenManager.getInstance().getToken(ego));
                params.put("uid", user_id);
            }

            WxLog.i(TAG, "downloadFile");
            DownloadTask task = new DownloadTask(ego, url, params, iWxCallback);
            // The bytes returned by execute become the method's result. No executor submission
            // happens here.
            result = task.execute();
        }

        return result;
    }

    public byte[] downloadIsvFile(EgoAccount ego, String url, String isv, IWxCallback iWxCallback) {
        byte[] result = null;

        // prepare validates and normalises the URL. When it fails it has already thrown in debug
        // builds or reported error 6, so this method only needs to return null.
        final RequestBuilder rb = new RequestBuilder(url, isv, iWxCallback).prepare();
        if (rb.isFailed())
            return null;

        url = rb.getUrl();
        // The map holds only the ISV entry. No token or uid is added, unlike downloadFile.
        Map<String, String> params = rb.getParams();

        DownloadTask task = new DownloadTask(ego, url, params, iWxCallback);
        result = task.execute();

        return result;
    }

    public boolean saveIsvFile(EgoAccount ego, String url, String path, String isv, IWxCallback iWxCallback) {
        boolean result = false;

        final RequestBuilder rb = new RequestBuilder(url, isv, iWxCallback).prepare();
        if (rb.isFailed())
            return false;

        url = rb.getUrl();
        Map<String, String> params = rb.getParams();

        // This DownloadTask constructor also takes a target path. save returns whether the file
        // was written there, instead of returning bytes.
        DownloadTask task = new DownloadTask(ego, url, path, params, iWxCallback);
        result = task.save();

        return result;
    }

    /**
     * Inner, non-static class shared by downloadIsvFile and saveIsvFile. Call prepare before
     * getUrl or getParams: before prepare runs, params is null and failed is false.
     */
    class RequestBuilder {
        private String url;
        private String isv;
        private Map<String, String> params;
        private IWxCallback iWxCallback;
        private boolean failed;

        /**
         * Only stores its arguments. No validation happens until prepare is called.
         */
        public RequestBuilder(String url, String isv, IWxCallback iWxCallback) {
            this.url = url;
            this.isv = isv;
            this.iWxCallback = iWxCallback;
        }

        boolean isFailed() {
            return failed;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getParams() {
            return params;
        }

        /**
         * An empty or null URL marks the builder as failed and leaves params null. Otherwise it
         * appends "?" under the same rule as downloadFile and puts the ISV value, possibly null,
         * under the key "ISV". It returns this so the call can be chained after the constructor.
         */
        public RequestBuilder prepare() {
            if (TextUtils.isEmpty(url)) {
                if (IMChannel.DEBUG)
                    throw new IllegalArgumentException("url is empty");
                else {
                    if (iWxCallback != null) {
                        iWxCallback.onError(6, "url is empty");
                    }
                }

                failed = true;
                return this;
            }

            if (url.lastIndexOf("?") <= 0) {
                url = url + "?";
            }

            params = new LinkedHashMap<String, String>();
            params.put("ISV", isv);

            WxLog.i(TAG, "downloadFile");
            failed = false;

            return this;
        }

    }

    /**
     * Rejects a null account or a null ID, but accepts an empty ID, unlike the sync methods
     * further down, which use TextUtils.isEmpty.
     */
    public void getContactProfileList(final EgoAccount ego, final List<String> uids, final IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (ego.getID() == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is null.");
                }
            }
        } else {
            try {
                // The task carries the account, uid list and callback, and runs on the HTTP
                // executor.
                WxDefaultExecutor.getInstance().executeHttp(
                        new ContactProfileListTask(ego, uids, iWxCallback));
            } catch (RejectedExecutionException e) {
                WxLog.w(TAG, e);
                if (iWxCallback != null) {
                    iWxCallback.onError(
                            13,
                            "");
                }
                WxLog.i(TAG + ".api", "asyncGetContactProfileList");
            }
        }
    }



    // 获取联系人信息
    public void getContactProfile(final EgoAccount ego, String uid, final IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else {
            // The map is mutable because postSignedRequest adds the common fields to it before
            // signing.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            StringBuilder urlbuilder = new StringBuilder();
            urlbuilder.append(wxApiUrl).append("api/profile/getUserInfo.json?");
            // The URL is wxApiUrl followed by "api/profile/getUserInfo.json?", posted with signed
            // parameters. A null uid is put into the map as it is.
            postSignedRequest(ego, urlbuilder.toString(), params, new ContactProfileCallback(iWxCallback));
            WxLog.i(TAG + ".api", "asyncContactProfile");
        }
    }

    /*
     * 我的资料接口
     */

    public void getAccountProfile(EgoAccount ego, IWxCallback iWxCallback) {

        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        }

        else {
            StringBuilder urlbuilder = new StringBuilder();
            urlbuilder.append(wxApiUrl).append("api/user/getUser.json");
            // Starts empty. postSignedRequest fills in version, app key, user id and app id, so
            // the signed request still carries those fields.
            HashMap<String, String> params = new HashMap<String, String>();
            // This callback also gets the account, unlike ContactProfileCallback.
            postSignedRequest(ego, urlbuilder.toString(), params, new AccountProfileCallback(
                    iWxCallback, ego));
            WxLog.i(TAG + ".api", "asyncGetAccountProfile");
        }

    }

    public void getContactOnlineInfo(EgoAccount ego, List<String> uids, IWxCallback iWxCallback) {

        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (ego.getID() == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is null.");
                }
            }
        } else {
            try {
                // Unlike getContactProfileList, the task gets only the uids and callback, not the
                // account. The account is only checked for null here.
                WxDefaultExecutor.getInstance().executeHttp(
                        new ContactOnlineInfoTask(uids, iWxCallback));
            } catch (RejectedExecutionException e) {
                WxLog.w(TAG, e);
                if (iWxCallback != null) {
                    iWxCallback.onError(
                            13,
                            "");
                }
                WxLog.i(TAG + ".api", "asyncContactOnlineInfo");
            }
        }
    }


    /**
     * Rejects a null account and also an ID that is null or empty, via TextUtils.isEmpty. The task
     * receives the stored appType along with the paging arguments.
     */
    public void getLatestContacts(EgoAccount ego, int max, boolean isAsc, long timeStamp,
            String[] filters, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            LatestContactsTask task = new LatestContactsTask(ego, max, isAsc, timeStamp, appType, filters,
                    iWxCallback);
            // The async flag is set before execute, so the task sees it when it starts. The same
            // pattern repeats in the sync methods below.
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "getLatestContacts");
        }
    }

    // 删除最近联系人
    public void delLatestContacts(EgoAccount ego, List<String> uids, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // Same guards as getLatestContacts. The uid list goes to the task without being
            // checked, so null or an empty list is passed as it is.
            DelLatestContactTask task = new DelLatestContactTask(ego, uids, appType, iWxCallback);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "delLatestContact");
        }
    }

    // 删除商家群对应的联系人
    public void delLatestShopContact(EgoAccount ego, final String contact, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // The single contact string is passed through without being checked.
            DelLatestShopContactTask task = new DelLatestShopContactTask(ego, contact, appType, iWxCallback);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "delLatestShopContact");
        }
    }

    /**
     * 群聊的同步
     *
     * @param ego
     * @param tribeId  群Id
     * @param minWxtime 上面一页的最少消息时间
     * @param maxWxtime  上面一页的最大消息时间
     * @param page_size 页面大小
     * @param direction 接收的方向
     * @param isAsc 消息是否升序
     * @param iWxCallback
     */
    public void syncTribeMessages(EgoAccount ego, long tribeId, long minWxtime, long maxWxtime,
            int page_size, String direction, boolean isAsc, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // The argument order is account, appType, callback, then tribeId, the time bounds,
            // page size, direction and order. Keep this order when editing the constructor call.
            SyncTribeMessagesTask task = new SyncTribeMessagesTask(ego, appType, iWxCallback, tribeId,
                    minWxtime, maxWxtime, page_size, direction, isAsc);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncTribeMessages");
        }
    }

    /**
     * 群聊@消息的同步
     *
     * @param ego
     * @param tribeId  群Id
     * @param minWxtime 上面一页的最少消息时间
     * @param maxWxtime  上面一页的最大消息时间
     * @param page_size 页面大小
     * @param direction 接收的方向
     * @param isAsc 消息是否升序
     * @param iWxCallback
     */
    public void syncTribeAtMessages(EgoAccount ego, long tribeId, long minWxtime,
            long maxWxtime, int page_size, String direction, boolean isAsc,
            IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // This task takes tribeId last, unlike SyncTribeMessagesTask, where it follows the
            // callback. Swapping the two long arguments would still compile.
            SyncTribeAtMessagesTask task = new SyncTribeAtMessagesTask(ego, appType, iWxCallback, minWxtime,
                    maxWxtime, page_size, direction, isAsc, tribeId);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncTribeAtMessages");
        }

    }

    /**
     *  同步某条@消息前后的消息
     * @param ego
     * @param tribeId 群Id
     * @param aiSequence @消息的sequence
     * @param direction @消息上面或者下面
     * @param wxtime @消息的时间
     * @param maxParticipatingTribesNum 最多支持显示的个数
     * @param maxBeforeAfterNum 最多支持之前消息的个数
     * @param isAsc 是否升序
     * @param iWxCallback
     */
    public void syncTribeAtContextMessages(EgoAccount ego, long tribeId, long aiSequence,
            String direction, long wxtime, int maxParticipatingTribesNum, int maxBeforeAfterNum,
            boolean isAsc, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // tribeId is again the final argument. The three long parameters aiSequence, wxtime
            // and tribeId are easy to mix up because they share a type.
            SyncTribeAtContextTask task = new SyncTribeAtContextTask(
                    ego,
                    appType,
                    iWxCallback,
                    aiSequence,
                    direction,
                    wxtime,
                    maxParticipatingTribesNum,
                    maxBeforeAfterNum,
                    isAsc,
                    tribeId);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncTribeAtContextMessage");
        }
    }

    /**
     * 同步@信息
     * @param ego
     * @param iWxCallback
     * @param tid 群id
     * @param msgList @列表msgId集合
     */
    public void syncTribeAtUnreadCount(EgoAccount ego, IWxCallback iWxCallback, long tid,
            List<List<Object>> msgList) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // The nested msgList is passed to the task without being checked.
            SyncTribeAtUnreadTask task = new SyncTribeAtUnreadTask(ego, appType, iWxCallback, tid, msgList);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncTribeAtMsgUnReadCount");
        }

    }

    /***
     * 更新@信息阅读状态
     * @param ego
     * @param iWxCallback
     * @param tid 群Id
     * @param aiSequences
     * @param readSequences
     */
    public void syncTribeAtReadList(EgoAccount ego, IWxCallback iWxCallback, long tid,
            String aiSequences, String readSequences) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // Both sequence lists are passed as plain strings. Any formatting of them is left to
            // the caller and the task.
            SyncTribeAtReadListTask task = new SyncTribeAtReadListTask(ego, appType, iWxCallback, tid, aiSequences, readSequences);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncTribeAtMsgReadUnReadList");
        }

    }

    /**
     * 同步会话跟消息历史
     * 
     * @param count 每一次获取的消息数
     * @param direction 表征获取方向
     * @param isAsc 是否升序
     * @param iWxCallback 回调
     */
    public void syncP2PMessages(EgoAccount ego, String sessionId, long early, long late,
            int count, String direction, boolean isAsc, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // early and late bound the time window, and count limits how many messages are fetched
            // per request.
            SyncP2PTask task = new SyncP2PTask(ego, appType, iWxCallback, sessionId, early, late, count,
                    direction, isAsc);
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncP2PMessages");
        }
    }

    /**
     * 同步消息列表
     * @param egoAccount 账号信息
     * @param idList 消息集合
     * @param mContact  会话Id
     * @param iWxCallback 回调
     */
    public void syncMessageList(EgoAccount egoAccount, List<IMsg> idList, String mContact, IWxCallback iWxCallback) {
        // Unlike its neighbours, this runs no account checks. The account, list and contact go
        // straight to the task, which is set async and started.
        SyncMessageListTask task = new SyncMessageListTask(egoAccount, idList, appType, mContact, iWxCallback);
        task.setAsync(true);
        task.execute();
    }

    /**
     * 获取openim 的profile
     * @param eg 账号信息
     * @param cntIdList  联系人列表 uid集合
     * @param iWxCallback 回调
     */
    public void syncOpenImProfiles(EgoAccount eg, List<String> cntIdList, IWxCallback iWxCallback) {
        if (eg == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(eg.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // Same guards as the other sync calls. Only the account, appType, uid list and
            // callback reach the task.
            SyncOpenImProfileTask task = new SyncOpenImProfileTask(
                    eg,
                    appType,
                    cntIdList,
                    iWxCallback
            );
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncOpenIMProfile");
        }
    }

    /**
     * 批量同步单聊
     *
     * @param ego             egoAccount.
     * @param sidV1Realv0Map  sessionid与时间的map.
     * @param count           客户端能接收的页面大小。
     * @param iWxCallback     同步消息的回调对象
     */
    public void syncBatchP2PMessages(EgoAccount ego,
                                     Map<String, Long> sidV1Realv0Map,
                                     final int count,
                                     IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // The map from session id to time goes to the task unchanged, together with the page
            // size count.
            SyncBatchP2PTask task = new SyncBatchP2PTask(
                    ego,
                    sidV1Realv0Map,
                    appType,
                    count,
                    iWxCallback
            );
            task.setAsync(true);
            task.execute();
            WxLog.i(TAG + ".api", "syncBatchP2PMessages");
        }
    }

    public void verifyMessageSyncPwd(EgoAccount ego, String pwd, IWxCallback iWxCallback) {
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount object is null.");
                }
            }
        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty");
            else {
                if (iWxCallback != null) {
                    iWxCallback.onError(6, "egoAccount.getID() is empty");
                }
            }
        } else {
            // Unlike the sync calls above, setAsync is not called before execute here.
            new VerifyPwdTask(ego, appType, iWxCallback, pwd).execute();
            WxLog.i(TAG + ".api", "verifyMessageSyncPwd");
        }
    }

    /**
     * Adds ver, appKey, the encoded user_id and appId into the caller's own map, so the caller's
     * map is changed. The map returned by MessageUtil.signParams is what is logged and posted.
     * Nothing is returned, and the outcome reaches the callback through PostRequestTask.
     */
    public void postSignedRequest(EgoAccount ego, String url, Map<String, String> params,
            IWxCallback iWxCallback) {
        params.put("ver", IMChannel.getVersion());
        params.put("appKey", "YOUR_APP_KEY");
        // user_id is encoded here. postRequest sends the raw long user id instead.
        params.put("user_id", Base64Util.fetchEcodeLongUserId(ego.getLongUserId()));
        params.put("appId", "" + HttpRequest.getAppType());
        // Only signedMap goes out. Any field put into params after this line would not be sent.
        Map<String, String> signedMap = MessageUtil.signParams(ego, params);
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, signedMap.toString());
        }
        PostRequestTask task = new PostRequestTask(ego, url, signedMap, iWxCallback);
        asyncPostRequest(url, signedMap, task);
    }

    /**
     * Differs from postSignedRequest in three ways: user_id is the raw long user id, and the app
     * type is sent under both "app_id" and "appId". The caller's map is also changed here.
     */
    public void postRequest(EgoAccount ego, String url, Map<String, String> params,
            IWxCallback iWxCallback) {
        params.put("ver", IMChannel.getVersion());
        params.put("appKey", "YOUR_APP_KEY");
        params.put("user_id", ego.getLongUserId());
        params.put("app_id", "" + HttpRequest.getAppType());
        params.put("appId", "" + HttpRequest.getAppType());
        Map<String, String> signedMap = MessageUtil.signParams(ego, params);
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, signedMap.toString());
        }
        PostRequestTask task = new PostRequestTask(ego, url, signedMap, iWxCallback);
        asyncPostRequest(url, signedMap, task);
    }

    /**
     * Convenience overload that passes null extra parameters.
     */
    public ExecutedTask asyncPostRequest(String url, Map<String, String> request, IWxCallback iWxCallback) {
        return asyncPostRequest(url, request, null, iWxCallback);
    }

    /**
     * Returns the WxExecutor handle from submitHttp. When the executor rejects the request it
     * returns null, after reporting error 13 if a callback exists. Callers must allow for a null
     * handle.
     */
    public ExecutedTask asyncPostRequest(String url, Map<String, String> request,
                                         Map<String, String> extraParams, IWxCallback iWxCallback) {

        WxExecutor executor = null;
        try {
            executor = WxDefaultExecutor.getInstance().submitHttp(new PostRequest(request, extraParams, iWxCallback, url));
        } catch (RejectedExecutionException e) {
            WxLog.w(TAG, "asyncPostRequest", e);
            if (iWxCallback != null) {
                iWxCallback.onError(
                        13,
                        "");
            }

            WxLog.i(TAG, "asyncPostRequest");
        }

        return executor;
    }

	/**
	 * When the file is missing, the error goes to the callback at once, on the caller's thread.
	 * Otherwise the FileUploadTask is built on the calling thread and its upload runs on the HTTP
	 * executor. Both callers pass a newly built ChunkUploadTask, so callback is not null here.
	 */
	private void uploadFileChunk(final String url, final Map<String, String> params, final File file,
			final ChunkPosition chunkPosition, final IWxCallback callback) {
		if (!file.exists()) {
			callback.onError(6, "file not exist, please check!");
		} else {

			final FileUploadTask task = new FileUploadTask(url, file, params, chunkPosition, callback);
			// executeHttp is not wrapped in a try here, so a RejectedExecutionException reaches
			// the caller of uploadFile or uploadTribeImageChunk, unlike the other submissions in
			// this class.
			WxDefaultExecutor.getInstance().executeHttp(new Runnable() {

				@Override
				public void run() {
					task.upload();
				}
			});
        }

    }

    /**
     * 上传文件
     */
    public void uploadFile(EgoAccount ego, String targetId, IMsg image, boolean isSync,
            ChunkPosition chunkPosition, IWxCallback iWxCallback) {

        //1 准备检查
        if (ego == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount object is null.");
            iWxCallback.onError(6, "egoAccount object is null.");
            WxLog.w(TAG + ".api", "egoAccount object is null.");
            return;

        } else if (TextUtils.isEmpty(ego.getID())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("egoAccount.getID() is empty.");
            iWxCallback.onError(6, "egoAccount.getID() is empty.");
            WxLog.w(TAG + ".api", "egoAccount.getID() is empty.");
            return;

        } else if (TextUtils.isEmpty(targetId)) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("receiveId is empty.");
            iWxCallback.onError(6, "receiveId is empty.");
            WxLog.w(TAG + ".api", "receiveId is empty.");
            return;

        } else if (image == null) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("message is null");
            iWxCallback.onError(6, "message is null");
            WxLog.w(TAG + ".api", "message is null");
            return;

        } else if (TextUtils.isEmpty(image.getContent())) {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("message content is empty");
            iWxCallback.onError(6, "message content is empty");
            WxLog.w(TAG + ".api", "message content is empty");
            return;
        }

        //2 其它准备
        String filename = image.getContent();
        Map<String, String> params = new HashMap<String, String>();
		String tuId = Base64Util.fetchEcodeLongUserId(ego.getLongUserId());
        params.put("uid", tuId);
        params.put("wx_web_token", TokenManager.getInstance().getToken(ego));
        params.put("biztype", "WX_S");
		File file = new File(filename);
		// The message subtype picks the factory that builds the args JSON. The target id is
		// encoded with Base64Util before being passed in, and isSync is forwarded to the factory.
		MessageArgsFactory messageArgsFactory = MessageArgsFactory.forSubType(image.getSubType());
		params.put("args", messageArgsFactory.createArgs(ego, Base64Util.fetchEcodeLongUserId(targetId), image,
				isSync).toString());

        //3 如果是高清图，则加入高清标志
        if ( image instanceof  IImageMsg ){
            OriginalImageRelatedBasicProcesser.uploadFileAddParamIfIsOriginalImage((IImageMsg) image, params);
        }

        //4.上传
        ChunkUploadTask task = new ChunkUploadTask(ego, uploadUrl, file, params, chunkPosition, new ChunkCallback(iWxCallback));
		uploadFileChunk(uploadUrl, params, file, chunkPosition, task);
        WxLog.i(TAG + ".api", "uploadChunkFile");
    }

    /**
     * Calls PostRequest.execute directly instead of submitting it to the executor. The request
     * therefore runs on the calling thread, and its outcome goes to the callback.
     */
    public void postRequestSyncCallback(final String url, final Map<String, String> request, Map<String, String> extra,
            final IWxCallback callback) {

        new PostRequest(request, extra, callback, url).execute();
        WxLog.d(TAG, "syncPostRequest");
    }

    /**
     * Same direct execution as the method above but without a callback. The response bytes are
     * returned, or whatever execute returns when it fails.
     */
    public byte[] postRequestSync(String url, Map<String, String> request) {

        WxLog.d(TAG, "syncPostRequest");
        PostRequest pr = new PostRequest(request, url);
        byte[] result = pr.execute();
        return result;
    }

    /**
     * Plain GET with no extra map.
     */
    public void asyncGet(String url, final IWxCallback iWxCallback) {
        asyncGetRequest(url, null, iWxCallback);
    }

    /**
     * The throw in the debug branch is caught by the surrounding catch of Throwable. So even in
     * debug builds a missing executor ends as error 13 on the callback, not as an exception for
     * the caller.
     */
    public void asyncGetRequest(String url, Map<String, String> headerMap,
            final IWxCallback iWxCallback) {
        try {
            if (executorService == null) {
                if (IMChannel.DEBUG)
                    throw new IllegalStateException("not call init");

                // Re-fetches the singleton. Only if it is still null does the caller get error 0
                // with an empty message.
                initExecutor();
            }

            if (executorService == null) {
                if (iWxCallback != null) {
                    iWxCallback.onError(0, "");
                }
            } else {
                // Submits to WxDefaultExecutor rather than to executorService. The field check
                // above serves only as a guard.
                WxDefaultExecutor.getInstance().executeHttp(
                        new HttpRequestGet(url, headerMap, iWxCallback));
            }
        } catch (Throwable t) {
            WxLog.w(TAG, "asyncGetRequest", t);
            if (iWxCallback != null) {
                iWxCallback.onError(
                        13,
                        "");
            }
        }
    }

    /**
     * Runs requestResource in the calling thread. The callback is given to HttpRequestGet, and the
     * bytes are also returned.
     */
    public byte[] fetchResourceWithCallback(String url, IWxCallback callback) {

        HttpRequestGet hr = new HttpRequestGet(url, callback);
        byte[] response = hr.requestResource();

        return response;
    }

    /**
     * 同步请求，网络请求在调用线程上进行的请求，一定要保证不会在UI线程上调用该接口
     * 
     * 请求资源文件，如：图片、表情包
     * 
     * 返回资源的byte数组
     * 
     * @param url
     * @return
     */
    public byte[] fetchResource(String url) {

        HttpRequestGet hr = new HttpRequestGet(url);
        byte[] response = hr.requestResource();

        return response;
    }

    /**
     * Public, so code outside this class can override the value. A later init or applyEnvironment
     * call overwrites it for every branch except sandbox.
     */
    public static void setDeseUrl(String url) {
        deseUrl = url;
    }

    private static void setImcloudUrl(String url) {
        HttpRequester.imcloudUrl = url;
    }

    /**
     * @return the imcloudUrl
     */
    public static String getImcloudUrl() {
        return imcloudUrl;
    }

    private static void setFtsProxyUrl(String url) {
        ftsProxyUrl = url;
    }

    private static void setWxApiUrl(String url) {
        wxApiUrl = url;
    }

    private static void setWxOpsUrl(String url) {
        wxOpsUrl = url;
    }

    private static void setPluginUrl(String url) {
        pluginUrl = url;
    }

    /**
     * @return the wxApiUrl
     */
    public static String getWxApiUrl() {
        return wxApiUrl;
    }

    private static void setCardListUrl(String url) {
        cardListUrl = url;
    }

    /**
     * Null before init. uploadGif and forwardImage build their URLs from this value.
     */
    public static String getFtsProxyUrl() {
        return ftsProxyUrl;
    }

    private static void setOpUrl(String url) {
        opUrl = url;
    }

    public static String getHotPatchUrl() {
        return hotPatchUrl;
    }

    private static void setHotPatchUrl(String url) {
        hotPatchUrl = url;
    }

    private static void setRestApiUrl(String url) {
        restApiUrl = url;
    }

    public static String getAmosUrl() {
        return amosUrl;
    }

    private static void setAmosUrl(String amosUrl) {
        HttpRequester.amosUrl = amosUrl;
    }

    private static void setMyPageUrl(String myPageUrl) {
        HttpRequester.myPageUrl = myPageUrl;
    }

    private static void setShopUrl(String shopUrl) {
        HttpRequester.shopUrl = shopUrl;
    }

    private static void setIndexUrl(String indexUrl) {
        HttpRequester.indexUrl = indexUrl;
    }

    /**
     * Not a setter like the others. Only the online, pre, test and daily branches assign
     * wxConfigUrl directly.
     */
    public static String getWxConfigUrl() {
        return wxConfigUrl;
    }

    /**
     * Instance-level, unlike the static URL fields, and written through the volatile field.
     */
    public void setCommuType(WXType.WXCommuType commuType) {
        this.commuType = commuType;
    }

    private static void setLoginUrl(String value) {
        loginUrl = value;
    }

    private static void setLogisticsUrl(String value) {
        logisticsUrl = value;
    }

    private static void setAppKey(String value) {
        appKey = value;
    }

    private static void setInterfaceUrl(String url) {
        interfaceUrl = url;
    }

    private static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    private static void setTjbUrl(String url) {
        tjbUrl = url;
    }

    /**
     * Synchronous GET that returns the response as a string from simpleHttpRequest, running on the
     * calling thread.
     */
    public String requestSimple(String url) {

        return new HttpRequestGet(url).simpleHttpRequest();
    }

    private static void setMsgCenterUrl(String msgCenterUrl) {
        HttpRequester.msgCenterUrl = msgCenterUrl;
    }

    /**
     * Public override. Every environment branch sets this value, so a later init replaces anything
     * stored here.
     */
    public static void setRealCidUrl(String realCidUrl) {
        HttpRequester.realCidUrl = realCidUrl;
    }

    public static String getRealCidUrl(){
        return realCidUrl;
    }

    /**
     * 绑定帐号和设备Token
     * @param ego
     * @param token
     * @param iWxCallback
     */
    public void bindDeviceToken(EgoAccount ego, String token, IWxCallback iWxCallback) {
        // Puts the raw long user id, which postRequest then overwrites with the same raw value.
        // platform is the fixed "6", device_id is empty, and cert is "production" in every
        // environment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", ego.getLongUserId());
        params.put("platform", "6");
        params.put("device_id", "");
        params.put("device_token", token);
        params.put("cert", "production");
        // The path is appended to tokenUrl, so tokenUrl must end in "/". postRequest adds the
        // common fields and signs before posting.
        postRequest(ego, tokenUrl + "api/token/set?", params, iWxCallback);
    }

    /**
     * 登出设备和帐号关联，注销设备
     * @param ego
     * @param iWxCallback
     */
    public void unbindDeviceToken(EgoAccount ego, IWxCallback iWxCallback) {
        // Same fields as bindDeviceToken, minus device_token and cert, posted to the "unset" path.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", ego.getLongUserId());
        params.put("platform", "6");
        params.put("device_id", "");
        postRequest(ego, tokenUrl + "api/token/unset?", params, iWxCallback);
    }

    /**
     * Adds empty referer fields to the caller's map, then posts it unsigned to a fixed tracking
     * endpoint. applyEnvironment does not change that endpoint.
     */
    public void addTrack(Map<String, String> params, IWxCallback iWxCallback) {
        params.put("referer_url", "");
        params.put("referer_keyword", "");
        asyncPostRequest("http://openim-track.chat.market.example/track/addtrack", params, iWxCallback);
    }

    /**
     * The caller's map is posted as it is, without signing or added fields, to the same fixed
     * tracking host as addTrack.
     */
    public void reportTrackTime(Map<String, String> params, IWxCallback iWxCallback) {
        asyncPostRequest("http://openim-track.chat.market.example/track/reporttracktime", params, iWxCallback);
    }

}
