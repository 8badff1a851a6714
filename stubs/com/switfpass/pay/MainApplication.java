/*
 * Billing stand-in for SwiftPass's payment SDK (com.switfpass.pay), which no registry here serves:
 * the trade type of a WeChat app payment.
 */
package com.switfpass.pay;

public class MainApplication {
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
