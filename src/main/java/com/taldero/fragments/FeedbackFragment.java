/*
 * Collects a feedback message with optional name, phone and email, checks it, and submits it on a
 * background task through FeedbackService. The account id of the stored login is sent along, or
 * null when no account with a non-empty password is stored. initData must run before the save
 * listener can read the fields. On success only the description box is cleared.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.pojo.Account;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.FeedbackService;
import unnamed.InputValidator;

public class FeedbackFragment extends Fragment {

    /**
     * Null when no logged-in account is stored; feedback is still submitted then.
     */
    private String account;
    private EditText nameText;
    private EditText mobilePhoneText;
    private EditText mailText;
    private EditText descriptionText;
    private View fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_feedback, container, false);

        initData();

        fragment.findViewById(R.id.save_feedback).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if (validate()) {
                    String name = nameText.getText().toString().trim();
                    String mobilePhone = mobilePhoneText.getText().toString().trim();
                    String mailAddress = mailText.getText().toString().trim();
                    // The description is sent as typed, without trimming.
                    String description = descriptionText.getText().toString();
                    // The order must match the params indexes in SubmitFeedbackTask: account,
                    // name, phone, mail, description.
                    new SubmitFeedbackTask().execute(
                            account,
                            name,
                            mobilePhone,
                            mailAddress,
                            description
                    );
                }
            }
        });

        return fragment;
    }

    private void initData() {
        Account account = AccountPrefs.loadAccount(fragment.getContext());
        if (account != null && !account.getPassword().equals("")) {
            this.account = account.getAccountId();
        }
        nameText = (EditText) fragment.findViewById(R.id.feedback_name);
        mobilePhoneText = (EditText) fragment.findViewById(R.id.feedback_telephone);
        mailText = (EditText) fragment.findViewById(R.id.feedback_mail);
        descriptionText = (EditText) fragment.findViewById(R.id.feedback_description);
    }

    private boolean validate() {
        boolean pass = false;
        // The checks run in order and stop at the first failure, so at most one toast is shown.
        // The description is required. Phone and email may be empty but are validated when filled.
        if (descriptionText.getText().toString().length() <= 0) {
            Toast.makeText(fragment.getContext(), "请填写您的宝贵意见.", Toast.LENGTH_SHORT).show();
        } else {
            String mobilePhone = mobilePhoneText.getText().toString().trim();
            if (!(mobilePhone.length() > 0) || InputValidator.isValidMobile(mobilePhone)) {
                String mailAddress = mailText.getText().toString().trim();
                if (!(mailAddress.length() > 0) || InputValidator.isEmail(mailAddress)) {
                    pass = true;
                } else {
                    Toast.makeText(fragment.getContext(), "您输入的邮箱格式不正确.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.getContext(), "您输入的手机号格式不正确.", Toast.LENGTH_SHORT).show();
            }
        }
        return pass;
    }

    class SubmitFeedbackTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Returns the service's Boolean, which onPostExecute unboxes.
            return new FeedbackService().addFeedbackInfo(params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Name, phone and mail stay filled after a successful submit.
                descriptionText.setText("");
                Toast.makeText(fragment.getContext(), "非常感谢您的宝贵意见.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getContext(), "提交失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
