/*
 * Service-review screen. startAction is the way in: it builds an explicit intent that carries the
 * chosen Style under the "style" key.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;
import com.taldero.pojo.Style;

/**
 * 服务评价
 */
public class ServiceCommentActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_comment);
    }

    /**
     * 入口
     */
    public static void startAction(Context context, Style style){
        Intent intent = new Intent(context, ServiceCommentActivity.class);
        intent.putExtra("style", style);
        context.startActivity(intent);
    }
}
