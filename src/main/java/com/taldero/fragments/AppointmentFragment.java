/*
 * Shows the account's appointment orders in a paged list with pull-to-refresh and load-more.
 * getAllAppointments reads account, userType and status, starts a first load with the spinner on,
 * and registers listeners that set refreshStatus and pageIndex before starting
 * LoadAppointmentsTask. Each task reads the shared pageIndex and refreshStatus when it runs and
 * finishes; refresh mode replaces the list and adapter, load-more mode appends the page. Nothing
 * loads when no stored account exists.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.adapter.AppointmentAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.OrderMaster;
import com.taldero.util.RefreshStatus;
import com.taldero.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.OrderService;

/**
 * 我的预约
 */

public class AppointmentFragment extends Fragment {
    private View view;
    private List<OrderMaster> orderMasterList = new ArrayList<OrderMaster>();
    private AppointmentAdapter appointmentAdapter;
    private ListView appointmentListView;
    private CustomRefreshLayout customRefreshLayout;
    /**
     * Index of the next page to request; 0 restarts from the first page, and it rises by one after
     * each page that arrives.
     */
    private int pageIndex = 0;//页索引
    private String account, userType, status;
    /**
     * Decides what onAppointmentsLoaded does with a result; set by the listeners before each task
     * starts and read when it finishes.
     */
    private RefreshStatus refreshStatus = RefreshStatus.REFRESH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_appointment, container, false);
        // initControls must run first, since getAllAppointments uses customRefreshLayout.
        initControls();
        getAllAppointments();
        return view;
    }

    /**
     * 加载控件
     */
    private void initControls() {
        appointmentListView = (ListView) view.findViewById(R.id.appointment_list_view);
        customRefreshLayout = (CustomRefreshLayout) view.findViewById(R.id.appointment_refresh_layout);
    }

    /**
     * 获取全部约拍
     */
    private void getAllAppointments() {
        Account acce = AccountPrefs.loadAccount(view.getContext());
        // There is no login redirect here; with no stored account no listeners are set and the
        // list stays empty.
        if (acce != null) {
            account = acce.getAccountId();
            userType = getActivity().getIntent().getStringExtra("userType");
            status = getActivity().getIntent().getStringExtra("status");
            customRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            // Posted to the view's queue, so the spinner and the first load start after
            // onCreateView has returned; that load uses the initial REFRESH mode and page 0.
            customRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    customRefreshLayout.setRefreshing(true);
                    new LoadAppointmentsTask(account, userType, status).execute();
                }
            });
            customRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Back to page 0 in refresh mode so the result replaces the list instead of
                    // adding to it.
                    pageIndex = 0;
                    refreshStatus = RefreshStatus.REFRESH;
                    new LoadAppointmentsTask(account, userType, status).execute();
                }
            });
            customRefreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    refreshStatus = RefreshStatus.LOAD_MORE;
                    // The loading flag stays set until the result arrives, so no second request
                    // asks for the same page.
                    customRefreshLayout.postDelayed(new Runnable() {//延迟500毫秒加载
                        @Override
                        public void run() {
                            //加载更多
                            new LoadAppointmentsTask(account, userType, status).execute();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * 从服务器分页加载约拍单
     */
    class LoadAppointmentsTask extends AsyncTask<String, Void, List<OrderMaster>> {
        private String account, userType, status;

        public LoadAppointmentsTask(String account, String userType, String status) {
            this.account = account;
            this.userType = userType;
            this.status = status;
        }

        protected List<OrderMaster> doInBackground(String... param) {
            OrderService service = new OrderService();
            // pageIndex is read here on the background thread, so the page requested is the one
            // current when the task runs; the four empty strings are passed as they are.
            return service.getAppointmentInfoByPage(account, userType, status, "", "", "", "", pageIndex, AppConfig.pageSize);
        }

        protected void onPostExecute(List<OrderMaster> list) {
            onAppointmentsLoaded(list);
        }

        protected void onAppointmentsLoaded(List<OrderMaster> list) {
            // The load-more flag is cleared first, in both modes and even when list is null.
            customRefreshLayout.setLoading(false);
            // In refresh mode the list is replaced, empty when no page arrives, and the spinner
            // stops either way.
            if (refreshStatus == RefreshStatus.REFRESH) {
                orderMasterList = new ArrayList<OrderMaster>();
                if (list != null) {
                    // After the first page pageIndex goes from 0 to 1, so the next load-more asks
                    // for page 1.
                    pageIndex++;
                    orderMasterList = list;
                }
                appointmentAdapter = new AppointmentAdapter(view.getContext(),
                        R.layout.view_appointment_info, orderMasterList, getActivity());
                appointmentListView.setAdapter(appointmentAdapter);
                customRefreshLayout.setRefreshing(false);
            } else {
                // A null page in load-more mode changes neither the list nor pageIndex, so the
                // next attempt asks for the same page. With a page size of 10, a page of 4 rows
                // shows the all-loaded toast, and pageIndex still advances.
                if (list != null) {
                    orderMasterList.addAll(list);
                    appointmentAdapter.notifyDataSetChanged();//刷新数据
                    pageIndex++;
                    if (list.size() < AppConfig.pageSize) {
                        Toast.makeText(view.getContext(), "已全部加载", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
