/*
 * Shows the followed accounts of the logged-in account in a pull-to-refresh list, with two tabs
 * that pick a user type. onCreateView inflates the layout and calls initData. initData either
 * binds the views and sets the account and the default type, or opens the login screen and leaves
 * account null so that no listener is wired. Each tab tap, each swipe and each onResume starts an
 * AttentionLoadTask, which fetches off the main thread and swaps the result into attentionList
 * behind a new adapter. Tapping a row opens a profile screen built from that row's data.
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
import com.taldero.adapter.AttentionAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.Attention;
import com.taldero.pojo.CategoryDisplay;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AttentionService;

public class MyAttentionFragment extends Fragment{
	private View fragment;
	/**
	 * Starts empty so the field is never null; showAttentions either clears it or replaces the
	 * reference.
	 */
	private List<Attention> attentionList = new ArrayList<Attention>();
	private AttentionAdapter attentionAdapter;
	private ListView attentionListView;
	private SwipeRefreshLayout refreshView;
	private String account;  //账户id
	private String userType;//动作执行者的用户分类
	private TextView photographerTab;
	private TextView modelTab;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_my_attention, container, false);
		initData();
		// Logged out: the login screen was started and no view was bound.
		if (account == null) {
			return fragment;
		}
		
		// Row positions match attentionList indices because the adapter is built over that same
		// list object.
		attentionListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Attention attention = attentionList.get(position);
				Class activityClass = null;
				try {
					activityClass = Class
							.forName("com.taldero.activities.NormalUserHomeActivity");
				} catch (Exception e) {
					e.printStackTrace();
				}				
				CategoryDisplay categoryDisplay = new CategoryDisplay();
				categoryDisplay.setAccount(attention.getAccountId());
				categoryDisplay.setImageUrl(attention.getFigure());
				// The selected tab's userType is passed, not a type read from the row, so the
				// profile is tagged with whichever tab is active.
				categoryDisplay.setUserType(userType);
				categoryDisplay.setName(attention.getName());
				categoryDisplay.setMobilePhone(attention.getMobilePhone());
				categoryDisplay.setRate(attention.getScore());
				Intent intent = new Intent(getActivity(), activityClass);
				intent.putExtra("location", "MINE");
				intent.putExtra("categoryDisplay", categoryDisplay);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			
		});
		
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		// The swipe gesture shows the spinner by itself, so this handler does not call
		// setRefreshing(true) as the tab handlers do; onPostExecute turns it off.
		refreshView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				AttentionLoadTask task = new AttentionLoadTask(account, userType);
				task.execute();
			}
		});
		photographerTab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tapped tab gets the enabled colour and the other tab the normal colour.
				// userType is switched before the task is built because the task copies it at
				// construction.
				photographerTab.setTextColor(getResources().getColor(R.color.button_enable_bg_color));
				modelTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				userType = getResources().getString(R.string.user_type_photographer);
				refreshView.setRefreshing(true);
				AttentionLoadTask task = new AttentionLoadTask(account, userType);
				task.execute();
			}
			
		});
		
		modelTab.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				photographerTab.setTextColor(getResources().getColor(R.color.fans_tab_text_color));
				modelTab.setTextColor(getResources().getColor(R.color.button_enable_bg_color));
				userType = getResources().getString(R.string.user_type_model);
				refreshView.setRefreshing(true);
				AttentionLoadTask task = new AttentionLoadTask(account, userType);
				task.execute();
			}			
		});
		return fragment;
	}
	
	private void initData(){
		Context context = fragment.getContext();
		Account accountObject = AccountPrefs.loadAccount(context);
		// Logged in means a stored account with a non-empty password. Otherwise the views stay
		// unbound and account stays null, which onCreateView and onResume check before touching
		// any view.
		if (accountObject!=null&&!accountObject.getPassword().equals("")) {
			account = accountObject.getAccountId();
			// Photographer is the tab selected when the screen opens.
			userType = getResources().getString(R.string.user_type_photographer);
			attentionListView = (ListView) fragment.findViewById(R.id.attention_view);
			refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_attention);
			photographerTab = (TextView) fragment.findViewById(R.id.attention_photographer_tab);
			modelTab = (TextView) fragment.findViewById(R.id.attention_model_tab);
		}else{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	
	}
	
	/**
	 * Shows the spinner and reloads the current tab; only onResume calls it.
	 */
	private void handRefresh(){
		refreshView.setRefreshing(true);
		AttentionLoadTask task = new AttentionLoadTask(account, userType);
		task.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// account is null after initData sent the user to login, and refreshView would be null
		// then too.
		if (account != null) {
			handRefresh();
		}
	}
	
	/**
	 * Copies account and userType at creation, so a later tab switch does not change what an
	 * in-flight load asks for. If loads overlap, whichever finishes last fills the list.
	 */
	class AttentionLoadTask extends AsyncTask<String,Void,List<Attention>>{
		private String account;
		private String userType;
		
		public AttentionLoadTask(String account, String userType) {
			this.account = account;
			this.userType = userType;
		}

		@Override
		protected List<Attention> doInBackground(String... params) {
			return fetchAttentions(params);
		}

		@Override
		protected void onPostExecute(List<Attention> result) {
			// Runs on the main thread, where changing the ListView and the spinner is allowed.
			showAttentions(result);
		}

		protected List<Attention> fetchAttentions(String... params){
			AttentionService attentionService = new AttentionService();
			return attentionService.getAttentionInfo(account, userType);
		}
		
		protected void showAttentions(List<Attention> attentionList){ 
			// A null result empties the list, so rows from the previous tab do not stay on screen.
			if(attentionList == null){
				MyAttentionFragment.this.attentionList.clear();
			}else{
				MyAttentionFragment.this.attentionList = attentionList;
			}
			// A fresh adapter is made each time because the list reference may have just been
			// replaced.
			attentionAdapter = new AttentionAdapter(fragment.getContext(), R.layout.view_attention, MyAttentionFragment.this.attentionList);
			attentionListView.setAdapter(attentionAdapter);
			refreshView.setRefreshing(false);
		}
	}
}
