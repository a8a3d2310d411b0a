/*
 * Fills rows for an ArrayAdapter of styles, showing each style's image, name, category,
 * struck-through prime price and discount price. getView inflates the layout passed as
 * textViewResourceId only when no view is recycled, and stores the found child views in a
 * StyleViewHolder in the view's tag. On every call it overwrites all five views from the item at
 * that position. A style whose category id equals selectedCategoryId gets a highlighted category
 * label.
 */
package com.taldero.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.Style;

import java.util.List;

import unnamed.DisplayUtils;
import unnamed.ImageCache;

/**
 * 显示服务套系列表的adapter.
 */
public class ServiceStyleAdapter extends ArrayAdapter<Style> {

    /**
     * Compared with each style's category id to choose the highlighted label.
     */
    private int selectedCategoryId = -1;
    private int resourceId;
    private ImageCache fileUtil;

    public ServiceStyleAdapter(Context context, int textViewResourceId, List<Style> objects,
                               int selectedCategoryId, ImageCache fileUtil) {
        super(context, textViewResourceId, objects);
        this.selectedCategoryId = selectedCategoryId;
        this.resourceId = textViewResourceId;
        this.fileUtil = fileUtil;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前显示的套系
        Style style = getItem(position);
        View view;
        StyleViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the inflated layout's root element are
            // ignored.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new StyleViewHolder();
            holder.homeImage = (ImageView) view.findViewById(R.id.view_service_style_home_image);
            holder.nameText = (TextView) view.findViewById(R.id.view_service_style_text);
            holder.categoryNameText = (TextView) view.findViewById(R.id.view_service_style_category_name);
            holder.primePriceText = (TextView) view.findViewById(R.id.view_service_style_prime);
            holder.discountPriceText = (TextView) view.findViewById(R.id.view_service_style_discount);
            // The holder travels with the view, so a recycled convertView skips the five
            // findViewById calls.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StyleViewHolder) view.getTag();
        }

        fileUtil.displayImage(style.getStyleImage(), holder.homeImage, DisplayUtils.getDp72(), DisplayUtils.getDp72());
        holder.nameText.setText(style.getStyleName());
        holder.categoryNameText.setText(style.getCategoryName());
        // Both branches set colour and background, so a recycled row never keeps the previous
        // row's highlight.
        if (style.getCategoryId() == selectedCategoryId) {
            holder.categoryNameText.setTextColor(view.getResources().getColor(R.color.default_yellow));
            holder.categoryNameText.setBackgroundDrawable(view.getResources()
                    .getDrawable(R.drawable.round_selected_text_view_solid));
        } else {
            holder.categoryNameText.setTextColor(view.getResources().getColor(R.color.content_fore_second_color));
            holder.categoryNameText.setBackgroundDrawable(view.getResources()
                    .getDrawable(R.drawable.round_text_view_solid));
        }

        // With prime price 299 and unit U this reads 原价:299/U; the discount line follows the same
        // pattern.
        holder.primePriceText.setText("原价:" + style.getPrimePrice() + "/" + style.getUnit());
        // 原价加删除线
        holder.primePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.discountPriceText.setText("折扣价:" + style.getDiscountPrice() + "/" + style.getUnit());
        return view;
    }

    class StyleViewHolder {
        ImageView homeImage;
        TextView nameText;
        TextView categoryNameText;
        TextView primePriceText;
        TextView discountPriceText;
    }

}
