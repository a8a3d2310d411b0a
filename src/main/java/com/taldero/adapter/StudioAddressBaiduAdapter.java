/*
 * Shows map places as list rows with their name, city and address. A row is inflated only when no
 * view is offered for reuse; otherwise the holder saved in the reused view's tag supplies the text
 * fields.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.MapPOI;

import java.util.List;

public class StudioAddressBaiduAdapter extends ArrayAdapter<MapPOI> {

    /**
     * The row layout passed to the constructor, inflated for each new row.
     */
    private int resourceId;

    public StudioAddressBaiduAdapter(Context context, int textViewResourceId, List<MapPOI> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapPOI mapPOI = getItem(position);
        View view;
        StudioAddressViewHolder studioAddressViewHolder;
        // A new view is inflated with no parent, and its three text views are looked up once and
        // kept as the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            studioAddressViewHolder = new StudioAddressViewHolder();
            studioAddressViewHolder.name = (TextView) view.findViewById(R.id.studio_address_baidu_name);
            studioAddressViewHolder.city = (TextView) view.findViewById(R.id.studio_address_baidu_city);
            studioAddressViewHolder.details = (TextView) view.findViewById(R.id.studio_address_baidu_details);
            view.setTag(studioAddressViewHolder);
        } else {
            view = convertView;
            // A reused view is assumed to come from this adapter, because its tag is cast straight
            // to the holder.
            studioAddressViewHolder = (StudioAddressViewHolder) view.getTag();
        }
        // All three fields are refilled on every call, so a reused row never keeps the previous
        // place's text.
        studioAddressViewHolder.name.setText(mapPOI.getName());
        studioAddressViewHolder.city.setText(mapPOI.getCity());
        studioAddressViewHolder.details.setText(mapPOI.getAddress());
        return view;
    }

    class StudioAddressViewHolder {
        TextView name;
        TextView city;
        TextView details;
    }
}
