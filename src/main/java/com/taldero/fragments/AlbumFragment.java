/*
 * Fragment with no logic of its own: it only inflates the fragment_album layout and returns it as
 * its view, loading no data and setting no listeners.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldero.R;

/**
 * 作品界面
 */

public class AlbumFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

}
