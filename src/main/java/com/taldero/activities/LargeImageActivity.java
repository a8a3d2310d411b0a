/*
 * Full-screen gallery that pages through image URLs passed in the intent, opening at a given
 * index, with a scale-in entry and a fade-out exit.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.taldero.R;
import com.taldero.adapter.LargeImagesLayoutAdapter;

public class LargeImageActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the scale_in/alpha_out transition for opening this screen.
        overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        initControls();
    }

    public static void startAction(Context context, String[] imageUrls, int position) {
        Intent intent = new Intent(context, LargeImageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    private void initControls() {
        String[] images = getIntent().getStringArrayExtra("imageUrls");
        int position = getIntent().getIntExtra("position", 0);

        // A null or empty array leaves the pager without an adapter. Otherwise the pager opens at
        // the "position" extra, which defaults to 0.
        if (images != null && images.length != 0) {
            ViewPager viewPager = (ViewPager) findViewById(R.id.big_image_view_pager);
            viewPager.setAdapter(new LargeImagesLayoutAdapter(viewPager, images, this));
            viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
            viewPager.setCurrentItem(position);

        }

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the closing transition fades this screen out with
        // alpha_out.
        overridePendingTransition(0, R.anim.alpha_out);
    }
}
