/*
 * Billing stand-in for UnionPay's payment SDK (com.unionpay), which no registry here serves:
 * opens its payment screen for result with the order; that screen answers unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    public static void startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
