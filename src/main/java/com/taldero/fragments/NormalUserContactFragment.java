/*
 * Inflates the static contact-tab layout of an ordinary user's profile page and keeps no state or
 * behavior of its own.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldero.R;

/**
 * 普通用户信息中【联系】项页面
 */
public class NormalUserContactFragment extends Fragment {

    public NormalUserContactFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_normal_user_contact, container, false);
    }


}
