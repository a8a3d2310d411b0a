package unnamed;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: builds the order's payment request, runs the payment call off the UI thread, then
 * closes the popup it was given (if any) and tells the user the result.
 */
public class AlipayPayment {
    private Activity activity;
    private PopupWindow popupWindow;
    private String orderNo;
    private String batchNo;

    public AlipayPayment(Activity activity, PopupWindow popupWindow, String orderNo, String batchNo) {
        this.activity = activity;
        this.popupWindow = popupWindow;
        this.orderNo = orderNo;
        this.batchNo = batchNo;
    }

    public AlipayPayment(Activity activity, String orderNo, String batchNo) {
        this(activity, null, orderNo, batchNo);
    }

    /**
     * Pays the order: subject and body describe it, price is the amount.
     */
    public void pay2(String subject, String body, String price) {
        final String orderInfo = getOrderInfo(subject, body, price);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The payment call blocks until the payment ends.
                final String result = new PayTask(activity).pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(getResultStatus(result));
                    }
                });
            }
        }).start();
    }

    /** The request: seller (batchNo, the seller's phone), order number, subject, body and amount. */
    private String getOrderInfo(String subject, String body, String price) {
        return "seller_id=\"" + batchNo + "\""
                + "&out_trade_no=\"" + orderNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    /** The resultStatus of a reply "resultStatus={9000};memo={...};result={...}". */
    private String getResultStatus(String result) {
        if (result != null) {
            for (String part : result.split(";")) {
                if (part.startsWith("resultStatus={")) {
                    return part.substring("resultStatus={".length(), part.lastIndexOf("}"));
                }
            }
        }
        return "";
    }

    private void showResult(String resultStatus) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        String text;
        if ("9000".equals(resultStatus)) {
            text = "支付成功.";
        } else if ("8000".equals(resultStatus)) {
            text = "支付结果确认中.";
        } else {
            text = "支付未完成，可在我的订单中继续支付.";
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
