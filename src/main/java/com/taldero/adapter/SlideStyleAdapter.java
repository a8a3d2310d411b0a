/*
 * Binds Style items to list rows that can slide open to show a group of action buttons. getView
 * wraps each inflated row in a SlideLinearLayout, caches its child views in a ViewHolder stored as
 * the wrapper's tag, and links each Style to the row currently showing it. A click on any button
 * in that group closes the row and passes the view and the Style to the ClickActivityListener. As
 * the OnSlideListener of every row, the adapter remembers the last row that slid open and closes
 * it when a different row reports a slide.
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
import com.taldero.activities.ClickActivityListener;
import com.taldero.layout.SlideLinearLayout;
import com.taldero.pojo.Style;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.DebouncedClickListener;

public class SlideStyleAdapter extends ArrayAdapter<Style> implements SlideLinearLayout.OnSlideListener {

	private Context context;
	private final ClickActivityListener clickActivityListener;
	private int resourceId;
	private int slideResourceId;
	private int viewContentId;
	private int holderId;
	private int slideWidth;
	/**
	 * Target width and height for thumbnail loading, set once in the constructor from
	 * DensityUtil.dpToPx(60).
	 */
	private int reqSize;
	/**
	 * Row that last reported SLIDE_STATUS_ON; it is shrunk when a different row reports a slide,
	 * and it is not cleared when that row closes.
	 */
	private SlideLinearLayout mLastSlideViewWithStatusOn;

	/**
	 * resourceId is both the row content layout and the ArrayAdapter item layout; slideResourceId,
	 * viewContentId and width go to each new SlideLinearLayout, and holderId names the button
	 * group found inside it.
	 */
	public SlideStyleAdapter(Context context, ClickActivityListener clickActivityListener, int resourceId, int slideResourceId, int viewContentId, int holderId, int width, List<Style> styles) {
		super(context, resourceId, styles);
		this.context = context;
		this.clickActivityListener = clickActivityListener;
		this.resourceId = resourceId;
		this.slideResourceId = slideResourceId;
		this.viewContentId = viewContentId;
		this.holderId = holderId;
		this.slideWidth = width;
		reqSize = DensityUtil.dpToPx(60.0F);
	}

	/**
	 * int position 组项在列表中的位置 View convertVie w “组项”视图（初始为null） ViewGroup parent
	 * 组视图 判断是否有缓存,如果有直接使用,没有就重新加载并缓存
	 **/
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are the SlideLinearLayout wrappers this method returns, not the bare
		// content view, so the cast holds for rows the list hands back.
		SlideLinearLayout slideLinearLayout = (SlideLinearLayout) convertView;
		final ViewHolder viewHolder;

		if (slideLinearLayout == null) {
			// A null convertView means a new row; the content is inflated without a parent because
			// the wrapper, not the list, becomes its parent in setContentView.
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.layoutStyleImage = (LinearLayout) convertView.findViewById(R.id.layout_style_image);
			viewHolder.styleIdText = (TextView) convertView.findViewById(R.id.style_id);
			viewHolder.accountIdText = (TextView) convertView.findViewById(R.id.style_account_id);
			viewHolder.styleNameText = (TextView) convertView.findViewById(R.id.style_name);
			viewHolder.categoryIdText = (TextView) convertView.findViewById(R.id.style_category_id);
			viewHolder.categoryNameText = (TextView) convertView.findViewById(R.id.style_category_name);
			viewHolder.styleImageView = (ImageView) convertView.findViewById(R.id.style_image);
			viewHolder.primePriceText = (TextView) convertView.findViewById(R.id.style_prime_price);
			viewHolder.discountPriceText = (TextView) convertView.findViewById(R.id.style_discount_price);
			viewHolder.unitText = (TextView) convertView.findViewById(R.id.style_unit);
			viewHolder.userTypeText = (TextView) convertView.findViewById(R.id.style_user_type);
			viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.style_description);

			slideLinearLayout = new SlideLinearLayout(context, slideResourceId, viewContentId, slideWidth);
			slideLinearLayout.setContentView(convertView);

			// The search starts from the wrapper, so it covers the slide part as well as the
			// content.
			viewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(holderId);
			slideLinearLayout.setOnSlideListener(this);
			// Tagging the wrapper with its holder lets a recycled row skip all the findViewById
			// calls above.
			slideLinearLayout.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) slideLinearLayout.getTag();
		}

		Style style = getItem(position);
		// The Style keeps a reference to the row now showing it so click handlers can close that
		// row; shrinking here stops a recycled row from showing up already open for a new item.
		style.setSlideView(slideLinearLayout);
		style.getSlideView().shrink();
		viewHolder.styleIdText.setText(String.valueOf(style.getStyleId()));
		viewHolder.accountIdText.setText(String.valueOf(style.getAccountId()));
		viewHolder.styleNameText.setText(String.valueOf(style.getStyleName()));
		viewHolder.categoryIdText.setText(String.valueOf(style.getCategoryId()));
		viewHolder.categoryNameText.setText(String.valueOf(style.getCategoryName()));
		ImageCache.getInstance().displayImage(style.getStyleImage(), viewHolder.styleImageView, reqSize, reqSize);
		viewHolder.primePriceText.setText(String.valueOf(style.getPrimePrice()));
		viewHolder.discountPriceText.setText(String.valueOf(style.getDiscountPrice()));
		viewHolder.unitText.setText(String.valueOf(style.getUnit()));
		viewHolder.userTypeText.setText(String.valueOf(style.getUserType()));
		// The other fields go through String.valueOf, which shows the text null for a null object,
		// while the description is set as is.
		viewHolder.descriptionText.setText(style.getDescription());
		int count = viewHolder.holder.getChildCount();
		// Listeners are replaced on every bind so each button captures the position of the item
		// this row now shows; the Style is fetched again through getItem at click time.
		for (int index = 0; index < count; index++) {
			viewHolder.holder.getChildAt(index).setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onViewClick(View v) {
					// Closing the row before dispatching hides the buttons whatever the listener
					// does; with a null listener the click only closes the row.
					Style clickedStyle = getItem(position);
					clickedStyle.getSlideView().shrink();
					if (clickActivityListener != null) {
						clickActivityListener.onClickEvent(v, clickedStyle);
					}
				}
			});
		}
		return slideLinearLayout;
	}


	@Override
	public void onSlide(View view, int status) {
		// A report from any other row closes the previously opened one, whatever status the new
		// row reports.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: the slide view has been opened
		if (status == SlideLinearLayout.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideLinearLayout) view;
		}
	}

	public final class ViewHolder {

		public LinearLayout layoutStyleImage;
		public TextView styleIdText;
        public TextView accountIdText;
		public TextView styleNameText;
		public TextView categoryIdText;
        public TextView categoryNameText;
		public ImageView styleImageView;
		public TextView primePriceText;
		public TextView discountPriceText;
        public TextView unitText;
		public TextView userTypeText;
		public TextView descriptionText;

		public ViewGroup holder;

	}
}
