/*
 * Shows and edits the model profile of the logged-in account: height, weight and three body
 * measurements, plus links to photos, styles, schedule, description and appointments. Edit screens
 * are started with request codes 11, 12 and 13, and onActivityResult writes their returned values
 * into the matching text views. On each resume and each swipe-to-refresh, initData reloads the
 * audit status and the model record in the background when the network is up. The open-account
 * button starts ToggleModelTask, which on success shows the profile area and starts LoadModelTask.
 * LoadModelTask fills the fields, or shows the note layout when no record comes back.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.AirlineActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.SellerStyleActivity;
import com.taldero.activities.ShowPictureActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.Model;
import com.taldero.pojo.TextType;

import unnamed.AccountPrefs;
import unnamed.AuditStatusLoader;
import unnamed.IntentLauncher;
import unnamed.NetworkChecker;
import unnamed.UserService;

/**
 * Function：模特按钮
 * */
public class ModelFragment extends Fragment {

    /**
     * Root view from onCreateView; initControl and every listener look up their views in it.
     */
    private View fragment;
    /**
     * Shown when no model record is loaded and hidden once one is, or once the account is opened.
     */
    private LinearLayout modelNoteLayout;
    private TextView heightView;
    private TextView weightView;
    /**
     * The chest, waist and hip views each hold one number that the BWH editor parses, while
     * bwhView shows the three joined as "86 - 62 - 90".
     */
    private TextView chestlineView;
    private TextView bwhView;
    private TextView waistlineView;
    private TextView hiplineView;
    private TextView approvalStatusText;
    private TextView approvalRefuseReasonText;
    /**
     * Account id passed to every loader and task; set only by initControl when it finds a stored
     * account, otherwise it stays null.
     */
    private String account;
    /**
     * Swipe container. initData turns its spinner on and LoadModelTask turns it off, and the whole
     * container is hidden when the model account is closed.
     */
    private SwipeRefreshLayout refreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_model, container, false);
        // initControl binds the view fields; without a stored account that has a non-empty
        // password it also opens the login screen.
        this.initControl();

        // 修改身高
        fragment.findViewById(R.id.layout_model_info_height)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The TextType describes the edit screen: field "height", the current
                        // text, int type, single line and required. Its result returns under
                        // request code 11.
                        TextType textType = new TextType();
                        textType.setFieldName("height");
                        textType.setFieldValue(heightView.getText().toString());
                        textType.setFieldType("int");
                        textType.setMultiLine(false);
                        textType.setTitle("身高(CM)");
                        textType.setMark("身高能更好的展示您的气质.");
                        textType.setNotNull(true);
                        IntentLauncher.startChangeText(getActivity(), 11, textType);
                    }
                });

        // 修改体重
        fragment.findViewById(R.id.layout_model_info_weight)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextType textType = new TextType();
                        textType.setFieldName("weight");
                        textType.setFieldValue(weightView.getText().toString());
                        textType.setFieldType("int");
                        textType.setMultiLine(false);
                        textType.setTitle("体重(KG)");
                        textType.setMark("体重能更好的展示您的身材.");
                        textType.setNotNull(true);
                        // Same setup for weight; its result returns under request code 12.
                        IntentLauncher.startChangeText(getActivity(), 12,
                                textType);
                    }
                });

        // 修改三围
        fragment.findViewById(R.id.layout_model_info_bwh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires the three measurement views to hold integer text, as
                        // LoadModelTask and onActivityResult write it; Integer.parseInt throws
                        // NumberFormatException otherwise.
                        int chestline = Integer.parseInt(chestlineView.getText()
                                .toString());
                        int waistline = Integer.parseInt(waistlineView.getText()
                                .toString());
                        int hipline = Integer.parseInt(hiplineView.getText()
                                .toString());
                        // Its result returns under request code 13 with the three numbers as
                        // separate int extras.
                        IntentLauncher.startEditBwh(getActivity(), 13, chestline,
                                waistline, hipline);
                    }
                });

        // 查看个人照片
        fragment.findViewById(R.id.layout_model_show_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This screen and the next two each receive the model user-type string as
                        // the "userType" extra.
                        Intent intent = new Intent(getActivity(),
                                ShowPictureActivity.class);
                        intent.putExtra("userType", getResources().getString(R.string.user_type_model));
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

        // 修改风格
        fragment.findViewById(R.id.layout_model_style).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                SellerStyleActivity.class);
                        intent.putExtra("userType", getResources().getString(R.string.user_type_model));
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

        // 修改档期
        fragment.findViewById(R.id.layout_model_airline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                AirlineActivity.class);
                        intent.putExtra("userType", getResources().getString(R.string.user_type_model));
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

        // 个人描述
        fragment.findViewById(R.id.layout_model_description).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 21 is not among the codes onActivityResult handles, so its
                        // result updates no view directly; the next onResume reload fetches the
                        // record again.
                        IntentLauncher.startEditDescription(getActivity(), 21,
                                false, getResources().getString(R.string.user_type_model), "description", "");
                    }
                });

        // 开通模特账户
        fragment.findViewById(R.id.open_model).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the account id stored by initControl; on success the refresh area
                        // is shown and the model record is loaded.
                        new ToggleModelTask(account, true).execute();
                    }
                });

        // 跳转到约拍界面
        this.jumpToAppointment(R.id.layout_user_appointment, "ALL", getResources().getString(R.string.user_type_model));

        // The spinner cycles through these four colours while refreshing.
        refreshView
                .setColorSchemeResources(android.R.color.holo_blue_light,
                        android.R.color.holo_red_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initData only posts its work, so setRefreshing(false) below runs first, and the
                // posted runnable then turns the spinner back on until LoadModelTask finishes.
                // With no network nothing is posted and the spinner just stops.
                initData();
                refreshView.setRefreshing(false);
            }
        });

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read; a missing "status" extra counts as false and leaves the
        // view as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11: // 修改身高
                    boolean heightStatus = data.getBooleanExtra("status", false);
                    if (heightStatus) {
                        String height = data.getStringExtra("value");
                        heightView.setText(height);
                    }
                    break;
                case 12: // 修改体重
                    boolean weightStatus = data.getBooleanExtra("status", false);
                    if (weightStatus) {
                        String weight = data.getStringExtra("value");
                        weightView.setText(weight);
                    }
                    break;
                case 13: // 修改三围
                    boolean bwhStatus = data.getBooleanExtra("status", false);
                    if (bwhStatus) {
                        int chestline = data.getIntExtra("chestline", 0);
                        int waistline = data.getIntExtra("waistline", 0);
                        int hipline = data.getIntExtra("hipline", 0);
                        // Missing extras default to 0; for example, 86, 62 and 90 give "86 - 62 -
                        // 90", and each single view also gets its own number for the next edit.
                        String bwh = String.valueOf(chestline) + " - "
                                + String.valueOf(waistline) + " - "
                                + String.valueOf(hipline);
                        chestlineView.setText(String.valueOf(chestline));
                        waistlineView.setText(String.valueOf(waistline));
                        hiplineView.setText(String.valueOf(hipline));
                        bwhView.setText(bwh);
                    }
                    break;
            }
        }
    }

    private void initControl() {
        heightView = (TextView) fragment
                .findViewById(R.id.model_info_height);
        weightView = (TextView) fragment
                .findViewById(R.id.model_info_weight);
        chestlineView = (TextView) fragment
                .findViewById(R.id.model_info_chestline);
        waistlineView = (TextView) fragment
                .findViewById(R.id.model_info_waistline);
        hiplineView = (TextView) fragment.findViewById(R.id.model_info_hipline);
        bwhView = (TextView) fragment.findViewById(R.id.model_info_bwh);
        approvalStatusText = (TextView) fragment.findViewById(R.id.layout_model_status);
        approvalRefuseReasonText = (TextView) fragment.findViewById(R.id.layout_model_refuse_reason);
        modelNoteLayout = (LinearLayout) fragment.findViewById(R.id.layout_model_note);
        refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_model);
        Account accountEntity = AccountPrefs.loadAccount(fragment.getContext());
        // The fragment keeps building in both branches; the login screen simply opens on top of
        // it.
        if (accountEntity == null || accountEntity.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            account = accountEntity.getAccountId();
        }
    }

    private void initData() {
        NetworkChecker networkChecker = new NetworkChecker();
        // With no connection nothing is loaded and the spinner is not turned on.
        if (networkChecker.isNetworkConnected()) {
            // Posted to the view's queue, so the spinner and both loads start on a later turn of
            // the UI thread's message loop.
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(true);
                    // Audit status loads into its own two text views apart from the model record;
                    // only LoadModelTask turns the spinner off.
                    new AuditStatusLoader(account, "model").loadAuditStatus(approvalStatusText, approvalRefuseReasonText); // 加载审核进度
                    new LoadModelTask(account).execute();
                }
            });
        }
    }

    // 跳转到约拍界面
    private void jumpToAppointment(int layoutId, final String status, final String userType) {
        fragment.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status "ALL" and the model user type are passed through unchanged.
                IntentLauncher.startAppointment(getActivity(), status, userType);
            }
        });
    }

    // 刷新数据
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so values changed on other screens are fetched again when the
        // user comes back.
        this.initData();
    }

    // 开通或停用模特账户
    class ToggleModelTask extends AsyncTask<String, Void, Boolean> {

        /**
         * True opens the model account and false closes it; the button in onCreateView only passes
         * true.
         */
        private boolean open;
        private String accountId;

        public ToggleModelTask(String accountId, boolean open) {
            this.accountId = accountId;
            this.open = open;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (open) { // 开通
                return new UserService().openModel(accountId);
            } else { // 关闭
                return new UserService().closeModel(accountId);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On a false result no view changes and no message is shown.
            if (result) {
                if (open) { // 开通
                    // After opening, the profile area replaces the note and the model record is
                    // loaded into it.
                    refreshView.setVisibility(View.VISIBLE);
                    modelNoteLayout.setVisibility(View.GONE);
                    new LoadModelTask(accountId).execute();
                    Toast.makeText(fragment.getContext(), "恭喜，您已经开通专拍的模特账户.", Toast.LENGTH_SHORT).show();
                } else {
                    // Closing reverses this: the profile area is hidden and the note is shown
                    // again.
                    refreshView.setVisibility(View.GONE);
                    modelNoteLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(fragment.getContext(), "您已经停用了模特账户.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 加载模特信息
    class LoadModelTask extends AsyncTask<String, Void, Model> {
        private String accountId;

        public LoadModelTask(String accountId) {
            this.accountId = accountId;
        }

        @Override
        protected Model doInBackground(String... params) {
            // onPostExecute treats a null result as no model record and shows the note layout.
            return new UserService().getSimpleModel(accountId);
        }

        @Override
        protected void onPostExecute(final Model model) {
            if (model == null) {
                modelNoteLayout.setVisibility(View.VISIBLE);
            } else {
                modelNoteLayout.setVisibility(View.GONE);
                heightView.setText(String.valueOf(model.getHeight()));
                weightView.setText(String.valueOf(model.getWeight()));
                chestlineView.setText(String.valueOf(model.getChestline()));
                waistlineView.setText(String.valueOf(model.getWaistline()));
                hiplineView.setText(String.valueOf(model.getHipline()));
                // For example, chestline 84, waistline 60 and hipline 88 give "84 - 60 - 88".
                String bwh = String.valueOf(model.getChestline()) + " - "
                        + String.valueOf(model.getWaistline()) + " - "
                        + String.valueOf(model.getHipline());
                bwhView.setText(bwh);
            }
            // Runs on both branches, so the spinner started by initData stops once the record load
            // ends.
            refreshView.setRefreshing(false);
        }
    }
}
