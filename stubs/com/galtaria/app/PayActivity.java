// Stand-in cashier screen of the bill-pay SDK: no payment is made; it returns RESULT_CANCELED with
// "result" naming the order left unpaid.
package com.galtaria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("ORDERSEQ");
        Intent data = new Intent();
        data.putExtra("result", "未支付" + (order == null ? "" : "：" + order));
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
