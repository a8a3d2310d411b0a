/*
 * Shows one service style passed in the launching intent: its title, a struck-through original
 * price, a discount price, and a description loaded into a WebView, plus menus for comments and
 * chat. The booking button runs TalderoCheckTask off the main thread. Its Boolean comes back
 * through levelHandler, which either opens the order popup or offers to open MyInfoActivity. In
 * the popup the user picks a quantity and an appointment slot from five NumberPickers. Confirming
 * builds one order item and hands it to BookingTaskRunner, whose reply on addOrderHandler starts
 * OrderPayTask and then AlipayPayment. The fields number, sum, appointmentTime, orderNo,
 * orderSubject and orderBody are written by the popup and handlers and read later by the payment
 * step, so their values depend on that order of calls.
 */
package com.taldero.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.pojo.Account;
import com.taldero.pojo.Style;
import com.taldero.util.MyApplication;
import com.taldero.view.CustomProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountPrefs;
import unnamed.AlipayPayment;
import unnamed.BookingTaskRunner;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.LoginPrompt;
import unnamed.PageTracker;
import unnamed.ServiceStyleLoader;
import unnamed.TimeUtil;
import unnamed.UserService;

public class PurchaseServiceActivity extends RootActivity {
    /*
    服务详情页 , 可以购买或进行实时通信
     */

    public static void startAction(Context context, Style style, String mobile) {
        // onCreate reads both extras back by these same keys, casting "style" from
        // getSerializableExtra, so the key names here must match those reads.
        Intent intent = new Intent(context, PurchaseServiceActivity.class);
        intent.putExtra("style", style);
        intent.putExtra("mobile", mobile);
        // NEW_TASK lets the caller pass a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Loaded once in onCreate; null means nobody is logged in, and the chat and booking click
     * handlers check it before doing anything else.
     */
    private Account account;
    private Style style ;
    /**
     * Order quantity, starting at 1; as a field it keeps its value across repeated openings of the
     * popup.
     */
    private int number = 1;
    /**
     * Total of the last confirmed order; OrderPayTask.startPayment later turns it into the payment
     * amount string.
     */
    private float sum;
    private TextView titleTextView;

    private String mobile;
    private WebView contentWebView;
    private PopupWindow popupWindow;
    private TextView primePriceTextView;
    private TextView discountPriceTextView;
    private CustomProgressDialog customProgressDialog;
    /**
     * Created only when an account existed in onCreate.
     */
    private BookingTaskRunner orderUtil;
    private View popupView; //下单弹窗视图
    private ImageView popupImageView;
    private TextView popupPriceText;

    /**
     * Multiplier applied to the discount price in every unit price and total; at 1.0 the prices
     * pass through unchanged.
     */
    private static final float COMMISSION_PERCENT = 1.0f;

    /**
     * Written by getAppointmentTime and then read by the confirm click.
     */
    private String appointmentTime;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    private Button talderoButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchase_service);

        // showServiceInfo dereferences style right away, so this extra must be present.
        style = (Style) getIntent().getSerializableExtra("style");
        mobile = getIntent().getStringExtra("mobile");
        account = AccountPrefs.loadAccount(this);
        if(account != null) orderUtil = new BookingTaskRunner();

        // initControls must come first, because the following setup calls and showServiceInfo use
        // the views, popup and progress dialog it assigns.
        initControls();
        addActionToCommentMenu();
        jumpToContact();
        showServiceInfo();
        talderoAction();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        PageTracker.onPageStart("PurchasePage");
    }

    @Override
    protected void onPause(){
        super.onPause();
        PageTracker.onPageEnd("PurchasePage");
    }

    private void initControls() {
        titleTextView = (TextView) findViewById(R.id.purchase_service_title);
        contentWebView = (WebView) findViewById(R.id.purchase_service_container);
        primePriceTextView = (TextView) findViewById(R.id.purchase_service_prime_price);
        discountPriceTextView = (TextView) findViewById(R.id.purchase_service_discount_price);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused on every opening of the popup;
        // showOrderConfirmPopupWindow rebinds its listeners each time.
        popupView = inflater.inflate(R.layout.dialog_popup_service_order, null);
        popupImageView = (ImageView)popupView.findViewById(R.id.popup_service_image);
        popupPriceText = (TextView)popupView.findViewById(R.id.popup_service_price);
        yearPicker = (NumberPicker)popupView.findViewById(R.id.popup_service_year);
        monthPicker = (NumberPicker)popupView.findViewById(R.id.popup_service_month);
        dayPicker = (NumberPicker)popupView.findViewById(R.id.popup_service_day);
        hourPicker = (NumberPicker)popupView.findViewById(R.id.popup_service_hour);
        minutePicker = (NumberPicker)popupView.findViewById(R.id.popup_service_minute);

        customProgressDialog = new CustomProgressDialog(this, "努力加载中..");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Full screen width and four fifths of the height, for example 1080x1920 pixels giving a
        // 1080x1536 popup.
        popupWindow = new PopupWindow(popupView, screenWidth,
                screenHeight * 4 / 5);
        talderoButton = (Button)findViewById(R.id.purchase_service_button_taldero);
    }

    private void addActionToCommentMenu(){
        LinearLayout commentMenu = (LinearLayout) findViewById(R.id.purchase_service_menu_comment);
        commentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCommentActivity.startAction(PurchaseServiceActivity.this, style);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void jumpToContact() {
        final LinearLayout contact_menu = (LinearLayout) findViewById(R.id.purchase_service_menu_contact);
        contact_menu.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Without a login the login dialog opens; otherwise chat opens only when a style
                // exists, addressed to the style owner's account id.
                if(account == null) {LoginPrompt.showLoginDialog(PurchaseServiceActivity.this);}
                else if (style != null) {
                    Intent intent = MyApplication.getIMkit().getChattingActivityIntent(style.getAccountId());
                    startActivity(intent);
                }
            }
        });
    }

    private void talderoAction() {
        talderoButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if(account == null) {LoginPrompt.showLoginDialog(PurchaseServiceActivity.this);}
                else if (account.getAccountId().equals(style.getAccountId())) {
                    new AlertDialog.Builder(PurchaseServiceActivity.this)
                            .setTitle("无法专拍")
                            .setMessage("不能自己给自己进行专拍")
                            .setNegativeButton("确认", null).show();
                }
                else {
                    // The parameter order (own id, owner id, user type) matches the checkLevel
                    // arguments in fetchCheckResult, and the answer arrives on levelHandler.
                    TalderoCheckTask talderoCheckTask = new TalderoCheckTask(levelHandler);
                    talderoCheckTask.execute(new String[]{account.getAccountId(), style.getAccountId(), style.getUserType()});
                }
            }
        });
    }

    private Handler levelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is the Boolean sent by TalderoCheckTask.sendResult. It is unboxed here, so
            // it has to be non-null.
            if((boolean)msg.obj) {
                // True from the check opens the order popup, anchored to the booking button.
                showOrderConfirmPopupWindow(talderoButton);
            }
            else {
                // False shows a dialog whose positive button opens MyInfoActivity.
                new AlertDialog.Builder(PurchaseServiceActivity.this).setTitle("专拍限制")
                        .setMessage("该用户只允许实名认证用户进行专拍，您可以进入我的专拍进行实名认证。\n设置方法：点击头像->上传省份证->等待审核。 \n是否现在进行设置？")
                        .setPositiveButton("现在设置", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MyInfoActivity.startActivity(PurchaseServiceActivity.this);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }).setNegativeButton("稍后设置", null).show();
            }
            // The same flag is returned as the handled status.
            return (boolean) msg.obj;
        }
    });

    /**
     * Passed to ServiceStyleLoader; any message closes the progress dialog that showServiceInfo
     * opened.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            //隐藏数据加载进度
            customProgressDialog.hide();

            customProgressDialog.dismiss();
            return false;
        }
    });

    private void showServiceInfo() {
        // The guard avoids showing the dialog a second time.
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
        titleTextView.setText(style.getStyleName());
        String primePrice = "原价:￥"+style.getPrimePrice() + "/" + style.getUnit();
        String discountPrice = "折扣价:￥"+style.getDiscountPrice() + "/" + style.getUnit();
        primePriceTextView.setText(primePrice);
        // Draws the original price with a strike-through line.
        primePriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        discountPriceTextView.setText(discountPrice);
        // The popup repeats the discount price text.
        popupPriceText.setText(discountPrice);

        ServiceStyleLoader serviceStyleLoader = new ServiceStyleLoader(style
                .getAccountId(), style.getUserType(), mobile);
        //加载资讯内容
        if (style.getDescription() != null && !style.getDescription().trim().equals("")) {
            serviceStyleLoader.showDescription(contentWebView, style.getDescription(), mHandler);
        } else {
            serviceStyleLoader.loadDescription(contentWebView, style.getStyleId(), mHandler);
        }

        // The thumbnail is requested at 100x80 dp, converted to pixels.
        ImageCache.getInstance().displayImage(style.getStyleImage(), popupImageView,
                DensityUtil.dpToPx(100), DensityUtil.dpToPx(80));
    }

    /**
     * Year and minute pickers hold indexes into years and minutes, so those are looked up, while
     * month, day and hour hold real values and are zero-padded. For example, index 0, month 11,
     * day 5, hour 14 and minute index 3 give years[0] + "-11-05 14:30:00".
     */
    private String getAppointmentTime() {
        String month , day, hour, minute;
        //如果时间是个位则需要补0
        month = (monthPicker.getValue() < 10) ? "0" + monthPicker.getValue() : monthPicker.getValue() + "";
        day = (dayPicker.getValue() < 10) ? "0" + dayPicker.getValue() : dayPicker.getValue() + "";
        hour = (hourPicker.getValue() < 10) ? "0" + hourPicker.getValue() : hourPicker.getValue() + "";
        // Entries in minutes are already two characters, so no padding is needed.
        minute = minutes[minutePicker.getValue()] + "";

        // Stored in the field as well, since the confirm click reads the field.
        appointmentTime = years[yearPicker.getValue()] + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";

        return appointmentTime;
    }

    /**
     * Filled by setDateTimeNumberPickerAttributes; the entries stay null until it runs, which
     * happens in showOrderConfirmPopupWindow before the popup, and so the confirm button, can be
     * shown.
     */
    private String[] years = new String[6];
    /**
     * Index i of the minute picker maps to minutes[i]: even indexes give "00" and odd ones give
     * "30".
     */
    private String[] minutes = {"00", "30", "00", "30", "00", "30"};
    @SuppressLint("InflateParams")
    private void showOrderConfirmPopupWindow(View view) {
        final View confirmView = popupView.findViewById(R.id.popup_service_order_confirm_view);
        final TextView tipTextView = (TextView) popupView.findViewById(R.id.popup_service_confirm_tip);
        // Resets the tip that an earlier confirm switched to the loading text.
        tipTextView.setText(getResources().getString(R.string.purchase_confirm));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the account from preferences again instead of using the field, so a login
                // made after onCreate is seen here; this local shadows the field.
                final Account account = AccountPrefs.loadAccount(PurchaseServiceActivity.this);
                if (account == null) {
                    Toast.makeText(PurchaseServiceActivity.this, "尚未登录，请登录成功进行下单.", Toast.LENGTH_SHORT).show();
                } else {
                    //限制预约的时间（时间在当前时间之后）
                    getAppointmentTime();
                    String currentTime = TimeUtil.getCurrentTime();
                    // An equal or earlier time is rejected with a dialog, and the popup stays open
                    // with the confirm view still clickable.
                    if(appointmentTime.compareTo(currentTime) <= 0) {
                        new AlertDialog.Builder(PurchaseServiceActivity.this).setMessage("预约时间不能小于当前时间.").show();
                    }
                    else {
                        tipTextView.setText("加载付款界面...");
                        // Blocks a second submit while payment loads; setOnClickListener makes the
                        // view clickable again the next time the popup is built.
                        confirmView.setClickable(false);
                        List<Map<String, Object>> orderItemList = new ArrayList<Map<String, Object>>();
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("styleId", style.getStyleId());
                        // Unit price; totalMoney below is this price times the quantity.
                        item.put("price", style.getDiscountPrice() * COMMISSION_PERCENT);
                        item.put("quantity", number);
                        // For example, a discount price of 150 and a quantity of 2 give 300.0.
                        sum = style.getDiscountPrice() * COMMISSION_PERCENT * number;
                        item.put("totalMoney", sum);
                        // The zero padding in getAppointmentTime gives a fixed-width "yyyy-MM-dd HH:mm:00"
                        // string, for example month 3, day 7, hour 9, minute index 1 giving
                        // "-03-07 09:30:00". The string comparison above orders by time only
                        // while both sides share this layout.
                        item.put("appointmentDate", appointmentTime);
                        // Subject and body go into fields because startPayment reads them only
                        // after the booking reply arrives.
                        orderSubject = "专拍服务:" + style.getStyleName() + "摄影";
                        orderBody = "用户类型:" + style.getUserType() + "; " + "服务类别:(" + style.getStyleId() + ")" + style.getStyleName() + ";"
                                + "订单总金额:" + sum;
                        orderItemList.add(item);
                        // The booking result arrives on addOrderHandler.
                        orderUtil.startBooking(addOrderHandler, sum, account.getAccountId(), style.getAccountId(),style.getUserType(), orderItemList);
                    }
                }
            }
        });

        // The pickers are reset to the current date and hour each time the popup opens.
        setDateTimeNumberPickerAttributes();

        final ImageView minusButton = (ImageView) popupView.findViewById(R.id.popup_service_order_minus);
        final ImageView plusButton = (ImageView) popupView.findViewById(R.id.popup_service_order_plus);
        final TextView numberTextView = (TextView) popupView.findViewById(R.id.popup_service_order_number);
        final TextView sumTextView = (TextView) popupView.findViewById(R.id.popup_service_order_sum);
        // Formats with two decimals and no leading zero below 1, so 0.5 shows as ".50".
        final DecimalFormat df = new DecimalFormat(".00");
        // Shows the total for the current quantity, which may remain from an earlier opening.
        sumTextView.setText(df.format(style.getDiscountPrice() * COMMISSION_PERCENT * number));

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //个数不能小于1
                if (number != 1) {
                    number--;
                    // Keeps the label and total in step with number; the guard stops it from going
                    // below 1.
                    numberTextView.setText(String.valueOf(number));
                    sumTextView.setText(df.format(style.getDiscountPrice() * COMMISSION_PERCENT * number));
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No upper bound is applied to the quantity.
                number++;
                numberTextView.setText(String.valueOf(number));
                sumTextView.setText(df.format(style.getDiscountPrice() * COMMISSION_PERCENT * number));
            }
        });

        //设置成透明背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        // Dims the activity window while the popup is shown; the dismiss listener below restores
        // alpha 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha=1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setDateTimeNumberPickerAttributes() {
        // 年月日时分设置属性, 分钟每30分钟一档
        // 年份数组交替填充当前年和下一年
        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The year picker works on indexes 0 to 5 and shows the strings in years.
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(years.length-1);
        // Even indexes get the current year and odd ones the next, so year Y gives Y, Y+1, Y, Y+1,
        // Y, Y+1.
        for(int i=0; i<years.length; i++) {
            if(i%2 == 0) {
                years[i] = String.valueOf(currentYear);
            } else {
                years[i] = String.valueOf(currentYear+1);
            }
        }
        // The displayed values must cover every index from min to max, which the six entries do.
        yearPicker.setDisplayedValues(years);
        yearPicker.setValue(0);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //月分改变的时候更新天数的最大值
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is zero-based, hence the +1.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        dayPicker.setMinValue(1);
        // The day limit follows the selected year and month, for example 29 for month 2 when the
        // year is divisible by 4.
        dayPicker.setMaxValue(getActualMaximum(Integer.valueOf(years[yearPicker.getValue()]), monthPicker.getValue()));//初始化天数的最大值
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Recomputes the day limit whenever the year changes.
                dayPicker.setMaxValue(getActualMaximum(Integer.valueOf(years[yearPicker.getValue()]), monthPicker.getValue()));
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Recomputes the day limit whenever the month changes.
                dayPicker.setMaxValue(getActualMaximum(Integer.valueOf(years[yearPicker.getValue()]), monthPicker.getValue()));
            }
        });
        // Set after the maximum so that today's day falls within range.
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length-1);
        minutePicker.setDisplayedValues(minutes);
        // Index 0 selects "00".
        minutePicker.setValue(0);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 根据年月 得到每月实际天数
     * @param year 年份
     * @param month 月份
     * @return 该月天数
     */
    private int getActualMaximum(int year, int month){
        int numDay = 0;
        // Month comes from the month picker as 1 to 12; months not listed as having 30 or 31 days
        // fall into the February branch.
        switch(month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                numDay = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                numDay = 30;
                break;
            default :
                //判断是否是闰年--能被4整除或者是被400整除为闰年，闰年延长1天
                if(year%4 == 0 || year%400 == 0) {
                    numDay = 29;
                } else {
                    numDay = 28;
                }
                break;
        }
        return numDay;
    }


    /**
     * Defaults, replaced on each confirm before payment starts.
     */
    private String orderSubject = "专拍订单";
    private String orderBody = "专拍订单详情";
    private String orderNo = "";

    /**
     * what == 1 marks a successful booking; the order number from obj is saved before OrderPayTask
     * starts, so startPayment can read it. Other values are ignored.
     */
    private Handler addOrderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // 跳转到订单支付
                orderNo = msg.obj.toString();
                OrderPayTask orderPayTask = new OrderPayTask();
                // Parameters are the style owner's id, then the user type, matching fetchPayInfo.
                orderPayTask.execute(new String[]{style.getAccountId(), style.getUserType()});
            }
            return false;
        }
    });

    /**
     * Raw AsyncTask: execute receives a String[], which is itself the varargs array, so the cast
     * to String[] in doInBackground works.
     */
    class TalderoCheckTask extends AsyncTask {
        private Handler handler;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCheckResult((String[])params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Runs on the main thread and forwards the check result through the handler.
            sendResult((Boolean)obj);
        }

        public TalderoCheckTask(Handler handler) {
            super();
            this.handler = handler;
        }

        protected Boolean fetchCheckResult(String... params) {
            UserService userService = new UserService();
            // Parameters are the own id, the owner id and the user type, in the order
            // talderoAction passes them.
            return userService.checkLevel(params[0], params[1], params[2]);
        }

        protected void sendResult(Boolean result) {
            Message message = new Message();
            message.obj = result;
            // The handler is levelHandler, created on the main thread as a field, so the result is
            // handled there.
            handler.sendMessage(message);
        }
    }

    class OrderPayTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPayInfo((String[])params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            startPayment((String)obj);
        }

        protected String fetchPayInfo (String... params) {
            UserService userService = new UserService();
            // The returned string is used as the batch number for payment.
            String batchNo = userService.getMobilePhone(params[0], params[1]);
            return batchNo;
        }

        protected void startPayment (String batchNo) {
            // Uses orderNo from addOrderHandler and the fields set by the confirm click; the
            // confirm, booking, handler, task sequence sets them before this runs.
            AlipayPayment alipayPayment = new AlipayPayment(PurchaseServiceActivity.this, popupWindow, orderNo, batchNo);
            alipayPayment.pay2(orderSubject , orderBody , String.valueOf(sum));
        }
    }
}
