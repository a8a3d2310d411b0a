/*
 * Builds the about screen. A back control finishes the hosting activity. A call entry opens a
 * confirmation dialog and dials the number held in the about_content4 string resource only when
 * the positive button is pressed.
 */
package com.taldero.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldero.R;

import unnamed.DebouncedClickListener;
import unnamed.IntentLauncher;

public class AboutFragment extends Fragment {

    private View fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragment = inflater.inflate(R.layout.fragment_about, container, false);

        fragment.findViewById(R.id.about_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        fragment.findViewById(R.id.layout_call_taldero).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v){
                // The buttons are looked up on the returned dialog, and each gets its own click
                // listener, so each button dismisses the dialog itself.
                final AlertDialog dialog = IntentLauncher.showConfirmDialog(
                        fragment.getContext(),
                        "云影客服",
                        "确定拨打云影客服电话吗？",
                        "确定"
                );

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed before dialing, and the number comes from a
                        // string resource, so changing it needs no code change.
                        IntentLauncher.dialNumberFromActivity(getActivity(), getString(R.string.about_content4));
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        return this.fragment;
    }
}
