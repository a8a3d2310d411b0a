/*
 * Shows a studio's detail page from the CategoryDisplay in the activity intent. Views are looked
 * up first, then filled: figure image, name and rating come straight from the CategoryDisplay. The
 * good-score text and score list come from a score loader keyed by account and user type. Address
 * and description come from a studio info loader built with the account.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.CategoryDisplay;

import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.ScoreLoader;
import unnamed.StudioInfoLoader;

public class StudioShopDetailsFragment extends Fragment {

    private CategoryDisplay categoryDisplay;
    private ScoreLoader commentsUtil;
    private StudioInfoLoader studioUtil;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_studio_shop_details, container, false);
        // Required extra; its account is used at once to build the studio info loader, so a
        // missing extra fails here.
        categoryDisplay = (CategoryDisplay) getActivity().getIntent().getSerializableExtra("categoryDisplay");
        commentsUtil = new ScoreLoader();
        studioUtil = new StudioInfoLoader(categoryDisplay.getAccount());

        // Must run before setStudioInfo, which writes into the fields assigned here.
        initControls();

        setStudioInfo();

        return view;
    }

    private ImageView studioFigureImage;
    private TextView studioNameText;
    private RatingBar studioRating;
    private TextView studioGoodScoreText;
    private LinearLayout studioCommentIndexLayout;
    private TextView studioAddressText;
    private WebView studioDescriptionWebView;

    /**
     * 初始化控件
     */
    private void initControls() {
        studioFigureImage = (ImageView) view.findViewById(R.id.studio_shop_details_figure);
        studioNameText = (TextView) view.findViewById(R.id.studio_shop_details_studio_name);
        studioRating = (RatingBar) view.findViewById(R.id.studio_shop_details_rating);
        studioGoodScoreText = (TextView) view.findViewById(R.id.studio_shop_details_good_score);
        studioCommentIndexLayout = (LinearLayout) view.findViewById(R.id.studio_shop_details_comment_index_layout);
        studioAddressText = (TextView) view.findViewById(R.id.studio_shop_details_address);
        studioDescriptionWebView = (WebView) view.findViewById(R.id.studio_shop_details_description_web_view);
    }

    private void setStudioInfo() {
        // 商家图标
        int defaultUrlWidth = DensityUtil.dpToPx(72.0F);
        ImageCache.getInstance().displayImage(
                categoryDisplay.getImageUrl(), studioFigureImage,
                defaultUrlWidth, defaultUrlWidth);
        // 商家名称
        studioNameText.setText(categoryDisplay.getName());
        // 等级评分
        studioRating.setRating(categoryDisplay.getRate());
        // 好评度
        commentsUtil.showScoreText(studioGoodScoreText, categoryDisplay.getAccount(), categoryDisplay.getUserType());
        // Both calls use the same account and user type; the summary text and the score list are
        // filled separately.
        commentsUtil.showScoreList(studioCommentIndexLayout, categoryDisplay.getAccount(), categoryDisplay.getUserType());
        // 商家位置
        studioUtil.loadAddress(studioAddressText);
        // 商家介绍
        studioUtil.loadDescription(studioDescriptionWebView);
    }

}
