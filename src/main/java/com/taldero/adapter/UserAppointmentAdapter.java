/*
 * Shows order records as list rows without a slide menu, using the same holder-in-tag reuse as the
 * other simple adapters. Each bind writes the order's ids, account and style names, money and
 * quantity values, and two dates formatted with the yyyy-MM-dd pattern into the cached text views.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.OrderMaster;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserAppointmentAdapter extends ArrayAdapter<OrderMaster> {

    /**
     * The row layout from the constructor, inflated whenever getView receives no view to reuse.
     */
    private int resourceId;

    public UserAppointmentAdapter(Context context, int textViewResourceId, List<OrderMaster> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderMaster orderMaster = getItem(position);
        View view;
        AppointmentViewHolder appointmentViewHolder;
        // New rows look up their ten text fields once and store them as the tag. Reused rows cast
        // the tag back, so they must have been built here.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            appointmentViewHolder = new AppointmentViewHolder();
            appointmentViewHolder.orderId = (TextView) view.findViewById(R.id.order_id);
            appointmentViewHolder.sourceAccountId = (TextView) view.findViewById(R.id.source_account_id);
            appointmentViewHolder.remarkAccountId = (TextView) view.findViewById(R.id.remark_account_id);
            appointmentViewHolder.accountName = (TextView) view.findViewById(R.id.appointment_account_name);
            appointmentViewHolder.styleName = (TextView) view.findViewById(R.id.appointment_style_name);
            appointmentViewHolder.sum = (TextView) view.findViewById(R.id.appointment_sum);
            appointmentViewHolder.quantity = (TextView) view.findViewById(R.id.appointment_quantity);
            appointmentViewHolder.price = (TextView) view.findViewById(R.id.appointment_price);
            appointmentViewHolder.orderTime = (TextView) view.findViewById(R.id.appointment_order_time);
            appointmentViewHolder.appointmentTime = (TextView) view.findViewById(R.id.appointment_time);
            view.setTag(appointmentViewHolder);
        } else{
            view = convertView;
            appointmentViewHolder = (AppointmentViewHolder) view.getTag();
        }
        // Numeric values go through String.valueOf, so setText receives their text rather than a
        // number.
        appointmentViewHolder.orderId.setText(String.valueOf(orderMaster.getId()));
        appointmentViewHolder.sourceAccountId.setText(orderMaster.getSourceAccountId());
        appointmentViewHolder.remarkAccountId.setText(orderMaster.getRemarkAccountId());
        appointmentViewHolder.accountName.setText(orderMaster.getAccountName());
        appointmentViewHolder.styleName.setText(orderMaster.getStyleName());
        appointmentViewHolder.sum.setText(String.valueOf(orderMaster.getOrderTotalMoney()));
        appointmentViewHolder.quantity.setText(String.valueOf(orderMaster.getQuantity()));
        appointmentViewHolder.price.setText(String.valueOf(orderMaster.getPrice()));
        // Both dates use the yyyy-MM-dd pattern, so only year, month and day are shown and any
        // time of day is dropped. A new SimpleDateFormat is created for each field on every bind
        // and uses the default locale and time zone.
        appointmentViewHolder.orderTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(orderMaster.getCreatedDate()));
        appointmentViewHolder.appointmentTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(orderMaster.getAppointmentDate()));
        return view;
    }

    public final class AppointmentViewHolder{
        public TextView orderId;
        public TextView sourceAccountId;
        public TextView remarkAccountId;
        public TextView accountName;
        public TextView styleName;
        public TextView sum;
        public TextView quantity;
        public TextView price;
        public TextView orderTime;
        public TextView appointmentTime;
    }
}
