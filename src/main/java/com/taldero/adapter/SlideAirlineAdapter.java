/*
 * Builds list rows for Airline records, wrapping each content layout in a SlideLinearLayout whose
 * menu layout, content id, holder id and slide width are fixed by the constructor, so all rows
 * share one menu. A recycled row is reused: its view holder is read back from the tag, and only
 * the texts and listeners are refreshed. A click on any menu button closes that row and forwards
 * the button and item to the ClickActivityListener. onSlide keeps at most one row tracked as open.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.ClickActivityListener;
import com.taldero.layout.SlideLinearLayout;
import com.taldero.pojo.Airline;

import java.util.List;

import unnamed.DebouncedClickListener;

public class SlideAirlineAdapter extends ArrayAdapter<Airline> implements SlideLinearLayout.OnSlideListener {
    /**
     * The row last reported open, shared by all rows so that onSlide can close it when another row
     * slides.
     */
    private SlideLinearLayout mLastSlideViewWithStatusOn;
    private Context context;
    private final ClickActivityListener clickActivityListener;
    private int resourceId;
    /**
     * These four values describe the menu every row gets: its layout, the id of the content slot,
     * the id of the button container and the slide width. They go unchanged to the
     * SlideLinearLayout constructor and to findViewById.
     */
    private int slideResourceId;
    private int viewContentId;
    private int holderId;
    private int slideWidth;

    public SlideAirlineAdapter(Context context, ClickActivityListener clickActivityListener, int resourceId,
                               int slideResourceId, int viewContentId, int holderId, int slideWidth, List<Airline> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.clickActivityListener = clickActivityListener;
        this.resourceId = resourceId;
        this.slideResourceId = slideResourceId;
        this.viewContentId = viewContentId;
        this.holderId = holderId;
        this.slideWidth = slideWidth;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AirlineViewHolder viewHolder;
        SlideLinearLayout slideLinearLayout = (SlideLinearLayout) convertView;
        // A null convertView means a new row, so the content, holder and SlideLinearLayout are
        // built once and the holder is kept as the tag. Otherwise the tag is read back, which
        // relies on every row having been built by this branch.
        if(slideLinearLayout == null) {
            final View contentView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new AirlineViewHolder();
            viewHolder.airlineId = (TextView) contentView.findViewById(R.id.airline_id);
            viewHolder.account = (TextView) contentView.findViewById(R.id.airline_account);
            viewHolder.userType = (TextView) contentView.findViewById(R.id.airline_userType);
            viewHolder.contacts = (TextView) contentView.findViewById(R.id.airline_contacts);
            viewHolder.phone = (TextView) contentView.findViewById(R.id.airline_phone);
            slideLinearLayout = new SlideLinearLayout(context, slideResourceId, viewContentId, slideWidth);
            slideLinearLayout.setContentView(contentView);
            viewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(holderId);
            slideLinearLayout.setOnSlideListener(SlideAirlineAdapter.this);
            slideLinearLayout.setTag(viewHolder);
        }else {
            viewHolder = (AirlineViewHolder) slideLinearLayout.getTag();
        }

        final Airline airline = getItem(position);
        // A recycled row may still be open and may have shown another airline. Linking it to this
        // item and shrinking it ties the row to the current data and closes the menu.
        airline.setSlideView(slideLinearLayout);
        airline.getSlideView().shrink();
        viewHolder.airlineId.setText(String.valueOf(airline.getId()));
        viewHolder.account.setText(String.valueOf(airline.getAccount()));
        viewHolder.userType.setText(String.valueOf(airline.getUserType()));
        viewHolder.contacts.setText(String.valueOf(airline.getContacts()));
        viewHolder.phone.setText(String.valueOf(airline.getPhone()));
        // setOnClickListener replaces the listener set on the previous bind, so each button of a
        // recycled row acts on the position shown now.
        int childCount = viewHolder.holder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewHolder.holder.getChildAt(i).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The item is looked up by position at click time, and its stored slide view
                    // is closed before the listener is called.
                    Airline airline = SlideAirlineAdapter.this.getItem(position);
                    airline.getSlideView().shrink();
                    SlideAirlineAdapter.this.clickActivityListener.onClickEvent(v, airline);
                }
            });
        }
        return slideLinearLayout;
    }

    @Override
    public void onSlide(View view, int status) {
        // Only a different row's slide closes the tracked row. A row is tracked only after it
        // reports the open status.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // status 2: the slide menu has been opened
        if (status == SlideLinearLayout.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideLinearLayout) view;
        }
    }

    /**
     * Stored as each row's tag so a reused row skips the findViewById calls. holder is the menu
     * container whose direct children get click listeners.
     */
    public final class AirlineViewHolder {
        public TextView airlineId;
        public TextView account;
        public TextView userType;
        public TextView contacts;
        public TextView phone;
        public ViewGroup holder;
    }
}
