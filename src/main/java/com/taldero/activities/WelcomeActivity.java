/*
 * Runs the launch screen. On a first launch it shows a tappable view leading to LoginActivity and
 * records that the app has been used; on later launches it checks the network and, if connected,
 * logs in on a background thread with the saved phone and password. loginRunnable waits two
 * seconds, calls LoginService, stores the returned account id and type, and posts a flag to
 * loginHandler. The handler opens HomeActivity after an IM login, or LoginActivity after clearing
 * the saved password. When offline, a refresh button appears to retry.
 */
package com.taldero.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.taldero.R;
import com.taldero.pojo.Account;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountPrefs;
import unnamed.AppUseState;
import unnamed.DensityUtil;
import unnamed.IMSessionManager;
import unnamed.LoginService;
import unnamed.NetworkChecker;

/**
 * Welcome page activity
 */
public class WelcomeActivity extends RootActivity {

	private ImageView scanView;

	private Button refreshBtn;

	private NetworkChecker networkDetector;

	private static final String TAG = "WelcomeActivity";

	/**
	 * Built with the activity instance on the main thread, so the Handler inside it is bound to
	 * the main looper and its navigation runs there, not on the login thread.
	 */
	Runnable loginRunnable = new Runnable() {
		Handler loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean flag = msg.getData().getBoolean("flag");
				if (!flag) {
					AccountPrefs.clearPassword();
					LoginActivity.startAction(WelcomeActivity.this);
				} else {
					IMSessionManager.loginIM();
					Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
					startActivity(intent);
				}

				WelcomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		};

		@Override
		public void run() {
			// Blocks only the worker thread started by checkNetwork, so the splash stays
			// responsive during the wait.
			SystemClock.sleep(2000);
			Message msg = new Message();
			Bundle b = new Bundle();
			Account account = AccountPrefs.loadAccount(WelcomeActivity.this);
			if (account == null) {
				b.putBoolean("flag", false);
			} else {
				LoginService loginService = new LoginService();
				String result = loginService.login(account.getMobilePhone(), account.getPassword());

				// An empty body or an empty JSON object counts as a failed login, as does having
				// no saved account.
				if (result.equals("") || result.equals("{}")) {
					b.putBoolean("flag", false);
				} else {
					try {
						JSONObject jsonAccount = new JSONObject(result);
						String accountId = jsonAccount.getString("account");
						String userType = jsonAccount.getString("type");
						AccountPrefs.saveAccount(WelcomeActivity.this, accountId, userType, account.getMobilePhone(), account.getPassword());
						b.putBoolean("flag", true);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
						// A reply without the account and type is a failed login.
						b.putBoolean("flag", false);
					}
				}
			}
			msg.setData(b);
			loginHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set splash no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set splash page
		setContentView(R.layout.activity_welcome);
		//透明状态栏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			DensityUtil.setStatusBarTranslucent(WelcomeActivity.this, true);
		}
		//init networkDetector
		networkDetector = new NetworkChecker();
		// init controls and listeners
		initControls();
	}

	private void initControls() {
		scanView = (ImageView) findViewById(R.id.welcome_register_scan);
		//add ScanView listener
		addScanViewListener();
		//add RefreshBtn listener
		addRefreshButtonListener();

		//if is the first use app ,leave welcome page for login page.or check network is ok
		if (AppUseState.getUseState() == null) {
			scanView.setVisibility(View.VISIBLE);
			// Marked at once, so the next launch goes straight to the network check and the
			// automatic login.
			AppUseState.markAppUsed();
		} else {
			scanView.setVisibility(View.GONE);

			//check network
			checkNetwork();
		}

	}

	/**
	 * add scan view listener
	 */
	private void addScanViewListener() {
		scanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/**
	 * add refresh button listener
	 */
	private void addRefreshButtonListener() {
		// Assigned here, before initControls calls checkNetwork, which sets this button's
		// visibility.
		refreshBtn = (Button) findViewById(R.id.welcome_refresh_btn);

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkNetwork runs first, so a restored connection hides the button and starts
				// the login; the settings dialog appears only if the device is still offline.
				checkNetwork();

				if (!networkDetector.isNetworkConnected()) {
					networkDetector.showNetworkSettingsDialog(WelcomeActivity.this);
				}

			}
		});
	}

	private void checkNetwork() {
		//if network is ok, log in on a background thread
		if (networkDetector.isNetworkConnected()) {
			refreshBtn.setVisibility(View.GONE);
			// Login runs off the main thread because LoginService.login returns its reply
			// synchronously inside run.
			new Thread(loginRunnable).start();
		} else {
			refreshBtn.setVisibility(View.VISIBLE);
		}
	}
}
