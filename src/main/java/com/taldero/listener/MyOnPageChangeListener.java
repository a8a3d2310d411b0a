/*
 * Slides a cursor image under the selected tab of a ViewPager in 300 ms. One tab step is the
 * cursor width plus the margin on both sides; each selection animates from the old tab's x to the
 * new one's and remembers the new index.
 */
package com.taldero.listener;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

// 导航页 索引线监听
// 滑动时移动索引线
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private ImageView cursorImageView;
    private int offset;

    private int currentIndex;

    private int tabStep;

    private int bmpWidth;

    public MyOnPageChangeListener(int offset, int bmpWidth, ImageView cursorImageView) {
        this.offset = offset;
        this.bmpWidth = bmpWidth;
        // Example: offset 20 and width 60 give a step of 100, so going from tab 0 to tab 2 slides
        // from x 0 to x 200.
        this.tabStep = offset * 2 + bmpWidth;
        this.cursorImageView = cursorImageView;
    }

    @Override
    public void onPageSelected(int position) {

        Animation animation = new TranslateAnimation(tabStep * currentIndex, tabStep * position, 0, 0);

        currentIndex = position;
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorImageView.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }
}
