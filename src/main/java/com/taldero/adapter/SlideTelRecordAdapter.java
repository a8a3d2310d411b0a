/*
 * Builds rows for call records with the same slide-menu pattern: the menu layout and sizes are
 * fixed by the constructor, and rows are reused through the view holder kept in the tag. Each bind
 * fills the text fields, loads the record's figure image through ImageCache at a fixed requested
 * size, and splits the call time into a date part and a time part. Menu buttons close their row
 * and pass the pressed button and record to the ClickActivityListener. onSlide closes the
 * previously opened row when another one slides.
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
import com.taldero.activities.ClickActivityListener;
import com.taldero.layout.SlideLinearLayout;
import com.taldero.pojo.TelRecord;

import java.util.List;

import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.AppConfig;

public class SlideTelRecordAdapter extends ArrayAdapter<TelRecord> implements SlideLinearLayout.OnSlideListener {
    /**
     * The row last reported open, shared across all rows and used by onSlide to close it when
     * another row slides.
     */
    private SlideLinearLayout mLastSlideViewWithStatusOn;
    private Context context;
    private final ClickActivityListener clickActivityListener;
    private int resourceId;
    private int slideResourceId;
    private int viewContentId;
    private int holderId;
    private int slideWidth;
    /**
     * The requested width and height for each figure image: the result of DensityUtil.dpToPx for
     * 60.0F. It is computed once in the constructor and used for every row.
     */
    private int reqSize;

    public SlideTelRecordAdapter(Context context, ClickActivityListener clickActivityListener, int resourceId,
                                 int slideResourceId, int viewContentId, int holderId, int slideWidth, List<TelRecord> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.clickActivityListener = clickActivityListener;
        this.resourceId = resourceId;
        this.slideResourceId = slideResourceId;
        this.viewContentId = viewContentId;
        this.holderId = holderId;
        this.slideWidth = slideWidth;
        this.reqSize = DensityUtil.dpToPx(60.0F);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TelRecord telRecord = getItem(position);
        SlideLinearLayout slideLinearLayout = (SlideLinearLayout) convertView;
        TelRecordViewHolder telRecordViewHolder;
        // A new row is built only when nothing is offered for reuse, and its holder is kept as the
        // tag. A reused row must therefore have been built by this branch, since its tag is cast
        // back to the holder.
        if(convertView == null) {
            final View contentView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            telRecordViewHolder = new TelRecordViewHolder();
            telRecordViewHolder.telId = (TextView) contentView.findViewById(R.id.tel_record_id);
            telRecordViewHolder.account = (TextView) contentView.findViewById(R.id.tel_record_account);
            telRecordViewHolder.figure = (ImageView) contentView.findViewById(R.id.tel_record_figure);
            telRecordViewHolder.name = (TextView) contentView.findViewById(R.id.tel_record_name);
            telRecordViewHolder.phone = (TextView) contentView.findViewById(R.id.tel_record_phone);
            telRecordViewHolder.date = (TextView) contentView.findViewById(R.id.tel_record_date);
            telRecordViewHolder.time = (TextView) contentView.findViewById(R.id.tel_record_time);

            slideLinearLayout = new SlideLinearLayout(context, slideResourceId, viewContentId, slideWidth);
            slideLinearLayout.setContentView(contentView);
            telRecordViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(holderId);
            slideLinearLayout.setOnSlideListener(SlideTelRecordAdapter.this);
            slideLinearLayout.setTag(telRecordViewHolder);
        }else {
            telRecordViewHolder = (TelRecordViewHolder) slideLinearLayout.getTag();
        }
        // A reused row may still be open and may have shown another record. Linking it to this
        // record and shrinking it makes clicks act on the current record and closes the menu.
        telRecord.setSlideView(slideLinearLayout);
        telRecord.getSlideView().shrink();
        telRecordViewHolder.telId.setText(telRecord.getId());
        telRecordViewHolder.account.setText(telRecord.getAccount());
        // The image address is AppConfig.imageBaseUrl joined directly to the record's figure path,
        // with nothing added between them.
        ImageCache.getInstance().displayImage(AppConfig.imageBaseUrl + telRecord.getFigure(), telRecordViewHolder.figure, reqSize, reqSize);
        telRecordViewHolder.name.setText(telRecord.getName());
        telRecordViewHolder.phone.setText(telRecord.getPhone());
        // telTime must contain a space. The text before the first space goes to the date field and
        // the text after it, up to any next space, to the time field. For example, "A B C" gives
        // "A" and "B", while text with no space makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        telRecordViewHolder.date.setText(telRecord.getTelTime().split(" ")[0]);
        telRecordViewHolder.time.setText(telRecord.getTelTime().split(" ")[1]);
        // Every direct child of the menu container gets a new listener on each bind, replacing the
        // one from the previous bind, so a reused row's buttons act on the current position.
        int childCount = telRecordViewHolder.holder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            telRecordViewHolder.holder.getChildAt(i).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The record is fetched again by the captured position when the button is
                    // pressed, and its row is closed before the event is forwarded.
                    TelRecord telRecord = SlideTelRecordAdapter.this.getItem(position);
                    telRecord.getSlideView().shrink();
                    SlideTelRecordAdapter.this.clickActivityListener.onClickEvent(v, telRecord);
                }
            });
        }
        return slideLinearLayout;
    }

    @Override
    public void onSlide(View view, int status) {
        // The tracked row is closed only when a different row slides, and it is replaced only by a
        // row that reports the open status.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // status 2: the slide menu has been opened
        if (status == SlideLinearLayout.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideLinearLayout) view;
        }
    }

    /**
     * Holds the row's views, including the figure image and the menu container, so a reused row
     * can be refilled without searching its layout again.
     */
    class TelRecordViewHolder {
        TextView telId;
        TextView account;
        ImageView figure;
        TextView name;
        TextView phone;
        TextView date;
        TextView time;
        ViewGroup holder;
    }
}
