/*
 * Pager adapter that shows one zoomable image per URL, with the page count equal to the array
 * length. Each new page holder gets gesture settings and a tap listener, and is linked to the
 * ViewPager. Binding then loads the URL at the position, sized to the screen, through the shared
 * ImageCache. A confirmed single tap finishes the hosting activity, which closes the viewer.
 */
package com.taldero.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.taldero.R;

import unnamed.DisplayUtils;
import unnamed.ImageCache;
import unnamed.ViewFinder;

public class LargeImagesLayoutAdapter extends RecyclePagerAdapter<LargeImagesLayoutAdapter.LargeImagesViewHolder> {
    private final ViewPager viewPager;
    /**
     * Held by reference and indexed directly in onBindViewHolder, so each position from 0 to
     * length minus 1 must have a URL.
     */
    private final String[] imageUrls;
    private final Activity activity;
    private ImageCache fileUtil;

    public LargeImagesLayoutAdapter(ViewPager viewPager, String[] imageUrls, Activity activity) {
        this.viewPager = viewPager;
        this.imageUrls = imageUrls;
        this.activity = activity;
        fileUtil = ImageCache.getInstance();
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public LargeImagesViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        LargeImagesViewHolder holder = new LargeImagesViewHolder(container);

        // Zoom goes up to 2x and may overshoot by a factor of 2 while pinching. Rotation is off,
        // there is no overscroll, and the image fits inside the view, centered.
        holder.gestureLayout.getController().getSettings()
                .setMaxZoom(2f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(false)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(2f)
                .setFillViewport(false)
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER)
                .enableGestures();

        // Only the confirmed single tap does anything; the other callbacks return false or do
        // nothing, leaving those events to the gesture controller's own handling.
        holder.gestureLayout.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(MotionEvent event) { }

            @Override
            public void onUpOrCancel(MotionEvent event) { }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                //当前所在窗口结束
                if(null == activity) {
                    return false;
                } else {
                    activity.finish();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        });

        // Links the gesture controller to the ViewPager so that horizontal drags can turn pages as
        // well as pan the image.
        holder.gestureLayout.getController().enableScrollInViewPager(viewPager);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LargeImagesViewHolder holder, int position) {
        // Requests the image at full screen width and height, so the zoomed view draws from a
        // screen-sized bitmap.
        fileUtil.displayImage(imageUrls[position], holder.imageView, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
    }

    static class LargeImagesViewHolder extends RecyclePagerAdapter.ViewHolder {
        public final GestureFrameLayout gestureLayout;
        public final ImageView imageView;

        public LargeImagesViewHolder(ViewGroup container) {
            super(ViewFinder.inflate(container, R.layout.large_images_gesture_layout));
            gestureLayout = (GestureFrameLayout) ViewFinder.find(itemView, R.id.large_images_layout);
            imageView = (ImageView) ViewFinder.find(gestureLayout, R.id.large_image);
        }
    }
}
