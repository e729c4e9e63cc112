// Stand-in for the bill-pay SDK's PaymentTask (the vendor's pay SDK is not served by any registry).
// pay() opens PayActivity, the stand-in's cashier, which answers "unpaid" (RESULT_CANCELED) to
// request code 1000, the code the callers' onActivityResult reads.
package com.galtaria.app;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;
import java.util.Map;

public class PaymentTask {

    public static final int REQUEST_CODE = 1000;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    public void pay(Hashtable<String, String> params) {
        Intent intent = new Intent(activity, PayActivity.class);
        for (Map.Entry<String, String> e : params.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
