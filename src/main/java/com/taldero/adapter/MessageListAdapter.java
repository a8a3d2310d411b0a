package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldero.R;

import java.util.List;

import unnamed.DetailInfo;

/**
 * 消息列表 Adapter
 */
public class MessageListAdapter extends ArrayAdapter<DetailInfo> {
	private int resourceId;

	public MessageListAdapter(Context context, int textViewResourceId, List<DetailInfo> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is filled from these DetailInfo fields: status for the icon, subtitle for the
		// user name, url for the time, and remark for the content.
		DetailInfo message = getItem(position);
		MessageListViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);

			holder = new MessageListViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.view_message_image);
			holder.userNameView = (TextView) convertView.findViewById(R.id.view_message_user_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.view_message_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.view_message_content);

			convertView.setTag(holder);
		} else {
			holder = (MessageListViewHolder) convertView.getTag();
		}

		// The value from getStatus is passed as a drawable resource ID, not as text or a URL.
		holder.imageView.setImageResource(message.getStatus());
		holder.userNameView.setText(message.getSubtitle());
		// The time text comes from getUrl.
		holder.timeView.setText(message.getUrl());
		holder.contentView.setText(message.getRemark());

		return convertView;
	}

	class MessageListViewHolder {
		ImageView imageView;
		TextView userNameView;
		TextView timeView;
		TextView contentView;
	}
}
