/*
 * Static helpers that return the default display size in pixels from the application context, the
 * WRAP_CONTENT layout constant, and a few fixed dp sizes converted to pixels through DensityUtil.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.taldero.util.MyApplication;

public class DisplayUtils {

    public static int getScreenWidth() {
        // The metrics are read from the default display on every call, so the size is never cached
        // here.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getWrapContent(){
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public static int getDp60(){
        return DensityUtil.dpToPx(60);
    }

    public static int getDp65(){
        return DensityUtil.dpToPx(65);
    }

    public static int getDp72(){
        return DensityUtil.dpToPx(72);
    }

    public static int getDp80(){
        return DensityUtil.dpToPx(80);
    }

    public static int getDp120(){
        return DensityUtil.dpToPx(120);
    }
}
