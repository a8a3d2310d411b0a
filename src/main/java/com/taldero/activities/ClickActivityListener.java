package com.taldero.activities;

import android.view.View;

/**
 * Receives the clicks on a list row's slide-menu buttons together with the row's item.
 */
public interface ClickActivityListener {
    void onClickEvent(View view, Object object);
}
