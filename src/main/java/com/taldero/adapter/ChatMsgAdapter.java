/*
 * Renders a chat conversation in which each ChatMessage row contains both a left and a right
 * bubble, and getView shows one and hides the other according to the message type. Rows are reused
 * through a ChatMsgHolder stored in the view's tag, so the six views are looked up only when a row
 * is first inflated.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldero.R;

import java.util.List;

import unnamed.ChatMessage;

public class ChatMsgAdapter extends ArrayAdapter<ChatMessage> {

	/**
	 * Layout resource passed in; it must contain both the left and right layouts, since every row
	 * looks up all six views.
	 */
	private int resoureId;
	
	public ChatMsgAdapter(Context context, int resource, List<ChatMessage> objects) {
		super(context, resource, objects);
		
		this.resoureId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ChatMessage item  = getItem(position);
		ChatMsgHolder holder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(resoureId, null);
			holder      = new ChatMsgHolder();
			holder.leftLayout   = (LinearLayout) convertView.findViewById(R.id.view_chat_left_layout);
			holder.rightLayout  = (LinearLayout) convertView.findViewById(R.id.view_chat_right_layout);
			holder.leftImage    = (ImageView) convertView.findViewById(R.id.view_chat_left_image);
			holder.rightImage   = (ImageView) convertView.findViewById(R.id.view_chat_right_image);
			holder.leftText     = (TextView)  convertView.findViewById(R.id.view_chat_left_text_view);
			holder.rightText    = (TextView)  convertView.findViewById(R.id.view_chat_right_text_view);
			
			convertView.setTag(holder);
		}else{
			holder      = (ChatMsgHolder) convertView.getTag();
		}
		
		// 0: 左侧消息, 1: 右侧消息
		if(item.getType() == 0){
			// Hiding the other side is needed because a recycled row may last have shown a message
			// from the opposite side.
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);
			// The avatar comes from a drawable resource id on the message, not from a URL.
			holder.leftImage.setImageResource(item.getImageResId());
			holder.leftText.setText(item.getContent());
			
		}else if(item.getType() == 1){
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightImage.setImageResource(item.getImageResId());
			holder.rightText.setText(item.getContent());
		}

		return convertView;
	}

	class ChatMsgHolder{
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		ImageView    leftImage;
		ImageView    rightImage;
		TextView     leftText;
		TextView     rightText;
	}
}
