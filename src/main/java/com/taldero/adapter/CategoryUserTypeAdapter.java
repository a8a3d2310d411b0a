/*
 * Shows UserTypeItem entries by name, one text view per row. A row is inflated only when no
 * recycled view is given, and its text view is cached in a holder stored as the tag.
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

import unnamed.UserTypeItem;

public class CategoryUserTypeAdapter extends ArrayAdapter<UserTypeItem> {
	
	private int resourceId;
	
	public CategoryUserTypeAdapter(Context context, int resource, List<UserTypeItem> objects) {
		super(context, resource, objects);
		
		// Keeps the layout id for getView, which inflates rows itself instead of relying on the
		// superclass.
		this.resourceId = resource;;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		UserTypeItem item = getItem(position);
		CategoryUserTypeHolder holder = null;
		
		if(convertView == null){
			convertView       = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder            = new CategoryUserTypeHolder();
			holder.userTypeText   = (TextView)convertView.findViewById(R.id.view_category_user_type_text);
			
			convertView.setTag(holder);
		}else{
			holder            = (CategoryUserTypeHolder) convertView.getTag();
		}
		
		// The item's name is rewritten on every bind, replacing what a reused row showed.
		holder.userTypeText.setText(item.getName());
		
		
		return convertView;
	}

	
	class CategoryUserTypeHolder{
		TextView userTypeText;

		private CategoryUserTypeHolder() {}
	}
}
