/*
 * Studio owner's hub screen linking to the showcase pictures, service style, aerial photo type and
 * description editor screens and to appointment lists filtered by status, each tagged with the
 * studio user type from resources. On creation the saved login is checked and the login screen
 * opens if none is stored. Each resume and each pull-to-refresh rereads the account and, when the
 * network is up, starts a background count of appointments whose result fills the pending badge.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.AirlineActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.SellerStyleActivity;
import com.taldero.activities.ShowPictureActivity;
import com.taldero.pojo.Account;

import java.util.Map;

import unnamed.AccountPrefs;
import unnamed.IntentLauncher;
import unnamed.NetworkChecker;
import unnamed.OrderService;

public class StudioFragment extends Fragment {

	/**
	 * Null until a login with a non-empty password is found by initControl or initData.
	 */
	private String account;
	private View fragment;
	private SwipeRefreshLayout refreshView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_studio, container, false);
		// 展示图片按钮
		fragment.findViewById(R.id.layout_studio_show_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowPictureActivity.class);
				// Same "userType" extra key that ShowPictureFragment reads from its activity
				// intent.
				intent.putExtra("userType", getResources().getString(R.string.user_type_studio));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// 服务风格
		fragment.findViewById(R.id.layout_studio_style).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SellerStyleActivity.class);
				intent.putExtra("userType", getResources().getString(R.string.user_type_studio));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// 航拍类型
		fragment.findViewById(R.id.layout_studio_airline).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AirlineActivity.class);
				intent.putExtra("userType", getResources().getString(R.string.user_type_studio));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// 编辑文字介绍
		fragment.findViewById(R.id.layout_studio_description).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 21 is the request code; false and the empty final string are passed through as
				// given, and "description" names the field being saved.
				IntentLauncher.startEditDescription(getActivity(),21,//返回码值
						false, getResources().getString(R.string.user_type_studio),//用户类型
						"description",//保存类型
						"");
			}
		});
		// 预约信息：已预约
		jumpToAppointment(R.id.layout_appointment_pending, "已预约",
				getResources().getString(R.string.user_type_studio));
		// 预约信息：已受理
		jumpToAppointment(R.id.layout_appointment_accept, "已受理",
				getResources().getString(R.string.user_type_studio));
		// 预约信息：已拒绝
		jumpToAppointment(R.id.layout_appointment_refused, "已拒绝",
				getResources().getString(R.string.user_type_studio));
		// 预约信息：已拍摄
		jumpToAppointment(R.id.layout_appointment_complete, "已拍摄",
				getResources().getString(R.string.user_type_studio));
		// 预约信息：所有
		jumpToAppointment(R.id.layout_user_appointment, "ALL",
				getResources().getString(R.string.user_type_studio));
		// The login check runs after the listeners are set. Without an account, account stays null
		// until a login is stored, and the count request is sent with it.
		initControl();

		// Set up after initControl, so the refresh listener exists whether or not a login was
		// found.
		refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_studio);
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			/**
			 * 下来刷新
			 */
			@Override
			public void onRefresh() {
				// initData only starts the count task, so the spinner is cleared at once instead
				// of waiting for the counts.
				initData();
				refreshView.setRefreshing(false);
			}
		});

		return fragment;
	}

	/**
	 * 跳转到预约信息
	 * @param childId 控件标识
	 * @param title 预约标题
	 * @param userType 用户类型
	 */
	private void jumpToAppointment(int childId, final String title, final String userType) {
		// title and userType are final so the listener can capture them; each call binds one view
		// to one status filter.
		fragment.findViewById(childId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentLauncher.startAppointment(getActivity(), title, userType);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		Account savedAccount = AccountPrefs.loadAccount(fragment.getContext());
		// An empty password counts as logged out, the same rule initData uses.
		if ((savedAccount == null)|| savedAccount.getPassword().equals("")) {
			// 跳转到登录页面
			Intent login = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(login);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			account = savedAccount.getAccountId();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// Read again on each load, so a login made after this screen opened is counted for.
		Account savedAccount = AccountPrefs.loadAccount(fragment.getContext());
		if (savedAccount != null && !savedAccount.getPassword().equals("")) {
			account = savedAccount.getAccountId();
		}
		// Offline, no task starts and the badge keeps whatever it last showed.
		if (new NetworkChecker().isNetworkConnected()) {
			// 更新客户预约提示信息
			new LoadAppointmentCountTask(account, getResources().getString(R.string.user_type_studio)).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first count load happens here rather than in onCreateView, and it repeats each time
		// the screen comes back, e.g. after returning from an appointment list.
		initData();
	}

	/**
	 * 统计预约数目
	 */
	class LoadAppointmentCountTask extends AsyncTask<String, Void, Map<String, Integer>> {
		/**
		 * Captured at construction, so a later change to the fragment's account does not affect a
		 * running task.
		 */
		private String account;
		private String userType;

		public LoadAppointmentCountTask(String account, String userType) {
			this.account = account;
			this.userType = userType;
		}

		@Override
		protected Map<String, Integer> doInBackground(String... params) {
			return loadAppointmentCounts(params);
		}

		@Override
		protected void onPostExecute(Map<String, Integer> stringIntegerMap) {
			showAppointmentCounts(stringIntegerMap);
		}

		/**
		 * 统计预约信息数目
		 * @param params 参数
		 * @return 预约数据
		 */
		protected Map<String, Integer> loadAppointmentCounts(String... params) {
			OrderService orderService = new OrderService();
			// The params from execute() are unused; the request uses the constructor's account and
			// user type, and account is null if no login was found.
			return orderService.calculateAppointment(account, userType);
		}

		/**
		 * 显示预约信息数据
		 * @param countMap 预约数据
		 */
		protected void showAppointmentCounts(final Map<String, Integer> countMap) {
			// A null or empty map changes nothing, so the badge keeps its previous state.
			if (countMap != null && !countMap.isEmpty()) {
				// Only the pending count is shown. For a map {"已预约"=3} the badge reads "3" and
				// becomes visible; without that key it is cleared and hidden.
				if (countMap.containsKey("已预约")) {
					((TextView) fragment.findViewById(R.id.pending_count))
							.setText(String.valueOf(countMap.get("已预约")));
					fragment.findViewById(R.id.pending_count).setVisibility(View.VISIBLE);
				} else {
					((TextView) fragment.findViewById(R.id.pending_count)).setText("");
					fragment.findViewById(R.id.pending_count).setVisibility(View.GONE);
				}
			}
		}
	}

}
