/*
 * Connects a SellerStyleAdapter row holder to the ten views of its inflated layout. bind takes
 * source, the row view that the holder's constructor passes to ButterKnife.bind, finds each id in
 * it and casts the result into the field named in the description. unbind nulls the same ten
 * fields, so a holder read after unbind has only null views.
 */
package com.taldero.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldero.R;

public class SellerStyleAdapter$ViewHolder$$ViewBinder<T extends SellerStyleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup; only the fields keep the results.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent and names the field from the description string,
    // so each of these ten views must exist in view_seller_style.
    view = finder.findRequiredView(source, R.id.style_layout, "field 'styleLayout'");
    // castView casts to the field's declared type, here LinearLayout, and fails if the layout uses
    // a view class that cannot be cast to it.
    target.styleLayout = finder.castView(view, R.id.style_layout, "field 'styleLayout'");
    view = finder.findRequiredView(source, R.id.style_name, "field 'styleNameText'");
    target.styleNameText = finder.castView(view, R.id.style_name, "field 'styleNameText'");
    view = finder.findRequiredView(source, R.id.style_delete, "field 'deleteImageView'");
    target.deleteImageView = finder.castView(view, R.id.style_delete, "field 'deleteImageView'");
    view = finder.findRequiredView(source, R.id.style_image, "field 'styleImageView'");
    target.styleImageView = finder.castView(view, R.id.style_image, "field 'styleImageView'");
    view = finder.findRequiredView(source, R.id.style_prime_price, "field 'primePriceText'");
    target.primePriceText = finder.castView(view, R.id.style_prime_price, "field 'primePriceText'");
    view = finder.findRequiredView(source, R.id.style_discount_price, "field 'discountPriceText'");
    target.discountPriceText = finder.castView(view, R.id.style_discount_price, "field 'discountPriceText'");
    view = finder.findRequiredView(source, R.id.style_category_name, "field 'categoryNameText'");
    target.categoryNameText = finder.castView(view, R.id.style_category_name, "field 'categoryNameText'");
    view = finder.findRequiredView(source, R.id.style_approval_status, "field 'approvalStatusText'");
    target.approvalStatusText = finder.castView(view, R.id.style_approval_status, "field 'approvalStatusText'");
    view = finder.findRequiredView(source, R.id.style_tip_title, "field 'tipTitleText'");
    target.tipTitleText = finder.castView(view, R.id.style_tip_title, "field 'tipTitleText'");
    view = finder.findRequiredView(source, R.id.style_tip_info, "field 'tipInfoText'");
    target.tipInfoText = finder.castView(view, R.id.style_tip_info, "field 'tipInfoText'");
  }

  /**
   * Only the fields are cleared; the views themselves and any listeners on them are left as they
   * are.
   */
  @Override public void unbind(T target) {
    target.styleLayout = null;
    target.styleNameText = null;
    target.deleteImageView = null;
    target.styleImageView = null;
    target.primePriceText = null;
    target.discountPriceText = null;
    target.categoryNameText = null;
    target.approvalStatusText = null;
    target.tipTitleText = null;
    target.tipInfoText = null;
  }
}
