/*
 * Inflates the layout for orders that are not yet completed and returns it without attaching it,
 * leaving attachment to the container. onCreateView fills neither the refresh-layout field nor the
 * order list, which starts empty.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldero.R;
import com.taldero.pojo.OrderMaster;

import java.util.ArrayList;
import java.util.List;

public class NotCompletedOrderFragment extends Fragment {
    private SwipeRefreshLayout refreshNotCompletedOrderView;
    //订单列表
    private List<OrderMaster> orderMasterList = new ArrayList<OrderMaster>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_not_completed_order, container, false);
    }
}
