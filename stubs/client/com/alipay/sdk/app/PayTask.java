// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the Alipay SDK is not served by any registry;
// billing is not rebuilt here): every payment answers "not paid".
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * A payment: pay(orderInfo, showLoading) answers the result string
 * resultStatus={status};memo={text};result={details}, where 9000 means paid; this stand-in answers
 * 4000 (not paid) unless a test has set the field paid (by reflection, from the tests alone).
 */
public class PayTask {

    /** Paid answers; nothing here or in the app sets this, only a test may (by reflection) */
    private static volatile boolean paid;

    /**
     * The activity the real SDK shows its payment screen over; the stand-in shows none.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Runs the payment of the order string (blocking in the real SDK: call off the UI thread).
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={支付未完成};result={}";
    }
}
