/*
 * Shows a 16:9 pager of images with a row of indicator dots and an auto-advance timer.
 * loadSlideImages supplies one SparseArray per image (key 0 the image URL, key 1 an optional
 * link), starts the timer thread and builds the pages and dots through initView and prepareData.
 * While isLoop is true, the timer posts to handler every 10 seconds; handler moves to the next
 * page and wraps to the first, and onPageSelected moves the focused dot. startViewPager and
 * stopViewPager switch isLoop, and startViewPager restarts the thread if it has ended.
 */
package com.taldero.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taldero.R;
import com.taldero.activities.BrowserActivity;
import com.taldero.activities.LargeImageActivity;
import com.taldero.adapter.ImageSlideViewPagerAdapter;
import com.taldero.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebouncedClickListener;
import unnamed.ImageCache;

public class SlideImagesRelativeLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * One page per entry and the adapter's data; handler uses its size to wrap.
     */
    private List<ImageView> imageViewList;

    /**
     * Indicator dots, index-aligned with imageViewList.
     */
    private ImageView[] points;

    private ProgressBar progressBar;

    private ViewPager mViewPager;

    /**
     * Display width in pixels, used for the pager height and the image decode size.
     */
    private int screenWidth = 0;

    private ViewGroup viewGroup;

    /**
     * Checked before every sleep of the timer thread; only startViewPager and stopViewPager change
     * it, and it starts false.
     */
    private boolean isLoop = false;

    private List<SparseArray<String>> imageResUrlList;

    private ImageCache fileUtil;

    private Thread loopThread;

    /**
     * Inflates nothing, so the child views that initView looks up are only present through the
     * two-argument constructor.
     */
    public SlideImagesRelativeLayout(Context context) {
        super(context);
    }

    public SlideImagesRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_slide_images, this);

    }

    /**
     * Advances one page, wrapping at the end: with 3 images, item 2 goes to 0 and item 1 goes to
     * 2.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mViewPager.getCurrentItem() + 1 == imageViewList.size()) {
                mViewPager.setCurrentItem(0);
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            return false;
        }
    });

    /**
     * 定时器，循环期间每10秒切换到下一张图片
     */
    private void startLoopThread() {
        loopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A message is sent after each sleep, so stopViewPager during a sleep still allows
                // one more advance before the loop ends.
                while (isLoop) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    SystemClock.sleep(10000);
                    handler.sendEmptyMessage(0);
                }
            }
        });
        loopThread.start();
    }

    private void initView() {
        //改变该layout的大小为16:9
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.image_slide_layout_id);

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）

        // Height is width * 9 / 16 in integer math: a 1080-pixel screen gives 9720 / 16 = 607.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
        relativeLayout.setLayoutParams(param);
        Log.d("SlideImages", String.valueOf(screenWidth));

        progressBar = (ProgressBar) findViewById(R.id.image_slide_progress);
        mViewPager = (ViewPager) findViewById(R.id.homeImagePager);
        viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
        // Needs viewGroup and progressBar assigned first, and must fill imageViewList before the
        // adapter is built from it.
        prepareData();
        ImageSlideViewPagerAdapter adapter = new ImageSlideViewPagerAdapter(imageViewList);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }

    private void prepareData() {
        imageViewList = new ArrayList<ImageView>();
        // A null list gives zero dots and zero pages.
        points = new ImageView[imageResUrlList == null ? 0 : imageResUrlList.size()];

        if (viewGroup != null) {
            // Removes the dots added by an earlier loadSlideImages call, so reloading does not
            // duplicate them.
            viewGroup.removeAllViews(); //清楚原有数据
        }

        // Shared by every page's listener so the large-image viewer receives the full set of URLs.
        final String[] imageUrls = new String[points.length];

        for (int i = 0; i < points.length; i++) {
            ImageView imageView = new ImageView(getContext());
            points[i] = imageView;
            if (i == 0) {
                points[i].setBackgroundResource(R.drawable.ic_page_indicator_focused);
            } else {
                points[i].setBackgroundResource(R.drawable.ic_page_indicator_unfocused);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins are raw pixels, 5 on each side of a dot.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            viewGroup.addView(imageView, layoutParams);

            //设置广告图片
            ImageView adImageView = new ImageView(getContext());
            final SparseArray<String> imageRes = imageResUrlList.get(i);
            imageUrls[i] = imageRes.get(0);
            // Decoded at the pager's own size, screenWidth by screenWidth * 9 / 16.
            fileUtil.displayImage(imageRes.get(0), adImageView, screenWidth, screenWidth * 9 / 16);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final int position = i;
            adImageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(View v) {
                    // With no link, the click opens the image gallery at this page; an http or
                    // https link opens the browser; any other link does nothing.
                    if (imageRes.get(1) == null || imageRes.get(1).isEmpty()) {
                        LargeImageActivity.startAction(MyApplication.getContext(), imageUrls, position);
                    } else {
                        if (imageRes.get(1).startsWith("http://") || imageRes.get(1).startsWith("https://")) {
                            BrowserActivity.startAction(MyApplication.getContext(), imageRes.get(1));
                        }
                    }
                }
            });
            imageViewList.add(adImageView);
        }

        progressBar.setVisibility(View.GONE);  //去掉加载动画
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Modulo keeps the dot index in range: with 3 images, position 4 maps to dot 1.
        setImageBackground(position % imageViewList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setImageBackground(int selectItems) {
        for (int i = 0; i < points.length; i++) {
            if (i == selectItems) {
                points[i].setBackgroundResource(R.drawable.ic_page_indicator_focused);
            } else {
                points[i].setBackgroundResource(R.drawable.ic_page_indicator_unfocused);
            }
        }
    }

    /**
     * 设置要展示的图片
     */
    public void loadSlideImages(List<SparseArray<String>> imageResUrlList, ImageCache fileUtil) {
        // Both values must be in place before initView runs, since prepareData reads them.
        this.imageResUrlList = imageResUrlList;
        this.fileUtil = fileUtil;
        // isLoop is still false unless startViewPager ran earlier, in which case this thread ends
        // without posting.
        startLoopThread();
        initView();
    }

    /**
     * 开始替换循环，轮播线程已结束时重新开启
     *
     */
    public void startViewPager() {
        isLoop = true;
        // Restarts only when no thread is alive, so repeated calls do not stack timers, and only
        // after loadSlideImages has supplied a list.
        if (imageResUrlList != null && (loopThread == null || !loopThread.isAlive())) {
            startLoopThread();
        }
    }

    /**
     * 停止替换循环
     */
    public void stopViewPager() {
        // The thread is not interrupted; it stops at its next check of isLoop.
        isLoop = false;
    }

}
