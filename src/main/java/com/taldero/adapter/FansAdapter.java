/*
 * Shows each Attention item as a row: an avatar loaded through the shared ImageCache at a 50dp
 * square, plus account id, name and mobile phone text. Rows are reused through a holder kept in
 * the view's tag, and every bind sets all four views, so no data from the previous item stays on a
 * recycled row.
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

/**
 * 粉丝列表 Adapter
 */
public class FansAdapter extends ArrayAdapter<Attention> {
	private ImageCache fileUtil;
	private int resourceId;
	/**
	 * Pixel size of 50dp, computed once in the constructor and requested as both width and height
	 * for every avatar.
	 */
	private int reqSize = 0;//图片长宽

	public FansAdapter(Context context, int textViewResourceId, List<Attention> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
		fileUtil = ImageCache.getInstance();
		reqSize = DensityUtil.dpToPx(50);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Attention attention = getItem(position);
		FansViewHolder holder;
		// New rows are inflated and their views cached in a FansViewHolder; recycled rows take the
		// holder back from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new FansViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.fans_image);
			holder.accountIdView = (TextView) convertView.findViewById(R.id.fans_account_id);
			holder.nameView = (TextView) convertView.findViewById(R.id.fans_name);
			holder.mobilePhoneView = (TextView) convertView.findViewById(R.id.fans_mobilePhone);
			convertView.setTag(holder);
		} else {
			holder = (FansViewHolder) convertView.getTag();
		}

		// The figure string is passed to the cache unchanged as the image address, with no base
		// URL added.
		fileUtil.displayImage(attention.getFigure(), holder.imageView, reqSize, reqSize);
		holder.accountIdView.setText(attention.getAccountId());
		holder.nameView.setText(attention.getName());
		holder.mobilePhoneView.setText(attention.getMobilePhone());

		return convertView;
	}

	public final class FansViewHolder {
		public ImageView imageView;
		public TextView accountIdView;
		public TextView nameView;
		public TextView mobilePhoneView;
	}
}
