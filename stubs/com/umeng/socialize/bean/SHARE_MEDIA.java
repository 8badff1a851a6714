/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves:
 * the platforms this app signs in with and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
