/*
 * Shows another user's public home page from the CategoryDisplay that the host activity put in its
 * intent under categoryDisplay. onCreateView reads that object and binds the controls in
 * initControls. It then fills the header, the photographer or model block, the slide images, the
 * busy times and the service list, so initControls must come before the setters. Role details are
 * fetched on a plain background thread and passed back through a Handler that writes the text
 * views. The slide pager runs only between onStart and onStop.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.layout.SlideImagesRelativeLayout;
import com.taldero.layout.ViewBusyTimeLayout;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.pojo.Model;
import com.taldero.pojo.Photographer;
import com.taldero.view.CustomProgressDialog;

import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.ServiceStyleLoader;
import unnamed.SlideImageLoader;
import unnamed.UserService;

public class NormalUserHomeFragment extends Fragment {

    /**
     * 页面视图
     */
    private View view;
    /**
     * 页面滑动视图
     */
    private ScrollView scrollView;
    /**
     * 普通用户详细分类实例
     */
    private CategoryDisplay categoryDisplay;
    /**
     * 页面摄影或模特信息布局
     */
    private LinearLayout photographerLinearLayout, modelLinearLayout;
    /**
     * 首页轮播图片布局
     */
    private SlideImagesRelativeLayout slideImagesRelativeLayout;
    /**
     * 用户图标
     */
    private ImageView userFigureHeaderImageView;
    /**
     * 用户评分
     */
    private RatingBar userAvgRatingBar;
    /**
     * Text views for the photographer's equipment and for the model's height, weight and
     * bust-waist-hip figures; only the set that matches the user type is filled.
     */
    private TextView photographerEquipmentTextView, modelHeightTextView, modelWeightTextView, modelBwhTextView;
    /***
     * 忙碌时间
     */
    private ViewBusyTimeLayout viewBusyTimeLayout;
    /**
     * 服务项列表展示
     */
    private ListView serviceListView;
    /**
     * 图片加载工具类
     */
    private ImageCache fileUtil;
    /**
     * 加载框
     */
    private CustomProgressDialog customProgressDialog;
    /**
     * 调用Web服务
     */
    private UserService userWebService = new UserService();

    public NormalUserHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_normal_user_home, container, false);

        // 获取普通用户传递过来的参数
        categoryDisplay = (CategoryDisplay) this.getActivity().getIntent().getSerializableExtra("categoryDisplay");

        // The ImageCache singleton is kept as fileUtil and passed to both the slide loader and the
        // service loader.
        fileUtil = ImageCache.getInstance();
        //初始化控件
        initControls();
        //设置用户基本信息
        setNormalUserBasicInfo();

        //设置摄影师或模特信息
        setModelInfoShowOrPhotographer();

        //初始化首页轮播图
        initHomeSlideImage();
        // Busy times are looked up by the viewed user's account.
        viewBusyTimeLayout.initData(categoryDisplay.getAccount());
        //获取其下所有服务项
        getAllServices();
        return view;
    }

    private void initControls() {
        photographerLinearLayout = (LinearLayout) view.findViewById(R.id.normal_user_photographer_equipment);
        modelLinearLayout = (LinearLayout) view.findViewById(R.id.normal_user_model_body);

        slideImagesRelativeLayout = (SlideImagesRelativeLayout) view.findViewById(R.id.normal_user_home_slide_image);

        //用户基本信息控件
        userFigureHeaderImageView = (ImageView) view.findViewById(R.id.user_figure_header);
        userAvgRatingBar = (RatingBar) view.findViewById(R.id.user_avg_rating);

        photographerEquipmentTextView = (TextView) view.findViewById(R.id.normal_user_home_equipment_info);
        modelHeightTextView = (TextView) view.findViewById(R.id.normal_user_home_model_height);
        modelWeightTextView = (TextView) view.findViewById(R.id.normal_user_home_model_weight);
        modelBwhTextView = (TextView) view.findViewById(R.id.normal_user_home_model_bwh);

        //忙碌时间控件
        viewBusyTimeLayout = (ViewBusyTimeLayout) view.findViewById(R.id.view_busy_time_layout);

        //页面滚动控件
        scrollView = (ScrollView) view.findViewById(R.id.normal_user_scroll_view);
        //服务项列表控件
        serviceListView = (ListView) view.findViewById(R.id.normal_user_home_list_view);

        // Created once per view; getAllServices shows it and hands it to ServiceStyleLoader.
        customProgressDialog = new CustomProgressDialog(getActivity(), "Loading...");
    }

    /**
     * Loads the slides for this account and user type into the carousel; paging itself starts in
     * onStart.
     */
    private void initHomeSlideImage() {
        new SlideImageLoader(categoryDisplay.getAccount(), categoryDisplay.getUserType(), fileUtil).
                loadSlides(slideImagesRelativeLayout);
    }


    private void getAllServices() {
        // The isShowing guard leaves a dialog that is already visible as it is.
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
        // The dialog is passed to the loader together with the list, the scroll view and the
        // category id; this fragment never dismisses it itself.
        new ServiceStyleLoader(categoryDisplay.getAccount(), categoryDisplay.getUserType(), categoryDisplay.getMobilePhone())
                .loadStyles(serviceListView, scrollView, customProgressDialog, fileUtil, categoryDisplay.getCategoryId());
    }

    private void setNormalUserBasicInfo() {

        TextView userIdentityText;
        ImageView userIdentityImage;
        //用户昵称
        TextView userNameTextView = (TextView) view.findViewById(R.id.normal_user_info_user_name);

        //用户图标
        int px = DensityUtil.dpToPx(72.0F);
        // The avatar is requested as a 72dp square converted to pixels, e.g. 216 px on a
        // 3x-density screen.
        ImageCache.getInstance().displayImage(
                categoryDisplay.getImageUrl(),
                userFigureHeaderImageView,
                px,
                px);

        //用户昵称
        userNameTextView.setText(categoryDisplay.getName());

        //用户评价信息
        userAvgRatingBar.setRating(categoryDisplay.getRate());

        userIdentityImage = (ImageView) view.findViewById(R.id.user_identity_image);
        userIdentityText = (TextView) view.findViewById(R.id.user_identity_text);

        // Level 1 shows the phone-verified badge and level 2 the real-name badge; any other level
        // leaves the layout's default icon and text.
        if (categoryDisplay.getLevel() == 1) {
            userIdentityImage.setImageResource(R.drawable.ic_mobile);
            userIdentityText.setText("手机认证用户");
        } else if (categoryDisplay.getLevel() == 2) {
            userIdentityImage.setImageResource(R.drawable.ic_card);
            userIdentityText.setText("实名认证用户");
        }

    }

    private void setModelInfoShowOrPhotographer() {
        // Any user type other than the photographer string resource is treated as a model.
        if (categoryDisplay.getUserType().equals(getResources().getString(R.string.user_type_photographer))) {
            photographerLinearLayout.setVisibility(View.VISIBLE);
            modelLinearLayout.setVisibility(View.GONE);
            // Runs on a new Thread, and the result comes back through the runnable's own Handler.
            new Thread(getSimplePhotographerInfoRunnable).start();
        } else {
            photographerLinearLayout.setVisibility(View.GONE);
            modelLinearLayout.setVisibility(View.VISIBLE);
            new Thread(getSimpleModelInfoRunnable).start();
        }
    }

    private Runnable getSimplePhotographerInfoRunnable = new Runnable() {
        // Created along with the runnable field during fragment construction, so it binds to the
        // constructing thread's Looper and handleMessage writes the views there.
        Handler photographerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("flag")) {
                    Photographer photographer = (Photographer) bundle.getSerializable("photographer");
                    if (photographer != null) {
                        photographerEquipmentTextView.setText(photographer.getEquipment());
                    }
                }
            }
        };

        @Override
        public void run() {
            // Network fetch on the worker thread. A null result is sent as flag=false, which the
            // handler skips, so the equipment text stays unchanged.
            Photographer photographer = userWebService.getSimplePhotographer(categoryDisplay.getAccount());
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (photographer == null) {
                bundle.putBoolean("flag", false);
            } else {
                bundle.putBoolean("flag", true);
                bundle.putSerializable("photographer", photographer);
            }
            message.setData(bundle);
            photographerHandler.sendMessage(message);
        }
    };

    private Runnable getSimpleModelInfoRunnable = new Runnable() {
        Handler modelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("flag")) {
                    Model model = (Model) bundle.getSerializable("model");
                    if (model != null) {
                        // Units are appended as text, so height 170 and weight 50 become 170CM and
                        // 50KG; the three body measures are joined with hyphens, as in 86-62-88.
                        modelHeightTextView.setText(model.getHeight() + "CM");
                        modelWeightTextView.setText(model.getWeight() + "KG");
                        modelBwhTextView.setText(model.getChestline() + "-" + model.getWaistline() + "-" + model.getHipline());
                    }
                }
            }
        };

        @Override
        public void run() {
            // Same flag protocol as the photographer runnable, with the result stored under the
            // model key.
            Model model = userWebService.getSimpleModel(categoryDisplay.getAccount());
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (model == null) {
                bundle.putBoolean("flag", false);
            } else {
                bundle.putBoolean("flag", true);
                bundle.putSerializable("model", model);
            }
            message.setData(bundle);
            modelHandler.sendMessage(message);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paging runs only while the fragment is started, and onStop pairs with this call.
        slideImagesRelativeLayout.startViewPager();
    }

    @Override
    public void onStop() {
        super.onStop();
        slideImagesRelativeLayout.stopViewPager();
    }

}
