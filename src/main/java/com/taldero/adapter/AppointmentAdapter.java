/*
 * Lists appointment orders and lets the owner act on them. getView fills a cached row from an
 * OrderMaster and wires clicks that open the booked work, show a contact dialog, or confirm one of
 * three status changes. It then enables only the buttons the current status allows. A confirmed
 * change stores its label in the shared operation field and hands a per-row Handler to
 * BookingTaskRunner. When that handler gets what == 1, it applies the matching status to the order
 * locally and refreshes the list, which runs getView again and restyles the buttons.
 */
package com.taldero.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.pojo.OrderMaster;
import com.taldero.pojo.Style;
import com.taldero.view.ContactDialog;

import java.util.List;

import unnamed.AccountPrefs;
import unnamed.BookingTaskRunner;
import unnamed.DebouncedClickListener;
import unnamed.DisplayUtils;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.TimeUtil;

/**
 * 预约单适配器
 */
public class AppointmentAdapter extends ArrayAdapter<OrderMaster> {

	private int resourceId;
	/**
	 * Used for toasts, dialogs and starting the purchase screen; the contact dialog is only built
	 * when it is non-null.
	 */
	private Activity activity;  
	/**
	 * Holds the last action confirmed on any row. The reply handler maps it to the status shown
	 * after a successful submit. It is shared by all rows, so it holds whichever submit was
	 * confirmed most recently.
	 */
	private String operation = "已预约";   //当前操作
	
	private ImageCache fileUtil;
	

	public AppointmentAdapter(Context context, int textViewResourceId, List<OrderMaster> objects, Activity activity) {
		super(context, textViewResourceId, objects);
		this.resourceId        = textViewResourceId;
		this.fileUtil          = ImageCache.getInstance();
		this.activity          = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OrderMaster order        =  getItem(position);
		
		AppointmentHolder holder = null;
		// A fresh row is inflated and its views looked up once; the holder stored in the tag lets
		// recycled rows skip findViewById.
		if(convertView == null){
			convertView          = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder               = new AppointmentHolder();
			holder.styleView     = convertView.findViewById(R.id.bills_style_view);
			holder.styleNameText = (TextView)convertView.findViewById(R.id.bills_style_name);
			holder.billNoText    = (TextView)convertView.findViewById(R.id.bills_no);
			holder.statusText    = (TextView)convertView.findViewById(R.id.bills_status);
			holder.styleImage    = (ImageView)convertView.findViewById(R.id.bills_style_image);
			holder.shootTimeText = (TextView)convertView.findViewById(R.id.bills_shoot_time);
			holder.priceText     = (TextView)convertView.findViewById(R.id.bills_price);
			holder.numberText    = (TextView)convertView.findViewById(R.id.bills_number);
			holder.orderTimeText = (TextView)convertView.findViewById(R.id.bills_order_time);
			holder.totalAmountText = (TextView)convertView.findViewById(R.id.bills_total_amount);
			holder.telephoneIcon = (ImageView)convertView.findViewById(R.id.bills_user_telephone);
			
			holder.completedButton = (Button)convertView.findViewById(R.id.bills_button_completed);
			holder.acceptedButton = (Button)convertView.findViewById(R.id.bills_button_accepted);
			holder.refusedButton  = (Button)convertView.findViewById(R.id.bills_button_refused);
			
			convertView.setTag(holder);
		}else{
			holder   = (AppointmentHolder) convertView.getTag();
		}
		
		holder.styleNameText.setText(order.getStyleName());
		holder.billNoText.setText(order.getId());
		// “已预约”显示为“待受理”
		String status = order.getStatus().equals("已预约")? "待受理":order.getStatus();
		holder.statusText.setText(status);
		
		fileUtil.displayImage(order.getStyleImageUrl(), holder.styleImage, DisplayUtils.getDp80(), DisplayUtils.getDp80());
		holder.shootTimeText.setText(order.getAppointmentDate());
		holder.priceText.setText(String.valueOf(order.getPrice()));
		holder.numberText.setText(String.valueOf(order.getQuantity()));
		holder.orderTimeText.setText(order.getCreatedDate());
		holder.totalAmountText.setText(String.valueOf(order.getOrderTotalMoney()));
		
		// 跳转到作品页面
		holder.styleView.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onViewClick(View v) {
				
				// Rebuilds a Style from fields copied off the order and opens the purchase screen
				// with it, together with the phone number saved in AccountPrefs.
				Style style = new Style();
				
				style.setStyleId(order.getStyleId());
				style.setAccountId(order.getRemarkAccountId());
				style.setStyleName(order.getStyleName());
				style.setDiscountPrice(order.getDiscountPrice());
				style.setPrimePrice(order.getPrimePrice());
				style.setUserType(order.getUserType());
				style.setUnit(order.getStyleUnit());
				style.setStyleImage(order.getStyleImageUrl());
				
				PurchaseServiceActivity.startAction(activity, style, AccountPrefs.getSavedPhone());
			}
		});
		
		// 显示联系电话对话框
		holder.telephoneIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity != null){
					ContactDialog contactDialog = new ContactDialog(activity,order.getMobilePhone());
					if(!contactDialog.isShowing()){
						contactDialog.show();
				}}
			}
		});
		
		
			
		// Created on each bind and captured by this row's three confirm buttons, so a reply
		// updates this row's order. Built without a Looper argument, it runs its callback on the
		// thread calling getView, which for an adapter is the UI thread, so toasts and
		// notifyDataSetChanged are allowed there.
		@SuppressWarnings("all")
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// A message with what == 1 counts as success; any other value shows the retry
				// toast and leaves the order unchanged.
				if(msg.what == 1){
					
					Toast.makeText(activity, "操作成功.", Toast.LENGTH_SHORT).show();
					
					// 本地显示成功后的状态
					switch(operation){
					case "已受理":
						order.setStatus("已受理");
						break;
					case "已拒绝":
						order.setStatus("已拒绝");
						break;
					default:
						order.setStatus("已拍摄");
						break;
					}
					
					// Refreshing makes getView run again, so the status text and button styles
					// follow the changed order without fetching it again.
					AppointmentAdapter.this.notifyDataSetChanged();
					
				}else{
					Toast.makeText(activity, "操作失败，请重试.", Toast.LENGTH_SHORT).show();
				}    
				// Returning false lets the Handler also call its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		});
		
		
		// 点击完成后
		holder.completedButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onViewClick(View v) {
				
				// The positive button gets its own listener, which replaces the built-in one that
				// would close the dialog, so dismiss is called explicitly before submitting.
				AlertDialog dialog = IntentLauncher.showConfirmDialog(activity, "预约单处理", "确定该预约单已拍摄完成?", "确认");
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
					
					@Override
					public void onViewClick(View v) {
						dialog.dismiss();
						// Set when the submit is confirmed, not when the dialog opens, so tapping
						// another row's button meanwhile does not change the status applied.
						operation = "已拍摄";
						// Submits the order id, the remark account id, the customer's mobile phone
						// and the target status, with this row's handler.
						new BookingTaskRunner()
						.startSubmit(handler, order.getId(), order.getRemarkAccountId(), order.getMobilePhone(), "已拍摄");
					}
				});
			
				
			}
			
		});
		
		
		// 点击受理后
		holder.acceptedButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onViewClick(View v) {
				
				AlertDialog dialog = IntentLauncher.showConfirmDialog(activity, "预约单处理", "确认受理该预约单?", "确认");
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
					
					@Override
					public void onViewClick(View v) {
						dialog.dismiss();
						// Same flow as completion: record the operation, then submit '已受理' for
						// this order.
						operation = "已受理";
						new BookingTaskRunner().startSubmit(handler, order.getId(), order.getRemarkAccountId(), order.getMobilePhone(), "已受理");
					}
				});
			}
			
		});
		
		// 点击拒绝后
		holder.refusedButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onViewClick(View v) {
				
				AlertDialog dialog = IntentLauncher.showConfirmDialog(activity, "预约单处理", "确认拒接该预约单?", "确认");
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
					
					@Override
					public void onViewClick(View v) {
						dialog.dismiss();
						// Refusal follows the same flow and submits '已拒绝'.
						operation = "已拒绝";
						new BookingTaskRunner().startSubmit(handler, order.getId(), order.getRemarkAccountId(), order.getMobilePhone(), "已拒绝");
					}
				});
			}
			
		});
		
		
		// 设置按钮样式
		switch(order.getStatus()){
		
			// Styling runs after the listeners are set because setOnClickListener makes a view
			// clickable again; doing it last keeps setClickable(false) in force. A new order
			// ('已预约') can be accepted or refused but not completed.
			case "已预约":
					setButtonsStyleWhenBooking(holder);
				break;
				
			case "已受理":
					// 预约时间已过才可确认拍摄完成
					if(TimeUtil.isPast(order.getAppointmentDate()+":00")){
						// Before the appointment time the else branch disables all three buttons,
						// so an accepted order has no action available until then.
						setButtonsStyleWhenAccept(holder);
					}else{
						setButtonsStyleWhenOthers(holder);
					}	
				break;
				
			// Rejected, completed and any other status leave every button disabled.
			default:
				setButtonsStyleWhenOthers(holder);
		}
		
		
		
		return convertView;
	}

	
	/**
	 * 设置按钮样式.
	 */
	private void setButtonsStyleWhenBooking(AppointmentHolder holder){
		// Background and clickability are set together, since a recycled row may carry another
		// status's styling.
		holder.completedButton.setBackgroundResource(R.drawable.button_default_disabled);
		holder.completedButton.setClickable(false);
		holder.acceptedButton.setBackgroundResource(R.drawable.button_default_selector);
		holder.acceptedButton.setClickable(true);
		holder.refusedButton.setBackgroundResource(R.drawable.button_default_selector);
		holder.refusedButton.setClickable(true);
	}
	
	/**
	 * For an accepted order whose time has passed, only completion is allowed.
	 */
	private void setButtonsStyleWhenAccept(AppointmentHolder holder){
		holder.completedButton.setBackgroundResource(R.drawable.button_default_selector);
		holder.completedButton.setClickable(true);
		holder.acceptedButton.setBackgroundResource(R.drawable.button_default_disabled);
		holder.acceptedButton.setClickable(false);
		holder.refusedButton.setBackgroundResource(R.drawable.button_default_disabled);
		holder.refusedButton.setClickable(false);
	}
	
	/**
	 * Disables all three buttons; used for final statuses and for accepted orders still before
	 * their appointment time.
	 */
	private void setButtonsStyleWhenOthers(AppointmentHolder holder){
		holder.completedButton.setBackgroundResource(R.drawable.button_default_disabled);
		holder.completedButton.setClickable(false);
		holder.acceptedButton.setBackgroundResource(R.drawable.button_default_disabled);
		holder.acceptedButton.setClickable(false);
		holder.refusedButton.setBackgroundResource(R.drawable.button_default_disabled);
		holder.refusedButton.setClickable(false);
	}
	
	
	/**
	 * Caches one row's views; kept as the row's tag and reused when the list recycles the row.
	 */
	class AppointmentHolder{
		View  styleView;
		TextView  styleNameText;
		TextView  billNoText;
		TextView  statusText;
		ImageView styleImage;
		TextView  shootTimeText;
		TextView  priceText;
		TextView  numberText;
		TextView  orderTimeText;
		TextView  totalAmountText;
		ImageView telephoneIcon;
		
		Button completedButton;
		Button acceptedButton;
		Button refusedButton;

		/**
		 * Private, yet the adapter can still construct it because Java allows access within the
		 * enclosing top-level class.
		 */
		private AppointmentHolder() {}
	}
}
