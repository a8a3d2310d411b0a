/*
 * Shows another user's profile from the CategoryDisplay passed in the hosting activity's intent
 * under "categoryDisplay": name, rating, verification badge, avatar, score text and score list,
 * and a description loaded over the network. onCreateView inflates the layout, and initControls
 * must run before setNormalUserBasicInfo, which reads the extra into categoryDisplay and fills the
 * views. The description is fetched on a new thread by getUserDescription and handed back through
 * messageHandler, which loads it into the WebView. Tapping the history row opens the user's
 * history screen with a slide-in transition.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.NormalUserTaHistoryActivity;
import com.taldero.pojo.CategoryDisplay;

import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.ScoreLoader;
import unnamed.UserService;

public class NormalUserTaFragment extends Fragment {
    private UserService userWebService = new UserService();
    private View view;
    private CategoryDisplay categoryDisplay;
    private TextView title;
    private LinearLayout history;
    private RatingBar normalUserRating;
    private ImageView normalUserTaFigure;
    private TextView goodScoreTextView;
    private LinearLayout commentIndexLinearLayout;
    private WebView userDescriptionWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_normal_user_ta, container, false);
        // Without the extra the views are never looked up and no listener or thread is started, so
        // every view field stays null and the layout shows only its defaults.
        if (!getActivity().getIntent().hasExtra("categoryDisplay")) {//没有用户信息时直接返回，否则继续加载初始化信息
            return view;
        }
        initControls();
        setNormalUserBasicInfo();
        addClickListenerToHistory();
        return view;
    }

    private void initControls() {
        title = (TextView) view.findViewById(R.id.normal_user_ta_user_name);
        history = (LinearLayout) view.findViewById(R.id.normal_user_ta_history);
        normalUserRating = (RatingBar) view.findViewById(R.id.normal_user_ta_rating_bar);
        normalUserTaFigure = (ImageView) view.findViewById(R.id.normal_user_ta_figure);
        goodScoreTextView = (TextView) view.findViewById(R.id.normal_user_ta_good_score);
        commentIndexLinearLayout = (LinearLayout) view.findViewById(R.id.normal_user_comment_index_layout);
        userDescriptionWebView = (WebView) view.findViewById(R.id.normal_user_description_web_view);
    }

    private void addClickListenerToHistory() {
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUserTaHistoryActivity.startAction(view.getContext());//跳转到他的动态页面
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setNormalUserBasicInfo() {
        // categoryDisplay must be set here, before the thread at the end of this method starts,
        // because getUserDescription reads it from that thread.
        categoryDisplay = (CategoryDisplay) getActivity().getIntent().getSerializableExtra("categoryDisplay");
        title.setText(categoryDisplay.getName());
        normalUserRating.setRating(categoryDisplay.getRate());
        ImageView level = (ImageView) view.findViewById(R.id.normal_user_ta_identity_image);
        TextView tvLevel = (TextView) view.findViewById(R.id.normal_user_ta_identity_text);
        // Level 1 shows the mobile badge and level 2 the ID-card badge; any other level leaves
        // both the image and the text as the layout defines them.
        if (categoryDisplay.getLevel() == 1) {
            level.setImageResource(R.drawable.ic_mobile);
            tvLevel.setText("手机认证用户");
        } else if (categoryDisplay.getLevel() == 2) {
            level.setImageResource(R.drawable.ic_card);
            tvLevel.setText("实名认证用户");
        }
        int imageSize = DensityUtil.dpToPx(72.0f);//图片大小
        // The same value is passed for width and height, so the avatar is requested as a square.
        ImageCache.getInstance().displayImage(categoryDisplay.getImageUrl(), normalUserTaFigure, imageSize, imageSize);
        ScoreLoader scoreLoader = new ScoreLoader();
        scoreLoader.showScoreText(goodScoreTextView, categoryDisplay.getAccount(), categoryDisplay.getUserType());
        scoreLoader.showScoreList(commentIndexLinearLayout, categoryDisplay.getAccount(), categoryDisplay.getUserType());
        // The service call runs off the calling thread; its result comes back through
        // messageHandler.
        new Thread(getUserDescription).start();
    }

    /**
     * Chooses the service call by comparing the user type with the photographer string resource;
     * any other type takes the model call. It runs on a background thread, so it never touches
     * views itself and only sends a message.
     */
    private Runnable getUserDescription = new Runnable() {
        @Override
        public void run() {
            String description;
            if (categoryDisplay.getUserType().equals(getResources().getString(R.string.user_type_photographer))) {
                description = userWebService.getPhotographerDescription(categoryDisplay.getAccount());
            } else {
                description = userWebService.getModelDescription(categoryDisplay.getAccount());
            }
            Bundle bundle = new Bundle();
            // Null, empty and the literal "string{}" all count as no description; for example, a
            // null reply is replaced by the placeholder text, so the bundle always carries a
            // value.
            if (description == null || description.equals("") || description.equals("string{}")) {
                description = "这家伙很懒，暂无描述.";
            }
            bundle.putString("description", description);
            Message message = new Message();
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and the WebView is updated on that thread rather than on the worker.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            userDescriptionWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // getUserDescription always puts this key, so the else branch only handles a message
            // sent without it.
            if (bundle.containsKey("description")) {
                // loadData would read "%" and "#" in the HTML as URL escapes.
                userDescriptionWebView.loadDataWithBaseURL(null, bundle.getString("description"), "text/html", "UTF-8", null);
            } else {
                userDescriptionWebView.loadData("这家伙很懒，暂无描述.", "text/html; charset=UTF-8", null);
            }
        }
    };
}
