/*
 * Binds Category items to rows that show an image and the category name, reusing rows through a
 * holder kept in the view's tag. Images load at 72dp square through an ImageCache that the caller
 * supplies, so the caller decides which cache instance is used.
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
import com.taldero.pojo.Category;

import java.util.List;

import unnamed.DisplayUtils;
import unnamed.ImageCache;

/**
 * 首页类目列表 Adapter
 */
public class HomeCategoryAdapter extends ArrayAdapter<Category> {

	/**
	 * Supplied by the caller, unlike the adapters that fetch the ImageCache singleton themselves.
	 */
	private ImageCache fileUtil;

	private int resourceId;

	/**
	 * textViewResourceId is the row layout; it must contain homeItemImage and homeItemText.
	 */
	public HomeCategoryAdapter(Context context, int textViewResourceId,
							   List<Category> objects, ImageCache fileUtil) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
		this.fileUtil = fileUtil;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前项的Category实例
		final Category category = getItem(position);

		HomeCategoryViewHolder holder;

		// 用变量convertView来缓存之前加载的布局，以减少不必要的赋值操作
		if (convertView == null) {
			// 获得布局文件
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new HomeCategoryViewHolder();

			// 获得控件的实例
			holder.imageView = (ImageView) convertView.findViewById(R.id.homeItemImage);
			holder.textView = (TextView) convertView.findViewById(R.id.homeItemText);

			// 设置Tag
			convertView.setTag(holder);
		} else {
			holder = (HomeCategoryViewHolder) convertView.getTag();
		}

		// 为控件赋值
		fileUtil.displayImage(category.getImageUrl(), holder.imageView, DisplayUtils.getDp72(),
				DisplayUtils.getDp72());

		// Every bind sets both the image and the text, so a recycled row keeps nothing from its
		// previous item.
		holder.textView.setText(category.getCategory());

		return convertView;
	}

	class HomeCategoryViewHolder {
		private ImageView imageView;
		private TextView textView;
	}

}
