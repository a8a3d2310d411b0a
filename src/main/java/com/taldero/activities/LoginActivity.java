/*
 * Login screen. A debounced click checks that account and password are non-empty, hashes the
 * password and runs loginRunnable on a new thread behind a progress dialog. The worker calls
 * LoginService, parses the reply, saves the account through AccountPrefs and posts a success flag
 * to a Handler. That Handler dismisses the dialog and, on success, calls
 * IMSessionManager.loginIM() and opens HomeActivity. Links open registration, password reset or
 * HomeActivity directly, and back calls DensityUtil.exitApp().
 */
package com.taldero.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.DigestHelper;
import unnamed.IMSessionManager;
import unnamed.LoginService;

public class LoginActivity extends RootActivity {
    private static final String TAG = "LoginActivity";

    private EditText accountEditText;
    /**
     * Written on the UI thread by the click handler and read by the worker in loginRunnable; it
     * holds the hex digest once a login starts.
     */
    private String password;
    private String account;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DensityUtil.setStatusBarLight(LoginActivity.this, true);
        }
        addLoginButtonListener();
        addRegisterTextViewListener();
        addRegisterResetPasswordListener();
        addScanTextViewListener();
        // Must follow addLoginButtonListener, which is where accountEditText is looked up; the
        // field is prefilled with AccountPrefs.getSavedPhone().
        accountEditText.setText(AccountPrefs.getSavedPhone());
    }

    private void addLoginButtonListener() {
        Button loginButton = (Button) findViewById(R.id.login_btn);
        accountEditText = (EditText) findViewById(R.id.login_account_edit);
        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                account = accountEditText.getText().toString();
                // Only the hex digest of the password is sent to the server and saved.
                password = ((EditText) findViewById(R.id.login_password_edit)).getText().toString();
                // The empty check uses the raw text, so it runs before hashing; an empty field
                // shows a toast and starts no request.
                if (account.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, "密码或帐号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    password = DigestHelper.hashToHex(password);
                    dialog = new ProgressDialog(LoginActivity.this);
                    dialog.setMessage("登录中...");
                    dialog.show();
                    new Thread(loginRunnable).start();
                }
            }
        });
    }


    private void addRegisterTextViewListener() {
        TextView registerView = (TextView) findViewById(R.id.login_text_view);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Opens HomeActivity directly, without going through LoginService.
     */
    private void addScanTextViewListener() {
        TextView scanView = (TextView) findViewById(R.id.login_scan_text_view);
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void addRegisterResetPasswordListener() {
        TextView registerResetPassword = (TextView) findViewById(R.id.login_forget_password);
        registerResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    Runnable loginRunnable = new Runnable() {

        // Created while the activity is constructed, so it is bound to the main Looper;
        // handleMessage therefore runs on the UI thread and can dismiss the dialog and start
        // activities.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The worker sends a single boolean under "flag"; false covers both a rejected
                // reply and one that cannot be parsed.
                boolean flag = msg.getData().getBoolean("flag");
                dialog.dismiss();
                if (!flag) {
                    Toast.makeText(LoginActivity.this, "密码或帐号错误", Toast.LENGTH_SHORT).show();
                } else {
                    IMSessionManager.loginIM();
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    LoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        };

        public void run() {
            LoginService service = new LoginService();
            // Runs on the worker thread, so the network call stays off the UI thread.
            String response = service.login(account, password);

            Message msg = new Message();
            Bundle bundle = new Bundle();

            // An empty body, "{}" or "null" in any case counts as a failed login, and so does a
            // reply without the account and type.
            if (response.equals("") || response.equals("{}") || response.toLowerCase().equals("null")) {
                bundle.putBoolean("flag", false);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Needs both "account" and "type" keys, and a missing one throws JSONException
                    // and counts as failure. Stores the server's account and type together with
                    // the typed account and the hashed password.
                    AccountPrefs.saveAccount(LoginActivity.this, jsonObject.getString("account"), jsonObject.getString("type"), account, password);
                    bundle.putBoolean("flag", true);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    bundle.putBoolean("flag", false);
                }
            }

            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back press on this screen calls DensityUtil.exitApp(), and false is returned
            // without the superclass handling the key.
            DensityUtil.exitApp();
        }
        return false;
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
