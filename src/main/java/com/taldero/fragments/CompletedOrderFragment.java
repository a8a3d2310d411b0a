/*
 * Shows the signed-in user's orders in a paged list that can be pulled down to refresh, filtered
 * by status, order date, shooting-date range and search text. The filter and page live in fields.
 * Pull-to-refresh, the load-more footer, the search button, the three drop-down filters and
 * handRefresh each update those fields and start an OrderListTask. The task reads the fields on a
 * background thread, then replaces or extends orderMasterList on the UI thread. Row buttons route
 * back to onClickEvent, which records the tapped order in orderMaster and then pays, opens contact
 * or comment screens, or confirms a cancel whose result comes back through handler. initData must
 * succeed in onCreateView before any listener is bound; without a usable account the bare layout
 * is returned and onResume skips loading.
 */
package com.taldero.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.AddCommentActivity;
import com.taldero.activities.ClickActivityListener;
import com.taldero.adapter.SlideAdapter;
import com.taldero.pojo.Account;
import com.taldero.pojo.OrderMaster;
import com.taldero.view.ContactDialog;
import com.taldero.view.HelpPopupWindow;
import com.taldero.view.ListViewCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AlipayPayment;
import unnamed.AppConfig;
import unnamed.BookingTaskRunner;
import unnamed.DebouncedClickListener;
import unnamed.IntentLauncher;
import unnamed.LoginPrompt;
import unnamed.OrderService;

/**
 * Implements ClickActivityListener so each SlideAdapter built in updateOrderList can send
 * row-button clicks back to onClickEvent; initData stores this in listener for that purpose.
 */
public class CompletedOrderFragment extends Fragment implements ClickActivityListener{
    private View fragment;                                  // this the Fragment View
    private ListViewCompat completedOrderView;              // Order ListView
    private SwipeRefreshLayout refreshCompletedOrderView;   // Swipe Refresh Layout
    private EditText searchInput;                           // Request Search Input EditText
    private LinearLayout searchLayout;                      // Request Search Button
    private LinearLayout orderStatusLayout;                 // Order Status List Layout
    private TextView statusTextView;                        // Status Text
    private ImageView statusImageView;                      // Status Image
    private LinearLayout orderTimeLayout, appointTimeLayout;// Order Time
    private TextView orderTimeTextView, appointTimeTextView;// Time Text View
    private ImageView orderTimeImageView, appointTimeImageView;// Image View
    private SlideAdapter slideAdapter;                      // Slide Adapter
    private ClickActivityListener listener;                 // Activity Listener

    /**
     * The order whose row button was tapped last; handler removes whatever this field holds when
     * the server reply arrives, so it must still point at the same order then.
     */
    private OrderMaster orderMaster;                        // Order Master

    /**
     * The list bound to slideAdapter; a page-0 load replaces this reference with the list the
     * service returned, and later pages append to it in place.
     */
    private List<OrderMaster> orderMasterList = new ArrayList<>();        // Order List
    private String account;                                 // Account Id
    /**
     * Server-side status filter, first taken from the activity intent's "status" extra and later
     * changed through the status drop-down; it is passed into each OrderListTask at construction.
     */
    private String status;                                  // Request Status
    /**
     * Set only by the search button and cleared whenever any drop-down filter is picked, so a text
     * search and a freshly chosen filter are never sent together from the UI.
     */
    private String searchText = "";                         // Search Text
    /**
     * Header labels shown while no date filter is chosen; each is overwritten by the label of the
     * option picked in its drop-down.
     */
    private String orderTimeText = "下单时间";               // Order Time Text
    private String appointTimeText = "拍摄时间";             // Appoint Time Text
    /**
     * Start date of the order-date filter as "yyyy-MM-dd"; empty means no order-date filter is
     * sent.
     */
    private String orderTime = "";                          // Order Time
    /**
     * Bounds of the shooting-date filter as "yyyy-MM-dd"; both empty means no range is sent.
     */
    private String appointStartTime = "", appointEndTime = ""; // Appoint Time
    /**
     * pageIndex is zero-based: every reload resets it to 0, load-more increments it, and a failed
     * later page steps it back. A page holding exactly pageSize (10) orders is taken as a sign
     * that more may follow.
     */
    private int pageIndex = 0, pageSize = 10;               // Page Size
    private String statusText;                              // Status Text
    /**
     * Footer row added under the list in initData; its loadMoreView child doubles as the load-more
     * button and the loading indicator.
     */
    private LinearLayout footView;                          // Footer View
    private TextView loadMoreView;                          // Load More View

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
//        加载布局
        fragment = layoutInflater.inflate(R.layout.fragment_completed_order, viewGroup, false);

        // initData returns false when no usable account exists; returning here leaves every view
        // field null, which is why no listener is bound and onResume checks
        // refreshCompletedOrderView.
        if (!initData()) {
            return fragment;
        }
//       下拉刷新事件
        refreshCompletedOrderView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshCompletedOrderView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 0 so updateOrderList replaces the list instead of appending to it.
                pageIndex=0;
                // orderType is always "ALL" from this fragment; only status and the field-held
                // filters narrow the query.
                new OrderListTask(account, "ALL", status).execute(new String[0]);
            }
        });
        //加载更多事件
        loadMoreView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                //加载数据
                pageIndex++;
                // pageIndex was just advanced, e.g. from 0 to 1 to fetch orders 11–20;
                // updateOrderList appends that page and restores the load-more label, or steps the
                // index back if the page is null.
                loadMoreView.setText(getResources().getString(R.string.loading));
                new OrderListTask(account, "ALL", status).execute(new String[0]);
            }
        });
//        订单帮助
        fragment.findViewById(R.id.layout_order_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The help popup is built from the layout id and a page address under
               // AppConfig.rawBaseUrl.
               new HelpPopupWindow(getActivity(),R.id.layout_order_help,AppConfig.rawBaseUrl+"order_help.html");
            }
        });

        // 订单状态类表
        orderStatusLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                showOrderStatusDialog(orderStatusLayout);
            }
        });
        // 下单时间
        orderTimeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                showOrderTimeDialog(orderTimeLayout);
            }
        });
        // 拍摄时间
        appointTimeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                showAppointTimeDialog(appointTimeLayout);
            }
        });
        // 查询订单
        searchLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                // Trimmed input; only spaces counts as empty, so no query is sent and the toast
                // asks for a condition.
                searchText = searchInput.getText().toString().trim();
                if (searchText.length() <= 0) {
                    Toast.makeText(fragment.getContext(),"请输入查询条件",Toast.LENGTH_SHORT).show();
                    searchInput.setFocusable(true);
                    return;
                }
                pageIndex=0;
                // A reload started from code does not show the spinner by itself, so it is
                // switched on here; only the page-0 branch of updateOrderList turns it off.
                refreshCompletedOrderView.setRefreshing(true);
                new OrderListTask(account, "ALL", status).execute(new String[0]);
            }
        });


        return fragment;
    }

    /**
     * Receives the result of startCancel and startApplyCancel. what == 1 means success; any other value
     * only shows a failure toast.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // On success the order held in orderMaster is dropped from the shown list without a
            // reload; on any other what the list is left as it is.
            if(msg.what==1){
                Toast.makeText(fragment.getContext(),"操作成功.",Toast.LENGTH_SHORT).show();
                orderMasterList.remove(orderMaster);
                slideAdapter.notifyDataSetChanged();
            }else {
                Toast.makeText(fragment.getContext(),"操作失败，请重试.",Toast.LENGTH_SHORT).show();
            }
        }
    };
/*
     Activity SlideButton Click...
 */
    @Override
    public void onClickEvent(View view, Object object) {
        // Every branch below reads this order. The branches are separate if tests on the button
        // id, and each id matches at most one of them.
        orderMaster=(OrderMaster)object;

        //去支付
        if (view.getId() == R.id.order_pay) {
            //  Pay ...
            String title = "专拍服务:" + orderMaster.getStyleName() + "摄影";
            // Description text for the payment: user type, style id in parentheses, style name and
            // the order total.
            String body = "用户类型:" + orderMaster.getUserType() + "; 服务类别:(" +
                    orderMaster.getStyleId() + ")" + orderMaster.getStyleName() + ";订单总金额:"
                    + orderMaster.getOrderTotalMoney();
            String money = String.valueOf(orderMaster.getOrderTotalMoney());
            // The payment helper gets the hosting activity, the order id and the order's phone;
            // pay2 receives title, body and the total as a string.
            AlipayPayment payment = new AlipayPayment(getActivity(), orderMaster.getId(), orderMaster.getMobilePhone());
            payment.pay2(title, body, money);

        }
//       删除订单
        if (view.getId() == R.id.order_pay_delete) {
            // AlertDialog.getButton returns null until the dialog has been shown, so the listeners
            // below depend on showConfirmDialog handing back a dialog already on screen.
            final AlertDialog dialog = IntentLauncher.showConfirmDialog(fragment.getContext(), "订单处理",
                    "确认删除该订单吗？", "确定");

            // Setting the listener on the button itself replaces the dialog's own click handling,
            // so each listener dismisses the dialog by hand.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Asks the server to set the order to the cancelled status; the reply arrives
                    // as a Message on handler, and what == 1 removes the row.
                    new BookingTaskRunner().startCancel(handler,orderMaster.getId(),account,"已取消");

                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        // 联系摄影社
        if (view.getId() == R.id.order_pay_contact || view.getId() == R.id.order_cancel_contact
                || view.getId() == R.id.order_contact|| view.getId() == R.id.order_close_contact
                ||view.getId() == R.id.order_success_contact) {
            // Any of the five contact buttons, one per row state, opens a dialog for the order's
            // mobile phone.
            ContactDialog contactDialog=new ContactDialog(getActivity(),orderMaster.getMobilePhone());
            if (!contactDialog.isShowing())
                contactDialog.show();
        }
//          后台删除订单

        if (view.getId() == R.id.order_cancel_remove) {
            // Same flow as the delete branch above, with a different prompt; both send the
            // identical startCancel request.
            final AlertDialog dialog = IntentLauncher.showConfirmDialog(fragment.getContext(), "订单处理",
                    "确认取消该订单吗？", "确定");

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new BookingTaskRunner().startCancel(handler,orderMaster.getId(),account,"已取消");
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


        // 取消订单
        if (view.getId() == R.id.order_success_cancel) {
            // Inflates the cancel-request form holding the reason field; the dialog built below
            // shows this view.
            View viewDialog=getActivity().getLayoutInflater().inflate(R.layout.dialog_apply_cancel_order,
                    (ViewGroup) fragment.findViewById(R.id.dialog_cancel_order));
            final EditText reasonEdit=(EditText)viewDialog.findViewById(R.id.cancel_order_reason);
            AlertDialog.Builder builder=new AlertDialog.Builder(fragment.getContext());
            builder.setTitle("取消订单申请");
            builder.setView(viewDialog);
            builder.setNegativeButton("取消", null);
            // Both buttons are given null listeners here and real ones after show, since getButton
            // only works once the dialog is on screen.
            builder.setPositiveButton("确定",null);
            final AlertDialog dialog=builder.create();
            dialog.show();
            // This listener replaces the default one that would close the dialog on any click, so
            // invalid input keeps the dialog open with its text intact.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reason=reasonEdit.getText().toString().trim();
                    // The reason must be 1 to 255 characters after trimming, e.g. 300 characters
                    // is rejected with a toast and the dialog stays open.
                    if (reason.length() <= 0) {
                        Toast.makeText(fragment.getContext(),"请输入取消原因",Toast.LENGTH_SHORT).show();
                    }else if(reason.length()>255){
                        Toast.makeText(fragment.getContext(),"取消原因的字数不能超过255个字",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Sends the reason with the order id and account; the result goes to
                        // handler, which on success removes the row like a cancel.
                        new BookingTaskRunner().startApplyCancel(handler,orderMaster.getId(),account,reason);
                        dialog.dismiss();
                    }
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if(view.getId()==R.id.order_comment){
            Intent intent=new Intent(getActivity(), AddCommentActivity.class);
            // Passes the whole order to the comment screen; putExtra accepts it only because
            // OrderMaster is Serializable or Parcelable.
            intent.putExtra("orderMaster",orderMaster);
            startActivity(intent);
            // Slide-in transition, applied right after startActivity so it affects this launch.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    //    Init All Data From Parent Activity Intent
    private boolean initData() {
        // Get Account
        Account accountObj = AccountPrefs.loadAccount(fragment.getContext());
        // A missing saved account or an empty stored password counts as logged out: the login
        // dialog is shown and false stops onCreateView from binding anything.
        if ((accountObj == null) || (accountObj.getPassword().equals(""))) {
            LoginPrompt.showLoginDialog(getActivity());
            return false;
        }
        // Account id sent with every order query and cancel request.
        account = accountObj.getAccountId();
        // Get Status
        status = getActivity().getIntent().getStringExtra("status");
        //List
        completedOrderView = (ListViewCompat) fragment.findViewById(R.id.completed_order_view);
        // The refresh layout found here is also the flag that onResume tests before reloading.
        refreshCompletedOrderView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_completed_order);
//       添加加载更多到底部.
        footView=(LinearLayout)((LayoutInflater) fragment.getContext().getSystemService(fragment.getContext().LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_load,null);
        // The footer is added before updateOrderList sets the first adapter; older ListView
        // versions only accept footers added before setAdapter.
        loadMoreView=(TextView)footView.findViewById(R.id.load_more);
        completedOrderView.addFooterView(footView);

        // Search
        searchInput = (EditText) fragment.findViewById(R.id.order_search_input);
        searchLayout = (LinearLayout) fragment.findViewById(R.id.order_search);
        // Order Status
        orderStatusLayout = (LinearLayout) fragment.findViewById(R.id.layout_order_status);
        statusTextView = (TextView) fragment.findViewById(R.id.order_status_text);
        statusImageView = (ImageView) fragment.findViewById(R.id.order_status_image);
        // Order Time
        orderTimeLayout = (LinearLayout) fragment.findViewById(R.id.layout_order_time);
        orderTimeTextView=(TextView)fragment.findViewById(R.id.order_time_text);
        orderTimeImageView=(ImageView)fragment.findViewById(R.id.order_time_image);
        // Appoint Time
        appointTimeLayout=(LinearLayout)fragment.findViewById(R.id.layout_appoint_time);
        appointTimeTextView=(TextView)fragment.findViewById(R.id.appoint_time_text);
        appointTimeImageView=(ImageView)fragment.findViewById(R.id.appoint_time_image);

        // Handed to every SlideAdapter so row clicks reach onClickEvent.
        listener = this;

        //Set Status Text
        switch (status) {
            // Maps the intent's status value to the header label. A String switch throws
            // NullPointerException on null, so the activity must always supply the "status" extra.
            case "待付款":
                statusText = "待付款";
                break;
            case "已预约":
                statusText = "预约中";
                break;
            case "已受理":
                statusText = "预约成功";
                break;
            case "已拒绝":
                statusText = "预约失败";
                break;
            case "待评论":
                statusText = "待评论";
                break;
            case "ALL":
                statusText = "全部订单";
                break;
            // A value not listed here, such as the cancelled status, leaves statusText null on
            // first load, and the header shows no text.
            default:
                break;
        }
        statusTextView.setText(statusText);
        orderTimeTextView.setText(orderTimeText);
        appointTimeTextView.setText(appointTimeText);
        return true;
    }

    // call this in  activity to hand refresh.
    public void handRefresh(){
        // Page 0, so the result replaces the list.
        pageIndex=0;
        // post defers the work to the view's message queue; the spinner and the task start after
        // the current UI callback has finished.
        refreshCompletedOrderView.post(new Runnable() {
            @Override public void run() {
                refreshCompletedOrderView.setRefreshing(true);
                new OrderListTask(account, "ALL", status).execute(new String[0]);
            }
        });  }

    // Show Order Status List Dialog
    private void showOrderStatusDialog(View view) {
        // Inflated with no parent; the PopupWindow supplies the size: full width, content height.
        View orderStatusView = ((LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_order_status, null, false);
        final PopupWindow popupWindow = new PopupWindow(orderStatusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        LinearLayout orderStatusLayout = (LinearLayout) orderStatusView.findViewById(R.id.dialog_order_status);
        // Every child row of the drop-down gets the same listener, and the clicked row's id picks
        // the filter.
        int index = orderStatusLayout.getChildCount();
        for (int i = 0; i < index; i++) {
            View childView = orderStatusLayout.getChildAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderStatus = "";
                    switch (v.getId()) {
                       case R.id.order_status_all:
                            orderStatus = "ALL";
                            statusText = "全部订单";
                            break;
                        case R.id.order_status_pay:
                            orderStatus = "待付款";
                            statusText = "待付款";
                            break;
                        case R.id.order_status_appointing:
                            orderStatus = "已预约";
                            statusText = "预约中";
                            break;
                        case R.id.order_status_success:
                            orderStatus = "已受理";
                            statusText = "预约成功";
                            break;
                        case R.id.order_status_fail:
                            orderStatus = "已拒绝";
                            statusText = "预约失败";
                            break;
                        case R.id.order_status_cancel:
                            orderStatus = "已取消";
                            statusText = "预约取消";
                            break;
                        case R.id.order_status_comment:
                            orderStatus = "待评论";
                            statusText = "待评论";
                            break;
                        // A child whose id is not listed leaves orderStatus empty and statusText
                        // unchanged, so an empty status is sent.
                        default:
                            break;
                    }
                    searchInput.setText("");
                    searchText = "";
                    statusTextView.setTextColor(getResources().getColor(R.color.content_fore_second_color));
                    statusImageView.setImageResource(R.drawable.ic_type_unselected);
                    // Must be set before the OrderListTask below is built, because the task copies
                    // status in its constructor.
                    status = orderStatus;
                    statusTextView.setText(statusText);
                    pageIndex=0;
                    refreshCompletedOrderView.setRefreshing(true);
                    new OrderListTask(account, "ALL", status).execute(new String[0]);
                    // Restores the list's full opacity; dismiss would do the same through the
                    // dismiss listener.
                    completedOrderView.setAlpha(1.0f);
                    popupWindow.dismiss();
                }
            });
        }
        // Runs on any dismissal, including a touch outside, so the header and list always return
        // to their normal look.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                statusTextView.setTextColor(getResources().getColor(R.color.content_fore_second_color));
                statusImageView.setImageResource(R.drawable.ic_type_unselected);
                completedOrderView.setAlpha(1.0f);
            }
        });
        // PopupWindow needs a background drawable to close on outside touches on older platforms;
        // setFocusable lets it take focus and the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        popupWindow.setFocusable(true);
        // Dims the list while the drop-down is open; both the dismiss listener and the option
        // clicks set it back to 1.0.
        completedOrderView.setAlpha(0.4f);
        statusTextView.setTextColor(getResources().getColor(R.color.text_selected));
        statusImageView.setImageResource(R.drawable.ic_type_selected);
        // Opens just below the header cell that was tapped.
        popupWindow.showAsDropDown(view);
    }

    // Show Order Time Dialog
    private void showOrderTimeDialog(View view) {
        View orderTimeView = ((LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_order_time, null, false);
        final PopupWindow popupWindow = new PopupWindow(orderTimeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        LinearLayout orderTimeLayout = (LinearLayout) orderTimeView.findViewById(R.id.dialog_order_time);
        int index = orderTimeLayout.getChildCount();
        for (int i = 0; i < index; i++) {
            View childView = orderTimeLayout.getChildAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = "";
                    Date date = new Date();
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(date);
                    switch (v.getId()) {
                        case R.id.order_time_all:
                            text = "下单时间";
                            // No date filter: a null cal makes the code below clear orderTime.
                            cal = null;
                            break;
                        // Today leaves cal at the current moment, so the start date is today's
                        // date.
                        case R.id.order_time_today:
                            text = "今天";
                            break;
                        case R.id.order_time_week:
                            text = "最近7天";
                            // Seven days back, e.g. a click on the 10th of a month gives a start
                            // date of the 3rd.
                            cal.add(GregorianCalendar.DATE, -7);
                            break;
                        case R.id.order_time_month:
                            text = "最近30天";
                            // One calendar month back rather than exactly 30 days;
                            // GregorianCalendar clamps the day, so 31 March gives the last day of
                            // February.
                            cal.add(GregorianCalendar.MONTH, -1);
                            break;
                        case R.id.order_time_season:
                            text = "最近3个月";
                            cal.add(GregorianCalendar.MONTH, -3);
                            break;
                        case R.id.order_order_year:
                            text = "最近1年";
                            cal.add(GregorianCalendar.YEAR, -1);
                            break;
                        default:
                            break;
                    }
                    searchInput.setText("");
                    searchText = "";
                    orderTimeTextView.setTextColor(getResources().getColor(R.color.content_fore_second_color));
                    orderTimeImageView.setImageResource(R.drawable.ic_type_unselected);
                    orderTimeText = text;
                    orderTimeTextView.setText(orderTimeText);
                    // Only a start date is sent for order time; the range runs from that day
                    // onward.
                    if (cal == null) {
                        orderTime = "";
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        cal.set(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DAY_OF_MONTH));
                        // Formatted as "yyyy-MM-dd", e.g. 2 March becomes "...-03-02" with the
                        // year in front.
                        orderTime = format.format(cal.getTime());
                    }
                    pageIndex=0;
                    refreshCompletedOrderView.setRefreshing(true);
                    new OrderListTask(account, "ALL", status).execute(new String[0]);
                    completedOrderView.setAlpha(1.0f);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                orderTimeTextView.setTextColor(getResources().getColor(R.color.content_fore_second_color));
                orderTimeImageView.setImageResource(R.drawable.ic_type_unselected);
                completedOrderView.setAlpha(1.0f);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        popupWindow.setFocusable(true);
        completedOrderView.setAlpha(0.4f);
        orderTimeTextView.setTextColor(getResources().getColor(R.color.text_selected));
        orderTimeImageView.setImageResource(R.drawable.ic_type_selected);
        popupWindow.showAsDropDown(view);
    }

    // Show Appoint Time Dialog
    private void showAppointTimeDialog(View view) {
        View appointTimeView = ((LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_appoint_time, null, false);
        final PopupWindow popupWindow = new PopupWindow(appointTimeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        LinearLayout appointTimeLayout = (LinearLayout) appointTimeView.findViewById(R.id.dialog_appoint_time);
        int index = appointTimeLayout.getChildCount();
        for (int i = 0; i < index; i++) {
            View childView = appointTimeLayout.getChildAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = "";
                    // Chooses which end of the range is today: past options run from the shifted
                    // date to today, future ones from today to the shifted date.
                    boolean isPast = true; // true:过去，false:未来
                    Date date = new Date();
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(date);
                    switch (v.getId()) {
                        case R.id.appoint_time_all:
                            text = "拍摄时间";
                            // No shooting-date filter: a null cal clears both bounds below.
                            cal = null;
                            break;
                        case R.id.appoint_time_year_before:
                            text = "最近1年";
                            cal.add(GregorianCalendar.YEAR, -1);
                            break;
                        case R.id.appoint_time_season_before:
                            text = "最近3个月";
                            cal.add(GregorianCalendar.MONTH, -3);
                            break;
                        case R.id.appoint_time_month_before:
                            text = "最近30天";
                            cal.add(GregorianCalendar.MONTH, -1);
                            break;
                        case R.id.appoint_time_week_before:
                            text = "最近7天";
                            cal.add(GregorianCalendar.DATE, -7);
                            break;
                        case R.id.appoint_time_today:
                            text = "今天";
                            isPast = false;
                            // Today is sent as the range from today's date to tomorrow's.
                            cal.add(GregorianCalendar.DATE, 1);
                            break;
                        case R.id.appoint_time_week_after:
                            text = "未来7天";
                            isPast = false;
                            cal.add(GregorianCalendar.DATE, 7);
                            break;
                        case R.id.appoint_time_month_after:
                            text = "未来30天";
                            isPast = false;
                            cal.add(GregorianCalendar.MONTH, 1);
                            break;
                        case R.id.appoint_time_season_after:
                            text = "未来3个月";
                            isPast = false;
                            cal.add(GregorianCalendar.MONTH, 3);
                            break;
                        case R.id.appoint_time_year_after:
                            text = "未来1年";
                            isPast = false;
                            cal.add(GregorianCalendar.YEAR, 1);
                            break;
                        default:
                            break;
                    }
                    searchInput.setText("");
                    searchText = "";
                    appointTimeTextView.setTextColor(getResources().getColor(R.color.content_fore_second_color));
                    appointTimeImageView.setImageResource(R.drawable.ic_type_unselected);
                    appointTimeText = text;
                    appointTimeTextView.setText(appointTimeText);
                    if (cal == null) {
                        appointStartTime = "";
                        appointEndTime = "";
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        cal.set(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DAY_OF_MONTH));
                        // e.g. the 7-days-before option on the 10th gives start 3rd, end 10th;
                        // 7-days-after gives start 10th, end 17th.
                        if (isPast) {
                            appointStartTime = format.format(cal.getTime());
                            appointEndTime = format.format(date);
                        } else {
                            appointStartTime = format.format(date);
                            appointEndTime = format.format(cal.getTime());
                        }
                    }
                    pageIndex=0;
                    refreshCompletedOrderView.setRefreshing(true);
                    new OrderListTask(account, "ALL", status).execute(new String[0]);
                    completedOrderView.setAlpha(1.0f);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                appointTimeTextView.setTextColor(getResources().getColor(R.color.content_fore_second_color));
                appointTimeImageView.setImageResource(R.drawable.ic_type_unselected);
                completedOrderView.setAlpha(1.0f);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        popupWindow.setFocusable(true);
        completedOrderView.setAlpha(0.4f);
        appointTimeTextView.setTextColor(getResources().getColor(R.color.text_selected));
        appointTimeImageView.setImageResource(R.drawable.ic_type_selected);
        popupWindow.showAsDropDown(view);
    }

    //Query Order List
    class OrderListTask extends AsyncTask{
        /**
         * account, orderType and orderStatus are fixed at construction. The date filters,
         * searchText and pageIndex are read from the fragment when doInBackground runs, so changes
         * made after execute can still reach that query.
         */
        private String account;
        private String orderType;
        private String orderStatus;

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread; the parameters are the empty String array every caller
            // passes.
            return queryOrders((String[])params);
        }

        @Override
        protected void onPostExecute(Object param) {
            // Runs on the UI thread with whatever queryOrders returned, which may be null.
            updateOrderList((List<OrderMaster>)param);
        }

        public OrderListTask(String account, String orderType, String orderStatus) {
            this.account = account;
            this.orderType = orderType;
            this.orderStatus = orderStatus;
        }

        protected List<OrderMaster> queryOrders(String... param) {
            OrderService service = new OrderService();
            // One page of pageSize orders at zero-based pageIndex, filtered by every current
            // field; the service creates the request each time.
            return service.getOrderInfoByPage(account, orderType, orderStatus, orderTime,
                    appointStartTime, appointEndTime, searchText, pageIndex,pageSize);
        }

        protected void updateOrderList(List<OrderMaster> masterList) {
                // The screen was left before the page arrived.
                if (!isAdded()) {
                    return;
                }
                // Page 0 replaces the list and rebinds a new adapter; later pages append to the
                // current one.
                if(pageIndex==0){
               // A null first page empties the shown list and hides the footer; the adapter is
               // still rebound and the spinner stopped below.
               if (masterList == null) {
                   orderMasterList.clear();
                   loadMoreView.setVisibility(View.GONE);

              } else {
                   // A full page, e.g. 10 of 10, shows the load-more footer; a shorter one, e.g.
                   // 7, hides it because no further page is expected.
                   if(masterList.size()==pageSize){
                       loadMoreView.setVisibility(View.VISIBLE);
                       loadMoreView.setText(getResources().getString(R.string.load_more));
                   }else {
                       loadMoreView.setVisibility(View.GONE);
                   }
                            // From here on the shown list is the service's own list object, and
                            // later pages are appended into it.
                            orderMasterList = masterList;
                         }
            // A fresh adapter on each page-0 load, so any row state held by the previous adapter
            // is dropped.
            slideAdapter = new SlideAdapter(fragment.getContext(), listener, R.layout.view_user_appointment, true, orderMasterList);
            completedOrderView.setAdapter(slideAdapter);
            // Stops the spinner that reloads and pull-to-refresh turned on.
            refreshCompletedOrderView.setRefreshing(false);
        }else {
                    // A null later page leaves the list unchanged; the page index steps back and
                    // the footer offers the same page again.
                    if(masterList!=null){
                        // Appends the page in place, so the current adapter only needs
                        // notifyDataSetChanged.
                        orderMasterList.addAll(masterList);
                        slideAdapter.notifyDataSetChanged();
                        if(masterList.size()==pageSize){
                            loadMoreView.setVisibility(View.VISIBLE);
                            loadMoreView.setText(getResources().getString(R.string.load_more));
                        }else {
                            loadMoreView.setVisibility(View.GONE);
                            loadMoreView.setText(getResources().getString(R.string.load_more));
                            // A short page means no more orders; the footer is hidden and a toast
                            // reports everything is loaded.
                            Toast.makeText(fragment.getContext(),"全部加载",Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        pageIndex--;
                        loadMoreView.setText(getResources().getString(R.string.load_more));
                    }
        }
        }
    }
    /* Hand Refresh*/
    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 every time the fragment resumes, including the first show. Results from
        // other screens, such as a new comment, appear this way. Logged out, nothing was bound.
        if (refreshCompletedOrderView != null) {
            // handRefresh also turns the spinner on and resets to page 0, so a resume always shows
            // the first page again.
            handRefresh();
        }
    }
}
