/*
 * Drives a two-step password reset: the first layout collects a mobile number and a verification
 * code, and the second collects and confirms a new password. The code button passes the number to
 * a CategoryNavigator along with codeHandler. The reply in codeHandler stores the code and starts
 * a 60-second countdown that hides the button. The next button checks the number and the typed
 * code against the stored values, then swaps the two layouts. The save button hashes the password
 * and runs ResetPasswordTask, whose result reaches handler, which opens LoginActivity on success.
 */
package com.taldero.fragments;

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
import com.taldero.view.CustomProgressDialog;

import unnamed.CategoryNavigator;
import unnamed.DebouncedClickListener;
import unnamed.DigestHelper;
import unnamed.InputValidator;
import unnamed.LoginService;

public class ResetPasswordFragment extends Fragment {

    /**
     * Root view returned by onCreateView; initData and every toast read from it, so it must be set
     * before they run.
     */
    private View fragment;
    private EditText passwordText;
    private EditText confirmPasswordText;
    private EditText mobilePhoneText;
    private EditText codeText;
    private Button codeButton;
    private Button nextButton;
    private Button saveButton;
    private TextView timeView;

    private CountDownTimer countDownTimer;
    private CustomProgressDialog dialog;
    /**
     * Code taken from the codeHandler reply; it stays null until a reply with what 1 arrives, and
     * validateMobilePhone rejects a null code.
     */
    private String code;
    /**
     * Number the current code was requested for; an edited number no longer matches it and forces
     * a new request, and it is the number later sent with the reset.
     */
    private String codeMobilePhone;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_reset_password, container, false);

        // Must run before the listeners below, which dereference the fields it assigns.
        initData();

        codeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Blank or whitespace-only input is caught here before the format check.
                if (mobilePhoneText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(fragment.getContext(), "请输入手机号.", Toast.LENGTH_SHORT).show();
                } else if(!InputValidator.isValidMobile(mobilePhoneText.getText().toString())) {
                    Toast.makeText(fragment.getContext(), "手机号格式不正确.", Toast.LENGTH_SHORT).show();
                } else {
                    dialog = new CustomProgressDialog(getActivity(), "正在获取验证码...");
                    dialog.show();
                    // Captured at request time, so later edits to the field do not change which
                    // number is reset.
                    codeMobilePhone = mobilePhoneText.getText().toString();
                    CategoryNavigator categoryNavigator = new CategoryNavigator();
                    categoryNavigator.startExistenceCheck(codeMobilePhone, codeHandler, false);
                }
            }
        });

        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if(validateMobilePhone()) {
                    // onFinish is called by hand because cancel does not invoke it; this hides the
                    // countdown and brings back the code button.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    fragment.findViewById(R.id.layout_reset_password_mobile_phone).setVisibility(View.GONE);
                    fragment.findViewById(R.id.layout_reset_password).setVisibility(View.VISIBLE);
                }
            }
        });

        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if(validatePassword()) {
                    // Only the hex digest goes to the task; the plain password is not passed on.
                    String newPassword = DigestHelper.hashToHex(passwordText.getText().toString());
                    ResetPasswordTask resetPasswordTask = new ResetPasswordTask(handler, codeMobilePhone, newPassword);
                    // The trimmed code becomes params[0] in doInBackground and is sent with the
                    // number and the hash.
                    resetPasswordTask.execute(codeText.getText().toString().trim());
                }
            }
        });

        // Counts 60 seconds in one-second ticks; it is assigned before onCreateView returns, so it
        // exists before any reply can call start.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, for example 59999 ms left shows 59.
                timeView.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                timeView.setVisibility(View.GONE);
                codeButton.setVisibility(View.VISIBLE);
            }
        };

        return fragment;
    }

    public void initData() {
        passwordText = fragment.findViewById(R.id.reset_password_new);
        confirmPasswordText = fragment.findViewById(R.id.reset_password_confirm);
        mobilePhoneText = fragment.findViewById(R.id.reset_password_mobile_phone);
        codeText = fragment.findViewById(R.id.reset_password_phone_message);
        codeButton = fragment.findViewById(R.id.reset_password_get_message);
        nextButton = fragment.findViewById(R.id.save_change_mobile_phone);
        saveButton = fragment.findViewById(R.id.save_reset_password);
        timeView = fragment.findViewById(R.id.reset_password_time);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and its messages run there.
     */
    Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the progress dialog opened by the code button, whatever the reply.
            dialog.dismiss();
            if (msg.what == -1){
                Toast.makeText(fragment.getContext(), "该手机号未被注册.", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                // String.valueOf turns a null obj into the text "null" rather than into null.
                code = String.valueOf(msg.obj);
                countDownTimer.start();
                timeView.setVisibility(View.VISIBLE);
                codeButton.setVisibility(View.GONE);
                Toast.makeText(fragment.getContext(), "验证码发送中，请耐心等待...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getContext(), "获取验证码失败，请重试.", Toast.LENGTH_SHORT).show();;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure, each showing one toast; true is returned
     * only when all pass. Example: with the number unchanged, typing "12345" fails the 6-character
     * check before the code is compared.
     */
    private boolean validateMobilePhone() {
        boolean valid = false;
        if(mobilePhoneText.getText().toString().trim().length() <= 0) {
            Toast.makeText(fragment.getContext(), "请输入手机号.", Toast.LENGTH_SHORT).show();
        } else if(!InputValidator.isValidMobile(mobilePhoneText.getText().toString())) {
            Toast.makeText(fragment.getContext(), "手机号格式不正确.", Toast.LENGTH_SHORT).show();
        } else if(!mobilePhoneText.getText().toString().equals(codeMobilePhone)) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            Toast.makeText(fragment.getContext(), "手机号已修改，请重新获取验证码.", Toast.LENGTH_SHORT).show();
        } else if(codeText.getText().toString().trim().length() != 6) {
            Toast.makeText(fragment.getContext(), "验证码需为6位数字或字母.", Toast.LENGTH_SHORT).show();
        } else if(code == null || !code.equals(codeText.getText().toString().trim())) {
            Toast.makeText(fragment.getContext(), "验证码输入错误，请重新输入.", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Uses the same first-failure order; the trimmed length must be 6 to 20 inclusive, then the
     * character rule applies, then the confirmation must match.
     */
    private boolean validatePassword() {
        boolean valid = false;
        String password = passwordText.getText().toString().trim();
        if(password.length() < 6 || password.length() > 20) {
            Toast.makeText(fragment.getContext(), "密码须为6-20位数字或字母.", Toast.LENGTH_SHORT).show();
        } else if(!InputValidator.isValidPassword(password)) {
            Toast.makeText(fragment.getContext(), "密码须为数字或字母.", Toast.LENGTH_SHORT).show();
        } else if(!confirmPasswordText.getText().toString().trim().equals(password)) {
            Toast.makeText(fragment.getContext(), "密码输入不一致，请重新输入.", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }


    /**
     * Receives the reset outcome from ResetPasswordTask, where what 1 means success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();

            if (msg.what == 1){
                Toast.makeText(fragment.getContext(), "重置密码成功.", Toast.LENGTH_SHORT).show();;
                Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
                // Opens LoginActivity with slide animations; this fragment's activity is not
                // finished here.
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else {
                Toast.makeText(fragment.getContext(), "重置密码失败，请重试.", Toast.LENGTH_SHORT).show();;
            }
        }
    };

    /**
     * An inner class, so it holds a reference to the fragment; the handler is passed in explicitly
     * rather than read from the outer field.
     */
    class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {
        private Handler handler;
        private String mobilePhone;
        private String password;

        public ResetPasswordTask(Handler handler, String mobilePhone, String password) {
            this.handler = handler;
            this.mobilePhone = mobilePhone;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(String... params) {
           // Runs on a background thread, so the LoginService call in reset stays off the UI
           // thread.
           return reset(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground returns.
            notifyResult(result);
        }

        protected Boolean reset(String... params) {
            LoginService loginService = new LoginService();
            // params[0] is the code passed to execute.
            return loginService.resetPassword(mobilePhone, password, params[0]);
        }

        protected void notifyResult(Boolean result) {
            Message message = handler.obtainMessage();

            // Maps true to 1 and false to 0, the values that handler checks.
            if (result) {
                message.what = 1;
            } else {
                message.what = 0;
            }

            handler.sendMessage(message);
        }
    }

}
