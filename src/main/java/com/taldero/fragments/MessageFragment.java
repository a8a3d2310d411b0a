/*
 * Shows a list of ten sample messages built in memory and opens a chat for the tapped one, passing
 * its title and subtitle.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldero.R;
import com.taldero.activities.ChatActivity;
import com.taldero.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DetailInfo;

/**
 * Function：消息界面
 * */
public class MessageFragment extends Fragment {

	private View view;
	/**
	 * Backing list for the adapter; the click listener reads it by position, so a row index maps
	 * straight to its entry.
	 */
	private List<DetailInfo> messageLists = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		this.initListView();
		return view;
	}

	/**
	 * Fills ten sample entries. times[i % 4] cycles through the four labels: i = 0 gives "9:56" and
	 * i = 5 gives "昨天". i = 0 also gives title "studio1" and subtitle "用户0".
	 */
	private void initMessageLists() {
		messageLists.clear(); // 视图重建时不重复添加
		for (int i = 0; i < 10; i++) {
			DetailInfo detailInfo = new DetailInfo();
			detailInfo.setIconId(R.drawable.ic_person);
			detailInfo.setTitle("studio" + (i + 1));
			detailInfo.setSubtitle("用户" + i);
			String[] times = new String[]{"9:56", "昨天", "星期二", "2015-12-25"};
			detailInfo.setTime(times[i % 4]);
			detailInfo.setRemark("Hello World" + i);
			messageLists.add(detailInfo);
		}
	}

	/**
	 * Must run after onCreateView has inflated view, since both the adapter's context and the
	 * ListView come from it.
	 */
	private void initListView() {
		this.initMessageLists();
		MessageListAdapter messageListAdapter = new MessageListAdapter(this.view.getContext(), R.layout.view_message_list, messageLists); //讲list适配到主页面
		ListView messageListView = (ListView) this.view.findViewById(R.id.message_list_view);
		messageListView.setAdapter(messageListAdapter); // 设置主页面的适配器
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds this same list, so position 3 gives the entry titled
				// "studio4".
				DetailInfo message = messageLists.get(position);
				ChatActivity.startAction(view.getContext(), message.getTitle(), message.getSubtitle());
			}
		});
	}
}
