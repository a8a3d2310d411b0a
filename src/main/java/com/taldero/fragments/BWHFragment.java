/*
 * Edits the logged-in model's chest, waist and hip measurements and returns them to the calling
 * activity. initData fills three fields from int extras of the activity's intent, or opens the
 * login screen when no usable account is stored; onResume repeats initData after such a login. The
 * save button validates, shows a progress dialog and starts SaveMeasurementsTask, whose result
 * reaches handler as a Message. On success the handler puts status and the three values in the
 * result intent and finishes the activity.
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
import unnamed.InputValidator;
import unnamed.UserService;

/**
 * 胸腰臀界面
 */

public class BWHFragment extends Fragment {
    private View fragment;
    private EditText chestlineText, waistlineText, hiplineText;
    /**
     * Created for each save; the handler dismisses it, which assumes a save started it.
     */
    private CustomProgressDialog dialog;
    /**
     * account stays null until initData finds a logged-in account; onResume uses that to know
     * whether initialization is still pending.
     */
    private String account, userType;

    /**
     * 保存胸腰臀时更新界面
     */
    Handler handler = new Handler() {
        // what 1 means the server accepted the save; the values are read and parsed again from the
        // fields, which validate had already accepted as numbers.
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if (msg.what == 1) {
                // 已离开界面时不再返回结果
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("status", true);
                // The extra keys match the ones initData reads, so the caller gets the values back
                // under the names it sent them.
                intent.putExtra("chestline", Integer.parseInt(chestlineText.getText().toString()));
                intent.putExtra("waistline", Integer.parseInt(waistlineText.getText().toString()));
                intent.putExtra("hipline", Integer.parseInt(hiplineText.getText().toString()));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_bwh, container, false);
        initData();
        fragment.findViewById(R.id.save_bwh).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                // parseInt runs only after validate, which checks each field with isNumber first.
                if (validate()) { //表单数据验证
                    dialog = new CustomProgressDialog(getActivity(), "保存中...");
                    dialog.show();
                    int chestline = Integer.parseInt(chestlineText.getText().toString());
                    int waistline = Integer.parseInt(waistlineText.getText().toString());
                    int hipline = Integer.parseInt(hiplineText.getText().toString());
                    // handler is passed in so the task reports through a Message instead of
                    // touching views itself.
                    new SaveMeasurementsTask(account, chestline, waistline, hipline, handler).execute();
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
        // The account == null test limits this to the first successful login; later resumes do not
        // overwrite values the user has typed.
        if (account == null && stored != null && !stored.getPassword().equals("")) {
            initData();
        }
    }

    /**
     * 表单数据验证
     */
    private boolean validate() {
        // Fields are checked chest, waist, hip; only the first failing one shows a toast, and true
        // comes back only when all three pass.
        boolean validate = false;
        if (!InputValidator.isNumber(chestlineText.getText().toString())) {
            Toast.makeText(fragment.getContext(), "胸围须输入数字.", Toast.LENGTH_SHORT).show();
        } else if (!InputValidator.isNumber(waistlineText.getText().toString())) {
            Toast.makeText(fragment.getContext(), "腰围须输入数字.", Toast.LENGTH_SHORT).show();
        } else if (!InputValidator.isNumber(hiplineText.getText().toString())) {
            Toast.makeText(fragment.getContext(), "臀围须输入数字.", Toast.LENGTH_SHORT).show();
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * 显示胸围，腰围，臀围
     */
    private void initData() {
        Account acce = AccountPrefs.loadAccount(fragment.getContext());
        // On this branch the three EditText fields are not looked up, so they stay null until
        // onResume runs initData again.
        if (acce == null || acce.getPassword().equals("")) {//未登录，弹出登录界面
            Intent i = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            account = acce.getAccountId();
            // userType comes from the stored account here, whereas AirlineFragment reads it from
            // the intent.
            userType = acce.getUserType();
            chestlineText = (EditText) fragment.findViewById(R.id.bwh_bust);
            waistlineText = (EditText) fragment.findViewById(R.id.bwh_waist);
            hiplineText = (EditText) fragment.findViewById(R.id.bwh_hips);
            Intent intent = getActivity().getIntent();
            // An extra that is missing shows 0 in its field.
            chestlineText.setText(String.valueOf(intent.getIntExtra("chestline", 0)));
            waistlineText.setText(String.valueOf(intent.getIntExtra("waistline", 0)));
            hiplineText.setText(String.valueOf(intent.getIntExtra("hipline", 0)));
        }
    }

    /**
     * 保存胸腰臀围
     */
    class SaveMeasurementsTask extends AsyncTask<String, Void, Boolean> {
        private String account;
        /**
         * The measurements arrive already parsed as ints, so the background thread does not read
         * the views.
         */
        private int chestline;
        private int waistline;
        private int hipline;
        private Handler resultHandler;

        public SaveMeasurementsTask(String account, int chestline, int waistline, int hipline, Handler resultHandler) {
            this.account = account;
            this.chestline = chestline;
            this.waistline = waistline;
            this.hipline = hipline;
            this.resultHandler = resultHandler;
        }

        protected Boolean doInBackground(String... param) {
            UserService service = new UserService();
            // Runs off the main thread; the Boolean result goes to onPostExecute on the main
            // thread.
            return service.updateModelBWH(account, chestline, waistline, hipline);
        }

        protected void onPostExecute(Boolean result) {
            onSaveResult(result);
        }

        /**
         * Turns the Boolean into what 1 for success and 0 for failure, the codes the handler
         * checks.
         */
        protected void onSaveResult(Boolean result) {
            Message m = resultHandler.obtainMessage();
            if (result) {
                m.what = 1;
            } else {
                m.what = 0;
            }
            resultHandler.sendMessage(m);
        }
    }
}
