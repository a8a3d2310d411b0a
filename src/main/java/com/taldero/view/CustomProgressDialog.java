/*
 * A themed loading dialog that shows one message and cannot be cancelled by touching outside it.
 */
package com.taldero.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taldero.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String loadingMsg) {
        this(context, R.style.CustomProgressDialog, loadingMsg);
    }

    public CustomProgressDialog(Context context, int theme, String loadingMsg) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_progress);
        TextView loadingMessage = (TextView) findViewById(R.id.id_tv_loading_msg);
        // If the layout has no message view, the text is dropped without error.
        if(null != loadingMessage)
            loadingMessage.setText(loadingMsg);
        // Only outside-touch cancelling is turned off here.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { }
}
