/*
 * Lists the seller's styles for the user type given in the launching intent and opens the form to
 * add or edit one. onResume, pull-to-refresh and an OK result from the add (11) or edit (12)
 * screen each start a StyleLoadTask, which fetches the styles from StyleService and posts the
 * list, or a failure, to handler. handler stops the refresh spinner and, on success, installs a
 * new SellerStyleAdapter whose item clicks open the edit form with the tapped Style.
 * initConditions runs first in onCreateView because it sets the views, account and userType that
 * all of these read.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.adapter.SellerStyleAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.Style;

import java.util.List;

import unnamed.AccountPrefs;
import unnamed.IntentLauncher;
import unnamed.StyleService;

public class SellerStyleFragment extends Fragment {
    private View fragment;
    private SwipeRefreshLayout refreshStyleView;
    private RecyclerView styleView;
    private String account;
    private String userType;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_seller_style, container, false);
        initConditions();

        fragment.findViewById(R.id.fab_add_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 opens the form in insert mode with no Style; an OK result
                // reloads the list.
                IntentLauncher.startAddStyle(getActivity(),11,userType,true,null);
            }
        });

        refreshStyleView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshStyleView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task; handler ends the spinner when the result arrives.
                StyleLoadTask loadTask = new StyleLoadTask(handler, account, userType);
                loadTask.execute();
            }
        });
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload the list the same way after a save; other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:{
                    StyleLoadTask loadTask = new StyleLoadTask(handler, account, userType);
                    loadTask.execute();
                    break;
                }
                case 12: {
                    StyleLoadTask loadTask = new StyleLoadTask(handler, account, userType);
                    loadTask.execute();
                    break;
                }
            }
        }
    }

    /**
     * what == 1 carries the style list in obj; any other value shows a toast. Each load replaces
     * the adapter rather than updating it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshStyleView.setRefreshing(false);
            if (msg.what == 1) {
                List<Style> list = (List<Style>) msg.obj;
                SellerStyleAdapter adapter = new SellerStyleAdapter(list, getActivity());
                styleView.setAdapter(adapter);
                adapter.setOnItemClickListener(new SellerStyleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Style data) {
                        // Request code 12 opens the form in edit mode with the tapped Style; an OK
                        // result reloads the list.
                        IntentLauncher.startAddStyle(getActivity(),12,userType,false,data);
                    }
                });
            } else {
                Toast.makeText(fragment.getContext(), "还没有添加套系", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the view's queue runs this after layout, so the spinner set here is shown and
        // the list reloads each time the screen resumes.
        refreshStyleView.post(new Runnable() {
            @Override
            public void run() {
                refreshStyleView.setRefreshing(true);
                new StyleLoadTask(handler, account, userType).execute();
            }
        });
    }

    private void initConditions() {
        styleView = (RecyclerView) fragment.findViewById(R.id.seller_style_view);
        refreshStyleView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_seller_style);
        Account accountInfo = AccountPrefs.loadAccount(fragment.getContext());
        // Same login check as the edit form: without a saved password the user is sent to
        // LoginActivity and userType stays unset.
        if (accountInfo != null && !accountInfo.getPassword().equals("")) {
            account = accountInfo.getAccountId();

            Intent intent = getActivity().getIntent();
            userType = intent.getStringExtra("userType");

            styleView.setLayoutManager(new LinearLayoutManager(getActivity()));

            TextView title = (TextView) fragment.findViewById(R.id.seller_style_title);
            if (userType.equals(getResources().getString(R.string.user_type_studio))) {
                title.setText(getResources().getString(R.string.studio_style));
            }
            if (userType.equals(getResources().getString(R.string.user_type_photographer))) {
                title.setText(getResources().getString(R.string.photographer_style));
            }
            if (userType.equals(getResources().getString(R.string.user_type_model))) {
                title.setText(getResources().getString(R.string.model_style));
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Loads the account's styles for one user type, passing "ALL" to the service, and reports
     * through the given Handler instead of touching views itself.
     */
    class StyleLoadTask extends AsyncTask<String, Void, List<Style>> {
        private Handler resultHandler;
        private String account;
        private String userType;

        public StyleLoadTask(Handler resultHandler, String account, String userType) {
            this.resultHandler = resultHandler;
            this.account = account;
            this.userType = userType;
        }

        @Override
        protected List<Style> doInBackground(String... strings) {
            StyleService service = new StyleService();
            return service.getStyles(account, userType, "ALL");
        }

        @Override
        protected void onPostExecute(List<Style> result) {
            deliverStyles(result);
        }

        /**
         * A non-null list becomes what 1 with the list in obj; null becomes what 0.
         */
        protected void deliverStyles(List<Style> list) {
            // obtainMessage takes a pooled Message already targeted at resultHandler.
            Message message = resultHandler.obtainMessage();
            if (list != null) {
                message.what = 1;
                message.obj = list;
            } else {
                message.obj = "保存失败，请重试.";
                message.what = 0;
            }
            resultHandler.sendMessage(message);
        }
    }
}
