/*
 * Shows a paged list of studios, photographers or models for the current city, filtered by user
 * type, style category, region and an optional name keyword. Tapping a filter header opens a
 * dropdown popup, and picking an entry updates the shared filter fields and starts a query on a
 * new thread. The same runnable serves the first load, pull-to-refresh, filter changes, keyword
 * searches and load-more. refreshStatus tells it whether to restart at offset 0 or fetch the next
 * page. Results come back to a handler that replaces or extends the list and rebinds or refreshes
 * the adapter. Tapping a row opens a studio or a normal-user home screen.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.NormalUserHomeActivity;
import com.taldero.activities.StudioHomeActivity;
import com.taldero.adapter.CategoryDisplayAdapter;
import com.taldero.adapter.CategoryRegionAdapter;
import com.taldero.adapter.CategoryStyleAdapter;
import com.taldero.adapter.CategoryUserTypeAdapter;
import com.taldero.pojo.Category;
import com.taldero.pojo.CategoryDisplay;
import com.taldero.util.RefreshStatus;
import com.taldero.view.CustomRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.CategoryLoader;
import unnamed.CityPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.RegionLoader;
import unnamed.SearchService;
import unnamed.UserTypeItem;

public class CategoryDisplayFragment extends Fragment
{
    private View view; //实例化view
    private View userTypePopupView;
    private View stylePopupView;
    private View regionPopupView;
    private ListView categoryDisplayView;
    private TextView noResultTextView; // 无结果提示栏
    private CustomRefreshLayout swipeRefreshLayout;
    private CategoryDisplayAdapter categoryDisplayAdapter;
    /**
     * Backing list for the result adapter. A refresh swaps in a new list object and load-more
     * appends to the current one, so the adapter must be rebuilt after each refresh.
     */
    private List<CategoryDisplay> categoryDisplayList = new ArrayList<CategoryDisplay>();
    private TextView userTypeText; // 用户类型
    private TextView styleText; // 类别
    private TextView regionText; // 区域
    private ListView popupUserTypeListView;
    private ListView popupStyleListView;
    private ListView popupRegionListView;
    private View conditionsView;
    private View userTypeView;
    private ImageView userTypeImage;
    private View styleView;
    private ImageView styleImage;
    private View regionView;
    private ImageView regionImage;
    private EditText searchEdit;
    private ImageView searchImage;
    private Button searchBtn;
    /**
     * An empty string means no name filter. Each filter pick resets it to empty, while
     * pull-to-refresh and load-more reuse the last keyword.
     */
    private String searchKeyWord = "";
    private int screenWidth;
    private List<Category> categoryArrayList;
    /**
     * Its code ("Y", "S" or "M") picks the search hint and decides whether the region filter is
     * shown.
     */
    private UserTypeItem userType;
    /**
     * Drives the query: its user type selects which search method runs, and a null id means all
     * styles. The query runs only while this is non-null.
     */
    private Category category;
    /**
     * Read once when the fragment object is built, so a later city change is not seen by this
     * instance.
     */
    String currentCity = CityPrefs.getCurrentCity();
    /**
     * Row index the next query starts from. It is recomputed by the query runnable from
     * loadMoreCount and the page size.
     */
    private int offset = 0; // 查询起始位
    /**
     * Number of pages fetched beyond the first since the last refresh. The result handler rolls it
     * back when a load-more returns nothing.
     */
    private int loadMoreCount = 0; // 查询更多次数
    /**
     * Written on the UI thread before each query starts, and read by both the worker and the
     * result handler to choose restart or append.
     */
    private RefreshStatus refreshStatus = RefreshStatus.REFRESH; // 刷新状态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_category_display_list, container, false);
        // The three popup layouts are inflated here, before initControls, because initControls
        // looks up the list views inside them.
        userTypePopupView = inflater.inflate(R.layout.dialog_popup_user_type,null);
        stylePopupView = inflater.inflate(R.layout.dialog_popup_category,null);
        regionPopupView = inflater.inflate(R.layout.dialog_popup_region,null);
        initControls(); // 初始化控件

        // Must run after initControls, since it uses the refresh layout. It also queues the first
        // query.
        addRefreshLayoutListener(); // 初始化刷新布局

        setSearchControls(); // 初始化搜索

        loadPopupViews(); // 初始化筛选条件 弹出框

        addListViewItemListener(); // 添加listview列表条目监听器

        return view;
    }

    /** 初始化控件 */
    private void initControls()
    {
        // Used as the width of every filter popup, so each dropdown spans the full screen.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 列表及相关控件
        categoryDisplayView = (ListView) view.findViewById(R.id.category_display_list_view);
        noResultTextView = (TextView) view.findViewById(R.id.category_display_no_result_tip);
        swipeRefreshLayout = (CustomRefreshLayout) view.findViewById(R.id.category_display_refresh_layout);

        // 筛选条件相关控件
        conditionsView = view.findViewById(R.id.category_display_conditions_view);

        userTypeView = view.findViewById(R.id.category_display_user_type_view);
        userTypeText = (TextView) view.findViewById(R.id.category_display_user_type_text);
        userTypeImage = (ImageView) view.findViewById(R.id.category_display_user_type_image);

        styleView = view.findViewById(R.id.category_display_style_view);
        styleText = (TextView) view.findViewById(R.id.category_display_style_text);
        styleImage = (ImageView) view.findViewById(R.id.category_display_style_image);

        regionView = view.findViewById(R.id.category_display_region_view);
        regionText = (TextView) view.findViewById(R.id.category_display_region_text);
        regionImage = (ImageView) view.findViewById(R.id.category_display_region_image);

        popupUserTypeListView = (ListView) userTypePopupView.findViewById(R.id.dialog_popup_user_type_list);
        popupStyleListView = (ListView) stylePopupView.findViewById(R.id.dialog_popup_category_list);
        popupRegionListView = (ListView) regionPopupView.findViewById(R.id.dialog_popup_region_list);

        // 以下为搜索控件
        searchEdit = (EditText) view.findViewById(R.id.category_display_search_edit);
        searchImage = (ImageView) view.findViewById(R.id.category_display_search_image);
        searchBtn = (Button) view.findViewById(R.id.category_display_search_btn);
    }

    /** 隐藏搜索控件 */
    private void hideSearchControls()
    {
        // Clearing the text fires the text watcher, which sets the button label back to cancel
        // before the button is hidden.
        searchImage.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.GONE);
        searchEdit.setText("");
        searchEdit.setVisibility(View.INVISIBLE);
    }

    /** 设置搜索 */
    private void setSearchControls()
    {
        searchImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchImage.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                // The hint depends on the current user type: "Y" asks for a studio name, "S" for a
                // photographer name, and anything else for a model name.
                switch (userType.getCode())
                {
                    case "Y":
                        searchEdit.setHint("请输入影楼名称");
                        break;
                    case "S":
                        searchEdit.setHint("请输入摄影师姓名");
                        break;
                    default:
                        searchEdit.setHint("请输入模特姓名");
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With empty text the button only closes the search bar, because the watcher
                // labels it cancel in that state. The bar is hidden in both cases.
                if (!searchEdit.getText().toString().isEmpty())
                {
                    swipeRefreshLayout.setRefreshing(true);
                    refreshStatus = RefreshStatus.REFRESH;
                    // The keyword is stored before the text is cleared by hideSearchControls, and
                    // the refresh query then runs with it and the current filters.
                    searchKeyWord = searchEdit.getText().toString();
                    new Thread(getUserInfoByConditionsRunnable).start();
                }
                hideSearchControls();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The label follows the text: "取消" (cancel) while the box is empty and "搜索"
                // (search) once anything is typed.
                if (searchEdit.getText().toString().isEmpty())
                    searchBtn.setText("取消");
                else
                    searchBtn.setText("搜索");
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /** 设置 筛选条件 弹出窗口 */
    private void loadPopupViews()
    {
        loadUserTypePopupWindow();
        loadStylePopupWindow();
        loadRegionPopupWindow();
    }

    /** 加载用户类型 弹出窗口 */
    private void loadUserTypePopupWindow()
    {
        userTypeView.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                // Highlights the header while its popup is open. The dismiss listener set in
                // setPopupWindowAnim restores the normal colour.
                userTypeText.setTextColor(getResources().getColor(R.color.text_selected));
                userTypeImage.setImageResource(R.drawable.ic_type_selected);
                hideSearchControls();
                // The list is rebuilt on every click, and its three entries give a popup height of
                // 3 × 50dp.
                final List<UserTypeItem> userTypeList = new ArrayList<UserTypeItem>();
                userTypeList.add(new UserTypeItem("影楼", "Y"));
                userTypeList.add(new UserTypeItem("摄影师", "S"));
                userTypeList.add(new UserTypeItem("模特", "M"));
                // A view can have only one parent, so the shared popup layout is detached from the
                // previous popup's container before a new PopupWindow adopts it.
                if (userTypePopupView != null && userTypePopupView.getParent() != null)
                {
                    ((ViewGroup) userTypePopupView.getParent()).removeAllViews();
                }
                final PopupWindow popupWindow = new PopupWindow(userTypePopupView,
                        screenWidth, DensityUtil.dpToPx(50.0F) * userTypeList.size());
                setPopupWindowAnim(popupWindow,userTypeText,userTypeImage);
                CategoryUserTypeAdapter adapter =
                        new CategoryUserTypeAdapter(getActivity(),R.layout.view_category_user_type,userTypeList);
                popupUserTypeListView.setAdapter(adapter);
                popupUserTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        swipeRefreshLayout.setRefreshing(true);
                        userType = userTypeList.get(position);
                        // Filters are reset only when a different type is picked. Re-picking the
                        // same type just reruns the query with the current style and region.
                        if (!userTypeText.getText().equals(userType.getName()))
                        {
                            userTypeText.setText(userType.getName());
                            // Changes the current category object in place to "all styles" for the
                            // new type, so the query searches the new type with no style id.
                            category.setId(null); // 清空类别id
                            category.setCategory(getResources().getString(R.string.style_all));
                            category.setUserType(userType.getCode());
                            styleText.setText(category.getCategory());
                            // The region filter applies only to studios. For other types it is
                            // hidden, and its text is reset only when it is shown again for "Y".
                            if (userType.getCode().equals("Y")) // 影楼
                            {
                                regionView.setVisibility(View.VISIBLE);
                                regionText.setText(getResources().getString(R.string.region_all));
                            }
                            else
                            {
                                regionView.setVisibility(View.GONE);
                            }
                        }
                        // Every pick restarts at page 0 and drops any keyword before the query
                        // thread starts.
                        refreshStatus = RefreshStatus.REFRESH;
                        searchKeyWord = "";
                        new Thread(getUserInfoByConditionsRunnable).start();
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }
    /** 加载摄影类别筛选条件 弹出窗口 */
    private void loadStylePopupWindow()
    {
        styleView.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                // While the header still shows the placeholder no type has been chosen, and style
                // categories cannot be loaded without a type code.
                if (userTypeText.getText().toString().equals(getResources().getString(R.string.user_type_string)))
                {
                    Toast.makeText(getActivity(),"清先选择用户类型",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Created on the UI thread for each click, so the loader's reply is handled
                    // there and can build the popup directly.
                    Handler handler = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            int listViewHight = 6; // 显示高度
                            // A what of 1 is treated as success, and any other value shows a
                            // failure toast with no popup.
                            if (msg.what == 1)
                            {
                                styleText.setTextColor(getResources().getColor(R.color.text_selected));
                                styleImage.setImageResource(R.drawable.ic_type_selected);
                                hideSearchControls();
                                categoryArrayList = (ArrayList<Category>) msg.getData()
                                        .getSerializable("categoryArrayList");
                                // A missing list is treated as empty, so the popup still offers
                                // the "all styles" entry.
                                if (categoryArrayList == null)
                                {
                                    categoryArrayList = new ArrayList<Category>();
                                }
                                Category tmpCategory = new Category();
                                tmpCategory.setId(null);
                                tmpCategory.setCategory(getResources()
                                        .getString(R.string.style_all));
                                tmpCategory.setUserType(userType.getCode());
                                // The synthetic "all styles" entry sits at position 0 with a null
                                // id and the current type code, so picking it clears the style
                                // filter.
                                categoryArrayList.add(0, tmpCategory);
                                // Shows at most six rows. For example, 3 loaded categories plus
                                // "all" give 4 × 50dp, while 10 plus "all" are capped at 6 × 50dp
                                // and the list scrolls.
                                listViewHight = categoryArrayList.size() > 6 ? 6
                                        : categoryArrayList.size();
                                if (stylePopupView != null && stylePopupView.getParent() != null)
                                {
                                    ((ViewGroup) stylePopupView.getParent()).removeAllViews();
                                }
                                final PopupWindow popupWindow = new PopupWindow(stylePopupView,
                                        screenWidth, listViewHight * DensityUtil.dpToPx(50.0F));
                                setPopupWindowAnim(popupWindow,styleText,styleImage);

                                CategoryStyleAdapter adapter =
                                    new CategoryStyleAdapter(getActivity(), R.layout.view_category_style, categoryArrayList);
                                popupStyleListView.setAdapter(adapter);
                                popupStyleListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                                    {
                                        swipeRefreshLayout.setRefreshing(true);
                                        // The picked entry becomes the query's category, with its
                                        // id and user type, replacing any category object set
                                        // earlier.
                                        category = categoryArrayList.get(position);
                                        styleText.setText(category.getCategory());
                                        refreshStatus = RefreshStatus.REFRESH;
                                        searchKeyWord = "";
                                        new Thread(getUserInfoByConditionsRunnable).start();
                                        popupWindow.dismiss();
                                    }
                                });
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "获取类别失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // 获取店面类别数据(包含类别id)
                    CategoryLoader categoryLoader = new CategoryLoader(userType.getCode());
                    categoryLoader.loadCategories(handler);
                }
            }
        });
    }
    /**加载区域筛选条件 弹出窗口 */
    private void loadRegionPopupWindow()
    {
        regionView.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        int listViewHeightCount = 8;
                        if (msg.what == 1)
                        {
                            regionText.setTextColor(getResources().getColor(R.color.text_selected));
                            regionImage.setImageResource(R.drawable.ic_type_selected);
                            hideSearchControls();
                            // The region names arrive as msg.obj. "All regions" is inserted at
                            // position 0 of that same list.
                            final List<String> regionList = (List<String>) msg.obj;
                            regionList.add(0,getResources().getString(R.string.region_all));
                            // Capped at seven rows. For example, 4 regions plus "all" give 5 ×
                            // 50dp of height.
                            listViewHeightCount = regionList.size() > 7 ? 7 : regionList.size();
                            if (regionPopupView != null && regionPopupView.getParent() != null)
                            {
                                ((ViewGroup) regionPopupView.getParent()).removeAllViews();
                            }
                            final PopupWindow popupWindow = new PopupWindow(regionPopupView,
                                    screenWidth, listViewHeightCount * DensityUtil.dpToPx(50.0F));
                            setPopupWindowAnim(popupWindow,regionText,regionImage);
                            CategoryRegionAdapter adapter = new CategoryRegionAdapter(getActivity()
                                    , R.layout.view_category_region, regionList);
                            popupRegionListView.setAdapter(adapter);
                            popupRegionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id)
                                {
                                    swipeRefreshLayout.setRefreshing(true);
                                    // The region is kept only as the header text, and the query
                                    // runnable reads it back from regionText.
                                    String region = regionList.get(position);
                                    regionText.setText(region);
                                    refreshStatus = RefreshStatus.REFRESH;
                                    searchKeyWord = "";
                                    new Thread(getUserInfoByConditionsRunnable).start();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "获取城区信息失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        }
                    };
                };
                // 获取店面所在区域数据(关联city)
                unnamed.RegionLoader regionLoader = new unnamed.RegionLoader(handler);
                regionLoader.loadRegions(currentCity);
            }
        });
    }

    /** 弹出筛选窗口设置样式 */
    private void setPopupWindowAnim(final PopupWindow window,final TextView textView,final ImageView imageView)
    {
        // A background is set and the popup is made focusable and outside-touchable, so a tap
        // outside or the back key dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setFocusable(true);

        // Dims the result list while a popup is open. The dismiss listener restores full opacity
        // and resets the header that was highlighted.
        categoryDisplayView.setAlpha((float) 0.4);
        window.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                categoryDisplayView.setAlpha((float)1);

                textView.setTextColor(getResources().getColor(R.color.content_fore_color));
                imageView.setImageResource(R.drawable.ic_type_unselected);
            }
        });
        // Anchored to the filter bar, so every dropdown opens just below it.
        window.showAsDropDown(conditionsView);
    }

    /** 绑定数据到搜索、列表组件 */
    private void bindDataToSearchResultListView()
    {
        // A new adapter is built because a refresh replaces categoryDisplayList with a different
        // object, which the old adapter would not see.
        categoryDisplayAdapter = new CategoryDisplayAdapter(
                view.getContext(), R.layout.view_category_display, categoryDisplayList);

        categoryDisplayView.setAdapter(categoryDisplayAdapter); // 将适配器的数据传递给listview视图
    }

    /** 初始化搜索(获取搜索条件) */
    private void initSearchConditions()
    {
        Intent intent = getActivity().getIntent();
        // The launching intent may carry a starting category. Its user type string is matched
        // against the studio and photographer resources, and anything else maps to model.
        if (intent.hasExtra("category"))
        {
            category = (Category) intent.getSerializableExtra("category");
            if (category.getUserType().equals(getResources().getString(R.string.user_type_studio)))
            {
                userType = new UserTypeItem("影楼", "Y");
            }
            else if (category.getUserType().equals(getResources().getString(R.string.user_type_photographer)))
            {
                userType = new UserTypeItem("摄影师", "S");
            }
            else
            {
                userType = new UserTypeItem("模特", "M");
            }
        }
        // 设置类型，设置风格，设置区域条件
        userTypeText.setText(userType.getName());
        // Fills the filter headers from the starting type and category. The region header is shown
        // and set to all only for studios.
        styleText.setText(category.getCategory());


        if (userType.getCode().equals("Y")) // 影楼
        {
            regionView.setVisibility(View.VISIBLE);
            regionText.setText(getResources().getString(R.string.region_all));
        }
        else
        {
            regionView.setVisibility(View.GONE);
        }
    }

    private void addListViewItemListener()
    {
        categoryDisplayView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the current backing list, which the adapter is bound to
                // after a refresh and extended in place by load-more.
                CategoryDisplay categoryDisplay = categoryDisplayList.get(position);
                if (categoryDisplay.getUserType().equals(getResources().getString(R.string.user_type_studio)))
                {
                    StudioHomeActivity.startAction(view.getContext(), categoryDisplay);
                }
                else
                {
                    NormalUserHomeActivity.startAction(view.getContext(), categoryDisplay);
                }

                // Applies the slide-in-from-right transition to whichever home screen was just
                // started.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /** 添加滚动布局监听器 */
    private void addRefreshLayoutListener()
    {
        // 传入下拉刷新的小圆球的颜色配置
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // 只刷新一次
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The posted runnable runs after onCreateView returns and the layout is attached,
                // so the filter headers are filled before the first query and the spinner shows.
                initSearchConditions(); // 搜索条件
                swipeRefreshLayout.setRefreshing(true); // 显示小球
                new Thread(getUserInfoByConditionsRunnable).start(); // 获取数据
            }
        });

        // 设置下拉刷新的按钮的监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh keeps the current filters and keyword and reloads from page 0.
                refreshStatus = RefreshStatus.REFRESH;
                new Thread(getUserInfoByConditionsRunnable).start(); // 获取数据
            }
        });

        // 加载更多
        swipeRefreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // Set immediately, but the query starts only after the 500 ms delay below.
                refreshStatus = RefreshStatus.LOAD_MORE;
                swipeRefreshLayout.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        new Thread(getUserInfoByConditionsRunnable).start(); // 获取数据
                        // Clears the loading indicator as soon as the thread starts, not when its
                        // results arrive.
                        swipeRefreshLayout.setLoading(false); // 关闭加载
                    };
                }, 500);
            }
        });
    }

    /** 查询主体过程 */
    private Runnable getUserInfoByConditionsRunnable = new Runnable() {
        @Override
        public void run()
        {
            // Runs on a worker thread and builds a result message for the handler below. If no
            // category is set yet, the list stays empty, so the handler shows the no-result tip on
            // refresh.
            List<CategoryDisplay> categoryDisplays = null;
            SearchService searchService = new SearchService();
            categoryDisplays = new ArrayList<CategoryDisplay>();
            if (category != null)
            {
                if (refreshStatus == RefreshStatus.REFRESH)
                {
                    // A refresh resets paging, so the results replace the list from row 0.
                    loadMoreCount = 0;
                    offset = 0;
                }
                else
                {
                    // Each load-more advances one page. For example, with a page size of 10 the
                    // second load-more gives loadMoreCount 2 and offset 20.
                    loadMoreCount = loadMoreCount + 1;
                    offset = loadMoreCount * AppConfig.pageSize;
                }

                if (category.getUserType().equals(getResources().getString(R.string.user_type_studio)))
                {
                    // The "all regions" label becomes null, so the studio search is sent no
                    // region. Any other label is passed as the region name.
                    String regionTextStr = regionText.getText().equals(getResources()
                            .getString(R.string.region_all)) ? null : regionText.getText().toString();
                    categoryDisplays = searchService.getStudioInfoByConditions(
                            currentCity, searchKeyWord, category.getId(), regionTextStr, null, offset
                            , AppConfig.pageSize);
                }
                else if (category.getUserType().equals(getResources().getString(R.string.user_type_photographer)))
                {
                    categoryDisplays = searchService.getPhotographerInfoByCategoryConditions(
                            currentCity, searchKeyWord, category.getId(), null, null, offset
                            , AppConfig.pageSize);
                }
                else
                {
                    categoryDisplays = searchService.getModelInfoByCategoryConditions(
                            currentCity, searchKeyWord, category.getId(), null, null, offset
                            , AppConfig.pageSize);
                }
            }
            //通知handler更新界面
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // A null result sets flag false with no list. An empty one sets flag false with a
            // list, and only a non-empty result sets flag true.
            if (categoryDisplays == null)
            {
                bundle.putBoolean("flag", false);
            }
            else if (categoryDisplays.size() == 0)
            {
                bundle.putBoolean("flag", false);
                bundle.putSerializable("categoryDisplayArrayList",
                        (Serializable) categoryDisplays);
            }
            else
            {
                bundle.putBoolean("flag", true);
                bundle.putSerializable("categoryDisplayArrayList",
                        (Serializable) categoryDisplays);
            }
            msg.setData(bundle);
            //更新列表
            handler.sendMessage(msg);
        }

        // 创建Handler对象，用于更新界面
        Handler handler = new Handler()
        {
            // Handles the result on the thread that built this fragment object, where it can
            // update the list and views directly.
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                boolean flag = bundle.getBoolean("flag");
                if (flag)
                {
                    noResultTextView.setVisibility(View.GONE);
                    ArrayList<CategoryDisplay> categoryDisplayArrayList =
                            (ArrayList<CategoryDisplay>) bundle.getSerializable("categoryDisplayArrayList");
                    // On refresh the new page replaces the list and the end-of-data mark is
                    // cleared. On load-more the page is appended to the current list.
                    if (refreshStatus == RefreshStatus.REFRESH)
                    {
                        swipeRefreshLayout.setLoadFinished(false);
                        categoryDisplayList = categoryDisplayArrayList;
                    }
                    else
                    {
                        if (categoryDisplayArrayList != null)
                        {
                            categoryDisplayList.addAll(categoryDisplayArrayList);
                        }
                    }
                }
                else
                {
                    // A refresh with nothing shows the tip and an empty list. A load-more with
                    // nothing undoes its page step and marks loading finished.
                    if (refreshStatus == RefreshStatus.REFRESH)
                    {
                        noResultTextView.setText("没有找到任何匹配信息,可能网络已断开连接或者真的没有任何信息.");
                        categoryDisplayList = new ArrayList<CategoryDisplay>();
                        noResultTextView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Rolling back the counter makes a later load-more request the same offset
                        // again instead of skipping a page.
                        loadMoreCount = loadMoreCount - 1;
                        swipeRefreshLayout.setLoadFinished(true);
                    }
                }
                // A refresh rebinds because the list object changed and stops the spinner.
                // Load-more only notifies the adapter that is already bound.
                if (refreshStatus == RefreshStatus.REFRESH)
                {
                    bindDataToSearchResultListView();
                    swipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    categoryDisplayAdapter.notifyDataSetChanged();
                }
            }
        };
    };
}
