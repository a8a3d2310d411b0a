/*
 * Hosts three bottom tabs, message (0), home (1) and mine (2), each backed by a fragment added
 * lazily into R.id.homeContent and afterwards only hidden or shown, so a fragment keeps its state
 * across tab switches. onCreate wires the tab views, then picks the first tab from the "location"
 * extra. Clicks, the back key and restored state all go through setTabSelection, which needs
 * initControls to have run first. The field position holds the current tab index, and the static
 * pressReturnKeyCount counts back presses on the home tab; it is reset on resume and on every tab
 * change.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.fragments.HomeFragment;
import com.taldero.fragments.MyInfoFragment;
import com.taldero.util.MyApplication;

import unnamed.DensityUtil;
import unnamed.PageTracker;
import unnamed.VersionChecker;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "HomeActivity";

    /**
     * Index of the selected tab (0 message, 1 home, 2 mine), saved under "position" by the
     * two-argument onSaveInstanceState.
     */
    private int position = 0;
    private ImageView messageImage;
    private ImageView mineImage;
    private ImageView homeImage;
    private TextView homeText;
    private TextView messageText;
    private TextView mineText;

    private FragmentManager fragmentManager;
    private Fragment homeFragment;
    private Fragment conversationFragment;
    private Fragment myInfoFragment;

    /**
     * Static, so every HomeActivity instance shares it; onKeyDown increments it, and onResume and
     * clearSelection set it back to 0.
     */
    public static int pressReturnKeyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initControls();
        new VersionChecker(this).checkUpdate();

        // Without a "location" extra the home tab opens. With one, "MESSAGE", "HOME" and "MINE"
        // pick tabs 0, 1 and 2, and any other value also falls back to home; e.g. "MINE" sets
        // position to 2 and shows MyInfoFragment.
        if (!getIntent().hasExtra("location")) {
            position = 1;
            setTabSelection(position);
        } else {
            switch (getIntent().getStringExtra("location")) {
                case "MESSAGE":
                    position = 0;
                    setTabSelection(position);
                    break;
                case "HOME":
                    position = 1;
                    setTabSelection(position);
                    break;
                case "MINE":
                    position = 2;
                    setTabSelection(position);
                    break;
                default:
                    position = 1;
                    setTabSelection(position);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Skips saving the default instance state.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "on Resume...");
        pressReturnKeyCount = 0;
        // PageTracker.trackPage is called with this activity on both resume and pause.
        PageTracker.trackPage(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.trackPage(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Bundle.getInt returns 0 when "position" is absent, so such a bundle reselects the
        // message tab; the tab is chosen before the superclass restore runs.
        position = savedInstanceState.getInt("position");
        setTabSelection(position);
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only the tab index is written, and the superclass is not called.
        outState.putInt("position", position);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the visible home tab, back presses are counted: the first shows a toast and the
            // second or any later one calls DensityUtil.exitApp(). On any other tab, back switches
            // to home instead, which also zeroes the count through clearSelection.
            if (homeFragment != null && homeFragment.isVisible()) {
                pressReturnKeyCount++;
                if (pressReturnKeyCount == 1) {
                    Toast.makeText(this, "再按一次返回键，将退出专拍", Toast.LENGTH_SHORT).show();
                } else if (pressReturnKeyCount >= 2) {
                    DensityUtil.exitApp();
                }
            } else {
                setTabSelection(1);
            }

        }
        // Returns false for every key without calling the superclass implementation.
        return false;
    }

    /**
     * Starts this activity with the given value under the "userType" extra and no "location"
     * extra, so it opens on the home tab.
     */
    public static void startActivity(Context context, String extra) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("userType", extra);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab layout sets position and selects its tab; clicks from any other view fall
            // through the switch with no effect.
            case R.id.message_layout:
                position = 0;
                setTabSelection(position);
                break;
            case R.id.home_layout:
                position = 1;
                setTabSelection(position);
                break;
            case R.id.mine_layout:
                position = 2;
                setTabSelection(position);
                break;
        }
    }

    /**
     * Keeps the support FragmentManager and the icon and label views that setTabSelection and
     * clearSelection change, and routes clicks on the three tab layouts to onClick.
     */
    private void initControls() {
        fragmentManager = getSupportFragmentManager();
        View messageLayout = findViewById(R.id.message_layout);
        View mineLayout = findViewById(R.id.mine_layout);
        View homeLayout = findViewById(R.id.home_layout);
        messageImage = (ImageView) findViewById(R.id.message_image);
        mineImage = (ImageView) findViewById(R.id.mine_image);
        homeImage = (ImageView) findViewById(R.id.home_image);
        messageText = (TextView) findViewById(R.id.message_text);
        homeText = (TextView) findViewById(R.id.home_text);
        mineText = (TextView) findViewById(R.id.mine_text);
        messageLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
    }

    /**
     * Uses one transaction per call: every tab is first drawn unselected and every created
     * fragment hidden, then the chosen tab is highlighted and its fragment added on first use or
     * shown again. Any index other than 0 or 1 selects the mine tab; e.g. 5 shows MyInfoFragment.
     */
    private void setTabSelection(int positionID) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearSelection();
        hideFragments(transaction);
        switch (positionID) {
            case 0:
                messageImage.setImageResource(R.drawable.ic_chat);
                messageText.setTextColor(getResources().getColor(R.color.selected_menu_color));

                if (conversationFragment == null) {
                    // The message tab's fragment comes from MyApplication.getIMkit() rather than
                    // being constructed here.
                    conversationFragment = MyApplication.getIMkit().getConversationFragment();
                    transaction.add(R.id.homeContent, conversationFragment);
                } else {
                    transaction.show(conversationFragment);
                }
                break;
            case 1:
                homeImage.setImageResource(R.drawable.ic_main);
                homeText.setTextColor(getResources().getColor(R.color.selected_menu_color));

                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.homeContent, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;

            default:
                mineImage.setImageResource(R.drawable.ic_mine);
                mineText.setTextColor(getResources().getColor(R.color.selected_menu_color));

                if (myInfoFragment == null) {
                    myInfoFragment = new MyInfoFragment();
                    transaction.add(R.id.homeContent, myInfoFragment);
                } else {
                    transaction.show(myInfoFragment);
                }
                break;
        }

        transaction.commit();
    }

    private void clearSelection() {
        // Resetting here means a back press made before a tab change never counts toward the
        // second press that calls exitApp.
        pressReturnKeyCount = 0;
        messageText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        mineText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        homeText.setTextColor(getResources().getColor(R.color.unselected_menu_color));

        messageImage.setImageResource(R.drawable.ic_un_chat);
        mineImage.setImageResource(R.drawable.ic_un_mine);
        homeImage.setImageResource(R.drawable.ic_un_main);

    }

    /**
     * The null checks skip tabs whose fragment has not been created yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (conversationFragment != null) {
            transaction.hide(conversationFragment);
        }
        if (myInfoFragment != null) {
            transaction.hide(myInfoFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
    }
}
