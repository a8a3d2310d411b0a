/*
 * Shows the multi-photo selection layout and has no logic of its own; onCreateView only inflates
 * it without attaching it to the container, so the fragment framework attaches it.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldero.R;

public class SelectMultiPhotoFragment extends Fragment {

    public SelectMultiPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_multi_photo, container, false);
    }
}
