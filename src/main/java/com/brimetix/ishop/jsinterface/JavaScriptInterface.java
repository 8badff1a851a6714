/*
 * Declares the calls a web page can make into native code: image viewing, phone calls, two logins,
 * two payment calls, sharing, file download, scanning and voice loading.
 */
package com.brimetix.ishop.jsinterface;

/**
 * js与java交互接口
 */
public interface JavaScriptInterface {
    void LookImage(String uri);

    void CallPhone(String phone);

    void QQlogin();

    void Wxlogin();

    void FinancePay(String appid, String token_id, String successUrl);

    void Share(String name, String info, String headImg);

    void DownLoadFile(String data);

    void ShareTop();

    void Scan();

    void loadVoice();

    void Unionpay(String tn, String successUrl);
}
