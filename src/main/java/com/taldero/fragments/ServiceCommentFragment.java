/*
 * Shows one style's rating summary (good, normal and bad shares with progress bars) above a paged
 * list of its comments, filtered by rating tab. onCreateView reads the Style from the host
 * activity's intent, builds the controls, requests the summary, wires pull-to-refresh and
 * scroll-to-load, then opens the good tab. The tabs, pull-to-refresh and scroll loading all share
 * offset, loadMoreCount and refreshStatus, and all send their requests through
 * loadCommentsByScoreRating. Replies arrive in mHandler, which either replaces the list or appends
 * to it depending on refreshStatus.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.adapter.CommentDetailsAdapter;
import com.taldero.pojo.CommentDetails;
import com.taldero.pojo.Style;
import com.taldero.util.RefreshStatus;
import com.taldero.view.CustomRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.ScoreLoader;

/**
 * 款式评价
 */
public class ServiceCommentFragment extends Fragment implements View.OnClickListener {
    /**
     * Root layout inflated in onCreateView; initControls looks every widget up in it, and mHandler
     * uses its context for the toast.
     */
    private View view;
    private Style style;
    /**
     * Loader for both the summary counts and the comment pages; it is created only when the intent
     * carries a style.
     */
    private ScoreLoader commentsUtil;

    private static final String TAG = "ServiceCommentFragment";

    /*界面控件变量*/
    private ImageView goodImage, normalImage, badImage;
    private TextView goodText, normalText, badText;
    private TextView goodScoreText, degreeGoodScoreText, degreeNormalScoreText, degreeBadScoreText;
    private ProgressBar goodProgressbar, normalProgressbar, badProgressbar;
    private ListView commentListView;
    /**
     * Rows shown by the list: replaced by a REFRESH reply, extended by a LOAD_MORE reply.
     */
    private ArrayList<CommentDetails> commentDetails;
    private CommentDetailsAdapter commentDetailsAdapter;

    enum ScoreRating {GOOD, NORMAL, BAD}

    /**
     * Chooses the score bounds that loadCommentsByScoreRating sends with each page request.
     */
    private ScoreRating scoreRating = ScoreRating.GOOD;                               //筛选评价的条件:好评，中评，差评

    private CustomRefreshLayout refreshLayout;
    /**
     * Always loadMoreCount * AppConfig.pageSize after a scroll load, and 0 after a tab click or
     * pull refresh.
     */
    private int offset = 0;                                                      //每次加载评价信息的偏移量
    private int loadMoreCount = 0;                                               //记录滚动条加载评价信息的次数
    /**
     * Only onLoad sets LOAD_MORE; tab clicks and pull refresh set it back to REFRESH before
     * requesting the first page.
     */
    private RefreshStatus refreshStatus = RefreshStatus.REFRESH;                 //刷新状态

    /**
     * Receives each comment page requested by loadCommentsByScoreRating, with the rows in msg.obj.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ArrayList<CommentDetails> commentDetailsList = (ArrayList<CommentDetails>) msg.obj;
            // In REFRESH mode the reply replaces the list whatever msg.what is, and a new adapter
            // is built over the new rows.
            if (refreshStatus == RefreshStatus.REFRESH) {                         //默认刷新操作
                commentDetails = commentDetailsList;                              //将加载的新数据赋值
                try {
                    commentDetailsAdapter = new CommentDetailsAdapter(getActivity(),
                            R.layout.view_service_comments, commentDetails);
                    commentListView.setAdapter(commentDetailsAdapter);
                } catch (NullPointerException e) {
                    Log.w(TAG, "空指针异常");
                }
            } else if (msg.what == 1) {                                           //加载更多信息
                commentDetails.addAll(commentDetailsList);
                commentDetailsAdapter.notifyDataSetChanged();
            } else {
                // This keeps the next scroll on the same page. For example, count 2 becomes 3 and
                // requests offset 3 * pageSize; an empty reply drops it back to 2, so the next
                // onLoad computes 3 * pageSize again.
                loadMoreCount--;                                                  //没有获取到更多评论时，应该减1,因为累加了1
                // The view keeps its context after the fragment is detached; getActivity does not.
                Toast.makeText(view.getContext(), "没有更多评论信息.", Toast.LENGTH_SHORT).show();
            }
            // Returning false lets the Handler's own handleMessage run too, and that method is not
            // overridden here.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service_comment, container, false);

        // Without a style the bare layout is returned, with no controls, loader, listeners or
        // requests set up.
        if (!getActivity().getIntent().hasExtra("style")) {                       //前一个界面没有传递款式信息
            return view;
        }

        style = (Style) getActivity().getIntent().getSerializableExtra("style");
        commentsUtil = new ScoreLoader();
        initControls();                                                            //初始化界面
        loadOverallCommentInfo();                                                  //获取该款式的总体评价情况
        addRefreshLayoutListener();                                                //添加刷新事件和滚动监听器
        // Because refreshStatus starts as REFRESH, the first page of good comments replaces the
        // empty list.
        setGoodComment();

        return view;
    }

    /**
     * 初始化界面控件
     */
    private void initControls() {
        goodImage = (ImageView)view.findViewById(R.id.service_comment_menu_good_image);      //子菜单图标
        normalImage = (ImageView)view.findViewById(R.id.service_comment_menu_normal_image);  //子菜单图标
        badImage = (ImageView)view.findViewById(R.id.service_comment_menu_bad_image);        //子菜单图标

        goodText = (TextView)view.findViewById(R.id.service_comment_menu_good_text);         //子菜单的标题
        normalText = (TextView)view.findViewById(R.id.service_comment_menu_normal_text);     //子菜单的标题
        badText = (TextView)view.findViewById(R.id.service_comment_menu_bad_text);           //子菜单的标题

        View goodView = view.findViewById(R.id.service_comment_menu_good_view);              //好评标签View
        View normalView = view.findViewById(R.id.service_comment_menu_normal_view);          //中评
        View badView = view.findViewById(R.id.service_comment_menu_bad_view);                //差评标签View
        goodView.setOnClickListener(this);
        normalView.setOnClickListener(this);
        badView.setOnClickListener(this);

        goodScoreText = (TextView)view.findViewById(R.id.service_comment_good_score);        //好评率
        degreeGoodScoreText = (TextView)view.findViewById(R.id.service_comment_degree_good_score);      //评分详细
        degreeNormalScoreText = (TextView)view.findViewById(R.id.service_comment_degree_normal_score);  //评分详细
        degreeBadScoreText = (TextView)view.findViewById(R.id.service_comment_degree_bad_score);        //评分详细

        goodProgressbar = (ProgressBar)view.findViewById(R.id.service_comment_good_progress_bar);
        normalProgressbar = (ProgressBar)view.findViewById(R.id.service_comment_normal_progress_bar);
        badProgressbar = (ProgressBar)view.findViewById(R.id.service_comment_bad_progress_bar);
        commentListView = (ListView)view.findViewById(R.id.service_comment_list_view);

        refreshLayout = (CustomRefreshLayout)view.findViewById(R.id.service_comment_refresh_layout); //自定义容器
    }

    /**
     * 获取某款式的总体评价信息
     */
    private void loadOverallCommentInfo() {
        // Turns the summary counts into percentage labels and progress bar values.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Labels change only when what is 1 and the bundle holds a "map"; otherwise they
                // keep their current text.
                if (msg.what == 1) {
                    Bundle data = msg.getData();
                    HashMap<String, Object> map = (HashMap<String, Object>)data.getSerializable("map");
                    if (map != null) {
                        // The total is made a float, so each division below is floating point and
                        // not integer. For example, good 1 of total 3 gives 33.333…, which the
                        // default DecimalFormat shows as "33.333"; the (int) cast sets the
                        // progress to 33.
                        float totalComment = Float.valueOf(((Integer)map.get("total")).toString());
                        // The map must hold Integer values under total, good, normal and bad; a
                        // missing key fails when the null is unboxed.
                        int goodComment = (Integer)map.get("good");
                        int normalComment = (Integer)map.get("normal");
                        int badComment = (Integer)map.get("bad");

                        DecimalFormat decimalFormat = new DecimalFormat();
                        // A zero total skips every update, which avoids 0/0 giving NaN in the
                        // labels.
                        if (totalComment != 0) {
                            goodScoreText.setText(decimalFormat.format(
                                    goodComment / totalComment * 100) + "%");                //整体好评率
                            degreeGoodScoreText.setText("好评(" + decimalFormat.format(
                                    goodComment / totalComment * 100) + "%)");               //评分详情
                            goodProgressbar.setProgress((int) (goodComment / totalComment * 100));

                            degreeNormalScoreText.setText("中评(" + decimalFormat.format(
                                    normalComment / totalComment * 100) + "%)");             //评分详情
                            normalProgressbar.setProgress((int) (normalComment / totalComment * 100));

                            degreeBadScoreText.setText("差评(" + decimalFormat.format(
                                    badComment / totalComment * 100) + "%)");             //评分详情
                            badProgressbar.setProgress((int) (badComment / totalComment * 100));
                        }
                    }
                }
                return false;
            }
        });

        commentsUtil.fetchScoreMap(handler, style.getAccountId(), String.valueOf(style.getStyleId()));
    }

    /**
     * 清除所有子菜单选中状态
     */
    private void clearSelections() {
        // Resets all three tabs to their unselected icon and colour, so onClick and setGoodComment
        // only have to highlight the chosen one.
        goodImage.setImageResource(R.drawable.ic_good_unselected);
        normalImage.setImageResource(R.drawable.ic_normal_unselected);
        badImage.setImageResource(R.drawable.ic_bad_unselected);

        goodText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        normalText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
        badText.setTextColor(getResources().getColor(R.color.unselected_menu_color));
    }

    //分页获取款式评论列表
    private void loadCommentsByScoreRating() {
        if (scoreRating == ScoreRating.GOOD) {
            // The bounds are 3.5 to 5.01 for good, 3 to 3.5 for normal and 0.01 to 3 for bad.
            // Adjacent ranges share 3.5 and 3, so how the loader treats the ends decides where a
            // boundary score falls.
            commentsUtil.fetchComments(mHandler, style.getAccountId(),
                    String.valueOf(style.getStyleId()), 3.5f, 5.01f, offset, AppConfig.pageSize);
        } else if (scoreRating == ScoreRating.NORMAL) {
            commentsUtil.fetchComments(mHandler, style.getAccountId(),
                    String.valueOf(style.getStyleId()), 3f, 3.5f, offset, AppConfig.pageSize);
        } else  {
            commentsUtil.fetchComments(mHandler, style.getAccountId(),
                    String.valueOf(style.getStyleId()), 0.01f, 3f, offset, AppConfig.pageSize);
        }
    }

    @Override
    public void onClick(View v) {
        clearSelections();
        // A new tab always starts again from the first page, replacing the list.
        refreshStatus = RefreshStatus.REFRESH;
        offset = 0;
        loadMoreCount = 0;
        // Each tab branch highlights its tab, sets scoreRating, then loads, because
        // loadCommentsByScoreRating reads scoreRating.
        switch (v.getId()) {
            case R.id.service_comment_menu_good_view:
                setGoodComment();
                break;
            case R.id.service_comment_menu_normal_view:
                normalImage.setImageResource(R.drawable.ic_normal_selected);   //查看中评
                normalText.setTextColor(getResources().getColor(R.color.selected_menu_color));
                scoreRating = ScoreRating.NORMAL;
                loadCommentsByScoreRating();
                break;
            case R.id.service_comment_menu_bad_view:
                badImage.setImageResource(R.drawable.ic_bad_selected);   //查看差评
                badText.setTextColor(getResources().getColor(R.color.selected_menu_color));
                scoreRating = ScoreRating.BAD;
                loadCommentsByScoreRating();
                break;
        }
    }

    /**
     * Used both for the first load in onCreateView and for the good tab.
     */
    private void setGoodComment() {
        goodImage.setImageResource(R.drawable.ic_good_selected);   //查看好评
        goodText.setTextColor(getResources().getColor(R.color.selected_menu_color));
        scoreRating = ScoreRating.GOOD;
        loadCommentsByScoreRating();
    }

    /**
     * 添加刷新监听器
     */
    private void addRefreshLayoutListener() {
        // Sets the colours the pull-to-refresh spinner cycles through.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { //下拉刷新
            @Override
            public void onRefresh() {
                refreshStatus = RefreshStatus.REFRESH;
                offset = 0;                                                           //第一页从0开始
                loadMoreCount = 0;
                // Pull refresh reloads both the summary and the first page of whichever rating tab
                // is active.
                loadOverallCommentInfo();                                             //获取该款式的总体评价情况
                loadCommentsByScoreRating();                                          //分页加载评论列表
                // The spinner stops as soon as the requests are issued, not when their replies
                // arrive.
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() { //滚动刷新
            @Override
            public void onLoad() {
                // Set before the delay, so the reply that results is appended rather than
                // replacing the list.
                refreshStatus = RefreshStatus.LOAD_MORE;
                // The page request runs 500 ms later on the refresh layout's thread.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreCount++;
                        // With a page size of 10, the first scroll load asks from offset 10 and
                        // the second from 20.
                        offset = loadMoreCount * AppConfig.pageSize;                //每次滚动加载的偏移量
                        loadCommentsByScoreRating();
                        // Clears the loading state as soon as the request is sent, without waiting
                        // for the reply.
                        refreshLayout.setLoading(false);
                    }
                }, 500);
            }
        });
    }
}
