/*
 * Lets a signed-in user change the login password. The save button runs validate on the old, new
 * and confirmation fields, hashes the old and new passwords and starts SavePasswordTask. The task
 * calls UserService or StudioService according to the stored user type and posts 1 or 0 to
 * handler. On 1, handler stores the new hash in AccountPrefs and finishes the activity with a
 * status result; on 0 it shows a toast. initData must bind the account and views first; when no
 * login exists it opens LoginActivity, and onResume retries after the user returns.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.view.CustomProgressDialog;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DigestHelper;
import unnamed.InputValidator;
import unnamed.StudioService;
import unnamed.UserService;

/**
 * Fragment 更改登录密码
 */
public class ChangePasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_change_password, container, false);

        // Binds the account id, user type and input views, or opens LoginActivity when no account
        // is stored.
        initData();

        // 保存
        fragment.findViewById(R.id.save_change_password).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if (validate()) {
                    // 保存
                    dialog = new CustomProgressDialog(getActivity(), "保存中...");
                    dialog.show();

                    // Both hashes are taken from the field text as typed, while validate checks
                    // the trimmed text.
                    String oldPasswordHash = DigestHelper.hashToHex(oldPasswordText.getText().toString());
                    String newPasswordHash = DigestHelper.hashToHex(newPasswordText.getText().toString());

                    // Nothing is passed to execute, because the task carries every value in its
                    // own fields.
                    new SavePasswordTask(handler, account, userType, oldPasswordHash, newPasswordHash).execute();
                }
            }
        });

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从登录界面登录后返回时，用刚登录的帐号初始化
        Account stored = AccountPrefs.loadAccount(fragment.getContext());
        // A null account field means initData redirected to login. A stored account with a
        // non-empty password now means the login succeeded.
        if (account == null && stored != null && !stored.getPassword().equals("")) {
            initData();
        }
    }

    /**
     * 校验用户是否输入有误
     */
    private boolean validate() {
        String oldPassword = oldPasswordText.getText().toString().trim();
        // Length is checked before content so the toast can name the 6–20 range; for example, a
        // 5-character entry fails here before isValidPassword runs.
        if (oldPassword.length() < 6 || oldPassword.length() > 20) {
            Toast.makeText(fragment.getContext(), "原密码须为6-20位数字或字母.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!InputValidator.isValidPassword(oldPassword)) {
            Toast.makeText(fragment.getContext(), "原密码须为数字或字母.", Toast.LENGTH_SHORT).show();
            return false;
        }

        String newPassword = newPasswordText.getText().toString().trim();
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            Toast.makeText(fragment.getContext(), "新密码须为6-20位数字或字母.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!InputValidator.isValidPassword(newPassword)) {
            Toast.makeText(fragment.getContext(), "新密码须为数字或字母.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!passwordConfirmText.getText().toString().trim().equals(newPassword)) {
            Toast.makeText(fragment.getContext(), "密码输入不一致，请重新输入.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        final Account account = AccountPrefs.loadAccount(fragment.getContext());

        // An empty stored password counts as logged out.
        if (null == account || account.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            this.account = account.getAccountId();
            userType = account.getUserType();

            oldPasswordText = (EditText) fragment.findViewById(R.id.change_password_old);
            newPasswordText = (EditText) fragment.findViewById(R.id.change_password_new);
            passwordConfirmText = (EditText) fragment.findViewById(R.id.change_password_confirm);
        }
    }

    private EditText oldPasswordText;           // 原密码
    private EditText newPasswordText;           // 新密码
    private EditText passwordConfirmText;       // 确认密码

    private String account;                     // 帐号
    private String userType;                    // 用户类型

    private CustomProgressDialog dialog;        // 进度条

    private View fragment;

    /**
     * 保存密码的异步任务
     */
    class SavePasswordTask extends AsyncTask<String, Integer, Boolean> {

        private Handler handler;

        private String account;
        private String oldPasswordHash;
        private String newPasswordHash;
        private String userType;

        public SavePasswordTask(Handler handler, String account, String userType, String oldPasswordHash, String newPasswordHash) {
            this.handler = handler;
            this.account = account;
            this.userType = userType;
            this.oldPasswordHash = oldPasswordHash;
            this.newPasswordHash = newPasswordHash;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return submit(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected Boolean submit(String... params) {
            Boolean flag = false;

            // An unknown userType leaves flag false, which is reported as a failed save.
            switch (userType) {
                case "user":
                    UserService service = new UserService();
                    flag = service.updatePassword(account, oldPasswordHash, newPasswordHash);
                    break;
                case "studio":
                    StudioService studioService = new StudioService();
                    flag = studioService.updatePassword(account, oldPasswordHash, newPasswordHash);
                    break;
            }

            return flag;
        }

        protected void deliverResult(Boolean flag) {
            Message message = handler.obtainMessage();

            // Only the outcome is sent; unlike the mobile-number task, no value travels in obj.
            if (flag) {
                message.what = 1;
            } else {
                message.what = 0;
            }

            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the looper of the thread that built the fragment, and dismisses the dialog opened by
     * the save click before acting on the result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();

            if (msg.what == 1) {
                // 保存成功
                String passwordHash = DigestHelper.hashToHex(newPasswordText.getText().toString());
                AccountPrefs.savePassword(fragment.getContext(), passwordHash);
                // 已离开界面时只保存新密码
                if (getActivity() == null) {
                    return;
                }

                // The caller receives status true as the result extra, and the screen closes with
                // the reverse slide animation.
                Intent intent = new Intent();
                intent.putExtra("status", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else {
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
