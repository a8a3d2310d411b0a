/*
 * Shows a month calendar in a ViewPager and fills it with one account's busy days. initData must
 * run first: it finds the pager and month label, sets the current year and month, builds three
 * reused cards and starts a BusyTimeTask for that month. Each page selection moves year and month
 * one step in measureDirection, then updateCalendarView starts a new task and resets the
 * direction. The task fetches the day list off the main thread and hands it to the card at
 * position modulo three, using the direction it was created with.
 */
package com.taldero.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.adapter.CalendarViewAdapter;
import com.taldero.view.CalendarViewCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.TimeService;

/**
 * 自定义控件
 * 可查看档期
 */
public class ViewBusyTimeLayout extends LinearLayout {
    /**
     * Matches the item set in setViewPager; measureDirection compares each newly selected position
     * with it and then stores that position.
     */
    private int mCurrentIndex = 498;

    /**
     * Handed to each new task, then reset to NO_SLIDE once updateCalendarView has started the
     * task.
     */
    private SlideDirection mDirection = SlideDirection.NO_SLIDE;

    /**
     * NO_SLIDE makes the task call initBusyDate instead of a slide method.
     */
    enum SlideDirection {
        RIGHT, LEFT, NO_SLIDE;
    }

    /**
     * Shared by every task; replaced by a non-empty result and otherwise cleared, so it is never
     * null.
     */
    public List<Integer> busyTimeList = new ArrayList<Integer>();
    private ViewPager mViewPager;

    private CalendarViewAdapter<CalendarViewCard> adapter;
    private CalendarViewCard[] mShowViews;

    private TextView monthText;
    private String account;

    private int year;

    /**
     * Kept as 1 to 12, not Calendar's 0-based value.
     */
    private int month;

    /**
     * Built as year, a dash and month without zero padding, so month 3 ends in "-3".
     */
    private String yearAndMonth;

    public ViewBusyTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_busy_time, this);
    }

    /**
     * 初始化
     *
     * @param account
     */
    public void initData(String account) {

        this.account = account;

        mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, hence the +1.
        month = calendar.get(Calendar.MONTH) + 1;
        yearAndMonth = String.valueOf(year) + "-" + String.valueOf(month);

        // Only three cards exist; each task picks one by position % 3.
        CalendarViewCard[] mViews = new CalendarViewCard[3];
        for (int i = 0; i < 3; i++) {
            mViews[i] = new CalendarViewCard(getContext());
        }

        adapter = new CalendarViewAdapter<CalendarViewCard>(mViews);

        setViewPager();
        // mDirection is still NO_SLIDE here, so the first result goes to initBusyDate on card 498
        // % 3 = 0.
        BusyTimeTask busyTimeTask = new BusyTimeTask(mDirection, mCurrentIndex);

        busyTimeTask.execute(new String[]{account, yearAndMonth});
        monthText.setText(String.valueOf(year) + "年" + String.valueOf(month) + "月");
    }

    /**
     * 设置日历页面
     * 且设置了滑动翻页监听
     */
    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // Must equal the starting mCurrentIndex, or the first swipe would be compared against a
        // different index.
        mViewPager.setCurrentItem(498);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // measureDirection runs first so year, month and mDirection are already updated
                // when the task is built.
                measureDirection(position);
                updateCalendarView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The month moves by exactly one step whatever the distance between position and mCurrentIndex.
     * Equal positions leave the month and mDirection unchanged.
     */
    private void measureDirection(int position) {
        // 如果往右边滑动
        if (position > mCurrentIndex) {
            mDirection = SlideDirection.RIGHT;
            // December wraps to January of the next year.
            if (month == 12) {
                year += 1;
                month = 1;
            } else {
                month += 1;
            }
            yearAndMonth = String.valueOf(year) + "-" + String.valueOf(month);

        } else if (position < mCurrentIndex) {
            // 向左边滑动
            mDirection = SlideDirection.LEFT;

            // January wraps back to December of the previous year.
            if (month == 1) {
                year -= 1;
                month = 12;
            } else {
                month -= 1;
            }
            yearAndMonth = String.valueOf(year) + "-" + String.valueOf(month);

        }
        mCurrentIndex = position;
    }

    // 更新日历视图
    private void updateCalendarView(int position) {
        mShowViews = adapter.getAllItems();

        BusyTimeTask busyTimeTask = new BusyTimeTask(mDirection, position);

        busyTimeTask.execute(new String[]{account, yearAndMonth});

        monthText.setText(String.valueOf(year) + "年" + String.valueOf(month) + "月");
        // The task keeps its own copy of the direction, so this reset does not change what it
        // draws.
        mDirection = SlideDirection.NO_SLIDE;
    }

    /**
     * 获取档期的异步任务
     */
    class BusyTimeTask extends AsyncTask {

        /**
         * Captured at creation so a later page change cannot alter which card and which method
         * this result uses.
         */
        private SlideDirection direction;
        private int index;

        public BusyTimeTask(SlideDirection direction, int index) {
            this.direction = direction;
            this.index = index;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; params hold the account, then the year-month string.
            return fetchBusyTimes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, where the cards can be updated.
            showBusyTimes((List<Integer>) o);
        }

        protected List<Integer> fetchBusyTimes(String... params) {
            TimeService service = new TimeService();
            return service.getBusyDays(params[0], params[1]);
        }

        //显示档期
        protected void showBusyTimes(List<Integer> arrayList) {
            if (arrayList != null && arrayList.size() != 0)
                busyTimeList = arrayList;
            else
                busyTimeList.clear();

            mShowViews = adapter.getAllItems();
            if (direction == SlideDirection.RIGHT) {
                // For example, position 500 selects card 500 % 3 = 2.
                mShowViews[index % mShowViews.length].rightSlide(busyTimeList);
            }
            if (direction == SlideDirection.LEFT) {
                mShowViews[index % mShowViews.length].leftSlide(busyTimeList);
            }
            if (direction == SlideDirection.NO_SLIDE) {
                mShowViews[index % mShowViews.length].initBusyDate(busyTimeList);
            }
        }

    }
}
