/*
 * Builds list rows for order records, wrapping each row's content in a SlideLinearLayout whose
 * swipe-out menu of action buttons is chosen from the order's status and from whether the viewer
 * is a consumer. getView fills the content fields, attaches the menu, links the row back to its
 * OrderMaster through setSlideView, and wires each menu button to forward clicks to the
 * ClickActivityListener. The adapter also receives every row's slide events, so opening one row's
 * menu closes the row opened before it. convertStatus turns the stored status into role-specific
 * display text.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.ClickActivityListener;
import com.taldero.layout.SlideLinearLayout;
import com.taldero.pojo.OrderMaster;

import java.util.List;

import unnamed.DebouncedClickListener;

public class SlideAdapter extends ArrayAdapter<OrderMaster> implements SlideLinearLayout.OnSlideListener {
    /**
     * The one row whose menu was last reported open. All rows share it, so at most one row is
     * tracked as open, and onSlide uses it to close that row when a different one slides.
     */
    private SlideLinearLayout mLastSlideViewWithStatusOn;
    private Context context;
    private final ClickActivityListener clickActivityListener;
    private int resourceId;
    /**
     * Picks which role's view of an order is shown. It changes the id label, the menu chosen for
     * "已预约", "已受理" and "已拍摄", and the text returned by convertStatus.
     */
    private boolean isConsumer;

    public SlideAdapter(Context context, ClickActivityListener clickActivityListener, int resourceId, boolean isConsumer, List<OrderMaster> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.clickActivityListener = clickActivityListener;
        this.resourceId = resourceId;
        this.isConsumer = isConsumer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is cast here, but every status listed in the switch below assigns a
        // brand-new SlideLinearLayout, so a recycled row is replaced rather than refilled. Only a
        // status outside that list keeps this cast value.
        SlideLinearLayout slideLinearLayout = (SlideLinearLayout) convertView;
        final OrderMaster orderMaster = getItem(position);

        // The content layout is inflated anew on every call. Passing null as the parent leaves it
        // unattached here, and it is handed to the SlideLinearLayout built below instead.
        final View contentView = LayoutInflater.from(getContext()).inflate(resourceId, null);
        OrderViewHolder orderViewHolder = new OrderViewHolder();
        orderViewHolder.orderIdLabel = (TextView) contentView.findViewById(R.id.order_id_text);
        orderViewHolder.orderId = (TextView) contentView.findViewById(R.id.order_id);
        orderViewHolder.sourceAccountId = (TextView) contentView.findViewById(R.id.source_account_id);
        orderViewHolder.remarkAccountId = (TextView) contentView.findViewById(R.id.remark_account_id);
        orderViewHolder.appointmentAccountName = (TextView) contentView.findViewById(R.id.appointment_account_name);
        orderViewHolder.remarkUserType = (TextView) contentView.findViewById(R.id.remark_user_type);
        orderViewHolder.appointmentStyleName = (TextView) contentView.findViewById(R.id.appointment_style_name);
        orderViewHolder.appointmentSum = (TextView) contentView.findViewById(R.id.appointment_sum);
        orderViewHolder.appointmentQuantity = (TextView) contentView.findViewById(R.id.appointment_quantity);
        orderViewHolder.appointmentPrice = (TextView) contentView.findViewById(R.id.appointment_price);
        orderViewHolder.appointmentOrderTime = (TextView) contentView.findViewById(R.id.appointment_order_time);
        orderViewHolder.appointmentTime = (TextView) contentView.findViewById(R.id.appointment_time);
        orderViewHolder.orderStatus = (TextView) contentView.findViewById(R.id.order_status);

        // Only the label text depends on the role. The order id itself is filled in later from
        // getId.
        if(isConsumer){
            orderViewHolder.orderIdLabel.setText("订单号:");
        } else {
            orderViewHolder.orderIdLabel.setText("预约单号:");
        }

        // The status string picks the menu layout, the id of its content slot, the id of its
        // button container and the last constructor argument, which is the slot the other adapters
        // fill with slideWidth. Each branch looks up the holder on the SlideLinearLayout it has
        // just built.
        switch (orderMaster.getStatus()) {
            case "已预约":
                if(isConsumer){
                    slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_cancel, R.id.view_content_order_cancel, 160);
                    slideLinearLayout.setContentView(contentView);
                    orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_cancel);
                } else {
                    slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_appointment, R.id.view_content_appointment, 240);
                    slideLinearLayout.setContentView(contentView);
                    orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_appointment);
                }
                break;
            case "已受理":
                if(isConsumer){
                    slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_success, R.id.view_content_order_success, 160);
                    slideLinearLayout.setContentView(contentView);
                    orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_success);
                } else {
                    slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_complete, R.id.view_content_order_complete, 160);
                    slideLinearLayout.setContentView(contentView);
                    orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_complete);
                }
                break;
            // Cancelled and refused orders, "申请中" orders, and "已拍摄" orders in some cases all share
            // the view_slide_order_close menu with 80 as the last argument.
            case "已取消":
                slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_close, R.id.view_content_order_close, 80);
                slideLinearLayout.setContentView(contentView);
                orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_close);
                break;
            // For "已拍摄", a consumer whose order has not been commented on yet gets the
            // view_slide_order menu. Once commentStatus is true, or for the other role, the row
            // gets the close menu.
            case "已拍摄":
                if(isConsumer){
                    if(orderMaster.isCommentStatus()) {
                        slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_close, R.id.view_content_order_close, 80);
                        slideLinearLayout.setContentView(contentView);
                        orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_close);
                    } else {
                        slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order, R.id.view_content_order, 160);
                        slideLinearLayout.setContentView(contentView);
                        orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order);
                    }
                } else {
                    slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_close, R.id.view_content_order_close, 80);
                    slideLinearLayout.setContentView(contentView);
                    orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_close);
                }
                break;
            case "已拒绝":
                slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_close, R.id.view_content_order_close, 80);
                slideLinearLayout.setContentView(contentView);
                orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_close);
                break;
            // Both roles get the same view_slide_order_pay menu for "待付款", so isConsumer is not
            // checked here.
            case "待付款":
                slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_pay, R.id.view_content_order_pay, 240);
                slideLinearLayout.setContentView(contentView);
                orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_pay);
                break;
            case "申请中":
                slideLinearLayout = new SlideLinearLayout(context, R.layout.view_slide_order_close, R.id.view_content_order_close, 80);
                slideLinearLayout.setContentView(contentView);
                orderViewHolder.holder = (ViewGroup) slideLinearLayout.findViewById(R.id.holder_order_close);
                break;
        }
        // Registering this adapter makes every row report its slides to onSlide, which keeps at
        // most one menu tracked as open.
        slideLinearLayout.setOnSlideListener(SlideAdapter.this);
        slideLinearLayout.setTag(orderViewHolder);
        // Storing the row on the order lets the click handler below find and close the row that
        // currently shows this order.
        orderMaster.setSlideView(slideLinearLayout);
        // The freshly built row starts with its menu closed.
        orderMaster.getSlideView().shrink();
        orderViewHolder.orderId.setText(String.valueOf(orderMaster.getId()));
        orderViewHolder.sourceAccountId.setText(orderMaster.getSourceAccountId());
        orderViewHolder.remarkAccountId.setText(orderMaster.getRemarkAccountId());
        orderViewHolder.appointmentAccountName.setText(orderMaster.getAccountName());
        orderViewHolder.remarkUserType.setText(orderMaster.getUserType());
        orderViewHolder.appointmentStyleName.setText(orderMaster.getStyleName());
        orderViewHolder.appointmentSum.setText(String.valueOf(orderMaster.getOrderTotalMoney()));
        orderViewHolder.appointmentQuantity.setText(String.valueOf(orderMaster.getQuantity()));
        orderViewHolder.appointmentPrice.setText(String.valueOf(orderMaster.getPrice()));
        orderViewHolder.appointmentOrderTime.setText(orderMaster.getCreatedDate());
        orderViewHolder.appointmentTime.setText(orderMaster.getAppointmentDate());
        // The label comes from convertStatus. For example, "已受理" reads "预约成功" for a consumer and
        // stays "已受理" for the other role.
        orderViewHolder.orderStatus.setText(convertStatus(orderMaster.getStatus(), orderMaster.isCommentStatus()));
        // Only the holder's direct children get listeners. Each child acts as one action button,
        // and the view passed to the ClickActivityListener tells it which button was pressed.
        int childCount = orderViewHolder.holder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            orderViewHolder.holder.getChildAt(i).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(View v) {
                    // At click time the item is fetched again by the captured position. Its row is
                    // closed first, and then the listener receives the pressed button and that
                    // order.
                    OrderMaster orderMaster = SlideAdapter.this.getItem(position);
                    orderMaster.getSlideView().shrink();
                    SlideAdapter.this.clickActivityListener.onClickEvent(v, orderMaster);
                }
            });
        }
        return slideLinearLayout;
    }

    @Override
    public void onSlide(View view, int status) {
        // The previously tracked row is closed only when a different row slides, so a slide event
        // from the tracked row itself does not shrink it here.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // status 2: the slide menu has been opened
        if (status == SlideLinearLayout.SLIDE_STATUS_ON) {
            // A row is remembered only when it reports the open status. Any other status leaves
            // the stored reference as it was.
            mLastSlideViewWithStatusOn = (SlideLinearLayout) view;
        }
    }

    /**
     * Caches the views found once in a row's content, plus the menu container whose children
     * become action buttons. getView stores it as the row's tag.
     */
    public final class OrderViewHolder {
        public TextView orderIdLabel;
        public TextView orderId;
        public TextView sourceAccountId;
        public TextView remarkAccountId;
        public TextView appointmentAccountName;
        public TextView remarkUserType;
        public TextView appointmentStyleName;
        public TextView appointmentSum;
        public TextView appointmentQuantity;
        public TextView appointmentPrice;
        public TextView appointmentOrderTime;
        public TextView appointmentTime;
        public TextView orderStatus;
        public ViewGroup holder;
    }

    /**
     * Maps a raw status to the text shown in the status field. For example, "已拍摄" gives "已评论" for
     * either role when commentStatus is true; otherwise it gives "待评论" for a consumer and "已拍摄"
     * for the other role.
     */
    private String convertStatus(String status, boolean commentStatus){
        String result;
        switch(status){
            // "待付款" and "已取消" are shown unchanged for both roles.
            case "待付款":
                result = status;
                break;
            case "已预约":
                result = isConsumer  ? "预约中" : "待受理";
                break;
            case "已受理":
                result = isConsumer  ? "预约成功" : "已受理";
                break;
            case "已拍摄":
                result = commentStatus  ? "已评论" : (isConsumer ? "待评论" : "已拍摄");
                break;
            case "已拒绝":
                result = isConsumer  ? "预约失败" : "已拒绝";
                break;
            case "已取消":
                result = status;
                break;
            // "申请中" shows the same text for both roles.
            case "申请中":
                result = "预约取消中";
                break;
            // Any status not listed shows an empty label rather than the raw value.
            default:
                result = "";
        }
        return result;
    }
}
