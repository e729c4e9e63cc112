/*
 * Displays the result of an arrears query: onCreate reads the account and transaction code from
 * the Intent, initRes binds the views, sets the title and registers the click listener, and
 * showData fills each row. The company, account, name and address rows are each shown only when
 * their value is non-empty and hidden otherwise, while the amount text is set only when present.
 * The Intent key constants declared here are also used by ActivityWebViewActivity to pass the same
 * billing values on to the pay screen.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

/**
 * 欠费查询结果页面
 */

public class ArrearageResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 总的Intent 参数
     */
    public static final String Arrearage_Account = "Arrearage_Account";
    public static final String Arrearage_orgCode = "Arrearage_orgCode";
    public static final String Arrearage_AgentCode = "Arrearage_AgentCode";
    public static final String Arrearage_TransCode = "Arrearage_TransCode";
    /**
     * The key strings are spelled Arrearge_ while the constant names differ, so senders and
     * readers must use these constants rather than retyping the text.
     */
    public static final String Arrearget_yzfName = "Arrearge_yzfName";
    public static final String Arrearget_yzfCallback = "Arrearge_yzfCallback";

    public static final String Arrearge_yzfCode = "Arrearge_yzfCode";
    /**
     * 参数含义
     */
    public static final String TransCode_RQ = "RQ"; //燃气表
    public static final String TransCode_DF = "DF"; //电费
    public static final String TransCode_SF = "SF"; //水费

    /**
     * 标准值
     */
    public static final String AgentCode = "NJ"; //南京

    private RelativeLayout btn_left;
    private TextView text_title;

    private String aCompany;
    private String aName;
    private String aAddress;
    private String aMoney;
    private String mAccount;

    private LinearLayout linearCompany;
    private LinearLayout linearAccount;
    private LinearLayout linearName;
    private LinearLayout linearAddress;

    private TextView textCompany;
    private TextView textAccount;
    private TextView textName;
    private TextView textAddress;
    private TextView textPay;

    private Button btnPay;
    private String transCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_arrearage_result);
        Intent intent = getIntent();
        mAccount = intent.getStringExtra(Arrearage_Account);
        transCode = intent.getStringExtra(Arrearage_TransCode);
        // initRes must run before showData, which writes into the views that initRes finds.
        initRes();
        showData();
    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        textCompany = (TextView) findViewById(R.id.textCompany);
        textAccount = (TextView) findViewById(R.id.textAccount);
        textName = (TextView) findViewById(R.id.textName);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textPay = (TextView) findViewById(R.id.textPay);

        btnPay = (Button) findViewById(R.id.btnPay);

        linearCompany = (LinearLayout) findViewById(R.id.linearCompany);
        linearAccount = (LinearLayout) findViewById(R.id.linearAccount);
        linearName = (LinearLayout) findViewById(R.id.linearName);
        linearAddress = (LinearLayout) findViewById(R.id.linearAddress);

        text_title.setText("欠费查询结果");

        // Both buttons share this activity's onClick handler.
        btn_left.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }


    private void showData() {
        if (aCompany != null && !"".equals(aCompany)) {
            textCompany.setText(aCompany);
            linearCompany.setVisibility(View.VISIBLE);
        } else {
            linearCompany.setVisibility(View.GONE);
        }
        // Accounts longer than six characters go to maskText with arguments 3 and length - 4, e.g.
        // an 11-character account gives 3 and 7; six characters or fewer are shown unchanged.
        if (mAccount != null && !"".equals(mAccount)) {
            int length = mAccount.length();
            if (length > 6) {
                textAccount.setText(PortalInfoUtils.maskText(mAccount, "*", 3, length - 4));
            } else {
                textAccount.setText(mAccount);
            }
            linearAccount.setVisibility(View.VISIBLE);
        } else {
            linearAccount.setVisibility(View.GONE);
        }
        if (aName != null && !"".equals(aName)) {
            // Names are passed to maskText with 0 and 1 whatever their length.
            textName.setText(PortalInfoUtils.maskText(aName, "*", 0, 1));
            linearName.setVisibility(View.VISIBLE);
        } else {
            linearName.setVisibility(View.GONE);
        }
        if (aAddress != null && !"".equals(aAddress)) {
            textAddress.setText(aAddress);
            linearAddress.setVisibility(View.VISIBLE);
        } else {
            linearAddress.setVisibility(View.GONE);
        }
        // With no amount, textPay keeps whatever text the layout gives it, unlike the rows above,
        // which are hidden.
        if (aMoney != null && !"".equals(aMoney)) {
            textPay.setText(aMoney);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // btn_left为标题栏的返回按钮
        switch (v.getId()) {

            // Back simply finishes, returning to whichever screen launched this one.
            case R.id.btn_left:
                finish();
                break;
        }
    }

}
