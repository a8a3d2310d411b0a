package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.CommentIndex;

import java.util.List;

/**
 * 评价指标列表 Adapter
 */
public class CommentIndexAdapter extends ArrayAdapter<CommentIndex> {
	private int resourceId;

	public CommentIndexAdapter(Context context, int textViewResourceId, List<CommentIndex> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentIndex commentIndex = getItem(position);
		CommentIndexViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new CommentIndexViewHolder();
			holder.idView = (TextView) convertView.findViewById(R.id.comment_index_id);
			holder.nameView = (TextView) convertView.findViewById(R.id.comment_index_name);
			holder.scoreBar = (RatingBar) convertView.findViewById(R.id.comment_index_score);
			convertView.setTag(holder);
		} else {
			holder = (CommentIndexViewHolder) convertView.getTag();
		}

		holder.idView.setText(String.valueOf(commentIndex.getId()));
		holder.nameView.setText(commentIndex.getName());
		// Every bind starts the bar at zero. The picked score is stored only on the item and is
		// not read back into the bar. The previous item's listener is dropped first, so the reset
		// does not write zero to it.
		holder.scoreBar.setOnRatingBarChangeListener(null);
		holder.scoreBar.setRating(0);
		// The listener is replaced on every bind, so it writes to the CommentIndex of this row.
		holder.scoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Fractional ratings are truncated toward zero, so 3.5 stars is stored as 3.
				commentIndex.setScore((int) rating);
			}
		});

		return convertView;
	}

	public final class CommentIndexViewHolder {
		public TextView idView;
		public TextView nameView;
		public RatingBar scoreBar;
	}
}
