/*
 * Lets a signed-in user or studio edit one profile text field, described by a TextType taken from
 * the hosting activity's intent. initView reads the stored account and the TextType, fills the
 * title, note and current value, and sets the EditText's line mode, input type and length limit;
 * if no account with a password is stored it opens LoginActivity instead, and onResume runs it
 * again once one is stored. A save click runs validate, shows a progress dialog and starts
 * SaveTextTask, which calls the studio or user service update for that field off the main thread.
 * The outcome returns through handler: success hands the new value back to the caller and finishes
 * the activity, and failure shows a toast.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.TextType;
import com.taldero.view.CustomProgressDialog;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.InputValidator;
import unnamed.StudioService;
import unnamed.UserService;

/*
* 文字修改界面
* */
public class ChangeTextFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every view lookup and toast context goes through it.
     */
    private View fragment;

    /**
     * Account id and type from AccountPrefs, set only by initView when a stored account has a
     * password; account stays null until then, which is how onResume tells that setup has not run.
     */
    private String account;
    private String userType; // user or studio
    /**
     * Field description read from the "textType" intent extra; it gives the field name sent to the
     * service, the validation rules and the edit box setup.
     */
    private TextType textType;
    private EditText editText;

    private CustomProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_change_text, container, false);

        // init view
        initView();

        editText = (EditText)fragment.findViewById(R.id.change_text);

        // 保存
        fragment.findViewById(R.id.save_change_text).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Nothing is saved and no dialog is shown when validate fails; validate has
                // already shown its own toast.
                if (validate()) {
                    dialog = new CustomProgressDialog(getActivity(), "保存中...");
                    dialog.show();

                    // The value is trimmed as validate trimmed it, so the checked text and the
                    // saved text match.
                    String fieldValue = editText.getText().toString().trim();
                    // The task copies the account, type and field name, so it keeps the values it
                    // was started with even if initView runs again before it finishes.
                    SaveTextTask saveTextTask = new SaveTextTask(handler, account, userType, textType.getFieldName(), fieldValue);
                    saveTextTask.execute(new String[0]);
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
        // Setup is retried only when it has not run yet and a stored account with a non-empty
        // password now exists, which is the case on returning from LoginActivity after signing in.
        if (account == null && stored != null && !stored.getPassword().equals("")) {
            initView();
        }
    }

    /*
    * 处理保存结果
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog shown by the save click is dismissed for both outcomes, before any check
            // on whether the fragment is still attached.
            dialog.dismiss();
            if (msg.what == 1) { // 成功
                String fieldValue = String.valueOf(msg.obj);
                // 已离开界面时不再返回结果
                if (getActivity() == null) {
                    return false;
                }

                // The caller reads "status" and "value" from the result intent; "value" is the
                // trimmed text that was saved.
                Intent data = new Intent();
                data.putExtra("status", true);
                data.putExtra("value", fieldValue);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else { // 失败
                String message = String.valueOf(msg.obj);
                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            }

            return false;
        }
    });

    /**
     * 初始化和设置View
     */
    private void initView() {
        // With no stored account, or one whose password is empty, the login screen opens and none
        // of the fields below are set, so textType stays null.
        Account acc = AccountPrefs.loadAccount(fragment.getContext());
        if (acc == null || acc.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            account = acc.getAccountId();
            userType = acc.getUserType();
            Bundle bundle = getActivity().getIntent().getExtras();
            // The "textType" extra is required; a missing extras bundle or missing TextType leaves
            // nothing to show.
            textType = (TextType)bundle.getSerializable("textType");

            EditText changeText = (EditText)fragment.findViewById(R.id.change_text);
            changeText.setText(textType.getFieldValue());

            TextView changeTextTitle = (TextView)fragment.findViewById(R.id.change_text_title);
            changeTextTitle.setText(textType.getTitle());

            TextView changeTextMark = (TextView)fragment.findViewById(R.id.change_text_mark);
            changeTextMark.setText(textType.getMark());

            // Multi-line fields get a taller box with text starting at the top; every other field
            // is kept to one line.
            changeText.setSingleLine(!textType.getMultiLine());
            if (textType.getMultiLine()) {
                changeText.setMinHeight(400);
                changeText.setGravity(Gravity.TOP);
            }

            // Only "int", "email" and "telephone" change the keyboard; any other field type keeps
            // the input type from the layout.
            switch (textType.getFieldType()) {
                case "int":
                    changeText.setInputType(InputType.TYPE_CLASS_NUMBER); break;
                case "email":
                    changeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS); break;
                case "telephone":
                    changeText.setInputType(InputType.TYPE_CLASS_PHONE); break;
            }

            // A max length of zero or less means no limit; otherwise a single LengthFilter
            // replaces the box's filters, so typed or pasted text stops at that length.
            if (textType.getMaxLength() > 0) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(textType.getMaxLength());
                changeText.setFilters(filters);
            }
        }
    }

    /*
    * 验证表单的有效性
     */
    private boolean validate() {
        // Stays false unless one branch below accepts the input.
        boolean isValid = false;

        String value = editText.getText().toString();
        value = value.trim();
        // Empty is judged after trimming, so input of only spaces counts as empty: a required
        // field rejects it, and an optional field accepts it and saves an empty string.
        if (textType.getNotNull() && value.length() <= 0) { // 不能为空
            Toast.makeText(fragment.getContext(), "不能为空.", Toast.LENGTH_SHORT).show();
        } else if (value.length() > 0) { // 有输入
            String fieldType = textType.getFieldType();
            switch (fieldType) {
                case "int":
                    if (!InputValidator.isNumber(value)) {
                        Toast.makeText(fragment.getContext(), "请输入数字.", Toast.LENGTH_SHORT).show();
                    } else {
                        isValid = true;
                    }
                    break;
                case "email":
                    if (!InputValidator.isEmail(value)) {
                        Toast.makeText(fragment.getContext(), "邮箱格式错误.", Toast.LENGTH_SHORT).show();
                    } else {
                        isValid = true;
                    }
                    break;
                case "telephone":
                    if (!InputValidator.isTelephone(value)) {
                        Toast.makeText(fragment.getContext(), "座机号格式错误.", Toast.LENGTH_SHORT).show();
                    } else {
                        isValid = true;
                    }
                    break;
                // Field types with no format check, such as plain text, accept any non-empty
                // input.
                default: isValid = true; break;
            }
        } else {
            isValid = true;
        }

        return isValid;
    }

    /*
    * 保存字段的异步任务
     */
    class SaveTextTask extends AsyncTask {
        private Handler resultHandler;
        private String account;
        private String userType;
        private String fieldName;
        private String fieldValue;

        public SaveTextTask(Handler handler, String account, String userType, String fieldName, String fieldValue) {
            this.resultHandler = handler;
            this.userType = userType;
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
            this.account = account;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveValue((String[])params);
        }

        /**
         * Picks the service from the user type and then the update call from the field name; an
         * unknown type or field name leaves result false, which is reported as a failed save. For
         * example, type "user", field "height" and value "170" gives index 5 and calls
         * updateModelHeight with the number 170.
         */
        protected Boolean saveValue(String... params) {
            Boolean result = false;
            switch (userType) {
                // Studio and user accounts support different fields; both share "name", "mail" and
                // "alipayAccount", but each service has its own update call.
                case "studio":
                    StudioService studioService = new StudioService();
                    int studioStatus = -1;
                    switch (this.fieldName) {
                        case "name": studioStatus = 0; break;
                        case "contacts": studioStatus = 1; break;
                        case "phone": studioStatus = 2; break;
                        case "address": studioStatus = 3; break;
                        case "mail": studioStatus = 4; break;
                        case "introduction": studioStatus = 5; break;
                        case "alipayAccount": studioStatus = 6; break;
                    }

                    switch (studioStatus) {
                        case 0: result = studioService.updateName(this.account, this.fieldValue); break;
                        case 1: result = studioService.updateContacts(this.account, this.fieldValue); break;
                        case 2: result = studioService.updatePhone(this.account, this.fieldValue); break;
                        case 3: result = studioService.updateAddress(this.account, this.fieldValue); break;
                        case 4: result = studioService.updateMail(this.account, this.fieldValue); break;
                        case 5: result = studioService.updateIntroduction(this.account, this.fieldValue); break;
                        case 6: result = studioService.updateAlipayAccount(this.account, this.fieldValue); break;
                    }
                    break;
                case "user":
                    UserService userService = new UserService();
                    int userStatus = -1;
                    switch (this.fieldName) {
                        case "name": userStatus = 0; break;
                        case "birthday": userStatus = 1; break;
                        case "mail": userStatus = 2; break;
                        case "alipayAccount": userStatus = 3; break;
                        case "equipment": userStatus = 4; break;
                        case "height": userStatus = 5; break;
                        case "weight": userStatus = 6; break;
                    }

                    switch (userStatus) {
                        case 0: result = userService.updateName(this.account, this.fieldValue); break;
                        case 1: result = userService.updateBirthday(this.account, this.fieldValue); break;
                        case 2: result = userService.updateMail(this.account, this.fieldValue); break;
                        case 3: result = userService.updateAlipayAccount(this.account, this.fieldValue); break;
                        case 4: result = userService.updateEquipment(this.account, this.fieldValue); break;
                        // Height and weight are sent as int values parsed from the text, while
                        // every other field is sent as the string.
                        case 5: result = userService.updateModelHeight(this.account, Integer.parseInt(this.fieldValue)); break;
                        case 6: result = userService.updateModelWeight(this.account, Integer.parseInt(this.fieldValue)); break;
                    }
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread; the result is still forwarded through the
            // handler so the fragment handles success and failure in one place.
            showResult((Boolean)result);
        }

        protected void showResult(Boolean result) {
            // obtainMessage takes a pooled Message already addressed to the handler; what 1
            // carries the saved value and what 0 carries the text shown in the failure toast.
            Message msg = resultHandler.obtainMessage();
            if (result) {
                msg.what = 1;
                msg.obj = this.fieldValue;
            } else {
                msg.obj = "保存失败，请重试.";
                msg.what = 0;
            }

            resultHandler.sendMessage(msg);
        }
    }
}
