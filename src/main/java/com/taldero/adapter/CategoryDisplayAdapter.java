/*
 * Renders CategoryDisplay items. Each row shows an image, the provider's name, category, price,
 * rating, a region for studios and a line about who may book. getView reuses rows through a
 * CategoryDisplayHolder kept in the view's tag and resets every field, including visibility, on
 * each bind so recycled rows carry nothing over.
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
import com.taldero.pojo.CategoryDisplay;

import java.util.List;

import unnamed.DisplayUtils;
import unnamed.ImageCache;

public class CategoryDisplayAdapter extends ArrayAdapter<CategoryDisplay> {

	private int resourceId;
	/**
	 * Shared ImageCache that loads each row's image at 65dp square.
	 */
	private ImageCache fileUtil; 
	
	
	public CategoryDisplayAdapter(Context context, int resource, List<CategoryDisplay> objects) {
		super(context, resource, objects);
		this.resourceId     = resource;
		this.fileUtil       = ImageCache.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		
		CategoryDisplay item          = getItem(position);
		
		CategoryDisplayHolder holder  = null;
		if(convertView == null){
			convertView               = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder                    = new CategoryDisplayHolder();
			holder.imageView          = (ImageView) convertView.findViewById(R.id.studio_intro_image);
			holder.userNameText       = (TextView) convertView.findViewById(R.id.view_category_user_name_text);
			holder.categoryNameText   = (TextView) convertView.findViewById(R.id.view_category_name_text);
			holder.priceText          = (TextView) convertView.findViewById(R.id.view_category_user_price_text);
			holder.avgScoreText       = (TextView) convertView.findViewById(R.id.view_category_user_avg_score_text);
			holder.regionText         = (TextView) convertView.findViewById(R.id.view_category_user_region_text);
			holder.authenticationImage= (ImageView) convertView.findViewById(R.id.view_category_authentication_image);
			holder.authenticationText = (TextView) convertView.findViewById(R.id.view_category_authentication_text);
			
			convertView.setTag(holder);
		}else{
			holder                    = (CategoryDisplayHolder)convertView.getTag();
		}
		
		fileUtil.displayImage(item.getImageUrl(), holder.imageView, DisplayUtils.getDp65(), DisplayUtils.getDp65());
		holder.userNameText.setText(item.getName());
		holder.categoryNameText.setText(item.getCategoryName());
		holder.priceText.setText(item.getPrice());
		
		// A rate of exactly 0 is shown as having no rating; any other value is prefixed, so 4.5
		// shows as '评分:4.5'.
		if(item.getRate() == 0f){
			holder.avgScoreText.setText("暂无评价");
		}else{
			holder.avgScoreText.setText("评分:"+item.getRate());
		}
		
		// The region is shown only when the user type equals the user_type_studio string resource;
		// otherwise it is set GONE so a recycled studio row does not keep its region.
		if(item.getUserType().equals(convertView.getResources().getString(R.string.user_type_studio))){
			holder.regionText.setVisibility(View.VISIBLE);
			holder.regionText.setText(item.getRegion());
		}else{
			holder.regionText.setVisibility(View.GONE);
		}
		
		// Access level 2 shows the ID-card icon and says only real-name verified users can book;
		// every other level shows the phone icon and says all users can.
		if(item.getAccessLevel() == 2){
			
			holder.authenticationImage.setImageResource(R.drawable.ic_card);
			holder.authenticationText.setText("实名认证用户可进行专拍");
			
		}else{
			
			holder.authenticationImage.setImageResource(R.drawable.ic_mobile);
			holder.authenticationText.setText("所有用户可进行专拍");
			
		}
		
		
		return convertView;
	}

	
	/**
	 * Holds one row's views so findViewById runs only when a row is first inflated.
	 */
	class CategoryDisplayHolder{
		ImageView imageView;
		TextView  userNameText;
		TextView  categoryNameText;
		TextView  priceText;
		TextView  avgScoreText;
		TextView  regionText;
		ImageView authenticationImage;
		TextView  authenticationText;
	}
}
