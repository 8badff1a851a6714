/*
 * Billing stand-in for SwiftPass's payment SDK (com.switfpass.pay), which no registry here serves.
 * It answers unpaid: it takes the order and completes no payment, so WeChat never reports success.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    /** The last order taken, unpaid. */
    public static RequestMsg lastOrder;

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        lastOrder = msg;
        Log.i("PayPlugin", "order " + msg.getTokenId() + " (" + msg.getTradeType() + ", " + msg.getAppId() + ") taken, not paid");
    }
}
