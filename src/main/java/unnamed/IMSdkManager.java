/*
 * Sets up an instant messaging SDK and keeps process-wide caches of its kit and core objects.
 * initSdk stores the application, runs version checks in debug builds, initialises the kit with a
 * fixed app key and starts an optional log monitor found by reflection. Kit and core instances are
 * each cached twice: by account type, and by a key made of a conversation prefix plus the
 * lowercased user id. The first instance of a type is shared by both maps, while later users of
 * that type get their own instance. Kits are built reflectively through YWIMKit constructors, and
 * the global config is created lazily, once.
 */
package unnamed;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.tcms.util.TcmsCheckVersion;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WxLibCheckVersion;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM SDK管理器类
 */
public class IMSdkManager extends IMKitBase {
	/** 当前用户id */
	public static String currentAccountId;
	/**
	 * The field is volatile so that the double-checked locking in getGlobalConfig hands other
	 * threads a fully built config.
	 */
	private volatile static YWSDKGlobalConfig globalConfig = null;
	private static Application application;
	/**
	 * The per-type maps hold the first instance created for each account type. The by-key maps
	 * below hold one entry per prefix-plus-user key.
	 */
	private static HashMap<YWAccountType, Object> imKitInstancesByType = new HashMap<YWAccountType, Object>();
	private static HashMap<YWAccountType, Object> imCoreByType = new HashMap<YWAccountType, Object>();

	private static HashMap<String, Object> imKitInstancesByKey = new HashMap<String, Object>();
	private static HashMap<String, Object> imCoreByKey = new HashMap<String, Object>();
	/**
	 * addAccountId keeps this list free of duplicates. Order matters because removeAccountId
	 * promotes the first entry to current account.
	 */
	private static List<String> accountIds = new ArrayList<String>();

	public static void initSdk(final Application application, String key) {
		Logger.i("", "prepare2");
		// The application is handed to SysUtil before checkVersion runs, because checkVersion
		// reads SysUtil.sApp and only logs an error if it is missing.
		IMSdkManager.application = application;
		SysUtil.setApplication(application);
		checkVersion("1.9.0");
		initKit(application, ChannelDefaults.AppInfo.appKey, "OPENIM",
				key);
		initLogMonitor(application);
	}

	private static void checkVersion(String expectVersion) {
		if(SysUtil.sApp == null) {
			Log.e("","请先在Application.onCreate中调用SysUtil.setApplication(this); 具体请参考demo.");
		}

		// The checks run only in debug builds. KitCheckVersion is looked up by name, so if the
		// class is absent this is only logged; any other failure from it is rethrown wrapped in a
		// RuntimeException.
		if (SysUtil.isDebug()) {
			WxLibCheckVersion.doCheck(expectVersion);
			TcmsCheckVersion.doCheck(expectVersion);
			ComponentVersionCheck.check(expectVersion);
			SdkVersionCheck.check(expectVersion);

			try {
				SysUtil.invokeVoidStaticMethodWithException("com.alibaba.mobileim.utility.KitCheckVersion", "doCheck",
						new Class[] { String.class }, expectVersion);
			} catch (ClassNotFoundException e) {
				Logger.d("", " checkVersion ClassNotFoundException e=" + e.getMessage());
			} catch (Throwable e) {
				throw new RuntimeException("KitCheckVersion error.", e);
			}
		}
	}

	private static void initLogMonitor(Application application) {
		Logger.i("", "initLogMonitor");
		Class<?> monitorReceiverClazz = null;
		try {
			// The monitor is optional: if the class or its static init(Application) method is
			// missing or fails, a warning is logged and setup continues.
			monitorReceiverClazz = Class.forName("com.alibaba.mobileim.appmonitor.MonitorReceiver");
		} catch (ClassNotFoundException e) {
			Logger.w("", "cant found com.alibaba.mobileim.appmonitor.MonitorReceiver " + e.getMessage());
		}

		if (monitorReceiverClazz != null) {
			Method initMethod;
			try {
				initMethod = monitorReceiverClazz.getDeclaredMethod("init", Application.class);
				initMethod.invoke(null, application);
			} catch (NoSuchMethodException e) {
				Logger.w("", e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.w("", e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.w("", e.getMessage());
			} catch (InvocationTargetException e) {
				Logger.w("", e.getMessage());
			}
		}
	}

	/**
	 * 创建IMCore
	 * @param accountType 平台类型
	 * @return IMCore
	 * 
	 * @deprecated
	 * @see IMCore
	 */
	@Deprecated
	public synchronized static IMCore createIMCore(YWAccountType accountType) {
		Logger.i("", "createIMCore YWAccountType=" + accountType.toString());
		// Cores are cached per type only here. A wx core gets the channel's conversation prefix;
		// any other type gets a default core.
		IMCore imCore = (IMCore) imCoreByType.get(accountType);
		if (imCore == null) {
			if (YWAccountType.wx == accountType) {
				imCore = new IMCore(ConversationIds.getPrefix(getChannelId()));
			} else {
				imCore = new IMCore();
			}
			imCoreByType.put(accountType, imCore);
		}
		return imCore;
	}

	/**
	 * @see IMCore
	 */
	public synchronized static IMCore createIMCore(String userId, String appKey) {
		Logger.i("", "createIMCore userId=" + userId + " appkey=" + appKey);
		// Lowercasing makes "Alice" and "alice" map to the same key.
		userId = userId.toLowerCase();
		String prefix = null;
		// An empty app key falls back to the channel's prefix; otherwise the prefix is derived
		// from the app key.
		if (TextUtils.isEmpty(appKey)) {
			prefix = ConversationIds.getPrefix(getChannelId());
		} else {
			prefix = AppKeyUtils.getPrefix(appKey);
		}
		String key = prefix + userId;

		IMCore imCore = (IMCore) imCoreByKey.get(key);
		if (imCore == null) {
			YWAccountType accountType;
			if (ConversationIds.isWx(prefix)) {
				accountType = YWAccountType.wx;
			} else {
				accountType = YWAccountType.open;
			}
			// Example: the first call for user a under an open prefix P creates a core stored
			// under "Pa" and as the open type's core. A second call for user b finds the type's
			// core, but the key map is not empty, so a fresh IMCore(P) is stored under "Pb" only.
			// The type's core is reused under a new key only when the key map is empty.
			imCore = (IMCore) imCoreByType.get(accountType);
			if (imCore == null) {
				imCore = new IMCore(prefix, userId);
				imCoreByKey.put(key, imCore);
				imCoreByType.put(accountType, imCore);
			} else {
				if (imCoreByKey.isEmpty()) {
					imCoreByKey.put(key, imCore);
				} else {
					imCore = new IMCore(prefix);
					imCoreByKey.put(key, imCore);
				}
			}
			// The app key is set on every newly mapped core, including a reused type core.
			imCore.setAppKey(appKey);
		}
		return imCore;
	}

	public synchronized static <T> T getIMKitInstance() {
		Logger.i("", "getIMKitInstance");
		return (T)getIMKitInstance(YWAccountType.open);
	}

	/**
	 * 通过AccountType获取相应的IM面板实例
	 * @param accountType
	 * @return YWIMkit
	 * 
	 * @deprecated
	 * @see YWIMKit
	 */
	@Deprecated
	@SuppressWarnings({ "unchecked" })
	public synchronized static <T> T getIMKitInstance(YWAccountType accountType) {
		Logger.i("", "getIMKitInstance YWAccountType=" + accountType.toString());
		try {
			// The map is locked as well as the class-level method lock. A cached kit is returned
			// without building a new one.
			synchronized (imKitInstancesByType) {
				if (imKitInstancesByType.containsKey(accountType)) {
					return (T) imKitInstancesByType.get(accountType);
				} else {
					Class<?> clazz = Class.forName("com.alibaba.mobileim.YWIMKit");
					Constructor<?> constructor = clazz.getDeclaredConstructor(YWAccountType.class);
					constructor.setAccessible(true);
					Object obj = constructor.newInstance(accountType);
					imKitInstancesByType.put(accountType, obj);
					return (T) obj;
				}
			}
		} catch (InvocationTargetException e) {
			// The constructor's own exception is unwrapped so that the RuntimeException carries
			// the real cause.
			if (e.getTargetException() != null) {
				Logger.e("", "getIMKitInstance failed,请确认res目录下的内容已经全部复制工程中");
				throw new RuntimeException(e.getTargetException());
			} else {
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 通过参数获取相应的IM面板实例
	 * @param userId 用户id
 	 * @param appKey appKey
	 * @return YWIMKit
	 * @see YWIMKit
	 */
	public synchronized static <T> T getIMKitInstance(String userId, String appKey) {
		Logger.i("", "getIMKitInstance userid=" + userId + " appkey=" + appKey);
		userId = userId.toLowerCase();
		Object kitInstance = null;
		// Validation runs before the prefix is derived; how a bad key is handled is left to
		// AppKeyUtils.
		AppKeyUtils.validate(appKey);

		String prefix = null;
		if (TextUtils.isEmpty(appKey)) {
			prefix = ConversationIds.getPrefix(getChannelId());
		} else {
			prefix = AppKeyUtils.getPrefix(appKey);
		}

		// A prefix that is empty or not exactly 8 characters ends the call with a logged error and
		// a null result, and nothing is cached.
		if (TextUtils.isEmpty(prefix) || prefix.length() != 8) {
			Logger.e("", "appKey = " + appKey + ", getIMKitInstance failed exception = getPrefix failed");
			return (T) kitInstance;
		}

		String key = prefix + userId;
		if (imKitInstancesByKey.containsKey(key)) {
			return (T) imKitInstancesByKey.get(key);
		} else {
			YWAccountType accountType;
			if (ConversationIds.isWx(prefix)) {
				accountType = YWAccountType.wx;
			} else {
				accountType = YWAccountType.open;
			}
			// The same sharing rule as createIMCore applies. The first kit of a type goes into
			// both maps, and a cached type kit is reused under a new key only when the key map is
			// empty. Otherwise each new key gets its own kit from newIMKitInstance.
			kitInstance = imKitInstancesByType.get(accountType);
			if (kitInstance == null) {
				kitInstance = newIMKitInstance(userId, appKey);
				imKitInstancesByKey.put(key, kitInstance);
				imKitInstancesByType.put(accountType, kitInstance);
			} else {
				if (imKitInstancesByKey.isEmpty()) {
					imKitInstancesByKey.put(key, kitInstance);
				} else {
					kitInstance = newIMKitInstance(userId, appKey);
					imKitInstancesByKey.put(key, kitInstance);
				}
			}
		}
		return (T) kitInstance;
	}

	private static Object newIMKitInstance(String userId, String appKey) {
		try {
			Class<?> clazz = Class.forName("com.alibaba.mobileim.YWIMKit");
			// Uses the (String, String) constructor, unlike the per-type path, which passes the
			// account type.
			Constructor<?> constructor = clazz.getDeclaredConstructor(String.class, String.class);
			constructor.setAccessible(true);
			return constructor.newInstance(userId, appKey);
		} catch (InvocationTargetException e) {
			if (e.getTargetException() != null) {
				Logger.e("", "getIMKitInstance failed,请确认res目录下的内容已经全部复制工程中");
				throw new RuntimeException(e.getTargetException());
			} else {
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getIMKitInstanceByKey(String key) {
		return (T) imKitInstancesByKey.get(key);
	}

	/**
	 * 获取以accountId为键的YWIMKit实例Map
	 * @return Map YWIMKit实例Map
	 * @see YWIMKit
	 */
	public static HashMap<String, Object> getIMKitInstanceMap() {
		// Returns the live cache map itself, so a caller that changes it changes the cache.
		return imKitInstancesByKey;
	}

	/**
	 * 更新YWIMKit的key
	 * @param account 原来的用户id
	 * @param longUserId 更新后用户id
	 */
	public static void updateIMKitInstance(String account, String longUserId) {
		Logger.i("", "updateIMKitInstance account=" + account + " longUserId=" + longUserId);
		// Existing entries are copied to the new key without removing the old one, so both keys
		// then resolve to the same object.
		if (imKitInstancesByKey.containsKey(account)) {
			Object kit = imKitInstancesByKey.get(account);
			imKitInstancesByKey.put(longUserId, kit);
		}
		if (imCoreByKey.containsKey(account)) {
			Object kit = imCoreByKey.get(account);
			imCoreByKey.put(longUserId, kit);
		} else {
			// When no core is keyed by the old account, the per-type cores are scanned for one
			// whose long user id equals the new id. The first match is keyed by the new id, along
			// with the kit of the same type if one exists, and the scan stops.
			Set<Map.Entry<YWAccountType, Object>> set = imCoreByType.entrySet();
			Iterator<Map.Entry<YWAccountType, Object>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<YWAccountType, Object> entry = iterator.next();
				IMCore core = (IMCore) entry.getValue();
				if (core.getLongUserId().equals(longUserId)) {
					imCoreByKey.put(longUserId, core);
					YWAccountType type = entry.getKey();
					Object kit = imKitInstancesByType.get(type);
					if (kit != null) {
						imKitInstancesByKey.put(longUserId, kit);
					}
					break;
				}
			}
		}
	}

	/**
	 * 获取账号id列表
	 * @return List 账号id列表,
	 */
	public static List<String> getAccountIds() {
		return accountIds;
	}

	/**
	 * 向账号id列表中加入用户
	 * @param accountId 用户id
	 */
	public static void addAccountId(String accountId) {
		if (!accountIds.contains(accountId)) {
			accountIds.add(accountId);
		}
	}

	/**
	 * 从账号id列表中移除用户
	 * @param accountId 用户id
	 */
	public static void removeAccountId(String accountId) {
		if (accountIds.contains(accountId)) {
			accountIds.remove(accountId);
		}
		// If the list becomes empty, currentAccountId keeps its old value. For example, removing
		// "b" from [b, c] sets current to "c", and removing "c" afterwards leaves current as "c".
		if (accountIds.size() > 0) {
			currentAccountId = accountIds.get(0);
		}
	}

	/**
	 * 获取当前用户的accountId
	 * @return String 当前用户的accountId
	 */
	public static String getCurrentAccountId() {
		return currentAccountId;
	}

	/**
	 * 获取YWSDKGlobalConfig实例
	 * @return YWSDKGlobalConfig
	 * @see YWSDKGlobalConfig
	 */
	public static YWSDKGlobalConfig getGlobalConfig() {
		// Double-checked: the unlocked read skips the lock once the config exists, and the second
		// check keeps two threads that both saw null from building two configs.
		if(globalConfig == null) {
			synchronized (IMSdkManager.class) {
				if(globalConfig == null) {
					globalConfig = createGlobalConfig();
				}
			}
		}
		return globalConfig;
	}

	private static YWSDKGlobalConfig createGlobalConfig() {
		// 创建默认配置
		YWSDKGlobalConfig globalConfig = (YWSDKGlobalConfig) AdviceObjectInitUtil.initAdvice(
				PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, null);
		// Falls back to a default config when the advice lookup returns none.
		if(globalConfig == null) {
			globalConfig = new YWSDKGlobalConfig(null);
		}

		return globalConfig;
	}

}
