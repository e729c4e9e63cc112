package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.bestpay.BestPayTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Tops up the BestPay wallet (BestoayActivity's recharge button): the amount typed, in yuan with at
 * most two decimals, is handed to the BestPay pay module through BestPayTool.
 */
public class WalletRechargeActivty extends BaseActivity implements View.OnClickListener {

    private EditText editAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_recharge);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.wallet_recharge_title);
        editAmount = (EditText) findViewById(R.id.edit_amount);
        ((RelativeLayout) findViewById(R.id.btn_left)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_recharge)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
            return;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(editAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            Toast.makeText(this, R.string.wallet_recharge_amount_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject order = new JSONObject();
            order.put("BUSINESSTYPE", "R");
            order.put("TXNAMT", amount.movePointRight(2).toPlainString());
            BestPayTool.getInstance().startPay(this, order.toString(), "recharge", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
