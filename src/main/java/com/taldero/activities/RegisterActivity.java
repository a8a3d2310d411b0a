/*
 * Registration screen that proves the phone number with an SMS code before creating an account.
 * Tapping the code button checks the number, stores it in mobilephone, starts a 60-second
 * countdown and runs a background existence check. That check's handler either resets the
 * countdown or starts a second background task, which stores the returned code in validMsgCode.
 * The register button checks the inputs against those two static fields in a fixed order and only
 * then runs the registration task. Its handler saves the account, opens the home screen and calls
 * IMSessionManager.loginIM; every background result reaches the views through a Handler.
 */
package com.taldero.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DigestHelper;
import unnamed.IMSessionManager;
import unnamed.InputValidator;
import unnamed.NoticeService;
import unnamed.RegisterService;

/**
 * 注册页面
 */
public class RegisterActivity extends RootActivity {
    // 注册时获取验证码的手机号
    private static String mobilephone = "";
    // 产生的短信验证码
    private static String validMsgCode = "";

    // 手机用户类型
    private RadioGroup userTypeGroup;
    /**
     * These three buttons are used only so onCheckedChanged can compare the checked id against
     * each button's id.
     */
    private RadioButton userRadioBtn;
    private RadioButton photographerRadioBtn;
    private RadioButton modelRadioBtn;
    /**
     * Type code sent to registerUserByUserType: "U" for the user button, "S" for photographer and
     * "M" for model. It starts at "U", so registering without touching the group still sends a
     * value.
     */
    private String userType = "U";

    // 验证码获取按钮
    private Button getMsgCodeBtn;
    // 等待时间
    private TextView waitMsgCodeTextView;
    /**
     * The code-button listener starts this timer and the existence handler cancels it. It is
     * created at the end of onCreate, which is in time because clicks arrive only after onCreate
     * returns.
     */
    private CountDownTimer countDownTimer;

    // 电话号码输入栏
    private EditText mobilePhoneEditText;
    // 验证码输入栏
    private EditText msgCodeEditText;
    // 密码输入框
    private EditText passwordEditText;

    // 注册按钮
    private Button registerBtn;
    // 非激活状态注册按钮
    private Button disableRegisterBtn;

    /**
     * 注册时判断手机号在数据库是否存在
     */
    Runnable isMobilephoneExistedRunnable = new Runnable() {
        // Runs on a worker thread started by the code button and reads the phone field again
        // rather than mobilephone. The boolean goes to existenceHandler because views must be
        // changed on the main thread.
        @Override
        public void run() {
            // 判断手机号是否已被注册
            boolean existed = new RegisterService().isMobilephoneExisted(mobilePhoneEditText.getText().toString());

            // 更新UI
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("existed", existed);
            message.setData(bundle);
            existenceHandler.sendMessage(message);
        }

        // This field initializer runs while the activity is being constructed on the main thread,
        // so the Handler delivers its messages to the main looper.
        Handler existenceHandler = new Handler(){
            public void handleMessage(Message message){
                super.handleMessage(message);
                // An SMS is requested only when the number is not registered; a registered number
                // never reaches sendSmsToMobilephoneRunnable.
                if(message.getData().getBoolean("existed")){
                    // 停止倒计时
                    countDownTimer.cancel();
                    // Calling onFinish by hand after cancel resets the view at once: it hides the
                    // wait text, restores "60秒" and shows the code button again so another number
                    // can be tried.
                    countDownTimer.onFinish();

                    // 弹出提示后重新输入
                    Toast.makeText(RegisterActivity.this, "手机号：" + mobilePhoneEditText.getText() + "已被注册", Toast.LENGTH_SHORT).show();
                    mobilePhoneEditText.requestFocus();
                    mobilePhoneEditText.selectAll();
                }else{
                    // 未被注册，请求发送短信
                    new Thread(sendSmsToMobilephoneRunnable).start();
                }
            }
        };
    };

    /**
     * 给手机用户发送短信
     */
    Runnable sendSmsToMobilephoneRunnable = new Runnable() {
        // Started only from existenceHandler. The string returned by the service goes to the main
        // thread under the key "msgCode".
        @Override
        public void run() {
            // 接口发送短信
            String msgCode = new NoticeService().sendSmsToMobilephone(mobilePhoneEditText.getText().toString());

            // 更新验证码
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msgCode", msgCode);
            message.setData(bundle);
            sendSmsHandler.sendMessage(message);
        }

        Handler sendSmsHandler = new Handler(){
            public void handleMessage(Message message){
                super.handleMessage(message);
                // 获取验证码
                String msgCode = message.getData().getString("msgCode");

                // 保存验证码, 供注册时验证
                switch (msgCode) {
                    // An empty string and "error" only show a toast and leave validMsgCode as it
                    // was. Any other string becomes the code that the register check compares
                    // against; for example "482913" is stored and must then be typed exactly.
                    case "":
                        Toast.makeText(RegisterActivity.this, "无法连接服务，请与橙子客服联系.", Toast.LENGTH_SHORT).show();
                        break;
                    case "error":
                        Toast.makeText(RegisterActivity.this, "短信验证码发送错误，请点击重新发送.", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        validMsgCode = msgCode;
                        break;
                }
            }
        };
    };

    /**
     * 手机用户注册
     */
    Runnable registerUserRunnable = new Runnable() {
        // Sends the phone field, the hex digest of the password, the selected type code and the
        // SMS code as typed.
        @Override
        public void run() {
            // 接口注册用户
            String accountId = new RegisterService().registerUserByUserType(mobilePhoneEditText.getText().toString(), DigestHelper.hashToHex(passwordEditText.getText().toString()), userType, msgCodeEditText.getText().toString());

            // 保存账户信息, 跳转首页
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("accountId", accountId);
            message.setData(bundle);
            registerUserHandler.sendMessage(message);
        }

        Handler registerUserHandler = new Handler(){
            public void handleMessage(Message message){
                super.handleMessage(message);
                // 获取账户ID
                String accountId = message.getData().getString("accountId");
                // There are three outcomes: null or "failure" gives the network toast, "error"
                // gives the service toast, and any other string is taken as the new account id.
                if(accountId != null && !accountId.equals("failure")){
                    if(accountId.equals("error")){
                        Toast.makeText(RegisterActivity.this, "注册失败,无法获取到服务.", Toast.LENGTH_SHORT).show();
                    }else{
                        // 保存账号信息
                        AccountPrefs.saveAccount(RegisterActivity.this, accountId, "user", mobilephone, DigestHelper.hashToHex(passwordEditText.getText().toString()));

                        // 去主页
                        HomeActivity.startActivity(RegisterActivity.this, "");

                        // The account is saved with mobilephone, which the register checks have
                        // already shown equals the field, and the password is hashed again from
                        // the same field. The IM login follows only after the home screen has been
                        // started.
                        IMSessionManager.loginIM();
                        // Comes after the startActivity call inside HomeActivity.startActivity so
                        // the slide animation applies to that transition.
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }else{
                    Toast.makeText(RegisterActivity.this, "注册失败，可能是网络连接失败.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };

    /**
     * Order matters here: requestWindowFeature must precede setContentView, and register() needs
     * the registerBtn that initControls looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);

        // 初始化控件
        initControls();
        // 隐私政策
        addPrivacyTextViewListener();
        // 获取短信按钮
        getMsgCode();
        // 注册按钮
        register();

        // 验证码时间
        countDownTimer = new CountDownTimer(1000*60, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 42,800 ms remaining shows "42秒".
                waitMsgCodeTextView.setText(millisUntilFinished/1000 + "秒");
            }

            @Override
            public void onFinish() {
                waitMsgCodeTextView.setVisibility(View.GONE);
                // Puts the label back to the full period so the next start shows 60 until the
                // first tick.
                waitMsgCodeTextView.setText("60秒");
                getMsgCodeBtn.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls(){
        userTypeGroup = (RadioGroup)findViewById(R.id.register_user_type_group);
        userRadioBtn = (RadioButton)findViewById(R.id.register_radio_user);
        photographerRadioBtn = (RadioButton)findViewById(R.id.register_radio_photographer);
        modelRadioBtn = (RadioButton)findViewById(R.id.register_radio_model);
        userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == userRadioBtn.getId()) {
                    userType = "U";
                } else if (checkedId == photographerRadioBtn.getId()) {
                    userType = "S";
                } else if (checkedId == modelRadioBtn.getId()) {
                    userType = "M";
                } else {
                    // Any other id falls back to "U", for example -1 when the group has no checked
                    // button.
                    userType = "U";
                }
            }
        });

        mobilePhoneEditText = (EditText)findViewById(R.id.register_phone_edit_text);
        msgCodeEditText = (EditText)findViewById(R.id.register_msg_code_edit_text);
        passwordEditText = (EditText)findViewById(R.id.register_password_edit_text);
        registerBtn = (Button)findViewById(R.id.register_confirm_button);
        disableRegisterBtn = (Button)findViewById(R.id.register_disable_confirm_button);

        // 显示密码
        final ImageView eyeIcon = (ImageView) this.findViewById(R.id.register_show_password);
        // The checked state of this checkbox decides whether the password is shown, and the eye
        // icon is what toggles it.
        final CheckBox showPasswordCheck = (CheckBox) findViewById(R.id.register_show_password_check);
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox and icon are flipped first, then the transformation is picked from
                // the new state: HideReturnsTransformationMethod shows plain text and
                // PasswordTransformationMethod masks it.
                if(showPasswordCheck.isChecked()){
                    showPasswordCheck.setChecked(false);
                    eyeIcon.setImageResource(R.drawable.ic_eye_closed);
                }else{
                    showPasswordCheck.setChecked(true);
                    eyeIcon.setImageResource(R.drawable.ic_eye_open);
                }
                if(showPasswordCheck.isChecked()){
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation is swapped.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });

        // 同意隐私政策
        final CheckBox checkBox = (CheckBox)findViewById(R.id.register_agree_privacy_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only registerBtn gets the register listener. While the privacy box is unchecked
                // that button is hidden and disableRegisterBtn is shown in its place; this class
                // gives disableRegisterBtn no listener.
                if(isChecked) {
                    registerBtn.setVisibility(View.VISIBLE);
                    disableRegisterBtn.setVisibility(View.GONE);
                }else {
                    registerBtn.setVisibility(View.GONE);
                    disableRegisterBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addPrivacyTextViewListener(){
        TextView privacyTextView = (TextView)this.findViewById(R.id.register_privacy_text_view);
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.startAction(RegisterActivity.this);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * 注册
     */
    private void register(){
        // The checks run in a fixed order and stop at the first failure, each showing a toast:
        // number format, same number as the code request, six characters, equal to validMsgCode,
        // then the password rules. For example, if the field now holds a number other than
        // mobilephone, the user is asked to request a new code even when the typed code matches.
        registerBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // 判断手机号是否正确
                if(!InputValidator.isValidMobile(mobilePhoneEditText.getText().toString())){
                    Toast.makeText(RegisterActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                    mobilePhoneEditText.requestFocus();
                    mobilePhoneEditText.selectAll();

                    // 判断手机号是否修改过
                }else if(!mobilePhoneEditText.getText().toString().equals(mobilephone)){
                    // No field is refocused here; mobilephone changes only when the code button is
                    // tapped again.
                    Toast.makeText(RegisterActivity.this, "手机号修改过，请重新获取验证码.", Toast.LENGTH_SHORT).show();

                    // 重新输入验证码
                }else if(msgCodeEditText.getText().toString().length() != 6){
                    // Length is checked before equality, so a short entry gets the length message
                    // rather than the mismatch message.
                    Toast.makeText(RegisterActivity.this, "短信验证码必须为6位", Toast.LENGTH_SHORT).show();
                    msgCodeEditText.requestFocus();
                    msgCodeEditText.selectAll();

                    // 判断验证码正确
                }else if(!msgCodeEditText.getText().toString().equals(validMsgCode)){
                    Toast.makeText(RegisterActivity.this, "短信验证码输入错误，请确认后重新输入", Toast.LENGTH_SHORT).show();
                    msgCodeEditText.requestFocus();
                    msgCodeEditText.selectAll();

                    // 判断密码格式正确
                }else if(!InputValidator.isValidPassword(passwordEditText.getText().toString()) || passwordEditText.getText().toString().length() < 6){
                    // Fails when isValidPassword rejects the text or when it has fewer than 6
                    // characters; both cases share one toast.
                    Toast.makeText(RegisterActivity.this, "密码至少6位", Toast.LENGTH_SHORT).show();
                    passwordEditText.requestFocus();
                    passwordEditText.selectAll();

                    // 注册用户
                }else{
                    // Registration runs off the main thread and its result arrives through
                    // registerUserHandler.
                    new Thread(registerUserRunnable).start();
                }
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getMsgCode(){
        // These two views are looked up here rather than in initControls; the countdown and the
        // existence handler use them too.
        getMsgCodeBtn = (Button)this.findViewById(R.id.register_get_msgCode_button);
        waitMsgCodeTextView = (TextView)this.findViewById(R.id.register_wait_msgCode_text_view);

        // A valid number is saved to mobilephone before the existence check starts, so the
        // register button can later tell whether the field was edited. The button stays hidden
        // behind the countdown until onFinish shows it again.
        getMsgCodeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // 判断手机号码是否正确
                if(!InputValidator.isValidMobile(mobilePhoneEditText.getText().toString())){
                    Toast.makeText(RegisterActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                    mobilePhoneEditText.requestFocus();
                }else{
                    // 得到正确的手机号
                    mobilephone = mobilePhoneEditText.getText().toString();

                    // 获取验证码按钮消失
                    getMsgCodeBtn.setVisibility(View.GONE);
                    // 开始倒计时
                    countDownTimer.start();
                    // 显示倒计时时间
                    waitMsgCodeTextView.setVisibility(View.VISIBLE);

                    // 刷新用户手机号是否存在
                    new Thread(isMobilephoneExistedRunnable).start();
                }
            }
        });
    }
    
}
