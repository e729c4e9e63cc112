/*
 * Keeps an Android Context in a static field, set through setContext.
 */
package com.daldetro.lzpaysdk;

import android.content.Context;

public class PaySdk {

  public static final String tag = "a";

  public static Context context;

  public static void setContext(Context context) {
    PaySdk.context = context;
  }

}
