/*
 * Shows the image whose file path comes in the "imagePath" intent extra, decoded at a reduced size
 * that fits the screen, and uploads it when the save area is tapped. ImageCache performs the
 * upload and reports back through imageHandler; on what 1 the relative URL in the message goes
 * back to the caller as "relativeImageUrl" with RESULT_OK and the activity finishes.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldero.R;
import com.taldero.view.CustomProgressDialog;

import unnamed.ImageCache;

public class CutPhotoFragment extends Fragment {

    private View fragment;
    private String imagePath;
    private ImageView imageView;

    private CustomProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_cut_photo, container, false);

        // 加载图片显示
        constructImage();

        // 保存图片
        LinearLayout saveImageButton = (LinearLayout)fragment.findViewById(R.id.layout_cut_photo_save);
        saveImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new CustomProgressDialog(getActivity(), "保存中...");
                dialog.show();

                // The dialog shown here is dismissed only by the handler's what 1 case; no other
                // outcome closes it.
                ImageCache.getInstance().uploadPicture(imagePath, imageHandler);
            }
        });

        return fragment;
    }

    /**
     * 加载图片显示
     */
    private void constructImage() {
        imagePath = getActivity().getIntent().getExtras().getString("imagePath");
        // An empty path leaves the image view blank, but the save click still uploads imagePath.
        if (!imagePath.equals("")) {
            imageView = (ImageView)fragment.findViewById(R.id.cut_photo_image);

            // 获取屏幕的宽和高
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without loading pixels, so the
            // scale can be chosen before the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // 计算缩放比例
            int wscale = (int)Math.ceil(options.outWidth / (float)width);
            int hscale = (int)Math.ceil(options.outHeight / (float)height);
            // Sampling applies only when both sides are larger than the screen; the larger factor
            // is used, so the example above decodes at 1000x750, while a 4000x1000 image (hscale
            // 1) decodes at full size.
            if (wscale > 1 && hscale > 1) {
                if (hscale > wscale) {
                    options.inSampleSize = hscale;
                } else {
                    options.inSampleSize = wscale;
                }
            }
            // Switched back so the second decode returns an actual bitmap at the chosen sample
            // size.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            imageView.setImageBitmap(bitmap);
        }
    }

    // 图片上传的handler
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1, a finished upload carrying the relative URL, is handled; any other
            // value leaves the dialog showing and the screen open.
            switch (msg.what) {
                case 1:
                    dialog.dismiss();

                    String relativeImageUrl = String.valueOf(msg.obj);
                    Intent data = new Intent();
                    data.putExtra("relativeImageUrl", relativeImageUrl);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    break;
            }
        }
    };
}
