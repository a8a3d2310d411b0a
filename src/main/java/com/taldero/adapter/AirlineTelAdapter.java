/*
 * Binds a list of Airline records to list rows, writing each record's id, account, user type,
 * contacts and phone into text views. getView inflates the row layout only when the list offers no
 * recycled view. It caches the looked-up views in an AirlineTelHolder stored as the view's tag,
 * and on reuse reads the holder back instead of searching again.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.Airline;

import java.util.List;

public class AirlineTelAdapter extends ArrayAdapter<Airline> {
	
	/**
	 * Layout resource passed to the constructor; each new row is inflated from it.
	 */
	private int resourceId;
	
	public AirlineTelAdapter(Context context, int resource, List<Airline> objects) {
		super(context, resource, objects);
		this.resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Airline item                 = getItem(position);
		AirlineTelHolder holder      = null;
		
		if(convertView == null){
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied to the row.
			convertView              = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder                   = new AirlineTelHolder();
			holder.idText            = (TextView) convertView.findViewById(R.id.airline_tel_id);
			holder.accountText       = (TextView) convertView.findViewById(R.id.airline_tel_account);
			holder.userTypeText      = (TextView) convertView.findViewById(R.id.airline_tel_userType);
			holder.phoneText         = (TextView) convertView.findViewById(R.id.airline_tel_phone);
			holder.contactsText      = (TextView) convertView.findViewById(R.id.airline_tel_contacts);
			holder.telLayout         = (LinearLayout) convertView.findViewById(R.id.layout_airline_tel);
			
			convertView.setTag(holder);
		}else{
			holder                   = (AirlineTelHolder) convertView.getTag();
		}
		
		// Every field is rewritten on each call, so a recycled row never keeps the previous
		// record's text.
		holder.idText.setText(item.getId());
		holder.accountText.setText(item.getAccount());
		holder.userTypeText.setText(item.getUserType());
		holder.contactsText.setText(item.getContacts());
		holder.phoneText.setText(item.getPhone());
		
		return convertView;
	}
	
	
	public final class AirlineTelHolder{
		public TextView  idText;
		public TextView  accountText;
		public TextView  userTypeText;
		public TextView  phoneText;
		public TextView  contactsText;
		public LinearLayout  telLayout;
    }

}
