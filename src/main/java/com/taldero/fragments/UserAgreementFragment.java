/*
 * Builds the user agreement page at creation time by parsing an XML resource into entries and
 * adding one TextView per entry to the agreement layout.
 */
package com.taldero.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldero.R;

import unnamed.AgreementItem;
import unnamed.AgreementParser;

public class UserAgreementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_agreement, container, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_user_agreement);
        AgreementParser parser =new AgreementParser(R.xml.user_agreement_data, view);
        // Each entry holds the paragraph text and its text size, which setTextSize takes in scaled
        // pixels.
        for (AgreementItem info : parser.parseAgreement()) {
            TextView textView = new TextView(view.getContext());
            textView.setText(info.getText());
            // Every paragraph gets the same colour from resources; only text and size vary per
            // entry.
            textView.setTextColor(getResources().getColor(R.color.canlendar_text_color));
            textView.setTextSize(info.getTextSize());
            // Views are appended, so paragraphs appear in the order parseAgreement returns them.
            layout.addView(textView);
        }
        return view;
    }

}
