/*
 * Holds the app's own permission name as a string constant.
 */
package com.brimetix.ishop;

public final class Manifest {
  public static final class permission {
    /** 极光推送声明的权限 */
    public static final java.lang.String JPUSH_MESSAGE = "com.brimetix.ishop.permission.JPUSH_MESSAGE";
  }
}
