/*
 * Builds the signed-in user's profile tab: it wires taps on follow, fan, order, feedback, role,
 * settings, share and rating entries, then fills counts and profile data from services. The
 * account is read from AccountPrefs in initControls and again in onResume. isLogined both tests
 * the account and, on failure, resets the name label and binds the header to the login screen.
 * asyLoadUserInfo starts four AsyncTasks plus a version check whose answer arrives through the
 * handler field. The pull-to-refresh spinner is turned on by loadUserInfo or a swipe, and a
 * finished load turns it off in UserInfoTask.
 */
package com.taldero.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.taldero.R;
import com.taldero.activities.BasicUserInfoActivity;
import com.taldero.activities.FeedbackActivity;
import com.taldero.activities.LoginActivity;
import com.taldero.activities.ModelActivity;
import com.taldero.activities.MyAttentionActivity;
import com.taldero.activities.MyFansActivity;
import com.taldero.activities.PhotographerActivity;
import com.taldero.activities.SettingActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.AppVersion;
import com.taldero.pojo.User;

import java.util.Map;

import unnamed.AccountPrefs;
import unnamed.AttentionService;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.DisplayUtils;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.OrderService;
import unnamed.UserService;
import unnamed.VersionChecker;

/**
 * 我的个人信息页面
 */
public class MyInfoFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; the handler, the tasks and every helper find their views
     * through it, so they assume onCreateView has already run.
     */
    private View fragment;
    private SwipeRefreshLayout refreshView;
    /**
     * These are the same views as the layout_photographer and layout_model click targets;
     * UserInfoTask shows or hides them by the user's role flags.
     */
    private View photographerBlockView;
    private View modelBlockView;
    private Account account;
    /**
     * Stays "" until initControls or onResume finds a logged-in account. The load tasks start
     * only after isLogined() passes, so they normally receive the stored id.
     */
    private String accountId = "";

    /**
     * Bound to the Looper of the thread that constructs the fragment; asyLoadUserInfo hands it to
     * VersionChecker.checkUpdate as the target for its result.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A message with what == 1 carries the remote AppVersion in obj. The badge shows only
            // when the remote number is strictly greater: remote 12 against local 11 shows it, 11
            // against 11 hides it.
            if (message.what == 1) {
                AppVersion version = (AppVersion) message.obj;

                VersionChecker versionChecker = new VersionChecker(fragment.getContext());
                AppVersion localVer = versionChecker.getLocalVersion();
                if (version.getVersionNo() > localVer.getVersionNo()) {
                    fragment.findViewById(R.id.setting_version).setVisibility(View.VISIBLE);
                } else {
                    fragment.findViewById(R.id.setting_version).setVisibility(View.GONE);
                }
            }
            // Returning false lets Handler.handleMessage run as well, and this handler does not
            // override it.
            return false;
        }
    });

    public MyInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragment = inflater.inflate(R.layout.fragment_my_information, container, false);

        // These two check the login state when tapped, not now, so after a later login the tap
        // opens the real screen instead of LoginActivity.
        registerCheckedEvent(this.fragment, R.id.layout_my_attention, MyAttentionActivity.class);
        registerCheckedEvent(this.fragment, R.id.layout_my_fans, MyFansActivity.class);

        // 跳转至“我的订单”
        jumpToOrder(R.id.layout_order_pay, "待付款");
        jumpToOrder(R.id.layout_order_appointing, "已预约");
        jumpToOrder(R.id.layout_order_appoint_success, "已受理");
        jumpToOrder(R.id.layout_order_appoint_fail, "已拒绝");
        jumpToOrder(R.id.layout_order_comment, "待评论");
        // Each entry passes its own status label to IntentLauncher; the unfinished-orders entry
        // passes ALL instead of a single status.
        jumpToOrder(R.id.layout_not_completed_order, "ALL");// 未完成的订单

        // These open their screen with no login check, unlike the registerCheckedEvent entries
        // above.
        registerEvent(fragment, R.id.layout_feedback, FeedbackActivity.class);
        registerEvent(fragment, R.id.layout_photographer, PhotographerActivity.class);
        registerEvent(fragment, R.id.layout_model, ModelActivity.class);

        // 打开设置界面
        fragment.findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                // Slide-in-from-right transition, the same one used by every listener here that
                // starts its own Intent.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Must run before the next lines: it assigns refreshView and loads the account that the
        // refresh listener tests.
        initControls();

        // 下拉刷新
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A guest has nothing to load, so the spinner started by the swipe is stopped at
                // once; otherwise UserInfoTask stops it when its load ends.
                if (!isLogined()) {
                    refreshView.setRefreshing(false);
                } else {
                    asyLoadUserInfo();
                }
            }
        });

        // 分享
        fragment.findViewById(R.id.layout_share).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // The SDK is initialised on each tap, before a fresh OnekeyShare is configured and
                // shown over the host activity.
                ShareSDK.initSDK(getActivity());
                OnekeyShare oks = new OnekeyShare();

                oks.disableSSOWhenAuthorize();
                oks.setTitle("来影约，找到你的摄影拍档");// 分享标题
                oks.setTitleUrl("http://www.photo-booking.example");// 点击标题跳转链接
                oks.setText("影约为摄影线上预约平台，一键预约摄影师，轻松找到各类模特，设定时间充分利用，明码标价童叟无欺。");
                oks.setImageUrl("http://image.photo-booking.example:90/pictures/logo.png?v1.0.2");// 分享图片链接
                oks.setUrl("http://www.photo-booking.example");// 分享链接

                // The site name comes from the app_name string resource, so it follows the app's
                // localisation.
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl("http://www.photo-booking.example");// 应用跳转链接

                oks.show(getActivity());
            }
        });

        // 应用市场打分
        fragment.findViewById(R.id.layout_score_market).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Needs no login; the tap goes straight to DensityUtil.openAppMarket.
                DensityUtil.openAppMarket();
            }
        });

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the page resumes, so counts change after returning from the order or
        // follow screens. The account is read again too, so a login made meanwhile shows.
        account = AccountPrefs.loadAccount(fragment.getContext());
        // When logged in, the profile header is bound again to BasicUserInfoActivity, replacing
        // any LoginActivity listener left by an earlier failed check. When not, isLogined has
        // already bound it to login.
        if (isLogined()) {
            accountId = account.getAccountId();
            fragment.findViewById(R.id.layout_customer).setVisibility(View.VISIBLE);
            registerCheckedEvent(this.fragment, R.id.layout_basic_information, BasicUserInfoActivity.class);
        }
        // loadUserInfo tests the login again and returns at once for a guest, so no task starts
        // with an empty id.
        loadUserInfo();
    }

    private void loadUserInfo() {
        if (!isLogined())
            return;

        // Posting puts the spinner start and the loads on the view's message queue, so they run
        // after the current resume work.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.setRefreshing(true);
                asyLoadUserInfo();
            }
        });
    }

    private boolean isLogined() {
        // Logged in means a stored account whose password is not empty. On failure this also sets
        // the name label to the login prompt and binds the header to LoginActivity, so callers get
        // the guest UI from the test itself.
        if (account == null || account.getPassword().equals("")) {
            TextView userNameTextView = (TextView) fragment.findViewById(R.id.name);
            userNameTextView.setText("登录/注册");
            registerEvent(fragment, R.id.layout_basic_information, LoginActivity.class);
            return false;
        }
        return true;
    }

    /**
     * The account field is read at tap time, so the target follows the latest load in initControls
     * or onResume; a guest goes to LoginActivity instead of clazz.
     */
    private void registerCheckedEvent(View view, int layoutId, final Class<?> clazz) {
        view.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if (account == null || account.getPassword().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), clazz);
                }
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void jumpToOrder(int elementResId, final String orderStatus) {
        fragment.findViewById(elementResId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                IntentLauncher.startCompletedOrder(getActivity(), orderStatus);
            }
        });
    }

    private void registerEvent(View view, int layoutId, final Class<?> clazz) {
        view.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), clazz);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Fetches the simple user record for the id given to the constructor; it reads userId, not the
     * execute arguments.
     */
    class UserInfoTask extends AsyncTask<String, Void, Object> {

        private String userId;

        public UserInfoTask(String UserId) {
            this.userId = UserId;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadUser(params);
        }

        protected Object loadUser(String... params) {
            UserService userService = new UserService();
            return userService.getSimpleInfo(userId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // isAdded guards the view updates in case the fragment was detached during the load;
            // the spinner is stopped below either way.
            if (isAdded()) {
                // A null result shows the login prompt in place of user data.
                if (result == null) {
                    TextView userNameTextView = (TextView) fragment.findViewById(R.id.name);
                    userNameTextView.setText("登录/注册");
                } else {

                    TextView userNameTextView = (TextView) fragment.findViewById(R.id.name);
                    TextView userPhoneTextView = (TextView) fragment.findViewById(R.id.telephone);
                    ImageView userImageView = (ImageView) fragment.findViewById(R.id.my_figure);

                    User user = (User) result;
                    // A blank or whitespace-only name hides the label instead of showing empty
                    // text.
                    if (user.getName().trim().equals("")) {
                        userNameTextView.setVisibility(View.GONE);
                    } else {
                        userNameTextView.setVisibility(View.VISIBLE);
                        userNameTextView.setText(user.getName());
                    }
                    userPhoneTextView.setText(user.getMobilePhone());
                    // With no figure URL the current image is kept; otherwise it loads at 60dp in
                    // both width and height through DisplayUtils.
                    if (user.getFigure() != null && !user.getFigure().equals("")) {
                        ImageCache.getInstance().displayImage(user.getFigure(), userImageView,
                                DisplayUtils.getDp60(), DisplayUtils.getDp60());
                    }

                    if (user.getIsPhotographer()) {
                        photographerBlockView.setVisibility(View.VISIBLE);
                    } else {
                        photographerBlockView.setVisibility(View.GONE);
                    }

                    if (user.getIsModel()) {
                        modelBlockView.setVisibility(View.VISIBLE);
                    } else {
                        modelBlockView.setVisibility(View.GONE);
                    }
                }
            }
            // The count tasks never touch the spinner, so it stops only when this task finishes.
            refreshView.setRefreshing(false);
        }
    }

    /**
     * Counts follows when type is attention and fans for any other value; asyLoadUserInfo starts
     * one task of each.
     */
    class FollowCountTask extends AsyncTask<String, Void, Object> {

        private String userId;
        private String type;

        public FollowCountTask(String userId, String type) {
            this.userId = userId;
            this.type = type;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadFollowCount(params);
        }

        protected Integer loadFollowCount(String... params) {
            AttentionService attentionService = new AttentionService();

            if (this.type.equals("attention"))
                return attentionService.countAttention(this.userId);
            else
                return attentionService.countFans(this.userId);
        }

        @Override
        protected void onPostExecute(Object followCount) {
            // The result goes to attention_sum or fans_sum, chosen by the same type test as the
            // load.
            showFollowCount((Integer) followCount);
        }

        protected void showFollowCount(Integer followCount) {
            if (this.type.equals("attention")) {
                TextView textView = (TextView) fragment.findViewById(R.id.attention_sum);
                textView.setText(followCount.toString());
            } else {
                TextView textView = (TextView) fragment.findViewById(R.id.fans_sum);
                textView.setText(followCount.toString());
            }
        }
    }

    /**
     * Loads a map from order-status label to count for the user and shows three badges from it.
     */
    class OrderCountTask extends AsyncTask<String, Void, Object> {

        private String userId;

        public OrderCountTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadOrderCounts(params);
        }

        protected Map<String, Integer> loadOrderCounts(String... params) {
            OrderService orderService = new OrderService();
            return orderService.calculateOrder(userId);
        }

        @Override
        protected void onPostExecute(Object orderCounts) {
            showOrderCounts((Map<String, Integer>) orderCounts);
        }

        protected void showOrderCounts(Map<String, Integer> orderCounts) {
            // A null or empty map hides all three badges. Otherwise each badge is filled and shown
            // when its key is present, or cleared and hidden when it is missing: {待付款=2} shows 2
            // on order_pay_count and hides the other two.
            if (orderCounts == null || orderCounts.isEmpty()) {
                fragment.findViewById(R.id.order_pay_count).setVisibility(View.GONE);
                fragment.findViewById(R.id.order_appointing_count).setVisibility(View.GONE);
                fragment.findViewById(R.id.order_appointing_comment_count).setVisibility(View.GONE);
            } else {
                if (orderCounts.containsKey("待付款")) {
                    TextView orderPayCountTextView = (TextView) fragment.findViewById(R.id.order_pay_count);
                    orderPayCountTextView.setText(String.valueOf(orderCounts.get("待付款")));
                    fragment.findViewById(R.id.order_pay_count).setVisibility(View.VISIBLE);
                } else {
                    TextView orderPayCountTextView = (TextView) fragment.findViewById(R.id.order_pay_count);
                    orderPayCountTextView.setText("");
                    fragment.findViewById(R.id.order_pay_count).setVisibility(View.GONE);
                }

                if (orderCounts.containsKey("已预约")) {
                    TextView orderAppointingCountTextView = (TextView) fragment.findViewById(R.id.order_appointing_count);
                    orderAppointingCountTextView.setText(String.valueOf(orderCounts.get("已预约")));
                    fragment.findViewById(R.id.order_appointing_count).setVisibility(View.VISIBLE);
                } else {
                    TextView orderAppointingCountTextView = (TextView) fragment.findViewById(R.id.order_appointing_count);
                    orderAppointingCountTextView.setText("");
                    fragment.findViewById(R.id.order_appointing_count).setVisibility(View.GONE);
                }

                // The third badge, order_appointing_comment_count, is filled from the 已拍摄 entry.
                if (orderCounts.containsKey("已拍摄")) {
                    TextView orderAppointingCountTextView = (TextView) fragment.findViewById(R.id.order_appointing_comment_count);
                    orderAppointingCountTextView.setText(String.valueOf(orderCounts.get("已拍摄")));
                    fragment.findViewById(R.id.order_appointing_comment_count).setVisibility(View.VISIBLE);
                } else {
                    TextView orderAppointingCountTextView = (TextView) fragment.findViewById(R.id.order_appointing_comment_count);
                    orderAppointingCountTextView.setText("");
                    fragment.findViewById(R.id.order_appointing_comment_count).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Assigns refreshView and the role blocks that onCreateView and the tasks rely on. The account
     * is read from AccountPrefs on each view creation, and again on each resume.
     */
    private void initControls() {
        this.refreshView = (SwipeRefreshLayout) this.fragment.findViewById(R.id.layout_refresh_my_information);

        photographerBlockView = fragment.findViewById(R.id.layout_photographer);
        modelBlockView = fragment.findViewById(R.id.layout_model);

        account = AccountPrefs.loadAccount(fragment.getContext());
        // On success, the account id used by every load task is taken from the account, and the
        // header is bound to the profile editor.
        if (isLogined()) {
            accountId = account.getAccountId();
            fragment.findViewById(R.id.layout_customer).setVisibility(View.VISIBLE);

            registerCheckedEvent(this.fragment, R.id.layout_basic_information, BasicUserInfoActivity.class);
        }
    }

    /**
     * Starts five independent loads with no fixed order among their results. Each writes only its
     * own views, and UserInfoTask's completion ends the refresh.
     */
    private void asyLoadUserInfo() {
        // 计算三类订单数量并更新
        new OrderCountTask(this.accountId).execute();

        // 计算关注和粉丝数量并更新
        new FollowCountTask(this.accountId, "attention").execute();
        // Same task class as the line above; the type string selects fans instead of follows.
        new FollowCountTask(this.accountId, "fans").execute();

        // 加载用户信息
        new UserInfoTask(this.accountId).execute();

        // Check new app version
        new VersionChecker(fragment.getContext()).checkUpdate(this.handler);
    }
}
