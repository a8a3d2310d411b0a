/*
 * Shows a list of Attention entries, each row with a figure image loaded through ImageCache and
 * the entry's account id, name and mobile phone. getView inflates a row only when no recycled view
 * is offered and keeps the looked-up views in an AttentionHolder stored as the view's tag.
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
import com.taldero.pojo.Attention;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.ImageCache;

public class AttentionAdapter extends ArrayAdapter<Attention> {

	private ImageCache fileUtil;
	private int resourceId;

	/**
	 * Target width and height in pixels for figure images. The constructor sets it once from 50dp
	 * via DensityUtil, so it is 150 on a 3x-density screen.
	 */
	private int reqSize = 0;

	public AttentionAdapter(Context context, int textViewResourceId, List<Attention> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId   = textViewResourceId;
		this.fileUtil     = ImageCache.getInstance();
		this.reqSize      = DensityUtil.dpToPx(50.0F);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Attention item              = getItem(position);
		AttentionHolder holder      = null;
		
		if(convertView == null){
			convertView             = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder                  = new AttentionHolder();
			holder.figureImage      = (ImageView) convertView.findViewById(R.id.attention_image);
			holder.accountIdText    = (TextView) convertView.findViewById(R.id.attention_account_id);
			holder.nameText         = (TextView) convertView.findViewById(R.id.attention_name);
			holder.mobilePhoneText  = (TextView) convertView.findViewById(R.id.attention_mobilePhone);
			
			convertView.setTag(holder);
		}else{
			holder                  = (AttentionHolder) convertView.getTag();
		}
		
		
		// The image is requested on every bind, so a reused row shows this entry's figure rather
		// than the previous one.
		fileUtil.displayImage(item.getFigure(), holder.figureImage, reqSize, reqSize);
		holder.accountIdText.setText(item.getAccountId());
		holder.nameText.setText(item.getName());
		holder.mobilePhoneText.setText(item.getMobilePhone());
		
		return convertView;
	}

	
	
	public final class AttentionHolder{
		public ImageView figureImage;
		public TextView  accountIdText;
		public TextView  nameText;
		public TextView  mobilePhoneText;
    }
	
}
