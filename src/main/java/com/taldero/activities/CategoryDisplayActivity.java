/*
 * Opens the browse page for one category: startAction puts the Category into the "category" extra,
 * where the fragment in this layout reads it.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;
import com.taldero.pojo.Category;

/**
 * Hosts CategoryDisplayFragment, which reads the category to browse from the "category" extra.
 */
public class CategoryDisplayActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_display);
    }

    public static void startAction(Context context, Category category) {
        Intent intent = new Intent(context, CategoryDisplayActivity.class);
        // Category implements Serializable, which is what lets it be put in an extra.
        intent.putExtra("category", category);
        context.startActivity(intent);
    }
}
