/*
 * Hosts the add-style fragment and passes every activity result on to it through the framework
 * FragmentManager obtained in onCreate.
 */
package com.taldero.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

/**
 * 商家添加风格页面
 */
public class SellerAddStyleActivity extends RootActivity {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_add_style);

        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by its layout id on each result, so this depends on the layout
        // declaring seller_add_style_fragment.
        Fragment sellerAddStyleFragment = fragmentManager.findFragmentById(R.id.seller_add_style_fragment);
        sellerAddStyleFragment.onActivityResult(requestCode, resultCode, data);
    }
}
