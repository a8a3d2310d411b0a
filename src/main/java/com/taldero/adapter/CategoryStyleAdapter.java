/*
 * Lists Category items, showing each item's getCategory text in one text view per row. Rows are
 * inflated only when none is recycled, and the text view is cached in a holder kept as the view's
 * tag.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.Category;

import java.util.List;

public class CategoryStyleAdapter extends ArrayAdapter<Category> {

	/**
	 * Layout each new row is inflated from.
	 */
	private int resourceId;
	
	public CategoryStyleAdapter(Context context, int resource, List<Category> objects) {
		super(context, resource, objects);
		
		this.resourceId  = resource;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Category item = getItem(position);
		CategoryStyleHolder holder = null;
		
		if(convertView == null){
			convertView              = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder                   = new CategoryStyleHolder();
			
			holder.styleText = (TextView)convertView.findViewById(R.id.view_category_style_text);
			
			convertView.setTag(holder);
		}else{
			holder                   = (CategoryStyleHolder) convertView.getTag();
		}
		
		// Only the text changes between items, so this single call is all a recycled row needs.
		holder.styleText.setText(item.getCategory());
				
		
		return convertView;
	}

	class CategoryStyleHolder{
		TextView styleText;

		private CategoryStyleHolder() {}
	}
}
