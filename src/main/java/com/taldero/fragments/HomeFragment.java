/*
 * Builds the home screen from three loads started in onCreateView: the slide images and the
 * category lists are each fetched on a new thread, and the city list is fetched when the city
 * switcher is clicked. Each worker returns its result in a Message whose Bundle carries a "flag"
 * boolean, and a Handler then updates the views on the thread that owns that Handler. The category
 * result becomes two GridViews, photographer then model, shown as pages 0 and 1 of a ViewPager.
 * Two tab labels move that pager, and the pager recolours them. The carousel runs only between
 * onStart and onStop.
 */
package com.taldero.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.CategoryDisplayActivity;
import com.taldero.activities.HomeActivity;
import com.taldero.adapter.HomeCategoryAdapter;
import com.taldero.adapter.ImageSlideViewPagerAdapter;
import com.taldero.layout.SlideImagesRelativeLayout;
import com.taldero.pojo.Category;
import com.taldero.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryService;
import unnamed.CityPrefs;
import unnamed.DebouncedClickListener;
import unnamed.HomePictureService;
import unnamed.ImageCache;
import unnamed.RegionLoader;

/**
 * Function：首页
 * */
public class HomeFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById here and the grid adapters' context
     * come from it.
     */
    private View view;
    /**
     * Image cache handed to both the carousel and each grid adapter for loading pictures.
     */
    private ImageCache fileUtil;
    private SlideImagesRelativeLayout slideImagesRelativeLayout;
    /**
     * Pages for the category ViewPager, in page order: index 0 is the photographer grid and index
     * 1 the model grid, matching the tab handling in loadCategoryViewPager.
     */
    private List<GridView> styleGridViewList = new ArrayList<>();
    private View photographerDivide;
    private View modelDivide;
    private TextView photographerTextView;
    private TextView modelTextView;
    private TextView currentCityText;
    private ViewPager viewPager;
    /**
     * Shown before the category fetch starts and closed by categoryHandler whether or not the
     * fetch succeeded.
     */
    private CustomProgressDialog customProgressDialog; // 加载进度


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);
        fileUtil = ImageCache.getInstance();

        // initControls must run first, because the category loader shows customProgressDialog and
        // both handlers write to views it looks up; starting a loader earlier would reach null
        // fields.
        initControls();
        setGridViewDataSource(); // 绑定风格表
        initSlideImages(); // 获取首页图片
        addSwitchCityClickListener(); // 切换城市

        return view;
    }

    // 开启轮播
    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart, so slideImagesRelativeLayout is already set; the
        // matching stop in onStop keeps the carousel from running while the screen is not visible.
        slideImagesRelativeLayout.startViewPager();
    }

    // 停止轮播
    @Override
    public void onStop() {
        super.onStop();
        slideImagesRelativeLayout.stopViewPager();
    }

    private void initControls() {
        this.slideImagesRelativeLayout = (SlideImagesRelativeLayout) view.findViewById(R.id.home_slide_image);
        this.photographerTextView = (TextView) view.findViewById(R.id.home_tab_photographer);
        this.modelTextView = (TextView) view.findViewById(R.id.home_tab_model);
        this.photographerDivide = view.findViewById(R.id.home_divide_photographer);
        this.modelDivide = view.findViewById(R.id.home_divide_model);
        this.viewPager = (ViewPager) view.findViewById(R.id.home_view_pager);
        this.customProgressDialog = new CustomProgressDialog(getActivity(), "Loading");
        if (CityPrefs.getCurrentCity().equals("上海")) {
            CityPrefs.saveCurrentCity("上海");
        }
        this.currentCityText = (TextView)view.findViewById(R.id.home_switch_city_text); // 第一屏显示城市
        // Shows the stored city at startup; a pick in the city dialog later updates both the
        // stored value and this label.
        this.currentCityText.setText(CityPrefs.getCurrentCity());
    }

    private void initSlideImages() {
        // The fetch in getHomePicturesRunnable runs off the main thread, and its result comes back
        // through handler.
        new Thread(getHomePicturesRunnable).start();
    }

    private void addSwitchCityClickListener() {
        View switchCityView = view.findViewById(R.id.home_switch_city_view);
        switchCityView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                // Created inside the click, which runs on the main thread, so replies are handled
                // there. This handler treats what == 1 as success with a List<String> of cities in
                // obj; any other what value shows the network toast.
                Handler cityHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The reply can arrive after the fragment has left its activity;
                        // getActivity() then returns null and no dialog or toast can be built.
                        if (getActivity() == null) { // 已离开页面
                            return;
                        }
                        if (msg.what == 1) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("已开通服务城市");
                            List<String> allCities = (List<String>) msg.obj;
                            // Kept final so the item listener can map the tapped index back to a
                            // name; for example, which = 1 with cities [A, B] saves and shows B.
                            final String[] items = allCities.toArray(new String[allCities.size()]);
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saving and setting the label together keeps the label in
                                    // step with the stored city.
                                    CityPrefs.saveCurrentCity(items[which]); // 保存城市
                                    currentCityText.setText(items[which]);
                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(getActivity(), "无法获取城市信息，请检查网络是否连接.", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                RegionLoader regionLoader = new RegionLoader(cityHandler); // 开启获取开通城市线程
                regionLoader.loadCities();
            }
        });
    }

    // 给控件初始化数据
    private void bindGridView(GridView gridView, final ArrayList<Category> categoryArrayList) {
        // Three columns; with six categories, position 4 sits in row 2, column 2 (4 / 3 = 1, 4 % 3
        // = 1, both counted from zero).
        gridView.setNumColumns(3); // 设置每行列数
        gridView.setVerticalScrollBarEnabled(false); // 不显示滚动条
        gridView.setAdapter(new HomeCategoryAdapter(this.view.getContext(), R.layout.view_home_grid_view, categoryArrayList, fileUtil));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the tapped cell
                // maps to its own Category.
                Category style = categoryArrayList.get(position); // 获取所选风格
                CategoryDisplayActivity.startAction(view.getContext(), style);
                // Applied right after starting the activity so the new screen slides in from the
                // right.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); //动画效果
            }
        });
    }

    // 获取风格表，并且显示在GridView上
    private void setGridViewDataSource() {
        // Resets the static counter on HomeActivity each time the category load starts.
        HomeActivity.pressReturnKeyCount = 0; // 初始化为0
        // The isShowing check avoids calling show on a dialog that is already visible.
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
        new Thread(getValidCategoriesByUserTypeRunnable).start();
    }

    // 加载风格ViewPager页面
    private void loadCategoryViewPager() {
        // The adapter pages come straight from styleGridViewList, so the grids must be added
        // before this runs, as categoryHandler does.
        viewPager.setAdapter(new ImageSlideViewPagerAdapter(styleGridViewList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { //滑动事件
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist; the selected tab's label and underline take
                // text_selected, and the other tab's take text_unselected.
                if (position == 0) {
                    photographerTextView.setTextColor(getResources().getColor(R.color.text_selected));
                    photographerDivide.setBackgroundColor(getResources().getColor(R.color.text_selected));
                    modelTextView.setTextColor(getResources().getColor(R.color.text_unselected));
                    modelDivide.setBackgroundColor(getResources().getColor(R.color.text_unselected));
                } else if (position == 1) {
                    photographerTextView.setTextColor(getResources().getColor(R.color.text_unselected));
                    photographerDivide.setBackgroundColor(getResources().getColor(R.color.text_unselected));
                    modelTextView.setTextColor(getResources().getColor(R.color.text_selected));
                    modelDivide.setBackgroundColor(getResources().getColor(R.color.text_selected));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        photographerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a tab label moves the pager, which then fires onPageSelected and
                // recolours both tabs.
                viewPager.setCurrentItem(0);
            }
        });
        modelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    // 获取轮播图片
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Reads the Bundle built by getHomePicturesRunnable: a true "flag" means
            // "homePictures" holds a non-empty list, while false covers both a null and an empty
            // result, and the carousel is hidden.
            Bundle mBundle = msg.getData();
            boolean isFetch = mBundle.getBoolean("flag");
            if (isFetch) { //获取到图片的标志
                slideImagesRelativeLayout.setVisibility(View.VISIBLE); //显示轮播
                ArrayList<SparseArray<String>> slideImages = (ArrayList<SparseArray<String>>) mBundle.getSerializable("homePictures"); // 图片地址
                slideImagesRelativeLayout.loadSlideImages(slideImages, fileUtil); // 加载图片
            } else { // 未获取到图片不显示
                slideImagesRelativeLayout.setVisibility(View.GONE); //不显示轮播
            }
            // Returning false lets the Handler also run its own handleMessage, which this Handler
            // does not override, so nothing more happens.
            return false;
        }
    });

    private Runnable getHomePicturesRunnable = new Runnable() {
        @Override
        public void run() {
            HomePictureService homePictureService = new HomePictureService();
            ArrayList<SparseArray<String>> slideImages = homePictureService.getHomePictures();
            Message msg = new Message();
            Bundle mBundle = new Bundle();
            // Null and empty are both reported as failure, so the handler never receives an empty
            // image list.
            if (slideImages == null || slideImages.size() == 0) {
                mBundle.putBoolean("flag", false); //不成功的标志
            } else {
                mBundle.putBoolean("flag", true); //成功的标志
                mBundle.putSerializable("homePictures", slideImages); // 获取的图片
            }
            msg.setData(mBundle);
            // Sending through handler moves the view updates onto the looper that handler was
            // built on, because views must not be touched from this worker thread.
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles the three-list result on the looper of the thread that created the fragment and
     * turns it into the two pager pages.
     */
    private Handler categoryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null) { // 已离开页面, 对话框随页面关闭
                return true;
            }
            Bundle mBundle = msg.getData();
            boolean isFetch = mBundle.getBoolean("flag");
            if (isFetch) { //获取到标志
                ArrayList<Category> photographerCategoryArrayList = (ArrayList<Category>) mBundle.getSerializable("photographerCategoryArrayList"); // 摄影师风格
                ArrayList<Category> modelCategoryArrayList = (ArrayList<Category>) mBundle.getSerializable("modelCategoryArrayList"); // 模特风格

                styleGridViewList.clear(); // 视图重建后丢弃旧的表格
                // 绑定摄影师风格
                GridView photographerGridView = new GridView(getActivity());
                // Built first so the photographer grid becomes page 0.
                bindGridView(photographerGridView, photographerCategoryArrayList);
                styleGridViewList.add(photographerGridView);

                // 绑定模特风格
                GridView modelGridView = new GridView(getActivity());
                bindGridView(modelGridView, modelCategoryArrayList);
                styleGridViewList.add(modelGridView);

                // Called only after both grids are in styleGridViewList, so the adapter sees both
                // pages.
                loadCategoryViewPager(); // 加载表格风格
            }
            // Runs on both outcomes, so a failed fetch also closes the dialog; on failure the
            // pager keeps whatever it showed before.
            customProgressDialog.hide(); // 加载结束关闭progressDialog
            customProgressDialog.dismiss();
            return true;
        }
    });

    // 加载摄影师和模特的风格
    private Runnable getValidCategoriesByUserTypeRunnable = new Runnable() {
        @Override
        public void run() {
            CategoryService categoryService = new CategoryService();
            // A null from any of the three calls reports failure, so no grid is built over a
            // missing list.
            ArrayList<Category> studioCategoryArrayList = categoryService.getValidCategories("Y");
            ArrayList<Category> photographerCategoryArrayList = categoryService.getValidCategories("S");
            ArrayList<Category> modelCategoryArrayList = categoryService.getValidCategories("M");
            Message msg = new Message();
            Bundle mBundle = new Bundle();
            if (studioCategoryArrayList == null || photographerCategoryArrayList == null || modelCategoryArrayList == null) {
                mBundle.putBoolean("flag", false); //不成功
            } else {
                mBundle.putBoolean("flag", true); //成功
                mBundle.putSerializable("studioCategoryArrayList", studioCategoryArrayList); // 工作室风格
                mBundle.putSerializable("photographerCategoryArrayList", photographerCategoryArrayList); // 摄影师风格
                mBundle.putSerializable("modelCategoryArrayList", modelCategoryArrayList); // 模特风格
            }
            msg.setData(mBundle);
            // Delivery through categoryHandler keeps all view work off this worker thread.
            categoryHandler.sendMessage(msg);
        }
    };
}
