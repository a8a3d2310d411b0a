/*
 * Displays a list of plain region strings, one per row, putting each string into a single text
 * view that is found once per inflated row and cached in the view's tag.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;

import java.util.List;

public class CategoryRegionAdapter extends ArrayAdapter<String> {
	
	private int resourceId;
	
	public CategoryRegionAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.resourceId = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String item     = getItem(position);
		
		CategoryRegionHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder      = new CategoryRegionHolder();
			holder.regionText  = (TextView) convertView.findViewById(R.id.view_category_region_text);
			
			convertView.setTag(holder);
		}else{
			holder      = (CategoryRegionHolder) convertView.getTag();
		}
		
		// The string is set as is; a recycled row has its text replaced each time.
		holder.regionText.setText(item);
		
		return convertView;
	}

	
	
	class CategoryRegionHolder{
		TextView regionText;

		/**
		 * Private, but the adapter can still create it since the holder is nested in it.
		 */
		private CategoryRegionHolder() {}
	}
}
