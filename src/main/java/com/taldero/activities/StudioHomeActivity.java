/*
 * Shows one studio's page. A bottom menu switches between a shop-details fragment and a home
 * fragment in one container, a third menu entry opens a contact dialog for the studio's phone, and
 * a header button follows or unfollows the studio. The CategoryDisplay passed in the intent drives
 * all of this, so onCreate reads it first. setTabSelection is the one place that changes the menu
 * highlight and the visible fragment; onCreate, onClick, onRestoreInstanceState and onKeyDown all
 * reach it through the position field.
 */
package com.taldero.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.fragments.StudioHomeFragment;
import com.taldero.fragments.StudioShopDetailsFragment;
import com.taldero.pojo.Account;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.view.ContactDialog;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.WatchButtonHelper;

public class StudioHomeActivity extends RootActivity implements View.OnClickListener {

	private ImageView serviceImageView;
	
	private ImageView shopImageView;
	
	private ImageView mainImageView;
	
	private TextView serviceTextView;

	private TextView shopTextView;

	private TextView mainTextView;

	/**
	 * Assigned in onCreate after the views are set up but before the first setTabSelection call,
	 * which needs it.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Both tab fragments stay null until their tab is first chosen, or until findFragmentByTag
	 * recovers them after a recreation; the null checks in setTabSelection and hideFragments rely
	 * on this.
	 */
	private StudioShopDetailsFragment studioShopDetailsFragment;
	
	private StudioHomeFragment studioHomeFragment;
	
	private ContactDialog contactDialog;

	private LinearLayout watchLinearLayout;

	private TextView watchTextView;

	private ImageView watchImageView;

	/**
	 * Account id of the logged-in user, or null when AccountPrefs returns no account; null skips
	 * the watch-state lookup and makes the watch button prompt for login instead of sending a
	 * request.
	 */
	private String currentAccount;

	private CategoryDisplay categoryDisplay;

	private TextView title;

	private WatchButtonHelper attentionUtil;

	/**
	 * Last selected index, saved and restored across instance state; it holds 2 only when the
	 * page was opened on the contact dialog.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studio_home);
		// The extra is required: the next line dereferences it, and startAction is the shown way
		// to supply it.
		categoryDisplay = (CategoryDisplay) getIntent().getSerializableExtra("categoryDisplay");

		contactDialog = new ContactDialog(this, categoryDisplay.getMobilePhone());
		Account loginAccount = AccountPrefs.loadAccount(this);
		currentAccount = loginAccount == null ? null : loginAccount.getAccountId();

		attentionUtil = new WatchButtonHelper();

		// initControls must run before setStudioInfo and addWatchListener, because both write to
		// the views it looks up.
		initControls();
		setStudioInfo();
		addWatchListener();

		fragmentManager = this.getFragmentManager();
		// After a recreation the saved state has brought the tabs back; they are reused, not added
		// again.
		studioShopDetailsFragment = (StudioShopDetailsFragment) fragmentManager.findFragmentByTag("shop");
		studioHomeFragment = (StudioHomeFragment) fragmentManager.findFragmentByTag("home");

		// Maps the optional location extra to a tab: MINE opens shop (0), HOME or any unknown
		// value opens home (1), and MESSAGE only opens the contact dialog (2); with no extra, as
		// from startAction, the page starts on home.
		if (getIntent().hasExtra("location")) {
			switch (getIntent().getStringExtra("location")) {
				case "MINE": {
					position = 0;
					setTabSelection(position);
					break;
				}
				case "HOME": {
					position = 1;
					setTabSelection(position);
					break;
				}
				case "MESSAGE": {
					position = 2;
					setTabSelection(position);
					break;
				}
				default: {
					position = 1;
					setTabSelection(position);
					break;
				}
			}
		} else {
			position = 1;
			setTabSelection(position);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the tab chosen from the intent is replaced by the saved one;
		// e.g. a page opened on HOME and then switched to shop comes back on shop (0).
		position = savedInstanceState.getInt("position");
		setTabSelection(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	/**
	 * Sets no location extra, so the page opens on the home tab and back is handled by the tab
	 * logic in onKeyDown.
	 */
	public static void startAction(Context context, CategoryDisplay categoryDisplay) {
		Intent intent = new Intent(context, StudioHomeActivity.class);
		intent.putExtra("categoryDisplay", categoryDisplay);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Only the shop and main entries are routed here; the contact entry has its own debounced
		// listener in initControls.
		switch (v.getId()) {
			case R.id.studio_home_menu_shop: {
				position = 0;
				setTabSelection(position);
				break;
			}
			case R.id.studio_home_menu_main: {
				position = 1;
				setTabSelection(position);
				break;
			}
			default: {
				break;
			}
		}
	}

	private void initControls() {
		View serviceView = findViewById(R.id.studio_home_menu_service);
		View shopView = findViewById(R.id.studio_home_menu_shop);
		View mainView = findViewById(R.id.studio_home_menu_main);
		serviceImageView = (ImageView) findViewById(R.id.studio_home_menu_service_image);
		shopImageView = (ImageView) findViewById(R.id.studio_home_menu_shop_image);
		mainImageView = (ImageView) findViewById(R.id.studio_home_menu_main_image);
		serviceTextView = (TextView) findViewById(R.id.studio_home_menu_service_text);
		shopTextView = (TextView) findViewById(R.id.studio_home_menu_shop_text);
		mainTextView = (TextView) findViewById(R.id.studio_home_menu_main_text);
		shopView.setOnClickListener(this);
		mainView.setOnClickListener(this);
		// Contact tab shows the dialog and leaves the previous tab's highlight, content and saved
		// position in place, so a recreation does not open the dialog again.
		serviceView.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onViewClick(View v) {
				setTabSelection(2);
			}
		});

		title = (TextView) findViewById(R.id.studio_home_title_text);
		watchLinearLayout = (LinearLayout) findViewById(R.id.studio_home_watch);
		watchImageView = (ImageView) findViewById(R.id.studio_home_watch_image);
		watchTextView = (TextView) findViewById(R.id.studio_home_watch_text);
	}
	
	/**
	 * For 0 or 1, all highlights are reset and both fragments are hidden in the same transaction
	 * before the chosen one is shown, so only the chosen fragment ends up visible. Index 2 skips
	 * clearing and hiding, so the current tab stays on screen behind the dialog. Any other index
	 * leaves nothing highlighted and nothing shown.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (index != 2) {
			clearSelection();
			hideFragments(transaction);
		}
		switch (index) {				
			case 0: {
				shopImageView.setImageResource(R.drawable.ic_shop);
				shopTextView.setTextColor(getResources().getColor(R.color.selected_menu_color));
				// The first visit adds the fragment under the tag that onCreate looks up after a
				// recreation; later visits only show it again.
				if (studioShopDetailsFragment == null) {
					studioShopDetailsFragment = new StudioShopDetailsFragment();
					transaction.add(R.id.studio_home_main, studioShopDetailsFragment, "shop");
				} else {
					transaction.show(studioShopDetailsFragment);
				}
				break;
			}
			case 1: {
				mainImageView.setImageResource(R.drawable.ic_main);
				mainTextView.setTextColor(getResources().getColor(R.color.selected_menu_color));
				if (studioHomeFragment == null) {
					studioHomeFragment = new StudioHomeFragment();
					transaction.add(R.id.studio_home_main, studioHomeFragment, "home");
				} else {
					transaction.show(studioHomeFragment);
				}
				break;
			}
			case 2: {
				if (!contactDialog.isShowing()) {
					contactDialog.show();
				}
				break;
			}
			default: {
				break;
			}
		}
		// Committed for index 2 as well, when the transaction holds no operations.
		transaction.commit();
	}

	/**
	 * Resets all three entries, contact included, to the unselected colour and icon; the caller
	 * then highlights one.
	 */
	private void clearSelection() {
		serviceTextView.setTextColor(getResources().getColor(R.color.unselected_menu_color));
		shopTextView.setTextColor(getResources().getColor(R.color.unselected_menu_color));
		mainTextView.setTextColor(getResources().getColor(R.color.unselected_menu_color));
		serviceImageView.setImageResource(R.drawable.ic_un_tel);
		shopImageView.setImageResource(R.drawable.ic_un_shop);
		mainImageView.setImageResource(R.drawable.ic_un_main);
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (studioHomeFragment != null) {
			transaction.hide(studioHomeFragment);
		}
		if (studioShopDetailsFragment != null) {
			transaction.hide(studioShopDetailsFragment);
		}
	}

	private void addWatchListener() {
		// Hidden when the logged-in account id equals the studio's account; with no login it stays
		// visible, so a tap can prompt for login.
		if (currentAccount != null && categoryDisplay != null && categoryDisplay.getAccount().equals(currentAccount)) {
			watchLinearLayout.setVisibility(View.GONE);
		} else {
			watchLinearLayout.setVisibility(View.VISIBLE);
		}
		watchLinearLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onViewClick(View v) {
				// True when the label no longer reads the watch prompt, so the !isWatch passed to
				// toggleWatch is true while the label still offers to watch.
				boolean isWatch = !watchTextView.getText().equals(getResources().getString(R.string.studio_home_menu_watch));
				// A new Handler is built on each tap on the main thread and receives the helper's
				// reply. A non-zero what flips the label and icon to the opposite state and shows
				// a toast; zero leaves the button unchanged.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what != 0) {
							// The flip is decided from the label at reply time, not from isWatch.
							if (watchTextView.getText().equals(getResources().getString(R.string.studio_home_menu_watch))) {
								watchTextView.setText(getResources().getString(R.string.studio_home_menu_cancel_watch));
								watchImageView.setImageResource(R.drawable.ic_watch);
								Toast.makeText(StudioHomeActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
							} else {
								watchTextView.setText(getResources().getString(R.string.studio_home_menu_watch));
								watchImageView.setImageResource(R.drawable.ic_un_watch);
								Toast.makeText(StudioHomeActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
							}
						}
					}
				};
				// Without a login no request is made; the positive button opens LoginActivity and
				// the negative one only dismisses the dialog.
				if (currentAccount == null) {
					new AlertDialog.Builder(StudioHomeActivity.this)
							.setTitle("尚未登录")
							.setMessage("告诉我你的选择")
							.setPositiveButton("登录/注册", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LoginActivity.startAction(StudioHomeActivity.this);
								}
							}).setNegativeButton("继续逛逛", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				} else {
					attentionUtil.toggleWatch(handler, !isWatch, currentAccount, categoryDisplay.getAccount(), categoryDisplay.getUserType());
				}
			}
		});
	}

	private void setStudioInfo() {
		title.setText(categoryDisplay.getName());

		if (currentAccount != null) {
			// Skipped without a login, so the label then keeps its layout text.
			attentionUtil.bindWatchState(watchTextView, watchImageView, currentAccount, categoryDisplay.getAccount(), categoryDisplay.getUserType());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean handled = false;
		// && binds tighter than ||, so the default handling applies to every non-back key and to
		// back when the page was opened with location MINE. The hasExtra check comes first so that
		// getStringExtra is not null when equals is called.
		if (keyCode != KeyEvent.KEYCODE_BACK || getIntent().hasExtra("location") && getIntent().getStringExtra("location").equals("MINE")) {
			handled = super.onKeyDown(keyCode, event);
		} else {
			// Back leaves the page only while the home tab is visible. Otherwise the key is not
			// passed on and the page switches to home, so back from the shop tab lands on home and
			// a second back goes to the default handling.
			if (studioHomeFragment != null && studioHomeFragment.isVisible()) {
				handled = super.onKeyDown(keyCode, event);
			} else {
				position = 1;
				setTabSelection(position);
			}
		}
		return handled;
	}
}
