package com.taldero.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taldero.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.PictureInfo;
import unnamed.DebouncedClickListener;
import unnamed.DisplayUtils;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.SlideImageLoader;

/**
 * 图片展示的adapter
 */
public class PictureShowAdapter extends RecyclerView.Adapter<PictureShowAdapter.ViewHolder> {

    /**
     * Held as passed in, not copied, so a removal below also removes the entry from the caller's
     * list.
     */
    private List<PictureInfo> pictureList;
    private Activity activity;
    /**
     * Pictures whose deletion was confirmed and not yet answered, in the order the requests were
     * sent. The requests run one after another, so each reply belongs to the first one here.
     */
    private LinkedList<PictureInfo> confirmedPictures = new LinkedList<>();

    public PictureShowAdapter(List<PictureInfo> pictureList, Activity activity) {
        this.pictureList = pictureList;
        this.activity = activity;
    }

    @Override
    public PictureShowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_single_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PictureShowAdapter.ViewHolder holder, int position) {
        // Guards get(position) below; a null or empty list binds nothing.
        if (pictureList == null || pictureList.size() == 0) {
            return;
        }
        final PictureInfo pictureInfo = pictureList.get(position);
        // The height is 16:9 of the screen width, divided before multiplying. For example, a width
        // of 1080 gives 1080/16 = 67, then 67 * 9 = 603.
        ImageCache.getInstance().displayImage(pictureInfo.getImageUrl(), holder.photoImage,
                DisplayUtils.getScreenWidth(), (DisplayUtils.getScreenWidth() / 16) * 9);
        holder.approvalStatusText.setText(pictureInfo.getStatus());
        // getStatus() must not be null here. Only this exact status shows the reason. Any other
        // status hides it, which also clears a recycled row.
        if (pictureInfo.getStatus().equals("审核未通过")) {
            holder.refuseReasonText.setVisibility(View.VISIBLE);
            holder.refuseReasonText.setText(pictureInfo.getRefuseReason());
        } else {
            holder.refuseReasonText.setVisibility(View.GONE);
        }
        holder.deleteImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                final AlertDialog dialog = IntentLauncher.showConfirmDialog(activity,
                        "删除图片", "确认删除该图片吗？", "确定");
                // Listeners set directly on the dialog's buttons replace the default auto-close,
                // so each one dismisses the dialog itself.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        SlideImageLoader imageLoader = new SlideImageLoader(pictureInfo.getAccount(),
                                pictureInfo.getUserType(), null);
                        imageLoader.deletePicture(pictureInfo.getId(), handler);
                        // The picture itself is kept, because positions go stale once earlier
                        // rows are removed; its reply looks up where the row is by then.
                        confirmedPictures.add(pictureInfo);
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return pictureList == null ? 0 : pictureList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.single_photo_imageUrl)
        ImageView photoImage;
        @Bind(R.id.single_photo_delete_image)
        ImageView deleteImage;
        @Bind(R.id.single_photo_approval_status)
        TextView approvalStatusText;
        @Bind(R.id.single_photo_refuse_reason)
        TextView refuseReasonText;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each reply takes the picture it was sent for, and only what == 1 removes its row, if
            // it is still listed. Returning false lets the Handler's own handleMessage run as well.
            int position = pictureList.indexOf(confirmedPictures.poll());
            if (msg.what == 1) {
                if (position != -1) {
                    removePicture(position);
                }
            }
            return false;
        }
    });


    private void removePicture(int currentPosition) {
        if (pictureList != null) {
            pictureList.remove(currentPosition);
            notifyItemRemoved(currentPosition);
        }
    }


}
