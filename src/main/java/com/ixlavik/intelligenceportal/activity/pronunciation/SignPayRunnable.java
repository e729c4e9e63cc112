/*
 * Signs a payment parameter table with PaySigner and reports to the activity's payment handler:
 * what 0 with the table when the signer's reply starts with status "00", otherwise an empty what 1
 * message.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Message;

import com.ixlavik.intelligenceportal.utils.pay.PaySigner;

import java.util.Hashtable;

class SignPayRunnable implements Runnable {
    
    final MoudleWebActivity activity;
    final Hashtable paramsHashtable;
    
    SignPayRunnable(MoudleWebActivity activity, Hashtable paramsHashtable) {

        this.activity = activity;
        this.paramsHashtable = paramsHashtable;
    }

    @Override
    public void run() {
        String signed = PaySigner.sign(paramsHashtable);
        // The status is the text before the first '&', so "00&..." succeeds; a null reply fails.
        if (signed != null && "00".equals(signed.split("&")[0])) {
            // 签名成功 
            Message msg = new Message();
            msg.what = 0;
            // MAC_ORDER is removed from the same table before sending, so the handler never sees
            // that key.
            paramsHashtable.remove("MAC_ORDER");
            msg.obj = paramsHashtable;
            activity.mBestPayHandler.sendMessage(msg);

        } else {
            Message msg = new Message();
            msg.what = 1;
            activity.mBestPayHandler.sendEmptyMessage(msg.what);
        }
    }

}
