/*
 * Manages the logged-in user's photographer profile: it checks for a stored login, loads the
 * account's audit status and equipment from the server, and links to screens for equipment,
 * photos, style, airline, description and appointments. onCreateView runs initControl first, which
 * sets account or sends the user to the login screen, and then attaches the click handlers and the
 * pull-to-refresh listener. Each onResume and each pull runs initData, which starts an
 * audit-status load and a PhotographerInfoTask; that task's result decides whether the note or the
 * profile is shown, and it stops the spinner. PhotographerAccountTask opens or closes the
 * photographer account and switches the same layouts.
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
import com.taldero.pojo.Photographer;
import com.taldero.pojo.TextType;

import unnamed.AccountPrefs;
import unnamed.AuditStatusLoader;
import unnamed.IntentLauncher;
import unnamed.NetworkChecker;
import unnamed.UserService;

public class PhotographerFragment extends Fragment {
    private View fragment;
    private String account;

    private TextView equipmentView;
    private LinearLayout photographerNoteLayout;
    private SwipeRefreshLayout refreshView;

    private TextView approvalStatusText;
    private TextView approvalRefuseReasonText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_photographer, container, false);
        // Must run before the listeners below are attached, because they read equipmentView,
        // refreshView and account.
        initControl();
        fragment.findViewById(R.id.layout_photographer_info_equipment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Describes the field for the shared text editor: a required single-line string
                // named equipment, prefilled with the current text. Request code 11 ties the
                // editor's reply to onActivityResult.
                TextType type = new TextType();
                type.setFieldName("equipment");
                type.setFieldValue(equipmentView.getText().toString());
                type.setFieldType("string");
                type.setMultiLine(false);
                type.setTitle("装备");
                type.setMark("装备能更好的展示您的专业水平.");
                type.setNotNull(true);
                IntentLauncher.startChangeText(getActivity(), 11, type);
            }
        });

        fragment.findViewById(R.id.layout_photographer_show_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowPictureActivity.class);
                intent.putExtra("userType", getResources().getString(R.string.user_type_photographer));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        fragment.findViewById(R.id.layout_photographer_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SellerStyleActivity.class);
                intent.putExtra("userType", getResources().getString(R.string.user_type_photographer));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        fragment.findViewById(R.id.layout_photographer_airline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AirlineActivity.class);
                intent.putExtra("userType", getResources().getString(R.string.user_type_photographer));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        fragment.findViewById(R.id.layout_photographer_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 21 opens the description editor; onActivityResult only handles code
                // 11, so this reply changes nothing shown here.
                IntentLauncher.startEditDescription(getActivity(), 21, false, getResources().getString(R.string.user_type_photographer), "description", "");
            }
        });

        fragment.findViewById(R.id.open_photographer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks the task to open the account; account is null if initControl sent the
                // user to log in instead.
                new PhotographerAccountTask(account, true).execute();
            }
        });

        // The "ALL" status is passed through to the appointment screen together with the
        // photographer user type.
        jumpToAppointment(R.id.layout_user_appointment, "ALL", getResources().getString(R.string.user_type_photographer));

        refreshView.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request 11 with RESULT_OK, and only when the editor reports a true status;
        // the returned value then replaces the shown equipment without a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11://装备
                    if (data.getBooleanExtra("status", false)) {
                        equipmentView.setText(data.getStringExtra("value"));
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so server data changed in screens opened from here appears when
        // the user returns.
        initData();
    }

    private void initControl() {
        equipmentView = (TextView) fragment.findViewById(R.id.photographer_info_equipment);
        photographerNoteLayout = (LinearLayout) fragment.findViewById(R.id.layout_photographer_note);
        refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_photographer);
        approvalStatusText = (TextView) fragment.findViewById(R.id.layout_photographer_status);
        approvalRefuseReasonText = (TextView) fragment.findViewById(R.id.layout_photographer_refuse_reason);
        Account loginAccount = AccountPrefs.loadAccount(fragment.getContext());
        // A missing account or an empty stored password counts as logged out: the login screen
        // opens and account stays null.
        if (loginAccount == null || loginAccount.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            account = loginAccount.getAccountId();
        }
    }

    private void initData() {
        // Without a network nothing is started here: the spinner is not turned on and no task
        // runs.
        if (new NetworkChecker().isNetworkConnected()) {
            // The work is posted to refreshView so that it runs on the view's thread after pending
            // layout, where setRefreshing(true) can show the spinner. showPhotographer in the info
            // task turns the spinner off.
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(true);
                    new AuditStatusLoader(account, "photographer").loadAuditStatus(approvalStatusText, approvalRefuseReasonText);
                    new PhotographerInfoTask(account).execute();
                }
            });
        }
    }

    //跳转预约信息页
    private void jumpToAppointment(int layoutId, final String status, final String accountType) {
        fragment.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startAppointment(getActivity(), status, accountType);
            }
        });
    }

    //异步线程请求服务器开通或停用摄影师帐号
    class PhotographerAccountTask extends AsyncTask<String, Void, Boolean> {
        private String account;
        private boolean enable;

        //后台线程，返回结果
        @Override
        protected Boolean doInBackground(String... params) {
            // params is passed through, but runAccountUpdate ignores it and uses the account and
            // enable given to the constructor.
            return runAccountUpdate(params);
        }

        //showResult，参数就是doInBackground返回的result
        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        public PhotographerAccountTask(String account, boolean enable) {
            this.account = account;
            this.enable = enable;
        }

        //子线程执行方法
        protected Boolean runAccountUpdate(String... urls) {
            // enable selects the service call, true to open and false to close, and the service's
            // Boolean becomes the task result.
            if (enable) {
                return new UserService().openPhotographer(account);
            } else {
                return new UserService().closePhotographer(account);
            }
        }

        //更新UI，接收doInBackground返回（方法的返回值）
        protected void showResult(Boolean result) {
            // A false result changes nothing. On success, opening shows the profile, hides the
            // note and reloads the info, while closing hides the profile and shows the note.
            if (result) {
                if (enable) {
                    refreshView.setVisibility(View.VISIBLE);
                    photographerNoteLayout.setVisibility(View.GONE);
                    new PhotographerInfoTask(account).execute();
                    Toast.makeText(fragment.getContext(), "恭喜，您已经开通专拍的摄影师账户.", Toast.LENGTH_SHORT).show();
                } else {
                    refreshView.setVisibility(View.GONE);
                    photographerNoteLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(fragment.getContext(), "您已经停用了摄影师账户.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //异步线程请求服务器获取摄影师信息
    class PhotographerInfoTask extends AsyncTask<String, Void, Photographer> {
        private String account;

        //后台线程
        @Override
        protected Photographer doInBackground(String... params) {
            // Uses the account given to the constructor; params are ignored.
            return loadPhotographer(params);
        }

        //showPhotographer，参数就是doInBackground返回的result
        @Override
        protected void onPostExecute(Photographer result) {
            showPhotographer(result);
        }

        public PhotographerInfoTask(String account) {
            this.account = account;
        }

        //子线程执行方法
        protected Photographer loadPhotographer(String... urls) {
            return new UserService().getSimplePhotographer(account);
        }

        //更新UI，接收doInBackground返回（方法的返回值）
        protected void showPhotographer(Photographer photographer) {
            // A null photographer is taken to mean no photographer account, so the note is shown
            // and the equipment text is left as it was. In both cases the spinner stops.
            if (photographer == null) {
                photographerNoteLayout.setVisibility(View.VISIBLE);
            } else {
                photographerNoteLayout.setVisibility(View.GONE);
                equipmentView.setText(photographer.getEquipment());
            }
            refreshView.setRefreshing(false);
        }
    }
}
