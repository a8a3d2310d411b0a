/*
 * Shows another user's home page with a bottom menu of two tabs (ta and main), a chat entry and a
 * watch toggle. onCreate reads the displayed CategoryDisplay and the signed-in account, binds the
 * views and the watch button, then picks the starting tab from the location extra. setTabSelection
 * adds each tab fragment to the container the first time and later only hides and shows it. Index
 * 2 leaves the tabs as they are and starts the chat screen instead. The position field records the
 * shown tab for state saving, and onKeyDown sends back presses to the main tab before the activity
 * may close.
 */
package com.taldero.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.fragments.NormalUserHomeFragment;
import com.taldero.fragments.NormalUserTaFragment;
import com.taldero.pojo.Account;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.util.MyApplication;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.LoginPrompt;
import unnamed.WatchButtonHelper;

/**
 * Normal User(User,or ta  );
 * 普通用户主页
 */
public class NormalUserHomeActivity extends RootActivity implements View.OnClickListener {
    private Account account;
    private CategoryDisplay categoryDisplay;
    private TextView normalUserTaText;
    private TextView normalUserHomeText;
    private TextView normalUserContactText;
    private ImageView normalUserTaImage;
    private ImageView normalUserHomeImage;
    private ImageView normalUserContactImage;
    private TextView watchTextView;
    private LinearLayout watchLinearLayout;
    private ImageView watchImageView;

    private String currentAccount = null;
    /**
     * Recomputed from the button text on each click: true when the label is not the watch text,
     * meaning the user already watches this page; the handler reads it to pick the new label.
     */
    private boolean isWatch = true;
    /**
     * Sends the watch or unwatch request and loads the initial watch state into the button views.
     */
    private WatchButtonHelper attentionUtil = new WatchButtonHelper();


    private FragmentManager fragmentManager;
    private NormalUserTaFragment normalUserTaFragment;
    private NormalUserHomeFragment normalUserHomeFragment;
    /**
     * Index of the shown tab, 0 for ta or 1 for main; 2 is never stored because chat opens a
     * separate screen.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_user_home);

        // Order matters: initControls reads categoryDisplay and currentAccount set by initParams,
        // and addWatchListener uses watchLinearLayout, which initControls finds.
        initParams();
        initControls();
        addWatchListener();

        // Must be set before any setTabSelection call below, which begins its transaction on it.
        fragmentManager = getFragmentManager();// 先实例化FragmentManager

        // Maps the launch location to a tab: MINE to 0 (ta), HOME to 1 (main), MESSAGE to 2
        // (chat, opened over tab 1). Any other value or no extra opens tab 1.
        if (getIntent().hasExtra("location")) {
            switch (getIntent().getStringExtra("location")) {
                case "MINE":
                    position = 0;
                    setTabSelection(position);
                    break;
                case "HOME":
                    position = 1;
                    setTabSelection(position);
                    break;
                case "MESSAGE":
                    position = 1;
                    setTabSelection(position);
                    // Tab 1 is committed first so a page sits under the chat; index 2 skips
                    // clearing and hiding, so that page stays shown.
                    setTabSelection(2);
                    break;
                default:
                    position = 1;
                    setTabSelection(position);
                    break;
            }
        } else {
            position = 1;
            setTabSelection(position);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reselects the index stored by onSaveInstanceState, replacing the tab onCreate picked
        // from the intent.
        position = savedInstanceState.getInt("position");
        setTabSelection(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 只保存当前选中的tab，不调用super
        outState.putInt("position", position);
    }

    public static void startAction(Context context, CategoryDisplay categoryDisplay) {
        // No location extra is set, so the page opens on tab 1; initParams reads the object back
        // with getSerializableExtra.
        Intent intent = new Intent(context, NormalUserHomeActivity.class);
        intent.putExtra("categoryDisplay", categoryDisplay);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab entries use this listener; the contact entry has its own listener set
        // in initControls.
        switch (v.getId()) {
            case R.id.normal_user_home_menu_ta:// 他(ta)
                position = 0;
                setTabSelection(position);
                break;
            case R.id.normal_user_home_menu_main:// 主页(main)
                position = 1;
                setTabSelection(position);
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示他(ta),1表示主页(main),2表示消息(chat)
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 清除掉所有的选中状态。
        if (index != 2) {
            // Index 2 skips this so the current tab keeps its highlight and stays visible while
            // the chat screen opens.
            clearSelection();
            // 隐藏所有的Fragment，以防止有多个Fragment显示在界面上的情况
            hideFragments(transaction);
        }
        switch (index) {
            case 0:
                // 点击他(ta) tab时，改变控件的图片和文字颜色
                normalUserTaImage.setImageResource(R.drawable.ic_shop);
                normalUserTaText.setTextColor(getResources().getColor(R.color.selected_menu_color));
                // Fragments are created once and kept in fields; later selections only show the
                // existing instance, so it is not rebuilt on each tab switch.
                if (normalUserTaFragment == null) {
                    // 如果 not exist,则创建一个并添加到界面上
                    normalUserTaFragment = new NormalUserTaFragment();
                    transaction.add(R.id.normal_user_home_container, normalUserTaFragment);
                } else {
                    // 如果 exist,则直接显示出来
                    transaction.show(normalUserTaFragment);
                }
                break;
            case 1:
                // 点击主页(main) tab时，改变控件的图片和文字颜色
                normalUserHomeImage.setImageResource(R.drawable.ic_main);
                normalUserHomeText.setTextColor(getResources().getColor(R.color.selected_menu_color));
                if (normalUserHomeFragment == null) {
                    // 如果 not exist,则创建一个并添加到界面上
                    normalUserHomeFragment = new NormalUserHomeFragment();
                    transaction.add(R.id.normal_user_home_container, normalUserHomeFragment);
                } else {
                    // 如果 exist,则直接显示出来
                    transaction.show(normalUserHomeFragment);
                }
                break;
            case 2:
                // Returning here skips commit, so the begun transaction is dropped; without a
                // signed-in account the chat is never started.
                if (account == null) {
                    LoginPrompt.showLoginDialog(this);
                    return;
                }
                // With no categoryDisplay there is no peer account and nothing opens; the empty
                // transaction is still committed below.
                if (categoryDisplay != null) {
                    Intent intent = MyApplication.getIMkit().getChattingActivityIntent(categoryDisplay.getAccount());
                    startActivity(intent);
                }
                break;
        }
        // Applies the hide, add and show steps together, so only the selected fragment ends up
        // visible.
        transaction.commit();
    }

    /**
     * 设置关注按钮的显示状态和点击事件
     */
    private void addWatchListener() {
        // The button is hidden only when a signed-in user views their own page; e.g. signed in as
        // A and viewing A hides it, while viewing B or being signed out shows it.
        if (currentAccount == null || categoryDisplay == null || !categoryDisplay.getAccount().equals(currentAccount)) {
            watchLinearLayout.setVisibility(View.VISIBLE);
        } else {
            watchLinearLayout.setVisibility(View.GONE);
        }
        watchLinearLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Example: if the label equals the watch string, isWatch becomes false,
                // toggleWatch receives true to start watching, and on success the label switches
                // to the cancel text.
                isWatch = !watchTextView.getText().equals(getResources().getString(R.string.normal_user_home_menu_watch));

                // Created during the click on the UI thread, so it is bound to that thread's
                // Looper and may update views when the request reports back.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);

                        // Only a non-zero what updates the views and shows a toast; a zero result
                        // leaves the button unchanged.
                        if (message.what != 0) {
                            if (!isWatch) {
                                watchTextView.setText(getResources().getString(R.string.normal_user_home_menu_cancel_watch));
                                watchImageView.setImageResource(R.drawable.ic_watch);
                                Toast.makeText(NormalUserHomeActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                            } else {
                                watchTextView.setText(getResources().getString(R.string.normal_user_home_menu_watch));
                                watchImageView.setImageResource(R.drawable.ic_un_watch);
                                Toast.makeText(NormalUserHomeActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                // Signed-out users get a dialog offering login instead of a request; the negative
                // button only closes it.
                if (currentAccount == null) {
                    // 未登录状态
                    new AlertDialog.Builder(NormalUserHomeActivity.this).setTitle("尚未登录").setMessage("告诉我你的选择")
                            .setPositiveButton("登录/注册", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginActivity.startAction(NormalUserHomeActivity.this);
                                }
                            }).setNegativeButton("继续逛逛", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

                } else {
                    // Passes the wanted new state, the opposite of isWatch, together with both
                    // account ids and the displayed user's type.
                    attentionUtil.toggleWatch(handler, !isWatch, currentAccount, categoryDisplay.getAccount(), categoryDisplay.getUserType());
                }

            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initControls() {
        ((TextView) findViewById(R.id.normal_user_home_title)).setText(categoryDisplay.getName());

        // The two tab entries share onClick, while the contact entry uses its own listener that
        // calls setTabSelection(2).
        View taLayout = findViewById(R.id.normal_user_home_menu_ta);
        View mainLayout = findViewById(R.id.normal_user_home_menu_main);
        View contactLayout = findViewById(R.id.normal_user_home_menu_contact);
        normalUserTaImage = (ImageView) findViewById(R.id.normal_user_home_menu_ta_image);
        normalUserHomeImage = (ImageView) findViewById(R.id.normal_user_home_menu_main_image);
        normalUserContactImage = (ImageView) findViewById(R.id.normal_user_home_menu_contact_image);
        normalUserTaText = (TextView) findViewById(R.id.normal_user_home_menu_ta_text);
        normalUserHomeText = (TextView) findViewById(R.id.normal_user_home_menu_main_text);
        normalUserContactText = (TextView) findViewById(R.id.normal_user_home_menu_contact_text);
        taLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // The chat opens in its own screen; position keeps the tab shown here.
                setTabSelection(2);
            }
        });

        watchLinearLayout = (LinearLayout) findViewById(R.id.normal_user_home_watch);
        watchImageView = (ImageView) findViewById(R.id.normal_user_home_watch_image);
        watchTextView = (TextView) findViewById(R.id.normal_user_home_watch_text);
        // The initial watch state is loaded only for a signed-in user; otherwise the button keeps
        // the label from the layout.
        if (currentAccount != null) {
            attentionUtil.bindWatchState(watchTextView, watchImageView, currentAccount, categoryDisplay.getAccount(), categoryDisplay.getUserType());
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Resets all three menu entries to the unselected colour and icon before setTabSelection
        // highlights one.
        normalUserTaText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        normalUserHomeText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        normalUserContactText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        normalUserTaImage.setImageResource(R.drawable.ic_un_shop);
        normalUserHomeImage.setImageResource(R.drawable.ic_un_main);
        normalUserContactImage.setImageResource(R.drawable.ic_un_chat);
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks cover tabs not opened yet, whose fragments do not exist.
        if (normalUserTaFragment != null) {
            transaction.hide(normalUserTaFragment);
        }
        if (normalUserHomeFragment != null) {
            transaction.hide(normalUserHomeFragment);
        }
    }

    private void initParams() {
        categoryDisplay = (CategoryDisplay) getIntent().getSerializableExtra("categoryDisplay");
        // A null account means nobody is signed in; currentAccount then stays null, which shows
        // the watch button, makes its clicks open the login dialog and blocks the chat.
        account = AccountPrefs.loadAccount(this);
        currentAccount = (account == null) ? null : account.getAccountId();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // && binds tighter than ||, so the first branch takes any key other than back, and also
        // back when location is MINE.
        boolean result;
        // Keys other than back, and any key when opened with location MINE, go straight to the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || getIntent().hasExtra("location") && getIntent().getStringExtra("location").equals("MINE")) {
            result = super.onKeyDown(keyCode, event);
        } else if (normalUserHomeFragment == null || !normalUserHomeFragment.isVisible()) {
            // 不是主页时，切回主页
            setTabSelection(1);
            // Returning false without calling super keeps the activity open; e.g. back on tab 0
            // switches to tab 1, and a second back reaches super.
            result = false;
        } else {
            // Back while the main tab is visible gets the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
