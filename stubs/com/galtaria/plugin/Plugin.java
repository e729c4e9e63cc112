// Stand-in for the bill-pay SDK's gateway-pay entry (vendor SDK, not served): hands the order to
// the stand-in PaymentTask, which answers unpaid.
package com.galtaria.plugin;

import android.app.Activity;
import android.content.Context;

import com.galtaria.app.PaymentTask;

import java.util.Hashtable;

public class Plugin {

    public static void pay(Context context, Hashtable<String, String> params) {
        new PaymentTask((Activity) context).pay(params);
    }
}
