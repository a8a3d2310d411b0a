/*
 * Shows each OrderMaster item as a row of order fields: id, account ids, style name, total,
 * quantity, price and two dates. Rows are reused through a holder kept in the view's tag. Numbers
 * are turned into text with String.valueOf, and the created and appointment dates are formatted as
 * year-month-day. Each bind overwrites every text field it sets, so a recycled row keeps no text
 * from its previous order.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.OrderMaster;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 还未完成订单列表 Adapter
 */
public class NotCompletedOrderAdapter extends ArrayAdapter<OrderMaster> {
	/**
	 * Layout resource for new rows; it must contain every not_completed_order id looked up in
	 * getView.
	 */
	private int resourceId;

	public NotCompletedOrderAdapter(Context context, int textViewResourceId, List<OrderMaster> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderMaster notCompletedOrder = getItem(position);
		NotCompletedOrderViewHolder holder;
		if (convertView == null) {
			// Views are looked up only for new rows; recycled rows take the cached holder back
			// from their tag.
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new NotCompletedOrderViewHolder();
			holder.orderIdView = (TextView) convertView.findViewById(R.id.not_completed_order_order_id);
			holder.sourceAccountIdView = (TextView) convertView.findViewById(R.id.not_completed_order_source_account_id);
			holder.remarkAccountIdView = (TextView) convertView.findViewById(R.id.not_completed_order_remark_account_id);
			holder.styleNameView = (TextView) convertView.findViewById(R.id.not_completed_order_style_name);
			holder.sumView = (TextView) convertView.findViewById(R.id.not_completed_order_sum);
			holder.contactView = (ImageView) convertView.findViewById(R.id.not_completed_order_contact);
			holder.quantityView = (TextView) convertView.findViewById(R.id.not_completed_order_quantity);
			holder.priceView = (TextView) convertView.findViewById(R.id.not_completed_order_price);
			holder.timeView = (TextView) convertView.findViewById(R.id.not_completed_order_time);
			holder.appointmentTimeView = (TextView) convertView.findViewById(R.id.not_completed_order_appointment_time);
			convertView.setTag(holder);
		} else {
			holder = (NotCompletedOrderViewHolder) convertView.getTag();
		}

		// String.valueOf turns the numeric fields into text, so the rows show the raw numbers with
		// no currency or grouping format.
		holder.orderIdView.setText(String.valueOf(notCompletedOrder.getId()));
		holder.sourceAccountIdView.setText(notCompletedOrder.getSourceAccountId());
		holder.remarkAccountIdView.setText(notCompletedOrder.getRemarkAccountId());
		holder.styleNameView.setText(notCompletedOrder.getStyleName());
		holder.sumView.setText(String.valueOf(notCompletedOrder.getOrderTotalMoney()));
		holder.quantityView.setText(String.valueOf(notCompletedOrder.getQuantity()));
		holder.priceView.setText(String.valueOf(notCompletedOrder.getPrice()));
		// A new SimpleDateFormat is built on each bind, using the default locale and time zone.
		// The pattern gives a four-digit year and zero-padded month and day, and both dates must
		// be set, since formatting a null date fails.
		holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(notCompletedOrder.getCreatedDate()));
		holder.appointmentTimeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(notCompletedOrder.getAppointmentDate()));

		return convertView;
	}

	/**
	 * Holds the row's views for reuse.
	 */
	public final class NotCompletedOrderViewHolder {
		public TextView orderIdView;
		public TextView sourceAccountIdView;
		public TextView remarkAccountIdView;
		public TextView styleNameView;
		public TextView sumView;
		public ImageView contactView;
		public TextView quantityView;
		public TextView priceView;
		public TextView timeView;
		public TextView appointmentTimeView;
	}
}
