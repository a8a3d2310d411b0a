/*
 * Shows the signed-in account's styles in a swipe-to-refresh list and lets the user add, edit,
 * preview or delete them. Loading runs in LoadStylesTask off the main thread. Its result goes
 * through the fragment's handler, which stops the refresh spinner and rebuilds the adapter on
 * success or shows a toast otherwise. The add and edit screens are opened with request codes 11
 * and 12, and onActivityResult reloads the list when either returns RESULT_OK. Deleting asks for
 * confirmation in a dialog, runs DeleteStyleTask, and then removes the matching rows from
 * styleList in place.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.ClickActivityListener;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.adapter.SlideStyleAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.Style;
import com.taldero.view.HelpPopupWindow;
import com.taldero.view.ListViewCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.CategoryNavigator;
import unnamed.IntentLauncher;
import unnamed.StyleService;

/**
 * The adapter is given this fragment as its listener, so taps on a row's buttons arrive in
 * onClickEvent.
 */
public class StudioStyleFragment extends Fragment implements ClickActivityListener {

	private View fragment;
	private SlideStyleAdapter slideStyleAdapter;
	/**
	 * Replaced by the handler after each successful load and edited in place by deletes; item
	 * clicks index into it by position.
	 */
	private List<Style> styleList = new ArrayList<>();
	private SwipeRefreshLayout refreshStyleView;
	private ListViewCompat styleView;
	private TextView styleTitleView;

	/**
	 * Read from the hosting activity's intent extra "userType" in initData. It picks the title and
	 * is passed to the service tasks and to the add, edit and preview screens.
	 */
	private String userType;
	private String account;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment = inflater.inflate(R.layout.fragment_studio_style, container, false);
		// Must run before the listeners below, because it looks up refreshStyleView and styleView;
		// otherwise the setColorSchemeResources call would hit a null field.
		initData();

		//新增
		fragment.findViewById(R.id.layout_studio_style_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 11 here matches the case in onActivityResult that reloads the list after an
				// add.
				IntentLauncher.startAddStyle(getActivity(), 11, userType,true, null);
			}
		});
		//预览
		fragment.findViewById(R.id.tab_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CategoryNavigator().loadCategoryAndOpen(getActivity(), account, userType);
			}
		});
		//帮助
		fragment.findViewById(R.id.tab_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HelpPopupWindow(getActivity(), R.id.navigation_tabs, AppConfig.rawBaseUrl + "style_help.html");
			}
		});

		//刷新
		refreshStyleView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// A pull starts a fresh load. The handler clears the spinner when the result arrives,
		// whether the load succeeded or not.
		refreshStyleView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new LoadStylesTask(handler, account, userType).execute();
			}
		});

		//事件
		styleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into styleList, which is the list the current
				// adapter was built from.
				Style style = styleList.get(position);
				PurchaseServiceActivity.startAction(fragment.getContext(), style, "no mobile");
			}
		});

		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled returns leave the list as it is. Both an add (11) and an edit (12) reload the
		// whole list rather than patching one row.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 11: {
					new LoadStylesTask(handler, account, userType).execute();
					break;
				}
				case 12: {
					new LoadStylesTask(handler, account, userType).execute();
					break;
				}
				default:
					break;
			}
		}
	}


	@Override
	public void onClickEvent(View view, Object object) {

		// The object is the tapped row's Style. Views other than the edit and delete buttons are
		// ignored.
		final Style style = (Style) object;
		if (view.getId() == R.id.style_edit) {
			IntentLauncher.startAddStyle(getActivity(), 12, userType,false, style);
		}

		if (view.getId() == R.id.style_delete) {

			// The button listeners are attached after the dialog is returned. Both buttons dismiss
			// it themselves, and only the positive one starts the delete.
			final AlertDialog dialog = IntentLauncher.showConfirmDialog(fragment.getContext(), "删除套系", "确认删除该套系吗？", "确定");
			(dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new DeleteStyleTask(account, userType, style.getStyleId()).execute();
				}
			});
			(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	private void initData() {
		styleView = (ListViewCompat) fragment.findViewById(R.id.studio_style_view);
		refreshStyleView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_studio_style);
		Account loginAccount = AccountPrefs.loadAccount(fragment.getContext());
		// With no saved account, or an empty password, the login screen opens and no load is
		// started.
		if (loginAccount == null || loginAccount.getPassword().equals("")) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			this.account = loginAccount.getAccountId();
			this.userType = getActivity().getIntent().getStringExtra("userType");
			styleTitleView = (TextView) fragment.findViewById(R.id.studio_style_title);
			// Each known user type sets its own title; an unmatched type keeps the layout's
			// default text.
			if (userType.equals(getResources().getString(R.string.user_type_studio))) {
				styleTitleView.setText(getResources().getString(R.string.studio_style));
			}
			if (userType.equals(getResources().getString(R.string.user_type_photographer))) {
				styleTitleView.setText(getResources().getString(R.string.photographer_style));
			}
			if (userType.equals(getResources().getString(R.string.user_type_model))) {
				styleTitleView.setText(getResources().getString(R.string.model_style));
			}
			new LoadStylesTask(handler, account, userType).execute();
		}
	}

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment. A message with what 1 carries the loaded list in obj; any other value means the
	 * load returned null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshStyleView.setRefreshing(false);
			if (msg.what == 1) {
				styleList = (List<Style>) msg.obj;
				// A new adapter is built on every successful load instead of the old one being
				// updated.
				slideStyleAdapter = new SlideStyleAdapter(
						fragment.getContext(),
						StudioStyleFragment.this,
						R.layout.view_style,
						R.layout.view_slide_style,
						R.id.view_content_style,
						R.id.holder_style,
						160,
						styleList);
				styleView.setAdapter(slideStyleAdapter);
			} else {
				Toast.makeText(fragment.getContext(), "还没有添加套系", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Copies the handler, account and userType at construction, so each load uses the values
	 * current when it was started.
	 */
	class LoadStylesTask extends AsyncTask<String, Integer, List<Style>> {

		private Handler handler;
		private String account;
		private String userType;

		public LoadStylesTask(Handler handler, String account, String userType) {
			this.handler = handler;
			this.account = account;
			this.userType = userType;
		}

		@Override
		protected List<Style> doInBackground(String... params) {
			return loadStyles(params);
		}

		@Override
		protected void onPostExecute(List<Style> result) {
			sendResult(result);
		}

		/**
		 * The params are not used; the request depends only on the fields copied in the
		 * constructor.
		 */
		protected List<Style> loadStyles(String... params) {
			StyleService api = new StyleService();
			return api.getStyles(account, userType, "ALL");
		}

		protected void sendResult(List<Style> result) {
			Message msg = handler.obtainMessage();
			// Only a null result takes the failure path. An empty list is non-null, so it still
			// goes out with what 1 and shows an empty list rather than the toast.
			if (result != null) {
				msg.what = 1;
				msg.obj = result;
			} else {
				msg.obj = "保存失败，请重试.";
				msg.what = 0;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Does not use the handler. onPostExecute updates the list and the adapter itself on the main
	 * thread.
	 */
	class DeleteStyleTask extends AsyncTask<String, Integer, Boolean> {

		private String account;
		private String userType;
		private int styleId;

		public DeleteStyleTask(String account, String userType, int styleId) {
			this.account = account;
			this.userType = userType;
			this.styleId = styleId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return deleteStyle(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showDeleteResult(result);
		}

		protected Boolean deleteStyle(String... params) {
			StyleService api = new StyleService();
			return api.deleteStyleById(account, userType, styleId);
		}

		protected void showDeleteResult(Boolean result) {
			if (result) {
				Toast.makeText(fragment.getContext(), "删除成功.", Toast.LENGTH_SHORT).show();
				// Rows whose id equals styleId are removed from styleList in place, and then the
				// adapter is told to redraw.
				for (int i = 0; i < styleList.size(); i++) {
					if (styleList.get(i).getStyleId() == styleId) {
						styleList.remove(i);
					}
				}
				slideStyleAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(fragment.getContext(), "删除失败，请重试.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
