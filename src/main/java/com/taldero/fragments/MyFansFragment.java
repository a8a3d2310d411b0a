/*
 * Lists the accounts that follow the logged-in account, filtered by three tabs: photographer,
 * model and plain user. onCreateView inflates the layout and calls initData. initData either binds
 * the views and sets the account and the default photographer type, or opens the login screen and
 * leaves account null so that no listener is wired. Tab taps, swipes and onResume each start a
 * FansLoadTask, which fetches off the main thread and replaces fansList and the adapter on the
 * main thread. Row taps open a profile screen, but only on the photographer and model tabs.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.adapter.FansAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.Attention;
import com.taldero.pojo.CategoryDisplay;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AttentionService;

public class MyFansFragment extends Fragment {
	private View fragment;
	/**
	 * Starts empty so it is never null; showFans either clears it or swaps in the fetched list.
	 */
	private List<Attention> fansList = new ArrayList<Attention>();
	private FansAdapter fansAdapter;
	private ListView fansListView;
	private SwipeRefreshLayout refreshView;
	private String account;  //账户id
	private String userType;//动作执行者的用户分类
	private TextView photographerTab;
	private TextView modelTab;
	private TextView userTab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_my_fans, container, false);
		initData();
		// Logged out: the login screen was started and no view was bound.
		if (account == null) {
			return fragment;
		}
		// Positions match fansList indices because the adapter wraps that same list object.
		fansListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares against the literal "user" set by the user tab. The other two types
				// come from string resources, so this check does not depend on their values.
				if(!userType.equals("user")){
					Attention fans = fansList.get(position);
					Class activityClass = null;
					try {
						activityClass = Class
								.forName("com.taldero.activities.NormalUserHomeActivity");
					} catch (Exception e) {
						e.printStackTrace();
					}				
					CategoryDisplay categoryDisplay = new CategoryDisplay();
					categoryDisplay.setAccount(fans.getAccountId());
					categoryDisplay.setImageUrl(fans.getFigure());
					// The selected tab's type is passed, so the profile is tagged by the active
					// tab rather than by data from the row.
					categoryDisplay.setUserType(userType);
					categoryDisplay.setName(fans.getName());
					categoryDisplay.setMobilePhone(fans.getMobilePhone());
					categoryDisplay.setRate(fans.getScore());
					Intent intent = new Intent(getActivity(), activityClass);
					intent.putExtra("location", "MINE");
					intent.putExtra("categoryDisplay", categoryDisplay);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
			
		});
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		// The gesture already shows the spinner, so only the load is started here; showFans hides
		// it.
		refreshView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				FansLoadTask task = new FansLoadTask(account, userType);
				task.execute();
			}
		});
		photographerTab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				photographerTab.setTextColor(getResources().getColor(R.color.button_enable_bg_color));
				modelTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				// Each tab handler recolours all three tabs so that exactly one shows the enabled
				// colour. It then sets userType before building the task, which copies the value.
				userTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				userType = getResources().getString(R.string.user_type_photographer);
				refreshView.setRefreshing(true);
				FansLoadTask task = new FansLoadTask(account, userType);
				task.execute();
			}
			
		});
		
		modelTab.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				photographerTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				modelTab.setTextColor(getResources().getColor(R.color.button_enable_bg_color));
				userTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				userType = getResources().getString(R.string.user_type_model);
				refreshView.setRefreshing(true);
				FansLoadTask task = new FansLoadTask(account, userType);
				task.execute();
			}			
		});
		userTab.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				photographerTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				modelTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				userTab.setTextColor(getResources().getColor(R.color.button_enable_bg_color));
				// A plain literal rather than a resource, matching the check in the row click
				// handler.
				userType = "user";
				refreshView.setRefreshing(true);
				FansLoadTask task = new FansLoadTask(account, userType);
				task.execute();
			}			
		});
		return fragment;
	}
	
	private void initData(){
		Context context = fragment.getContext();
		Account accountObject = AccountPrefs.loadAccount(context);
		// No stored account, or an empty password, sends the user to login and leaves every view
		// field null.
		if (accountObject!=null&&!accountObject.getPassword().equals("")) {
			account = accountObject.getAccountId();
			// Photographer is the tab selected when the screen opens.
			userType = getResources().getString(R.string.user_type_photographer);
			fansListView = (ListView) fragment.findViewById(R.id.fans_view);
			refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_fans);
			photographerTab = (TextView) fragment.findViewById(R.id.fans_photographer_tab);
			modelTab = (TextView) fragment.findViewById(R.id.fans_model_tab);
			userTab = (TextView) fragment.findViewById(R.id.fans_user_tab);
		}else{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	
	}
	
	/**
	 * Only onResume calls this; it shows the spinner because no gesture started it.
	 */
	private void handRefresh(){
		refreshView.setRefreshing(true);
		FansLoadTask task = new FansLoadTask(account, userType);
		task.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped when logged out, since refreshView and the list were never bound.
		if (account != null) {
			handRefresh();
		}
	}
	
	/**
	 * Holds its own copy of account and userType, so a tab switch during a load does not change
	 * that request. If loads overlap, the last one to finish sets the list.
	 */
	class FansLoadTask extends AsyncTask<String,Void,List<Attention>>{
		private String account;
		private String userType;
		
		public FansLoadTask(String account, String userType) {
			this.account = account;
			this.userType = userType;
		}

		@Override
		protected List<Attention> doInBackground(String... params) {
			return fetchFans(params);
		}

		@Override
		protected void onPostExecute(List<Attention> result) {
			showFans(result);
		}

		protected List<Attention> fetchFans(String... params){
			// Calls getFansInfo, whereas the attention screen calls getAttentionInfo; both return
			// Attention rows.
			AttentionService attentionService = new AttentionService();
			return attentionService.getFansInfo(account, userType);
		}
		
		protected void showFans(List<Attention> fansList){ 
			// A null result clears the list, so rows from the previous tab are not left showing.
			if(fansList == null){
				MyFansFragment.this.fansList.clear();
			}else{
				MyFansFragment.this.fansList = fansList;
			}
			// Rebuilt every time because the list reference may have changed; this also stops the
			// spinner that a tab, swipe or resume started.
			fansAdapter = new FansAdapter(fragment.getContext(), R.layout.view_fans, MyFansFragment.this.fansList);
			fansListView.setAdapter(fansAdapter);
			refreshView.setRefreshing(false);
		}
	}
}
