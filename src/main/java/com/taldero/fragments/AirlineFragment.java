/*
 * Shows the logged-in account's contact entries in a pull-to-refresh list and lets the user add,
 * edit and delete them through dialogs backed by AirlineService. initData resolves the account
 * from stored prefs and userType from the host activity's intent, then starts LoadAirlinesTask,
 * whose result reaches the shared handler as a Message and rebuilds the adapter. The adapter calls
 * onClickEvent with the tapped Airline, which is kept in the airline field so openDialog and the
 * delete confirmation act on it. A successful SaveAirlineTask reloads the whole list, while a
 * successful DeleteAirlineTask edits airlineList in place and notifies the adapter.
 */
package com.taldero.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.ClickActivityListener;
import com.taldero.activities.LoginActivity;
import com.taldero.adapter.SlideAirlineAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.Airline;
import com.taldero.view.HelpPopupWindow;
import com.taldero.view.ListViewCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AirlineService;
import unnamed.AppConfig;
import unnamed.CategoryNavigator;
import unnamed.DebouncedClickListener;
import unnamed.IntentLauncher;
import unnamed.InputValidator;

/**
 * 联系方式界面
 */

public class AirlineFragment extends Fragment implements ClickActivityListener {
    /**
     * Root view inflated in onCreateView; every getContext and findViewById call in this class
     * goes through it.
     */
    private View fragment;
    private SlideAirlineAdapter slideAirlineAdapter;
    /**
     * builder and alertDialog hold the add/edit dialog opened last, so SaveAirlineTask can dismiss
     * it only after a successful save.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * account stays null when initData opened the login screen; id is set by openDialog, empty for
     * a new entry and the edited entry's id otherwise.
     */
    private String account, id;
    private String userType; //studio摄影室 model模特 photographer摄影师
    /**
     * List shown by the adapter; the handler replaces it on each successful load and
     * DeleteAirlineTask removes entries from it.
     */
    private List<Airline> airlineList = new ArrayList<Airline>();
    private ListViewCompat airlineView;
    private SwipeRefreshLayout refreshAirlineView;//下拉刷新
    private TextView airlineTitleView;
    /**
     * Entry tapped last in the list, set by onClickEvent and read by openDialog(false) and the
     * delete confirmation.
     */
    private Airline airline = null;

    /**
     * 刷新界面UI
     */
    Handler handler = new Handler() {
        // Runs on the main thread for each message from LoadAirlinesTask: what 1 carries the
        // loaded list in obj, and any other value means the query returned null. The spinner stops
        // in both cases.
        @Override
        public void handleMessage(Message msg) {
            refreshAirlineView.setRefreshing(false);
            if (msg.what == 1) {
                airlineList = (List<Airline>) msg.obj;
                // A new adapter is built on each successful load, because airlineList now refers
                // to the list just received rather than the one the old adapter was given.
                slideAirlineAdapter = new SlideAirlineAdapter(fragment.getContext(),
                        AirlineFragment.this, R.layout.view_airline, R.layout.view_slide_airline, R.id.view_content_airline,
                        R.id.holder_airline, 160, airlineList);
                airlineView.setAdapter(slideAirlineAdapter);
            } else {
                Toast.makeText(fragment.getContext(), "加载失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Inflates the layout, runs initData (which may open the login screen instead of loading),
     * then wires the add button, the preview and help tabs, and pull-to-refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_airline, container, false);
        initData();
        fragment.findViewById(R.id.layout_studio_airline_add).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // true selects add mode, so the dialog starts empty and saving calls addAirline.
                openDialog(true);
            }
        });
        fragment.findViewById(R.id.tab_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses account and userType as initData left them; both are still null if initData
                // opened the login screen.
                new CategoryNavigator().loadCategoryAndOpen(getActivity(), account, userType);
            }
        });
        fragment.findViewById(R.id.tab_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to navigation_tabs and shows the page at
                // AppConfig.rawBaseUrl followed by airline_help.html.
                new HelpPopupWindow(getActivity(), R.id.navigation_tabs, AppConfig.rawBaseUrl + "airline_help.html");
            }
        });
        //设置刷新相关
        refreshAirlineView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pulling down reruns the full query; the spinner turns off only when the handler receives
        // the result.
        refreshAirlineView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadAirlinesTask(handler, account, userType).execute();
            }
        });
        return fragment;
    }

    /**
     * 列表项编辑、删除按钮的点击回调
     */
    @Override
    public void onClickEvent(View view, Object object) {
        // Stored before branching so the edit dialog and the delete confirmation both work on the
        // entry from this click.
        this.airline = (Airline) object;
        if (view.getId() == R.id.airline_edit) {
            openDialog(false);
        }
        if (view.getId() == R.id.airline_delete) {
            // getButton is called right after, and AlertDialog creates its buttons only when
            // shown, so the dialog must already be showing when showConfirmDialog returns.
            final AlertDialog dialog = IntentLauncher.showConfirmDialog(
                    fragment.getContext(),
                    "删除客服",
                    "确认删除该客服吗？",
                    "确定");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Deletes by the id of the airline field as it is when confirmed; the local
                    // list changes only after the server reports success.
                    new DeleteAirlineTask(account, airline.getId()).execute();
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 加载所有联系方式
     */
    private void initData() {
        // These lookups come before the login check because onCreateView configures
        // refreshAirlineView on both branches.
        airlineView = (ListViewCompat) fragment.findViewById(R.id.studio_airline_view);
        refreshAirlineView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_studio_airline);
        Account acce = AccountPrefs.loadAccount(fragment.getContext());
        // A missing account or an empty stored password counts as logged out, and the login screen
        // opens instead. In that case account and userType stay unset.
        if (acce == null || acce.getPassword().equals("")) {//未登录，弹出登录界面
            Intent i = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            account = acce.getAccountId();
            // userType comes from the activity's intent, not from the stored account; the three
            // checks below compare it with string resources to pick the title, and the layout's
            // own title stays when none matches.
            userType = getActivity().getIntent().getStringExtra("userType");
            airlineTitleView = (TextView) fragment.findViewById(R.id.airline_title);
            if (userType.equals(getResources().getString(R.string.user_type_studio))) {
                airlineTitleView.setText(getResources().getString(R.string.studio_airline));
            }
            if (userType.equals(getResources().getString(R.string.user_type_photographer))) {
                airlineTitleView.setText(getResources().getString(R.string.photographer_airline));
            }
            if (userType.equals(getResources().getString(R.string.user_type_model))) {
                airlineTitleView.setText(getResources().getString(R.string.model_airline));
            }
            // First load; the spinner is not started here, the handler only stops it.
            new LoadAirlinesTask(handler, account, userType).execute();
        }
    }

    /**
     * 新增(编辑）联系方式
     *
     * @param isNew true：新增，false;编辑.
     */
    private void openDialog(boolean isNew) {
        // Fields are inflated again on each call, so text typed in an earlier dialog does not
        // carry over.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater
                .inflate(R.layout.dialog_add_airline, (ViewGroup) fragment.findViewById(R.id.dialog_airline));
        final EditText contactsText = (EditText) v.findViewById(R.id.airline_add_contacts);
        final EditText phoneText = (EditText) v.findViewById(R.id.airline_add_phone);
        // Add mode clears id; edit mode copies id, contacts and phone from the tapped entry so the
        // fields start filled in.
        if (isNew) {
            id = "";
        } else {
            id = airline.getId();
            contactsText.setText(airline.getContacts());
            phoneText.setText(airline.getPhone());
        }
        builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(isNew ? "添加联系方式" : "修改联系方式");
        builder.setView(v);
        // Both buttons get null listeners and the positive one is replaced after show, because
        // AlertDialog's own click handling would dismiss the dialog even when a check below fails.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("保存", null);
        alertDialog = builder.create();
        alertDialog.show();
        // Set after show, since getButton has no button to return before the dialog is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: contacts non-empty and at
                // most 255 chars, phone non-empty and at most 255, then phone must pass the mobile
                // or the telephone check. A 300-digit phone fails on length before format is
                // checked.
                String contacts = contactsText.getText().toString().trim();
                String phone = phoneText.getText().toString().trim();
                if (contacts.length() <= 0) {
                    Toast.makeText(fragment.getContext(), "请输入联系人名称", Toast.LENGTH_SHORT).show();
                } else if (contacts.length() > 255) {
                    Toast.makeText(fragment.getContext(), "联系人名称长度不能超过255个字", Toast.LENGTH_SHORT).show();
                } else if (phone.length() <= 0) {
                    Toast.makeText(fragment.getContext(), "请输入联系人号码", Toast.LENGTH_SHORT).show();
                } else if (phone.length() > 255) {
                    Toast.makeText(fragment.getContext(), "号码长度不能超过255个字", Toast.LENGTH_SHORT).show();
                } else if (!InputValidator.isValidMobile(phone)
                        && !InputValidator.isTelephone(phone)) {
                    Toast.makeText(fragment.getContext(), "号码格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // The two modes pass arguments in different orders: add sends account,
                    // contacts, phone, userType; edit sends id, account, contacts, phone, matching
                    // the indices SaveAirlineTask reads.
                    if (isNew) {//新增联系方式
                        new SaveAirlineTask(true).execute(new String[]{account, contacts, phone, userType});
                    } else {//修改联系方式
                        new SaveAirlineTask(false).execute(new String[]{id, account, contacts, phone});
                    }
                }
            }
        });
    }

    /**
     * 从服务器加载联系方式
     */
    class LoadAirlinesTask extends AsyncTask<String, Void, List<Airline>> {
        /**
         * account and userType are captured when the task is built, so the query uses the values
         * current at that moment.
         */
        private Handler resultHandler;
        private String account, userType;

        public LoadAirlinesTask(Handler resultHandler, String account, String userType) {
            this.resultHandler = resultHandler;
            this.account = account;
            this.userType = userType;
        }

        /**
         * Runs off the main thread; a null return is reported as a failed load.
         */
        protected List<Airline> doInBackground(String... param) {
            AirlineService service = new AirlineService();
            return service.queryAllAirlines(account, userType);
        }

        protected void onPostExecute(List<Airline> arlineList) {
            deliverAirlines(arlineList);
        }

        /**
         * Reports through the handler instead of touching views: what 1 with the list, 0 for null.
         * An empty but non-null list counts as success and shows an empty list.
         */
        protected void deliverAirlines(List<Airline> arlineList) {
            Message m = resultHandler.obtainMessage();
            if (arlineList != null) {
                m.what = 1;
                m.obj = arlineList;
            } else {
                m.what = 0;
            }
            resultHandler.sendMessage(m);
        }
    }

    /**
     * 保存联系方式到服务器
     */
    class SaveAirlineTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Selects addAirline or updateAirline and with it the meaning of each param index.
         */
        private boolean isNew;

        public SaveAirlineTask(boolean isNew) {
            this.isNew = isNew;
        }

        /**
         * param holds four strings in the order built by openDialog; their mapping differs between
         * the two calls.
         */
        protected Boolean doInBackground(String... param) {
            Boolean res = false;
            AirlineService service = new AirlineService();
            if (isNew) {
                res = service.addAirline(param[0], param[1], param[2], param[3]);
            } else {
                res = service.updateAirline(param[0], param[1], param[2], param[3]);
            }
            return res;
        }

        protected void onPostExecute(Boolean result) {
            onSaveResult(result);
        }

        /**
         * Success dismisses the dialog and reloads the list from the server; failure leaves the
         * dialog open with its text so the user can press save again.
         */
        protected void onSaveResult(Boolean result) {
            if (result) {
                alertDialog.dismiss();
                Toast.makeText(fragment.getContext(), "保存成功.", Toast.LENGTH_SHORT).show();
                new LoadAirlinesTask(handler, account, userType).execute();
            } else {
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 在服务器删除联系方式
     */
    class DeleteAirlineTask extends AsyncTask<String, Void, Boolean> {
        private String account;
        private String airlineId;

        /**
         * airlineId is captured at construction, so the delete and the local removal use the same
         * id.
         */
        public DeleteAirlineTask(String account, String airlineId) {
            this.account = account;
            this.airlineId = airlineId;
        }

        protected Boolean doInBackground(String... param) {
            AirlineService service = new AirlineService();
            return service.deleteAirline(airlineId, account);
        }

        protected void onPostExecute(Boolean result) {
            onDeleteResult(result);
        }

        /**
         * After server success, entries whose id equals airlineId are removed from airlineList and
         * the adapter is notified; no reload from the server follows.
         */
        protected void onDeleteResult(Boolean result) {
            if (result) {
                Toast.makeText(fragment.getContext(), "删除成功.", Toast.LENGTH_SHORT).show();
                for (int i = 0; i < airlineList.size(); i++) {
                    if (airlineList.get(i).getId().equals(airlineId)) {
                        airlineList.remove(i);
                    }
                }
                slideAirlineAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(fragment.getContext(), "删除失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
