/*
 * Grid adapter over a private list of OptionItem, where each item's label is a local file path
 * shown as a thumbnail through a universal-image-loader ImageLoader and its selected flag tracks
 * the user's pick. addAll replaces the contents. selectAll and changeSelection change the flags,
 * and isAllSelected, isAnySelected and getSelected read them. The selection mark's visibility is
 * decided only when a row is inflated, so setMultiplePick has to be called before the grid creates
 * rows.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.taldero.R;

import java.util.ArrayList;

import unnamed.OptionItem;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: addAll copies the caller's item references into it instead of keeping
	 * the caller's list.
	 */
	private ArrayList<OptionItem> data = new ArrayList<>();
	private boolean isActionMultiplePick;
	private LayoutInflater infalter;
	private Context mContext;
	ImageLoader imageLoader;

	public GalleryAdapter(Context context, ImageLoader imageLoader) {
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OptionItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Read only when a row is first inflated and on each bind; rows already created keep the mark
	 * visibility they were given.
	 */
	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * 设置是否选中
	 */
	public void selectAll(boolean isSelected) {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).selected = isSelected;
		}
		notifyDataSetChanged();
	}

	/**
	 * 所有是否选中
	 */
	public boolean isAllSelected() {

		// On an empty list nothing sets the flag to false, so the result is true; isAnySelected on
		// an empty list gives false.
		boolean isAllSelected = true;

		for (int i = 0; i < data.size(); i++) {
			if (!data.get(i).selected) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	public boolean isAnySelected() {

		boolean isAnySelected = false;

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).selected) {
				isAnySelected = true;
				break;
			}
		}

		return isAnySelected;
	}

	public ArrayList<OptionItem> getSelected() {

		ArrayList<OptionItem> selectedItems = new ArrayList<OptionItem>();

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).selected) {
				selectedItems.add(data.get(i));
			}
		}

		return selectedItems;
	}

	/**
	 * The list is cleared before copying; if files is null, ArrayList.addAll throws
	 * NullPointerException, which is caught, so the list ends up empty and the grid is still
	 * notified.
	 */
	public void addAll(ArrayList<OptionItem> files) {

		try {
			this.data.clear();
			this.data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles the flag and updates the mark directly on the given row without
	 * notifyDataSetChanged, so v must be the row currently showing this position, with a
	 * GalleryViewHolder as its tag.
	 */
	public void changeSelection(View v, int position) {

		if (data.get(position).selected) {
			data.get(position).selected = false;
		} else {
			data.get(position).selected = true;
		}

		((GalleryViewHolder) v.getTag()).selectedMarkView.setSelected(data.get(position).selected);
	}

	/**
	 * 返回是否选中
	 */
	public boolean isSelection(View v, int position) {
		return data.get(position).selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GalleryViewHolder holder;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gallery_item, null);
			holder = new GalleryViewHolder();
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.imgQueue);

			holder.selectedMarkView = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			if (isActionMultiplePick) {
				holder.selectedMarkView.setVisibility(View.VISIBLE);
			} else {
				holder.selectedMarkView.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (GalleryViewHolder) convertView.getTag();
		}

		// The thumbnail's own tag stores the bound position; the row's tag still holds the holder.
		holder.thumbnailView.setTag(position);

		try{
			final GalleryViewHolder loadingHolder = holder;
			imageLoader.displayImage("file://" + data.get(position).label, holder.thumbnailView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingHolder.thumbnailView.setImageResource(R.drawable.no_media);
					super.onLoadingStarted(imageUri, view);
				}
			});

			// The mark state is synced from the item on every bind, but only in multiple-pick
			// mode, where the mark is visible.
			if (isActionMultiplePick) {
				holder.selectedMarkView.setSelected(data.get(position).selected);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Clears both the memory and the disk cache of the loader passed in, which affects every other
	 * user of that same loader.
	 */
	public void clearCache() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public class GalleryViewHolder {
		ImageView thumbnailView;
		ImageView selectedMarkView;
	}
}
