package com.taldero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.taldero.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 档期日历: one month with the busy days marked. The month shown is shared by all cards, since
 * consecutive pages land on different cards; each slide moves it one month.
 */
public class CalendarViewCard extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /** The month being shown (year, month 0-11), shared by all cards. */
    private static int shownYear;
    private static int shownMonth;

    private int year;
    private int month = -1;
    private List<Integer> busyDays = new ArrayList<Integer>();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint busyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarViewCard(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        busyPaint.setColor(context.getResources().getColor(R.color.calendar_busy_color));
    }

    /** Shows the current month with these busy days. */
    public void initBusyDate(List<Integer> busyDays) {
        Calendar calendar = Calendar.getInstance();
        shownYear = calendar.get(Calendar.YEAR);
        shownMonth = calendar.get(Calendar.MONTH);
        show(busyDays);
    }

    /** Shows the next month with these busy days. */
    public void rightSlide(List<Integer> busyDays) {
        if (shownMonth == 11) {
            shownYear += 1;
            shownMonth = 0;
        } else {
            shownMonth += 1;
        }
        show(busyDays);
    }

    /** Shows the previous month with these busy days. */
    public void leftSlide(List<Integer> busyDays) {
        if (shownMonth == 0) {
            shownYear -= 1;
            shownMonth = 11;
        } else {
            shownMonth -= 1;
        }
        show(busyDays);
    }

    private void show(List<Integer> busyDays) {
        year = shownYear;
        month = shownMonth;
        // The caller clears its list later, so keep a copy.
        this.busyDays = new ArrayList<Integer>(busyDays);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (month < 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 7f;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        int textColor = getResources().getColor(R.color.canlendar_text_color);
        for (int i = 0; i < 7; i++) {
            textPaint.setColor(textColor);
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight / 2 - textOffset, textPaint);
        }
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn + day - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            float y = cellHeight * (cell / 7 + 1.5f);
            if (busyDays.contains(day)) {
                canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.4f, busyPaint);
                textPaint.setColor(getResources().getColor(R.color.calendar_busy_text_color));
            } else {
                textPaint.setColor(textColor);
            }
            canvas.drawText(String.valueOf(day), x, y - textOffset, textPaint);
        }
    }
}
