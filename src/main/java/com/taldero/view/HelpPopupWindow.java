/*
 * Shows a web help page in a popup that slides up from the bottom of the activity and dims the
 * activity window while it is open. The constructor inflates the layout and starts loading the URL
 * into its WebView. It then sizes the popup to full width and four fifths of the display height,
 * and lowers the activity window alpha to 0.7. The WebViewClient anchors the popup to the view
 * with id parentViewId once a page finishes loading, and the dismiss listener puts the alpha back
 * to 1.0.
 */
package com.taldero.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.taldero.R;

public class HelpPopupWindow extends PopupWindow {
    private Activity activity;
    private String helpUrlPath;
    private int parentViewId;

    public HelpPopupWindow(Activity activity, int parentViewId, String helpUrlPath) {
        super(activity);
        this.activity = activity;
        this.parentViewId = parentViewId;
        this.helpUrlPath = helpUrlPath;
        View view = ((LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_popup_help, null, false);
        WebView helpWebView = (WebView) view.findViewById(R.id.help_view);
        helpWebView.loadUrl(this.helpUrlPath);

        setContentView(view);
        setFocusable(true);

        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Multiplying before dividing keeps integer precision: a 1920-pixel-tall display gives 4 *
        // 1920 / 5 = 1536 pixels.
        setHeight(4 * displayMetrics.heightPixels / 5);
        setAnimationStyle(R.style.AnimBottom);
        // Translucent black in ARGB form (alpha 0xb0), drawn behind the WebView content.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        WindowManager.LayoutParams layoutParams = this.activity.getWindow().getAttributes();
        // Dims the whole host window from construction onward, even before the popup appears, and
        // stays dimmed until the dismiss listener resets it.
        layoutParams.alpha = 0.7F;
        this.activity.getWindow().setAttributes(layoutParams);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams =
                        HelpPopupWindow.this.activity.getWindow().getAttributes();
                layoutParams.alpha = 1.0F;
                HelpPopupWindow.this.activity.getWindow().setAttributes(layoutParams);
            }
        });
        // The popup is shown only once the help page has loaded
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The anchor is looked up when loading finishes, so parentViewId must name a view
                // in the activity's current layout by then.
                showAtLocation((View) activity.findViewById(parentViewId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
                update();
            }
        });
    }
}
