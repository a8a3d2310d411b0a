/*
 * Builds a demo list of 30 generated styles in a sliding-row list with pull-to-refresh, and opens
 * the style editor for new entries. No data comes from a service: the rows are made locally in
 * onCreateView, item taps only show their position, and a refresh just waits and then finishes.
 * The add button passes the host activity's userType on to the editor with isInsert set.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.StudioStyleActivity;
import com.taldero.adapter.SlideStyleAdapter;
import com.taldero.layout.RefreshLinearLayout;
import com.taldero.pojo.Style;
import com.taldero.view.ListViewCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;

public class UserStyleFragment extends Fragment {

	private List<Style> styleList = new ArrayList<>();

	private String userType;

	private View fragment;
	private RefreshLinearLayout refreshStyleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment = inflater.inflate(R.layout.fragment_user_style, container, false);
		// Read once per view creation and captured by the add listener below.
		userType = getActivity().getIntent().getStringExtra("userType");

		//新增
		fragment.findViewById(R.id.layout_user_style_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StudioStyleActivity.class);
				intent.putExtra("userType", userType);
				intent.putExtra("isInsert", true);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		// Sample prices grow with the index and the discount is always 100 lower. For example,
		// style 3 has a prime price of 3000 and a discount price of 2900. The list is emptied first,
		// since a rebuilt view runs this again on the same fragment.
		styleList.clear();
		for (int i = 0; i < 30; i++) {
			Style style = new Style();
			style.setStyleId(i + 1);
			// Ids, account suffixes and category ids all run from 1 to 30, one past the loop
			// index.
			style.setAccountId("account" + (i + 1));
			style.setStyleName("韩版婚纱摄影" + (i + 1));
			style.setCategoryId(i + 1);
			style.setCategoryName("婚纱");
			style.setStyleImage(AppConfig.imageBaseUrl + "pictures/20150618/20150618090942852.png");
			style.setPrimePrice((i + 1) * 1000);
			style.setDiscountPrice((i + 1) * 1000 - 100);
			style.setUnit("套");
			style.setUserType("Y");
			styleList.add(style);
		}

		// No click listener: the sample rows' menu buttons only close the row.
		SlideStyleAdapter slideStyleAdapter = new SlideStyleAdapter(
				fragment.getContext(), null,
				R.layout.view_style,
				R.layout.view_slide_style,
				R.id.view_content_style,
				R.id.holder_style,
				240,styleList);

		ListViewCompat listViewCompat = (ListViewCompat) fragment.findViewById(R.id.studio_style_view);
		listViewCompat.setAdapter(slideStyleAdapter);

		listViewCompat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shows the zero-based list position, so the first row reports 0.
				Toast.makeText(fragment.getContext(), "position:" + position, Toast.LENGTH_SHORT).show();
			}
		});

		refreshStyleView = (RefreshLinearLayout) fragment.findViewById(R.id.layout_refresh_studio_style);
		refreshStyleView.setOnRefreshListener(new RefreshLinearLayout.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// The pause runs on whatever thread RefreshLinearLayout calls onRefresh from. The
				// empty catch means finishRefreshing still runs even if the sleep is interrupted.
				try {
					Thread.sleep(1500);
				} catch (Exception e) {
				}
				refreshStyleView.finishRefreshing();
			}
		}, 0);

		return fragment;
	}

	/**
	 * Opens the given activity class with the same slide-in animation but sends no extras, unlike
	 * the add button, which sends userType and isInsert.
	 */
	private void registerEvent(View view, int viewId, final Class<?> activity) {
		view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), activity);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
}
