/*
 * A themed dialog that shows a single phone number. Tapping the number dials it through
 * IntentLauncher.dialNumber, with DebouncedClickListener handling the click. Each show resizes the
 * window to nearly the full screen width before displaying it.
 */
package com.taldero.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldero.R;

import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.IntentLauncher;

public class ContactDialog extends Dialog {

    public ContactDialog(Context context, final String phone) {
        // Defaults to the ContactDialog style.
        this(context, R.style.ContactDialog, phone);
    }

    public ContactDialog(Context context, int theme, final String phone) {
        super(context, theme);
        setContentView(R.layout.dialog_contact);
        TextView phoneTextView = (TextView) findViewById(R.id.business_contact_mobile);
        // If the layout lacks the number view, the dialog still opens but shows nothing and dials
        // nothing.
        if(phoneTextView != null) {
            phoneTextView.setText(phone);
            phoneTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Dials the phone string captured at construction, not whatever text the view
                    // currently holds.
                    IntentLauncher.dialNumber(phone);
                }
            });
        }

    }

    @Override
    public void show() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getMetrics(d); //获取屏幕尺寸
        // Width is recomputed on every show as screen width minus 30dp. For example, if dpToPx
        // gives 90px on a 1080px screen, the width is 990px.
        lp.width = d.widthPixels - DensityUtil.dpToPx(30.0f);
        // The attributes are applied before super.show so the new width takes effect on this
        // showing.
        dialogWindow.setAttributes(lp);
        super.show();
    }
}
