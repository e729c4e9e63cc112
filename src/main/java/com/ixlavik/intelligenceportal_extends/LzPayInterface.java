/*
 * Wraps the payment SDK. init hands it a Context and prints the stack trace instead of throwing if
 * that fails. Both launch methods do nothing unless isEnabled is true.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldetro.lzpaysdk.PaySdk;
import com.daldetro.lzpaysdk.ui.activity.cash.LzCashActivity;
import com.daldetro.lzpaysdk.ui.activity.wallet.LzWalletActivity;
import com.ixlavik.intelligenceportal.IpApplication;

public class LzPayInterface {
    public static void init(Context context){
        try {
            PaySdk.setContext(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startQrCodeActivity(Activity activity,int requestCode){
        if(!isEnabled()){
            return;
        }

        Intent intent= new Intent(activity, LzWalletActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    public static void startLzCashActivity(Context context,String orderId){
        if(!isEnabled()){
            return;
        }
        Intent intent= new Intent(context, LzCashActivity.class);
        // String.valueOf turns a null orderId into the text "null" rather than a missing extra.
        intent.putExtra("orderId",String.valueOf( orderId));
        context.startActivity(intent);
    }

    public static boolean isEnabled(){
        // The containsKey check stops get from returning null before getValue is called. Only an
        // exact value of "1" enables payment.
        return IpApplication.configMap.containsKey("lzPayEnabled")
                && "1".equals(IpApplication.configMap.get("lzPayEnabled").getValue());
    }
}
