/*
 * Hosts the comment form fragment declared in its layout and passes every activity result it
 * receives on to that fragment, so pictures picked for the comment reach it.
 */
package com.taldero.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taldero.R;

/**
 * 评论: hosts AddCommentFragment, which reads the extra "orderMaster".
 */
public class AddCommentActivity extends RootActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        // Stored once so onActivityResult can look up the fragment by its layout id on each
        // result.
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked pictures (request 110) go to the fragment.
        fragmentManager.findFragmentById(R.id.add_comment_fragment).onActivityResult(requestCode, resultCode, data);
    }
}
