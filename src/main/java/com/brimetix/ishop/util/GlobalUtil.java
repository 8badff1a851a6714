/*
 * Constants shared across the app: the site base address, the web entry URL, and the image and
 * text used when sharing.
 */
package com.brimetix.ishop.util;

public interface GlobalUtil {
    String ADDRESS = "https://www.shop.example";
    String webUrl = "https://www.shop.example/app?version=5.6";
    String shareTopImg = ADDRESS + "/images/app/app_logo.png";
    String ShareTopDesc = "云南首家苗木电子商务平台";
}
