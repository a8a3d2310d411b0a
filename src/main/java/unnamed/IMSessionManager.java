/*
 * Logs the stored account into the IM kit's login service and logs the current user out. The
 * outcome of either call reaches only the verbose log through an IWxCallback. loginIM reads the
 * account via AccountPrefs with the application context, while logoutIM calls logout without any
 * check.
 */
package unnamed;

import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.taldero.pojo.Account;
import com.taldero.util.MyApplication;

/**
 * Manage login and logout on IM Client.
 */
public class IMSessionManager {
	/**
	 * Log in to IM with the stored account.
	 */
	public static void loginIM() {
		Account account = AccountPrefs.loadAccount(MyApplication.getContext());
		// With no stored account, loginIM does nothing and logs nothing.
		if (account != null) {
			String id = account.getAccountId();
			
			Log.v("TaldeRoIM", "Current id is " + id);
			
			String pwd = account.getAccountId();
			// The callbacks only log fixed messages; errCode and description are not used, and the
			// caller gets no result.
			MyApplication.getIMkit().getLoginService().login(
					IMCredentials.create(id, pwd), new IWxCallback() {
						
						@Override
						public void onSuccess(Object... result) {
							Log.v("TaldeRoIM", "登录OpenIM成功.");
						}
						
						@Override
						public void onProgress(int progress) {
							Log.v("TaldeRoIM", "处理中...");
						}
						
						@Override
						public void onError(int errCode, String description) {
							Log.v("TaldeRoIM", "OOps,登录OpenIM发生错误.");
						}
					});
		}
	}
	
	/**
	 * Log out current user from IM.
	 */
	public static void logoutIM() {
		MyApplication.getIMkit().getLoginService().logout(
				new IWxCallback() {
					
					@Override
					public void onSuccess(Object... result) {
						Log.v("TaldeRoIM", "登出OpenIM成功.");
					}
					
					@Override
					public void onProgress(int progress) {
						Log.v("TaldeRoIM", "处理中...");
					}
					
					@Override
					public void onError(int errCode, String description) {
						Log.v("TaldeRoIM", "OOps,登出OpenIM发送错误.");
					}
				});
	}
}
