/*
 * Inflates a back button and, when it is clicked, either starts the activity named in XML or
 * finishes the current one, using the same slide transition in both cases. Its settings come from
 * the "back" styleable attributes, so only the two-argument constructor inflates the layout, reads
 * them and attaches the click listener. When a target activity is named, the isRefresh flag and
 * the optional location and status values are sent along as intent extras.
 */
package com.taldero.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.taldero.R;

/**
 * 点击响应回退页面的组件
 * <p>
 * 如果是回退到某个特定页面，需要设置activity的值
 * 如果是退到上一个页面，不用设置activity的值
 * 是否需要刷新也是根据是否跳转了特定页面来确定
 */
public class BackLinearLayout extends LinearLayout {

    /**
     * Read from back_isRefresh with a default of false; it is sent only when a named activity is
     * started.
     */
    private boolean isRefresh = false;

    /**
     * A fully qualified class name that back() passes to Class.forName; null or empty means just
     * finish.
     */
    private String activity = null;
    private String location = null;
    private String status = null;

    /**
     * Inflates nothing and reads no attributes, so all fields keep their defaults and a direct
     * call to back() finishes the activity.
     */
    public BackLinearLayout(Context context) {
        super(context);
    }

    public BackLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_back, this);

        // Unset attributes come back as null strings, which back() treats the same as empty.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.back);
        isRefresh = mTypedArray.getBoolean(R.styleable.back_isRefresh, false);
        activity = mTypedArray.getString(R.styleable.back_activity);
        location = mTypedArray.getString(R.styleable.back_location);
        status = mTypedArray.getString(R.styleable.back_status);

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    public void back() {
        // A non-empty class name selects navigation to that activity; otherwise the current
        // activity is finished.
        if (activity != null && !activity.equals("")) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getContext(), clazz);
            intent.putExtra("isRefresh", isRefresh);
            // location and status are attached only when non-empty, so the receiver sees them as
            // absent otherwise.
            if (location != null && !location.equals("")) {
                intent.putExtra("location", location);
            }
            if (status != null && !status.equals("")) {
                intent.putExtra("status", status);
            }
            // Both branches cast getContext() to Activity, so this view must live inside an
            // Activity.
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
        } else {
            ((Activity) getContext()).finish();
            ((Activity) getContext()).overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
        }
    }

}
