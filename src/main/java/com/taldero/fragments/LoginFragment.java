package com.taldero.fragments;

import android.app.Fragment;

/**
 * Function：登录功能
 * */
public class LoginFragment extends Fragment {
}
