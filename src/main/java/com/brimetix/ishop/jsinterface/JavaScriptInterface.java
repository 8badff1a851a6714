package com.brimetix.ishop.jsinterface;

/**
 * js与java交互接口
 */
public interface JavaScriptInterface {
    /**
     * Callers refer to these methods by exactly these names, mixed case included, so renaming one
     * breaks them.
     */
    void LookImage(String imageUrl);

    void CallPhone(String phone);

    void QQlogin();

    void Wxlogin();

    void FinancePay(String callBackUrl, String backHandle, String noticeUrl);

    void Share(String image, String describe, String title);

    void DownLoadFile(String url);

    void ShareTop();

    void Scan();

    void loadVoice();

    void Unionpay(String weburl,String Swei);
}
