/*
 * A bottom-anchored popup that lists airline phone numbers and is shown as soon as it is
 * constructed. Tapping a row dismisses it and places a call through
 * IntentLauncher.callPhoneAndRecord, passing the caller details given to the constructor. The
 * cancel button only dismisses. While the popup is open the host activity window is dimmed to 0.7
 * alpha, and the dismiss listener restores full opacity however the popup closes.
 */
package com.taldero.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taldero.R;
import com.taldero.adapter.AirlineTelAdapter;
import com.taldero.pojo.Airline;

import java.util.List;

import unnamed.IntentLauncher;

public class AirlinePopupWindow extends PopupWindow{

    /**
     * The host activity supplies the window that gets dimmed and the view, found by parentViewId,
     * that anchors the popup.
     */
    private Activity activity;
    private int parentViewId;
    private String figure;
    private String account;
    private String name;
    private String userType;
    /**
     * The adapter is built from this same list, so a row position indexes it directly.
     */
    private List<Airline> airlineList;

    /**
     * 构造函数
     */
    public AirlinePopupWindow(final Activity activity,
                              int parentViewId,
                              String figure,
                              String account,
                              String name,
                              String userType,
                              List<Airline> airlineList){
        super(activity);
        this.activity = activity;
        this.parentViewId = parentViewId;
        this.figure = figure;
        this.account = account;
        this.name = name;
        this.userType = userType;
        this.airlineList = airlineList;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_popup_airline, null, false);
        ListView airlineListView = (ListView) view.findViewById(R.id.dialog_popup_airline_view);

        // 列表点击事件
        airlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes airlineList directly because the adapter shows the
                // same list in the same order.
                Airline airline = AirlinePopupWindow.this.airlineList.get(position);
                // Dismissing first runs the dismiss listener, so the window brightness is back to
                // full before the call starts.
                dismiss();
                // 拨号功能
                IntentLauncher.callPhoneAndRecord(activity,
                        AirlinePopupWindow.this.figure,
                        AirlinePopupWindow.this.account,
                        AirlinePopupWindow.this.name,
                        AirlinePopupWindow.this.userType,
                        airline.getPhone());
            }
        });

        ((Button) view.findViewById(R.id.dialog_popup_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AirlineTelAdapter adapter = new AirlineTelAdapter(activity, R.layout.view_airline_tel, airlineList);
        airlineListView.setAdapter(adapter);

        this.setContentView(view);
        // Focusable, so the popup receives key input such as the back key.
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // 实现popup window出现之后，后面界面变暗效果
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The dimming is applied before showAtLocation. The dismiss listener below is the only
        // place that sets alpha back to 1.
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
        // The view found by parentViewId supplies the window token, and the gravity places the
        // popup at the screen bottom, centred horizontally.
        showAtLocation((View) activity.findViewById(parentViewId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        update();
    }

}
