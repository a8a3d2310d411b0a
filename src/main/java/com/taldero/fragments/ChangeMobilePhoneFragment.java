/*
 * Lets a signed-in user replace the login mobile number. The get-code button checks the number's
 * format and passes it to CategoryNavigator along with codeHandler. On success, codeHandler stores
 * the returned code, starts a 60-second countdown and hides the button. The save button runs
 * validate, which also requires that the number is unchanged since the code request and that the
 * typed code equals the stored one; it then starts SaveMobilePhoneTask with the password hash. The
 * task calls UserService or StudioService by user type and posts the outcome to handler, which
 * saves the new number in AccountPrefs and finishes the activity with the number as its result.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.view.CustomProgressDialog;

import unnamed.AccountPrefs;
import unnamed.CategoryNavigator;
import unnamed.DebouncedClickListener;
import unnamed.DigestHelper;
import unnamed.InputValidator;
import unnamed.StudioService;
import unnamed.UserService;

/**
 * Fragment 更改登录的手机号
 */
public class ChangeMobilePhoneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_change_mobilephone, container, false);

        // Runs before the listeners are set. When no logged-in account is stored, it opens
        // LoginActivity and leaves the input fields null until onResume calls it again.
        initData();

        // 保存
        fragment.findViewById(R.id.save_change_mobile_phone).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if (validate()) {
                    // 保存
                    dialog = new CustomProgressDialog(getActivity(), "保存中...");
                    dialog.show();

                    // The password is trimmed and hashed here, so the task receives only the
                    // digest and never the typed text.
                    String passwordHash = DigestHelper.hashToHex(passwordText.getText().toString().trim());
                    String mobilePhone = mobilePhoneText.getText().toString().trim();

                    // The typed code is the task's single parameter and is read back as params[0]
                    // in submit.
                    new SaveMobilePhoneTask(handler, account, userType, passwordHash, mobilePhone).execute(codeText.getText().toString().trim());
                }
            }
        });

        // 获取验证码
        codeButton = (Button) fragment.findViewById(R.id.change_mobile_phone_get_message);
        codeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Only the number's presence and format are checked here; the password and code
                // are left for validate at save time.
                if (mobilePhoneText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(fragment.getContext(), "请输入手机号.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!InputValidator.isValidMobile(mobilePhoneText.getText().toString())) {
                    Toast.makeText(fragment.getContext(), "手机号格式不正确.", Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog = new CustomProgressDialog(getActivity(), "正在获取验证码...");
                dialog.show();
                // Kept so validate can reject a save when the number was edited after the code was
                // requested.
                codeMobilePhone = mobilePhoneText.getText().toString();
                new CategoryNavigator().startExistenceCheck(codeMobilePhone, codeHandler, true);
            }
        });

        // Runs 60000 ms in total with 1000 ms ticks, and is started only by codeHandler after a
        // code arrives.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59500 ms left shows as 59秒.
                timeView.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Shows the get-code button again; validate also calls this directly to reset the
                // controls early.
                timeView.setVisibility(View.GONE);
                codeButton.setVisibility(View.VISIBLE);
            }
        };

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从登录界面登录后返回时，用刚登录的帐号初始化
        Account stored = AccountPrefs.loadAccount(fragment.getContext());
        // account stays null only when initData sent the user to log in. A stored account with a
        // non-empty password now means the login succeeded, so the ids and views are bound here.
        if (account == null && stored != null && !stored.getPassword().equals("")) {
            initData();
        }
    }

    /**
     * 校验用户是否输入有误
     */
    private boolean validate() {
        if (passwordText.getText().toString().trim().length() <= 0) {
            Toast.makeText(fragment.getContext(), "请输入登录密码.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!InputValidator.isValidPassword(passwordText.getText().toString())) {
            Toast.makeText(fragment.getContext(), "密码须为6-20位数字或字母.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mobilePhoneText.getText().toString().trim().length() <= 0) {
            Toast.makeText(fragment.getContext(), "请输入手机号.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!InputValidator.isValidMobile(mobilePhoneText.getText().toString())) {
            Toast.makeText(fragment.getContext(), "手机号格式不正确.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mobilePhoneText.getText().toString().equals(codeMobilePhone)) {
            // The number differs from the one the code was requested for, so the countdown is
            // stopped and onFinish is called by hand, because cancel alone does not run it,
            // letting the user request a new code.
            countDownTimer.cancel();
            countDownTimer.onFinish();
            Toast.makeText(fragment.getContext(), "手机号已修改，请重新获取验证码.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (codeText.getText().toString().trim().length() != 6) {
            Toast.makeText(fragment.getContext(), "验证码需为6位数字或字母.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (code == null || !code.equals(codeText.getText().toString().trim())) {
            Toast.makeText(fragment.getContext(), "验证码输入错误，请重新输入.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        final Account account = AccountPrefs.loadAccount(fragment.getContext());

        // An empty stored password is treated the same as having no account.
        if (null == account || account.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            this.account = account.getAccountId();
            userType = account.getUserType();

            passwordText = (EditText) fragment.findViewById(R.id.change_mobile_phone_password);
            mobilePhoneText = (EditText) fragment.findViewById(R.id.change_mobile_phone_new);
            codeText = (EditText) fragment.findViewById(R.id.change_mobile_phone_message);
            timeView = (TextView) fragment.findViewById(R.id.change_mobile_phone_time);
        }
    }

    private EditText passwordText;          // 密码
    private EditText mobilePhoneText;       // 新手机号
    private EditText codeText;              // 验证码
    private Button codeButton;              // 获取验证码

    private String account;                 // 帐号
    private String userType;                // 用户类型
    private TextView timeView;              // 60秒
    private CountDownTimer countDownTimer;  // 60秒后可以重新获取验证码倒计时工具
    private String code;                    // 验证码

    private CustomProgressDialog dialog;     // 进度条

    private String codeMobilePhone;         // 获取验证码时调用手机号存在接口的手机号

    private View fragment;

    /**
     * 保存手机号的异步任务
     */
    class SaveMobilePhoneTask extends AsyncTask<String, Integer, Boolean> {

        private Handler handler;

        private String account;
        private String userType;
        private String passwordHash;
        private String mobilePhone;

        public SaveMobilePhoneTask(Handler handler, String account, String userType, String passwordHash, String mobilePhone) {
            this.handler = handler;
            this.account = account;
            this.userType = userType;
            this.passwordHash = passwordHash;
            this.mobilePhone = mobilePhone;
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

            // Any userType other than "user" or "studio" leaves flag false, so the save is
            // reported as failed.
            switch (userType) {
                case "user":
                    UserService service = new UserService();
                    flag = service.updateMobilePhone(account, passwordHash, mobilePhone, params[0]);
                    break;
                case "studio":
                    StudioService studioService = new StudioService();
                    flag = studioService.updateMobilePhone(account, passwordHash, mobilePhone, params[0]);
                    break;
            }

            return flag;
        }

        protected void deliverResult(Boolean flag) {
            Message message = handler.obtainMessage();

            // On success the new number travels in obj, so the handler can store it without
            // reading the view again.
            if (flag) {
                message.what = 1;
                message.obj = mobilePhone;
            } else {
                message.what = 0;
            }

            handler.sendMessage(message);
        }
    }

    /**
     * Built with the fragment and bound to that thread's looper, so the task's result is handled
     * there; it first dismisses the dialog opened by the save click.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();

            if (msg.what == 1) {
                // 保存成功
                AccountPrefs.savePhone(fragment.getContext(), String.valueOf(msg.obj));
                // 已离开界面时只保存新手机号
                if (getActivity() == null) {
                    return;
                }

                // The caller receives status true and the new number as result extras.
                Intent intent = new Intent();
                intent.putExtra("status", true);
                intent.putExtra("mobilePhone", String.valueOf(msg.obj));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else {
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();

            // what is -1 when the number is already registered and 1 when a code came back in obj;
            // any other value means the request failed.
            if (msg.what == -1) {
                Toast.makeText(fragment.getContext(), "手机号已被注册.", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                code = String.valueOf(msg.obj);
                // Starting the countdown and hiding the button blocks further code requests until
                // onFinish restores the button.
                countDownTimer.start();
                timeView.setVisibility(View.VISIBLE);
                codeButton.setVisibility(View.GONE);

                Toast.makeText(fragment.getContext(), "成功获取验证码.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getContext(), "获取验证码失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
