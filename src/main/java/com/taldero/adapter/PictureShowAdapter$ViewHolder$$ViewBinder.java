/*
 * Connects a PictureShowAdapter row holder to its inflated layout. ButterKnife.bind in the
 * holder's constructor reaches bind. bind finds each of the four ids in source and casts that view
 * into the matching field, and unbind sets those fields back to null.
 */
package com.taldero.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldero.R;

public class PictureShowAdapter$ViewHolder$$ViewBinder<T extends PictureShowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup: a missing id throws at bind time, with the quoted field name in
    // the message, instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.single_photo_imageUrl, "field 'photoImage'");
    target.photoImage = finder.castView(view, R.id.single_photo_imageUrl, "field 'photoImage'");
    view = finder.findRequiredView(source, R.id.single_photo_delete_image, "field 'deleteImage'");
    target.deleteImage = finder.castView(view, R.id.single_photo_delete_image, "field 'deleteImage'");
    view = finder.findRequiredView(source, R.id.single_photo_approval_status, "field 'approvalStatusText'");
    target.approvalStatusText = finder.castView(view, R.id.single_photo_approval_status, "field 'approvalStatusText'");
    view = finder.findRequiredView(source, R.id.single_photo_refuse_reason, "field 'refuseReasonText'");
    target.refuseReasonText = finder.castView(view, R.id.single_photo_refuse_reason, "field 'refuseReasonText'");
  }

  @Override public void unbind(T target) {
    target.photoImage = null;
    target.deleteImage = null;
    target.approvalStatusText = null;
    target.refuseReasonText = null;
  }
}
