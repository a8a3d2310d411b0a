/*
 * Binds each CommentDetails item to a list row with the view-holder pattern: a row is inflated
 * once, its child views are cached in a holder stored as the row's tag, and every bind rewrites
 * the text, the rating and up to four thumbnails. Image names from the item are prefixed with
 * AppConfig.imageBaseUrl and loaded at 60dp through the shared ImageCache. Each visible thumbnail
 * gets a click listener that opens LargeImageActivity on the whole URL array, starting at that
 * thumbnail's index.
 */
package com.taldero.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.LargeImageActivity;
import com.taldero.pojo.CommentDetails;
import com.taldero.util.MyApplication;

import java.util.List;

import unnamed.DebouncedClickListener;
import unnamed.DisplayUtils;
import unnamed.ImageCache;
import unnamed.AppConfig;

public class CommentDetailsAdapter extends ArrayAdapter<CommentDetails> {
	/**
	 * Shared ImageCache instance, fetched once in the constructor and used for every thumbnail
	 * this adapter loads.
	 */
	private ImageCache fileUtil;
	/**
	 * Layout resource passed to the constructor; it is inflated for each new row and must contain
	 * all eight view ids looked up below.
	 */
	private int resourceId;

	public CommentDetailsAdapter(Context context, int textViewResourceId, List<CommentDetails> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
		fileUtil = ImageCache.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentDetails commentDetails = getItem(position);
		CommentDetailsViewHolder holder;
		if (convertView == null) {
			// Inflation and the findViewById lookups happen only when the list has no recycled row
			// to offer; later binds reuse the holder from the tag.
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new CommentDetailsViewHolder();
			holder.descriptionView = (TextView) convertView.findViewById(R.id.view_service_comments_description);
			holder.timeView = (TextView) convertView.findViewById(R.id.view_service_comments_time);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.view_service_comments_rating);
			holder.userView = (TextView) convertView.findViewById(R.id.view_service_comments_user);
			holder.image1View = (ImageView) convertView.findViewById(R.id.view_service_comments_image1);
			holder.image2View = (ImageView) convertView.findViewById(R.id.view_service_comments_image2);
			holder.image3View = (ImageView) convertView.findViewById(R.id.view_service_comments_image3);
			holder.image4View = (ImageView) convertView.findViewById(R.id.view_service_comments_image4);
			convertView.setTag(holder);
		} else {
			holder = (CommentDetailsViewHolder) convertView.getTag();
		}

		holder.descriptionView.setText(commentDetails.getDescription());
		holder.timeView.setText(commentDetails.getModifyDate());
		// An empty score shows zero stars; any other score must be a numeric string, because it
		// goes through Float.valueOf.
		if (commentDetails.getScore().equals(""))
			holder.ratingBar.setRating(0);
		else
			holder.ratingBar.setRating(Float.valueOf(commentDetails.getScore()));
		holder.userView.setText(commentDetails.getCommenter());

		// At most four images are used, one per thumbnail slot: six names give size 4, two names
		// give size 2, none gives 0 and hides every slot.
		String[] picArray = commentDetails.getImages();
		int size = picArray.length;
		if (size > 4)
			size = 4;

		// urls holds full addresses for the shown images only, so the large-image screen pages
		// through the same at most four images that the row shows.
		final String[] urls = new String[size];
		for (int i = 0; i < size; ++i) {
			urls[i] = AppConfig.imageBaseUrl + picArray[i];
			Log.v("zhuanpaicomment", "zhuanpaicomment--" + urls[i]);
		}

		// A reused row may still show the previous comment's images.
		holder.image1View.setVisibility(View.GONE);
		holder.image2View.setVisibility(View.GONE);
		holder.image3View.setVisibility(View.GONE);
		holder.image4View.setVisibility(View.GONE);
		// Slots are filled from the fourth down, and each block runs once size reaches its slot.
		// With size 2 only slots 1 and 2 become visible. The index passed to startAction (3 here)
		// is the image's position in urls.
		if (size >= 4) {
			holder.image4View.setVisibility(View.VISIBLE);
			fileUtil.displayImage(AppConfig.imageBaseUrl
					+ picArray[3], holder.image4View,DisplayUtils.getDp60(), DisplayUtils.getDp60());

			// The listener is set again on every bind, so a recycled row opens the current item's
			// urls rather than those of the item it showed before.
			holder.image4View.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onViewClick(View view) {
					LargeImageActivity.startAction(MyApplication.getContext(), urls, 3);
				}
			});
		}

		if (size >= 3) {
			holder.image3View.setVisibility(View.VISIBLE);
			fileUtil.displayImage(AppConfig.imageBaseUrl
					+ picArray[2], holder.image3View,DisplayUtils.getDp60(), DisplayUtils.getDp60());

			holder.image3View.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onViewClick(View view) {
					LargeImageActivity.startAction(MyApplication.getContext(), urls, 2);
				}
			});
		}

		if (size >= 2) {
			holder.image2View.setVisibility(View.VISIBLE);
			fileUtil.displayImage(AppConfig.imageBaseUrl
					+ picArray[1], holder.image2View,DisplayUtils.getDp60(), DisplayUtils.getDp60());

			holder.image2View.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onViewClick(View view) {
					LargeImageActivity.startAction(MyApplication.getContext(), urls, 1);
				}
			});
		}

		if (size >= 1) {
			holder.image1View.setVisibility(View.VISIBLE);
			fileUtil.displayImage(AppConfig.imageBaseUrl
					+ picArray[0], holder.image1View,DisplayUtils.getDp60(), DisplayUtils.getDp60());

			holder.image1View.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onViewClick(View view) {
					LargeImageActivity.startAction(MyApplication.getContext(), urls, 0);
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row needs no view lookups.
	 */
	class CommentDetailsViewHolder {
		TextView descriptionView;
		TextView timeView;
		RatingBar ratingBar;
		TextView userView;
		ImageView image1View;
		ImageView image2View;
		ImageView image3View;
		ImageView image4View;
	}
}
