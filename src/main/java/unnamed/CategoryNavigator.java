/*
 * Runs two jobs on AsyncTask threads. One checks whether a phone account exists and may send an
 * SMS, then reports the outcome as a Handler message. The other looks up a user's CategoryDisplay
 * and opens the matching home screen. In both, the service calls run in doInBackground, and the
 * message send or activity start runs in onPostExecute on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.taldero.R;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.activities.StudioHomeActivity;
import com.taldero.pojo.CategoryDisplay;

public class CategoryNavigator {
	
	/**
	 * The task is executed with no parameters, so it reads account and expectExist from its
	 * fields. sendCheckResult lists the message codes.
	 */
	public void startExistenceCheck(String account, Handler handler, boolean expectExist) {
		new ExistenceCheckTask(handler, account, expectExist).execute();
	}
	
	/**
	 * Nothing opens if the lookup returns null.
	 */
	public void loadCategoryAndOpen(Activity activity, String account, String userType) {
		new CategoryLoadTask(activity, account, userType).execute();
	}
	
	public class ExistenceCheckTask extends AsyncTask<String, Void, String> {
		
		private Handler handler;
		private String account;
		private boolean expectExist; //true属于判断是否存在，false属于判断是否不存在
		
		public ExistenceCheckTask(Handler handler, String account, boolean expectExist) {
			this.handler = handler;
			this.account = account;
			this.expectExist = expectExist;
		}
		
		@Override
		protected String doInBackground(String... params) {
			return checkAccountState(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			sendCheckResult(result);
		}
		
		/**
		 * Returns "exist" or "not exist" only when the account's existence matches expectExist. On
		 * a mismatch it sends an SMS and returns that call's result instead. For example,
		 * expectExist false with an existing account sends the SMS.
		 */
		protected String checkAccountState(String... params) {
			RegisterService registerService = new RegisterService();
			boolean accountExisted = registerService.isMobilephoneExisted(account);
			String result = null;
			
			if (accountExisted && expectExist) {
				result = "exist";
			} else if (!accountExisted && !expectExist) {
				result = "not exist";
			} else {
				NoticeService noticeService = new NoticeService();
				result = noticeService.sendSmsToMobilephone(account);
			}
			return result;
		}
		
		/**
		 * Message codes: -1 when the existence check settles it, 1 with the SMS code in obj, 0
		 * when the result is null or a failed send ("" or "error"). The message goes to the
		 * handler's own thread.
		 */
		protected void sendCheckResult(String result) {
			Message msg = handler.obtainMessage();
			if (result != null && !result.equals("") && !result.equals("error")) {
				 
				if (expectExist) { //判断手机号是否存在
					if (result.equals("exist")) {  //手机号已经存在
						msg.what = -1;
					} else if (result.equals("not exist")) {  //手机号尚不存在
						msg.what = -1;
					} else { //向手机发送短信
						msg.what = 1;
						msg.obj = result;
					}
				} else { //判断手机号不存在
					if (result.equals("not exist")) { //手机号不存在
						msg.what = -1;
					} else {
						msg.what = 1;
						msg.obj = result;
					}
				}
			} else {//发送短信失败
				msg.what = 0;
			}
			handler.sendMessage(msg);
		}
	}
	
	class CategoryLoadTask extends AsyncTask<String, Void, CategoryDisplay> {
		
		private Activity activity;
		private String account;
		private String userType;
		
		public CategoryLoadTask(Activity activity, String account, String userType) {
			this.activity = activity;
			this.account = account;
			this.userType = userType;
		}
		
		@Override
		protected CategoryDisplay doInBackground(String... params) {
			return fetchCategory(params);
		}
		
		@Override
		protected void onPostExecute(CategoryDisplay result) {
			openHomeActivity(result);
		}
		
		/**
		 * Runs off the main thread; params is unused because execute gets no arguments.
		 */
		protected CategoryDisplay fetchCategory(String... params) {
			SearchService searchService = new SearchService();
			return searchService.getUserInfoByAccount(account, userType);
		}
		
		protected void openHomeActivity(CategoryDisplay result) {
			if (result != null) {
				// userType must be non-null, since equals is called on it. Any value other than
				// the studio type string from resources opens the normal-user home.
				if (userType.equals(activity.getResources().getString(R.string.user_type_studio))) {
					StudioHomeActivity.startAction(activity, result);
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else { //普通用户
					NormalUserHomeActivity.startAction(activity, result);
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		}
		
	}

}
