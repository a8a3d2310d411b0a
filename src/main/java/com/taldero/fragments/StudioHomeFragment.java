/*
 * Shows a studio's home page from the CategoryDisplay passed in the activity intent: a sliding
 * banner filled by a slide loader and a list of service styles loaded into a list inside a scroll
 * view. The banner's pager is started when the fragment starts and stopped when it stops, so it
 * only cycles while visible.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.taldero.R;
import com.taldero.layout.SlideImagesRelativeLayout;
import com.taldero.pojo.CategoryDisplay;

import unnamed.ImageCache;
import unnamed.ServiceStyleLoader;
import unnamed.SlideImageLoader;

public class StudioHomeFragment extends Fragment {

    private View view;
    private ImageCache fileUtil;
    private ListView studioHomeListView;
    private CategoryDisplay categoryDisplay;
    private SlideImagesRelativeLayout slideImagesRelativeLayout;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_studio_home, container, false);
        fileUtil = ImageCache.getInstance();
        // The "categoryDisplay" extra is required; both loaders read its account and user type, so
        // a missing extra fails when getStudioAdsAndServices runs.
        categoryDisplay = (CategoryDisplay) getActivity().getIntent().getSerializableExtra("categoryDisplay");

        // Views must be found before the loaders below are given them.
        initControls();
        getStudioAdsAndServices();

        return view;
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        slideImagesRelativeLayout = (SlideImagesRelativeLayout) view
                .findViewById(R.id.studio_home_slide_image);
        studioHomeListView = (ListView) view.findViewById(R.id.studio_home_list_view);
        scrollView = (ScrollView) view.findViewById(R.id.studio_home_scroll_view);
    }

    /**
     * 获取工作室广告及商品信息
     */
    private void getStudioAdsAndServices() {
        //加载商家Banner图片
        SlideImageLoader slideImageLoader = new SlideImageLoader(categoryDisplay.getAccount(),
                categoryDisplay.getUserType(), fileUtil);
        slideImageLoader.loadSlides(slideImagesRelativeLayout);
        //加载数据列表
        ServiceStyleLoader serviceStyleLoader = new ServiceStyleLoader(categoryDisplay.getAccount(),
                categoryDisplay.getUserType(), categoryDisplay.getMobilePhone());
        // The list and its enclosing scroll view are both handed over, with null as the third
        // argument and the category id selecting the styles.
        serviceStyleLoader.loadStyles(studioHomeListView, scrollView, null, fileUtil, categoryDisplay.getCategoryId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the banner layout field is already set.
        slideImagesRelativeLayout.startViewPager();
    }

    @Override
    public void onStop() {
        super.onStop();
        slideImagesRelativeLayout.stopViewPager();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
