/*
 * Checks login credentials, creates one WxAccount when none exists and runs its login and logout.
 * A request passes through loginImpl, which checks the process, fills in openID credentials from
 * IMKitBase and rejects empty input. It then reuses the current account, refuses a different user
 * while one is logging in or logged in, or logs the old user out first. Account creation and
 * loginAccount run on the WXThreadPoolMgr pool; loginAccount builds the channel LoginParam, gives
 * the account to the five service fields and attaches stored connection listeners before calling
 * WxAccount.login. The wxAccount, loggedIn, cachedName, sessionId and refreshed fields are shared
 * by the caller's thread, pool threads and callbacks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginStateCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SimpleKVStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements IYWLoginService {

	private static final String TAG = LoginManager.class.getSimpleName();
	/**
	 * When non-empty, selects the prefixed createAccount overload and makes a null pwdType map to
	 * openimid; otherwise freeopenim is used.
	 */
	private String prefix;
	/**
	 * Null until createWxAccount succeeds and set back to null by logout, so getters that
	 * dereference it directly need an existing account.
	 */
	private WxAccount wxAccount;

	/**
	 * Listeners survive across accounts: loginAccount attaches them to each new account, and
	 * logout detaches them from the account but leaves them in this set.
	 */
	private Set<IYWConnectionListener> connectionListeners = new HashSet<IYWConnectionListener>();

	private ConversationServiceImpl conversationManager = new ConversationServiceImpl();
	
	private TribeServiceImpl tribeService = new TribeServiceImpl();
	private ProfileServiceImpl profileManager = new ProfileServiceImpl();
	private SessionStore sessionStore = new SessionStore();
	private CloudManagerImpl cloudManager = new CloudManagerImpl();
	/**
	 * Used once as the account name on the next login instead of the user id, then cleared; logout
	 * clears it too.
	 */
	private String cachedName;
	private IYWLoginStateCallback loginStateCallback;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Fetched from the SDK manager only while empty; once set, later logins reuse it.
	 */
	private String sessionId;
	
	/**
	 * Set true when an account is set up or a login request is sent, before the server answers,
	 * and false on logout; getLid and getHashedLid read it from any thread.
	 */
	private volatile boolean loggedIn;
	protected LoginManager() {
	}

	protected LoginManager(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * Unless AccountUtils.isEmpty reports the prefix empty, the account is created on a pool
	 * thread, so wxAccount may still be null when the constructor returns.
	 */
	protected LoginManager(String prefix, final String accountId) {
		this.prefix = prefix;
		if (!AccountUtils.isEmpty(prefix)) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				public void run() {
					createWxAccount(accountId);
				}
			});
		}
	}

	/**
	 * Returns an empty string unless an account exists and loggedIn is set.
	 */
	public String getHashedLid() {
		return wxAccount != null && loggedIn ? 
				AccountUtils.hashLid(wxAccount.getLid()) : "";
	}

	public String getLid() {
		return wxAccount != null && loggedIn ? wxAccount.getLid() : "";
	}

	/**
	 * 登录
	 * 
	 * @param userId
	 *            用户名
	 * @param password
	 *            密码
	 * @param callback
	 *            登录结果的callback
	 */
	@Override
	@Deprecated
	public void login(String userId, String password, long timeout, IWxCallback callback) {
		// Passes a null pwdType, which loginAccount later turns into openimid or freeopenim
		// depending on the prefix.
		login(userId, password, null, timeout, callback);
	}

	@Override
	@Deprecated
	public void login(String userId, String password, YWPwdType pwdType, long timeout, IWxCallback callback) {
		IMCredentials param = IMCredentials.of(userId, password);
		param.setPwdType(pwdType);
		param.setTimeout(timeout);
		loginImpl(param, callback);
	}

	@Override
	public void login(IMCredentials param, IWxCallback callback) {
		if (param != null) {
			LogHelper.i("im@login", "[Login-login]用户：" + param.getUserId() + " 开始登录！");
		} else {
			LogHelper.i("im@login", "[Login-login]用户：loginParam is null 开始登录！");
		}
		loginImpl(param, callback);
	}
	
	/**
	 * Completes and checks the credentials on the caller's thread, then takes one of three paths
	 * depending on the current account. Errors found here (codes 6 and -4) reach the callback on
	 * the caller's thread. Creation and login errors arrive later from a pool thread or the main
	 * thread.
	 */
	private void loginImpl(IMCredentials params,
			IWxCallback callback) {
		// Outside the main process the call returns before onProgress, so the callback is never
		// invoked.
		if(!MessageUtil.isMainProcess(IMKitBase.getProcessName())){
			WxLog.warn(TAG, "只能在主进程调用登录");
			return;
		}

		if(callback !=null){
			callback.onProgress(0);
		}
		
		// A null parameter means an openID login with the user id and token taken from IMKitBase;
		// the error-78 retry uses this path through login(null, callback).
		if (params == null) {
			params = new IMCredentials("", "", "");
			params.setPwdType(YWPwdType.openID);
			LogHelper.d("im@login", "[Login-loginImpl]YWLoginParam is null sessionIdEmpty="
					+ TextUtils.isEmpty(IMKitBase.getSessionId()) + " openId=" + IMKitBase.getOpenId());
			WxLog.debug(TAG, " param is null");
		}
		
		if (params.getPwdType() == YWPwdType.openID) {
			WxLog.debug(TAG, "YWLoginParam is null sessionIdEmpty="
					+ TextUtils.isEmpty(IMKitBase.getSessionId()) + " openId=" + IMKitBase.getOpenId());
			// An explicit user id is kept; only an empty one is replaced by the stored openId, and
			// if that is empty too the login fails with code 6.
			if (TextUtils.isEmpty(params.getUserId())) {
				if(TextUtils.isEmpty(IMKitBase.getOpenId())){
					if (callback != null) {
						LogHelper.i("im@login", "[Login-loginImpl]当前请求的参数有误，需要重新设置参数！");
						LogHelper.d("im@login", "[Login-loginImpl]openID is empty");
						callback.onError(6, "openID is empty");
					}
					return;
				}else{
					params.setUserId(IMKitBase.getOpenId());
				}
			}
			// For openID, the password becomes a JSON text with a single openidtoken key holding
			// IMKitBase's session id; loginAccount parses it back and adds appkey and sessionId.
			JSONObject obj = new JSONObject();
			try {
				obj.put("openidtoken", IMKitBase.getSessionId());
			} catch (JSONException e) {
				if (callback != null) {
					LogHelper.i("im@login", "[Login-loginImpl]当前请求的参数有误，需要重新设置参数！");
					LogHelper.d("im@login", "[Login-loginImpl]openidtoken is error");
					callback.onError(6, "openidtoken is error");
				}
				e.printStackTrace();
				return;
			}
			params.setPassword(obj.toString());
		}
		
		// Runs after the openID step, and JSON text is never empty, so an openID login passes this
		// check even with an empty session id.
		if (TextUtils.isEmpty(params.getUserId()) || TextUtils.isEmpty(params.getPassword())) {
			if (callback != null) {
				LogHelper.i("im@login", "[Login-loginImpl]用户名或者密码为空");
				LogHelper.d("im@login", "[Login-loginImpl]userId or password is emply");
				callback.onError(6, "userId或password为空");
			}
			return;
		}
		// Stored before any account work, so the id is recorded even if the login later fails.
		SimpleKVStore.setStringPrefs("last_user_id_for_log", params.getUserId());
			if (wxAccount != null) {
				// The context's account name is the prefix plus the user id, so a match means the
				// same user and the existing account is reused without creating a new one.
				if (wxAccount.getWXContext().getAccount().equals(wxAccount.getPrefix() + params.getUserId())) {
					loginAccount(wxAccount, params, callback);
					return;
				} else {
					// A different user while the old one is logging in or logged in is refused
					// with -4 and the caller must log out first; in any other state the old
					// account is logged out here.
					if (wxAccount.getLoginState() == WXType.WXLoginState.logining || wxAccount.getLoginState() == WXType.WXLoginState.success) {
						if (callback != null) {
							callback.onError(-4,
									"当前登录userId："
									+ params.getUserId()
									+ " 与之前登录的userId： "
									+ wxAccount.getWXContext().getAccount().replaceFirst(wxAccount.getPrefix(), "")
									+ " 不一致，应该首先调用logout"
									);
							LogHelper.i("im@login", "[Login-loginImpl] 当前登录userId与之前不一致，应该首先调用logout");
							LogHelper.d("im@login", "[Login-loginImpl] 当前登录userId与之前不一致，应该首先调用logout");
	
						}
						return;
					} else {
						// 不同用户登录
						LogHelper.d("im@login", "[Login-loginImpl]currently logged user start logout");
						final IMCredentials pending = params;
						final IWxCallback wxCallback = callback;
						// Only logout's onSuccess continues; its onError and onProgress do
						// nothing, so in that case the new login is dropped and the caller's
						// callback is not called. logout clears wxAccount, which lets
						// createWxAccount build an account for the pending user id.
						logout(new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {


								WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
									
									@Override
									public void run() {
										try {
											synchronized(this){
												createWxAccount(pending.getUserId());
											}
											loginAccount(wxAccount, pending, wxCallback);
										} catch (Exception e) {
											if (wxCallback!= null){
												ErrorReporter.report(65144, "SERVICE_BIND_CASH", "caused by NP err1");
												wxCallback.onError(9 , "caused by NP err");
											}
												
										}
									}
								});
							}

							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int errCode, String description) {
								
							}
							
							
						});
						return;
					}
				}
			}

			
			// No account yet: creation and login run on a pool thread, and createWxAccount runs
			// under the manager lock that logout also takes.
			final IMCredentials pending = params;
			final IWxCallback ywCallback = callback;
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

				@Override
				public void run() {
					try {
						synchronized(LoginManager.this){
							createWxAccount(pending.getUserId());
						}
						loginAccount(wxAccount, pending, ywCallback);
					} catch (Exception e) {
						if (ywCallback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									ywCallback.onError(-5 ,
											"内部出错，可能是前缀未获取成功");
								}
							});
							// With IMChannel.a_3 set, the exception is rethrown on the pool thread
							// after the error is posted; this only happens when a callback was
							// supplied.
							if(IMChannel.a_3){
								throw new RuntimeException(e);
							}
						}
					}
				}
			});
	
	}

	/**
	 * Does nothing when an account already exists, so a later accountId is ignored until logout
	 * clears wxAccount. A null result from createAccount leaves wxAccount null, which loginAccount
	 * reports as error 0 on the main thread.
	 */
	private synchronized void createWxAccount(final String accountId) {

		if (wxAccount == null) {
			LogHelper.d("im@login", "[Login-createWangXinAccount]"
					+ "mOpenWxAccount is equal null  ,start cretaeWxAccount mPrefix = " + prefix);
			if (!TextUtils.isEmpty(prefix)) {
				wxAccount = IMKitBase.getSdkManager().createAccount(prefix,
						accountId, this);
			} else {
				wxAccount = IMKitBase.getSdkManager().createAccount(accountId, this);
			}
			if (wxAccount != null) {
				wxAccount.init(this);
				setupAccount(wxAccount);
			}
		}
			
	}

	/**
	 * Gives the new account to the profile, conversation, session, tribe and cloud services and
	 * marks the manager logged in; loginAccount repeats the service assignments for the same
	 * account.
	 */
	private void setupAccount(WxAccount account) {
		profileManager.setAccount(account);
		conversationManager.setAccountContext(account);
		sessionStore.setAccount(account);
		tribeService.setAccount(account);
		cloudManager.setAccount(account);
		// Reads the field rather than the parameter; createWxAccount calls this only after
		// assigning wxAccount, so both refer to the same account.
		IMSdkManager.currentAccountId = wxAccount.getLid();
		account.prepare();
		account.activate();

		
		loggedIn = true;
	}

	/**
	 * Turns IMCredentials into the account's channel LoginParam and starts the asynchronous login.
	 * With a null account it only posts error 0 to the main thread and leaves loggedIn unchanged.
	 */
	private void loginAccount(WxAccount wxAccount, final IMCredentials loginParam,
			final IWxCallback callback) {

		if (wxAccount == null) {
			LogHelper.d("im@login", "[Login-loginAccount]fail loginAccount because wxAccount is null");
			if(callback != null){
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						LogHelper.i("im@login", "[Login-loginAccount]当前帐号为null,暂时无法创建账号");
						callback.onError(0, "account is null，暂时无法创建账号");
					}
				});
			}
		} else {
			WxLog.info(TAG, "loginAccount");
			// An account with an empty context id is first restored through AccountRecovery before
			// its LoginParam is read.
			if (TextUtils.isEmpty(wxAccount.getWXContext().getId())) {
				LogHelper.d("im@login", "[Login-loginAccount]wxAccount.getWXContext().getID() is empty start recoverAccount");
				AccountRecovery.recover(wxAccount);
			}
			EgoAccount account = wxAccount.getWXContext();
			LoginParam param = account.getLoginParam();
			param.b(loginParam.getDisplayName());
			param.c(loginParam.getExtra());
			
			if(TextUtils.isEmpty(this.sessionId)){
				this.sessionId = IMKitBase.getSdkManager().getSessionId();
				LogHelper.d("im@login", "[Login-loginAccount]mSessionId is emplty get sessionId, empty = "+TextUtils.isEmpty(this.sessionId));
			}
			// Still empty after asking the SDK manager: if the account has a prefix,
			// AccountUpdater.update gets the account name as both arguments.
			if(TextUtils.isEmpty(this.sessionId)){
				LogHelper.d("im@login", "[Login-loginAccount]mSessionId still is emplty");
				if (!AccountUtils.isEmpty(wxAccount.getPrefix())) {
					WxLog.debug(TAG, "updateUserAccount called prefix=" + wxAccount.getPrefix());
					AccountUpdater.update(wxAccount.getWXContext().getAccount(),wxAccount.getWXContext().getAccount());
				}else{
					WxLog.debug(TAG, "updateUserAccount not called prefix=" + wxAccount.getPrefix());
				}
			}
			
			param.b(loginParam.getPassword());
			// For trust_token and openID the password text is parsed as the base object, so the
			// openidtoken key from loginImpl is kept; other types, or a parse failure, start from
			// an empty object. appkey and sessionId are added only when non-empty, so an openID
			// login ends up with up to three keys.
			JSONObject obj = new JSONObject();
			if (loginParam.getPwdType() != null && (loginParam.getPwdType() == YWPwdType.trust_token || loginParam.getPwdType() == YWPwdType.openID)) {
				try {
					obj = new JSONObject(loginParam.getPassword());
				} catch (JSONException e) {
					LogHelper.d("im@login", "[Login-loginAccount]fail loginAccount because loginParam.getPassword JSONException");
					e.printStackTrace();
				}
			}
			try {
				if(!TextUtils.isEmpty(IMKitBase.getSdkManager().getAppKey())){
					obj.put("appkey", IMKitBase.getSdkManager().getAppKey());
				}
				
				if(!TextUtils.isEmpty(sessionId)){
					obj.put("sessionId", sessionId);
				}
			} catch (JSONException e) {
				LogHelper.d("im@login", "[Login-loginAccount]fail loginAccount because JSONException");
				WxLog.warn(TAG, e);
			}
			param.h(obj.toString());
			// ssoToken and havana_token hand the raw password to param.h instead of the JSON text
			// and set the context's account to the prefix plus the user id.
			if (loginParam.getPwdType() != null && (loginParam.getPwdType() == YWPwdType.ssoToken || loginParam.getPwdType() == YWPwdType.havana_token)) {
				account.setAccount(wxAccount.getPrefix() + loginParam.getUserId());
				param.h(loginParam.getPassword());
			}
			param.l(obj.toString());
			// Only the token type keeps a token; it sets the account name and passes the password
			// to param.i. Every other type, including null, clears the stored token.
			if (loginParam.getPwdType() == null || loginParam.getPwdType() != YWPwdType.token) {
				account.setToken("");
			} else {
				account.setAccount(wxAccount.getPrefix() + loginParam.getUserId());
				param.i(loginParam.getPassword());
			}
			
			// A null pwdType falls back on the prefix; any other type is mapped by its value to
			// the channel's WXPwdType.
			if(loginParam.getPwdType() == null){
				LogHelper.d("im@login", "[Login-login]Account]loginParam.getPwdType() == null start set PwdType, mPrefix=" + prefix);
				if(!TextUtils.isEmpty(prefix)){
					param.a(WXType.WXPwdType.openimid);
				}else{
					param.a(WXType.WXPwdType.freeopenim);
				}
			}else{
				param.a(WXType.WXPwdType.valueOf(loginParam.getPwdType()
						.getValue()));
			}
			
			// Listeners added before an account existed reach it here, because
			// addConnectionListener only attaches to an existing account.
			for (IYWConnectionListener listener : connectionListeners) {
				wxAccount.addConnectionListener(listener);
			}

			profileManager.setAccount(wxAccount);
			this.conversationManager.setAccountContext(wxAccount);
			sessionStore.setAccount(wxAccount);
			this.tribeService.setAccount(wxAccount);
			cloudManager.setAccount(wxAccount);
			
			if (cachedName != null) {
				wxAccount.setName(cachedName);
				LogHelper.d("im@login", "[Login-loginAccount]account set mCachedName" + cachedName);
				cachedName = null;
			} else {
				wxAccount.setName(loginParam.getUserId());
				WxLog.warn(TAG,  "contact null");
				LogHelper.d("im@login", "[Login-loginAccount]login contact is null!");
			}
			
			
			LogHelper.d("im@login", "[Login-loginAccount]start login timeout=" + loginParam.getTimeout());
			if (loginParam.isAutoLogin()) {
				WxLog.info(TAG, "isAutoLogin");
				wxAccount.enableAutoLogin();
			}
			
			wxAccount.login(new IWxCallback() {

				@Override
				public void onProgress(int progress) {
					if (callback != null) {
						callback.onProgress(progress);
					}
				}

				@Override
				public void onError(int errCode, String info) {
					LogHelper.d("im@login", "[Login-onError]login error! code"+errCode+" info:"+info);
					
					// Only an openID login failing with code 78 is retried: the session id is
					// refreshed on a pool thread and login(null, callback) runs the whole openID
					// path again with IMKitBase's openId.
					boolean openIDNeedRefreshSId = loginParam.getPwdType() == YWPwdType.openID
							&& errCode == 78;
					
					//当refreshed修饰判断为true时，代表之前已经进行过刷新操作，所以不会重复进行下面的流程，从而不会产生循环掉用，只会执行callback的onError函数
					if(openIDNeedRefreshSId && !refreshed){
						refreshed = true;
						WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
		
							@Override
							public void run() {
		
								WxLog.debug(TAG, "call refreshSId()");
								IMKitBase.refreshSessionId();
								login(null, callback);
		
							}
						});
					} else {
						refreshed = false;
						if(callback != null){
							callback.onError(errCode, info);
						}
						
					}
				}

				@Override
				public void onSuccess(Object... result) {
					LogHelper.d("im@login", "[Login-onSuccess]login success!");
					Map<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("event", "LoginSuccess");
					// If logout cleared wxAccount while the login ran, the success becomes error
					// 255 through this callback's onError, which passes it to the caller.
					if(LoginManager.this.wxAccount == null){
						this.onError(255, "已经登出");
					}else{
						refreshed = false;
						if(callback != null){
							// The caller's onSuccess runs before the IMSdkManager updates below,
							// so that state is not yet updated inside it.
							callback.onSuccess(result);	
						}
						IMSdkManager.currentAccountId = LoginManager.this.wxAccount.getLid();
						IMSdkManager.addAccountId(LoginManager.this.wxAccount.getLid());
						IMSdkManager.updateIMKitInstance(LoginManager.this.wxAccount.getWXContext().getAccount(),LoginManager.this.wxAccount.getLid());
						LoginEvents.onLoggedIn();
					}					
				}
			}, loginParam.getTimeout());

			loggedIn = true;
		}
	}

	/**
	 * Null is ignored; the listener is attached to the current account, if any, and kept so later
	 * accounts get it in loginAccount.
	 */
	public void addConnectionListener(IYWConnectionListener listener) {
		if (listener != null) {
			WxLog.info(TAG, "addConnectionListener ");
			if (wxAccount != null) {
				wxAccount.addConnectionListener(listener);
			}
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(IYWConnectionListener listener) {
		if (listener != null) {
			WxLog.info(TAG, "removeConnectionListener ");
			if (wxAccount != null) {
				wxAccount.removeConnectionListener(listener);
			}
			connectionListeners.remove(listener);
		}
	}

	/**
	 * Returns idle when no account exists; otherwise the channel state is mapped to YWLoginState
	 * by its value.
	 */
	public YWLoginState getLoginState() {
		return wxAccount != null ? YWLoginState.valueOf(wxAccount
				.getLoginState().getValue()) : YWLoginState.idle;
	}

	@Override
	public synchronized void logout(IWxCallback callback) {
		WxLog.info(TAG, "logout ");
		IMSdkManager.setLoggedIn(false);
		if (wxAccount != null) {
			wxAccount.loginOut(callback);
			for (IYWConnectionListener listener : connectionListeners) {
				listener.onDisconnect(0, "正常登出");
				wxAccount.removeConnectionListener(listener);
			}
			
		}else if (callback != null){
			callback.onSuccess();
		}
		if(wxAccount!=null){
			IMSdkManager.removeAccountId(wxAccount.getLid());
		}
		conversationManager.unregisterListeners();
		AlarmReceiver.b(IMChannel.c());
		cachedName = null;
		// Clearing the account lets the next login create a new one and makes a still-running
		// login report error 255 on success.
		wxAccount = null;
		loggedIn = false;
		LoginEvents.onLoggedOut();

	}

	@Deprecated
	public YWConversationManager getConversationManager() {
		return conversationManager;

	}

	public IYWConversationService getConversationService() {
		return conversationManager;

	}

	/**
	 * Dereferences wxAccount directly, so it needs an existing account, unlike the service
	 * getters, whose objects are created with the manager.
	 */
	public ITribeManager getTribeManager() {
		return wxAccount.getTribeManager();
	}

	public IYWTribeService getTribeService() {
		return tribeService;
	}

	
	public SessionManager getSessionService() {
		return sessionStore;
	}

	public IContactManager getContactManager(){
		return wxAccount.getContactManager();
	}
	
	public ProfileService getProfileManager() {
		return profileManager;
	}

	public YWCloudManager getCloudManager() {
		return cloudManager;
	}

	public String getShowName() {
		return wxAccount != null ? wxAccount.getShowName() : "";
	}

	/**
	 * Falls back on the device clock when no account exists.
	 */
	public long getServerTime() {
		return wxAccount != null ? wxAccount.getServerTime() : System
				.currentTimeMillis();
	}

	public WxAccount getWxAccount() {
		return wxAccount;
	}
	
	
	private String appKey;
	/**
	 * Set by the error-78 retry and cleared by any later error or success, so each round makes at
	 * most one retry before an error reaches the caller.
	 */
	private boolean refreshed = false;
	
	

	
	public IYWLoginStateCallback getLoginStateCallback() {
		return loginStateCallback;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * An empty key is looked up from the SDK manager on each call until one is non-empty, then
	 * kept; loginAccount reads the SDK manager directly instead of this field.
	 */
	public String getAppKey() {
		if(TextUtils.isEmpty(appKey)){
			appKey = IMKitBase.getSdkManager().getAppKey();
		}
		return appKey;
	}
}
