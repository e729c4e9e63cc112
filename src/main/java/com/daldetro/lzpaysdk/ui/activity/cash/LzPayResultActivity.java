/*
 * Shows a payment receipt: it parses the "orderInfo" intent extra as JSON into a PayResultInfo and
 * puts its price, order content, pay type and order time into four text views. The back icon and
 * the confirm button both just finish the activity without setting a result.
 */
package com.daldetro.lzpaysdk.ui.activity.cash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bytedance.applog.tracker.Tracker;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.data.bean.cash.PayResultInfo;
import com.daldetro.lzpaysdk.ui.activity.base.LzBaseActivity;

public class LzPayResultActivity extends LzBaseActivity {

    private PayResultInfo payResult;

    private TextView priceView;
    private TextView orderContentView;
    private TextView payTypeView;
    private TextView orderTimeView;
    private ImageView backButton;
    private Button confirmButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_lz_pay_result);

        if (getIntent() != null) {
            String resultInfo = getIntent().getStringExtra("orderInfo");
            // payResult stays null when there is no intent. The setText calls at the end
            // dereference it, so callers must pass an orderInfo extra holding a JSON object that
            // parses to a PayResultInfo.
            payResult = JSON.parseObject(resultInfo, PayResultInfo.class);
        }

        priceView = (TextView) findViewById(R.id.result_tv_price);
        orderContentView = (TextView) findViewById(R.id.result_tv_order_content);
        payTypeView = (TextView) findViewById(R.id.result_tv_pay_type);
        orderTimeView = (TextView) findViewById(R.id.result_tv_order_time);
        backButton = (ImageView) findViewById(R.id.result_iv_back);
        confirmButton = (Button) findViewById(R.id.result_btn_confirm);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });

        // Confirm does the same as back: it closes the screen and returns no result to the caller.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });


        // Each field is shown as-is with no formatting, so price must already be formatted for
        // display.
        priceView.setText(payResult.price);
        orderContentView.setText(payResult.orderInfo);
        payTypeView.setText(payResult.payType);
        orderTimeView.setText(payResult.orderTime);
    }
}
