/*
 * Shows each DetailInfo item as a message row with an icon, a name line, a time and content text,
 * reusing rows through a holder kept in the view's tag. Every bind sets all four views from the
 * item, so a recycled row shows nothing from its previous message.
 */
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
	/**
	 * Row layout inflated for new rows; it must contain the four view_message ids looked up below.
	 */
	private int resourceId;

	public MessageListAdapter(Context context, int textViewResourceId, List<DetailInfo> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row shows the icon, the subtitle as user name, the time, and the remark as content.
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

		// getIconId is used as a drawable resource id, so it must refer to an existing resource.
		holder.imageView.setImageResource(message.getIconId());
		holder.userNameView.setText(message.getSubtitle());
		holder.timeView.setText(message.getTime());
		holder.contentView.setText(message.getRemark());

		return convertView;
	}

	/**
	 * Caches the four row views so that rebinding a recycled row needs no findViewById calls.
	 */
	class MessageListViewHolder {
		ImageView imageView;
		TextView userNameView;
		TextView timeView;
		TextView contentView;
	}
}
