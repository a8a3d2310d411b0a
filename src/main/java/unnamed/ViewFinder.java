package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates item layouts and looks up their views.
 */
public class ViewFinder {
    /** 以parent为布局参数来源加载布局, 不添加到parent */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static View find(View root, int id) {
        return root.findViewById(id);
    }
}
