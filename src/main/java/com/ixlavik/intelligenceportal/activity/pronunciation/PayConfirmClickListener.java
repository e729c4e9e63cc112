/*
 * Confirm-button handler for the payment popup. It holds the payment type, key, parameters and
 * signature given when the popup was built and passes them unchanged to the activity's requestPay.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;

class PayConfirmClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    final String paymentType;
    final String key;
    final String params;
    final String sign;
    
    PayConfirmClickListener(MoudleWebActivity activity, String paymentType, String key, String params, String sign) {

        this.activity = activity;
        this.paymentType = paymentType;
        this.key = key;
        this.params = params;
        this.sign = sign;
    }

    @Override
    public void onClick(View arg0) {
        activity.requestPay(paymentType, key, params, sign);
        // The popup is dismissed only after requestPay returns.
        activity.popPayConfrimWindow.dismiss();
    }

    
}
