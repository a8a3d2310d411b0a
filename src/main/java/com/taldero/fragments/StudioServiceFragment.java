/*
 * Inflates the studio service layout and returns it, with no data loading or listeners of its own.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldero.R;

public class StudioServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_service, container, false);
    }

}
