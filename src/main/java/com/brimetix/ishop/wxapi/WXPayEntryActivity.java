/*
 * Receives WeChat's payment answer: the intent is handed to the SDK, which calls onResp, and the
 * screen finishes straight away without showing anything. Only a successful pay response sends
 * PAY_BROAD_ACTION; a cancel (errCode -2) or any other command sends nothing.
 */
package com.brimetix.ishop.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.brimetix.ishop.App;
import com.brimetix.ishop.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，支付成功时发送PAY_BROAD_ACTION广播，处理完即关闭
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String PAY_BROAD_ACTION = "com.brimetix.ishop.PAY_BROAD_ACTION";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the app id to be stored in App before the answer arrives; the pay flow sets it.
        api = WXAPIFactory.createWXAPI(this, App.instance.getAppid());
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches the one just handled; the api built in
        // onCreate is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(new Intent(PAY_BROAD_ACTION));
        }
    }
}
