// Stand-in for the OpenIM SDK's conversation list page (the SDK is not served by any registry).
package com.alibaba.mobileim.kit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The conversation list: a short text, since no IM service runs here.
 */
public class ConversationListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setText("暂无会话");
        return text;
    }
}
