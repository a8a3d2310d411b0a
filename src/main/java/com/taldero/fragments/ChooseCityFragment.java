/*
 * Lists the city names that CityListLoader reads from the city_data XML resource and returns the
 * tapped one to the calling activity. The name goes back in the "city" extra with RESULT_OK, and
 * the activity then finishes with a slide animation.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldero.R;

import java.util.List;

import unnamed.CityListLoader;

/*
* 城市选择界面
* */
public class ChooseCityFragment extends Fragment {
    private View fragment;

    private List<String> cityList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_choose_city, container, false);

        CityListLoader cityListLoader = new CityListLoader(R.xml.city_data, fragment);
        cityList = cityListLoader.getCityList();
        // The adapter wraps cityList itself, so a list position indexes the same entry in
        // cityList.
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(fragment.getContext(), android.R.layout.simple_list_item_1, cityList);

        ListView citySelect = (ListView)fragment.findViewById(R.id.city_view);
        citySelect.setAdapter(adapter);
        citySelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = cityList.get(position);

                Intent data = new Intent();
                data.putExtra("city", city);
                // The result is set before finish so it reaches the activity that started this
                // screen for a result.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            }
        });

        return fragment;
    }
}
