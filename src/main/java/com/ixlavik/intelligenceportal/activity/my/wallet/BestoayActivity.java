/*
 * Runs the wallet home screen: it shows the user's masked identity and balance, links to recharge,
 * today's orders and the current promotion, and handles resetting the transaction password. Each
 * onResume, unless the password popup is open, sends two RequestSender queries, 2956 for the
 * activity list and 2947 for wallet details; replies arrive in onPostHandle, which dismisses the
 * shared loading dialog and updates the views by request id. The password popup from
 * WalletPayPopupWindow posts the entered password to MHandler, which sends request 2953, whose
 * result also comes back through onPostHandle. The promotion entry builds a URL from the first
 * activity record and opens ActivityWebViewActivity.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.WalletPayPopupWindow;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneItem;
import com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneList;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayUser;
import com.ixlavik.intelligenceportal.model.my.wallet.WalletBase;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestoayActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn_left;

    private TextView text_title;

    private TextView textName;
    private TextView textMobile;
    private TextView textIdNum;
    private TextView textMoney;

    private Button btnCharge;

    // 查询今日交易额 跳转
    private RelativeLayout relateQueryOrder;
    // 重置交易密码调整
    private RelativeLayout relateResetPas;
    private RelativeLayout relateActivity;

    private WalletBase walletBase;

    private PopupWindow tipPop;
    private RequestSender httpManger;

    /**
     * Obtained with MHandler, so the popup's password messages reach this activity's handler.
     */
    private WalletPayPopupWindow walletPayPopupWindow;

    /**
     * Pixel width from the wallet_tip_width dimension, truncated to int, used for the wide toasts
     * on this screen.
     */
    private int tipWidth;

    /**
     * Starts empty and is replaced by the list from reply 2956; the promotion click reads its
     * first record.
     */
    private List<ActivityOneItem> activityList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_bestoay);
        activityList = new ArrayList<ActivityOneItem>();
        // Replies to sendRequest come back through onPostHandle carrying the same request id.
        httpManger = new RequestSender(this, mHandler, this);
        tipWidth = (int) getResources().getDimension(R.dimen.wallet_tip_width);
        walletPayPopupWindow = WalletPayPopupWindow.getInstance(this, MHandler);
        initRes();

        ShareHelper.getInstance().bindShareButton(this, "qianbao");
    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);

        textName = (TextView) findViewById(R.id.textName);
        textMobile = (TextView) findViewById(R.id.textMobile);
        textIdNum = (TextView) findViewById(R.id.textIdNum);
        textMoney = (TextView) findViewById(R.id.textMoney);

        btnCharge = (Button) findViewById(R.id.btnCharge);

        relateQueryOrder = (RelativeLayout) findViewById(R.id.relateQueryOrder);
        relateResetPas = (RelativeLayout) findViewById(R.id.relateResetPas);
        relateActivity = (RelativeLayout) findViewById(R.id.relateActivity);
        text_title.setText("翼支付");

        btn_left.setOnClickListener(this);
        btnCharge.setOnClickListener(this);
        relateQueryOrder.setOnClickListener(this);
        relateResetPas.setOnClickListener(this);
        relateActivity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // btn_left为标题栏的返回按钮
        switch (v.getId()) {

            case R.id.btn_left:
                this.finish();
                break;
            case R.id.btnCharge:
                // 充值页面
                Intent intentCharge = new Intent(BestoayActivity.this, WalletRechargeActivty.class);
                startActivity(intentCharge);
                break;
            case R.id.relateQueryOrder:
                // 查询今日交易额
                Intent intentQuery = new Intent(BestoayActivity.this, QueryToadyOrderActivity.class);
                startActivity(intentQuery);
                break;

            case R.id.relateResetPas:
                // 重置交易密码
                showTipWindow("");
                break;
            case R.id.relateActivity:
                // 跳转到本期活动页
                Intent intentActivity = new Intent(BestoayActivity.this, ActivityWebViewActivity.class);
                intentActivity.putExtra(ActivityWebViewActivity.KEY_Share, "epayActivity");
                intentActivity.putExtra(ActivityWebViewActivity.WEBVIEW_TITLE, "翼支付多重好礼");
                intentActivity.putExtra(ActivityWebViewActivity.WEBVIEW_URL, activityList.get(0).getActivityURL() +
                        "?userId=" + IpApplication.getInstance().getUserId_2() + "&activityKey=" +
                        "epay001" + "&activityMark=" + activityList.get(0).getActivityMark());
                startActivity(intentActivity);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries are skipped while the password popup is open, so coming back mid-entry does not
        // refresh the data.
        if (tipPop == null || !tipPop.isShowing()) {
            sendQueryEpayUserActivityList();
            sendQueryePayBindRealName();
        }

        // A popup still showing is dismissed and shown again with the text read back through
        // getLoginEditText, so the typed input is kept.
        if (tipPop != null && tipPop.isShowing()) {
            tipPop.dismiss();
            showTipWindow(walletPayPopupWindow.getLoginEditText());
        }
    }

    @Override
    public void onPostHandle(int requestId, Object response, boolean isOk, int resultCode, String errorMessage) {
        super.onPostHandle(requestId, response, isOk, resultCode, errorMessage);
        // Both queries share one loading dialog, so the first reply to arrive dismisses it.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isOk) {
            switch (requestId) {
                // Wallet details: keeps the account record and refreshes the labels.
                case 2947:
                    EpayUser epayUser = (EpayUser) response;
                    walletBase = epayUser.getEpayUser();
                    showData();
                    break;

                case 2956:
                    ActivityOneList activityOneList = (ActivityOneList) response;
                    activityList = activityOneList.getRecordsList();
                    // The promotion entry is made visible only when the first record exists and
                    // its mark is 3, 4 or 5; a null or empty list, a null first record or any
                    // other mark hides it.
                    if(activityList != null && activityList.size() != 0 && activityList.get(0) != null) {
                        String activityMark = activityList.get(0).getActivityMark();
                        if("3".equals(activityMark) ||
                                "4".equals(activityMark) ||
                                "5".equals(activityMark)){
                            relateActivity.setVisibility(View.VISIBLE);
                        }else {
                            relateActivity.setVisibility(View.GONE);
                        }
                    }else{
                        relateActivity.setVisibility(View.GONE);
                    }
                    break;

                // Password reset succeeded: closes the popup if it is open and shows the success
                // string.
                case 2953:
                    if (tipPop != null && tipPop.isShowing()) {
                        tipPop.dismiss();
                    }
                    ToastUtil2.showWideToast(this, getResources().getString(R.string.wallet_epay_reset), tipWidth);
                    break;
            }
        } else {
            // A reset failure with a server message clears the typed password and shows that
            // message; without one, a generic network-failure text is shown. Failures of other
            // requests show only a non-empty message, in a plain long toast.
            if (requestId == 2953) {
                if (errorMessage != null && !"".equals(errorMessage)) {
                    walletPayPopupWindow.clearLoginEditText();
                    ToastUtil2.showWideToast(this, errorMessage, tipWidth);
                } else {
                    ToastUtil2.showWideToast(this, "连接失败，请检查您的网络设置", tipWidth);
                }
            } else if (errorMessage != null && !"".equals(errorMessage)) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showData() {

        // The name comes from IpApplication while the ID number comes from the wallet record of
        // reply 2947; maskText gets 3 and 6 for the phone and 3 and 13 for the ID.
        textName.setText(IpApplication.MY_NICKNAME);
        // 手机号和证件号打码显示
        textMobile.setText(PortalInfoUtils.maskText(IpApplication.getInstance()
                .getTelPhone(), "*", 3, 6));
        textIdNum.setText(PortalInfoUtils.maskText(walletBase.getOwner(), "*",
                3, 13));
        // The balance is shown as returned, without formatting.
        textMoney.setText(walletBase.getBalance());
    }

    //重置密码请求
    private void sendEPayPasswordReset(String mPasswordT) {
        // The loading dialog is shown only when it exists and is not already up, so back-to-back
        // requests don't show it twice.
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> addClassBody = new HashMap<String, String>();
        // Identifies the account with the same phone, nickname and ID number that the 2947 query
        // sends, plus the password from the popup.
        addClassBody.put("bandingAccount", IpApplication.getInstance()
                .getTelPhone());
        addClassBody.put("accountName", IpApplication.MY_NICKNAME);
        addClassBody.put("idnumber", IpApplication.getInstance().getIdNumber());
        // 输入密码
        addClassBody.put("password", mPasswordT);
        httpManger.sendRequest(2953, addClassBody);
    }


    private void sendQueryePayBindRealName() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> requestBody = new HashMap<String, String>();
        // 绑定手机号
        String mPhoneNumber = IpApplication.getInstance().getTelPhone();
        String name = IpApplication.MY_NICKNAME;
        String mPaperNumber = IpApplication.getInstance().getIdNumber();
        requestBody.put("bandingAccount", mPhoneNumber);
        requestBody.put("accountName", name);
        requestBody.put("idnumber", mPaperNumber);

        httpManger.sendRequest(2947, requestBody);
    }

    /**
     * 请求活动列表接口
     */
    private void sendQueryEpayUserActivityList() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> addClassBody = new HashMap<String, String>();
        addClassBody.put("activityKey", "epay001");
        httpManger.sendRequest(2956, addClassBody);
    }

    private Handler MHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 11 carries the entered password as a String in obj; other codes are ignored.
            if (msg.what == 11) {
                //立即交易密码重置
                KeyboardUtil.hideKeyboard(BestoayActivity.this);
                String mPasswordT = (String) msg.obj;
                sendEPayPasswordReset(mPasswordT);
            }
        }
    };

    private void showConfirmDialog(String message) {
        PopupDialogs dialog = PopupDialogs.getInstance();
        PopupWindow pop = dialog.showTipWindow(this,message);
        View rootV=findViewById(R.id.main);
        pop.showAtLocation(rootV,
                Gravity.CENTER, 0, 0);
    }

    /**
     * 弹出对话框
     * @param phoneNumber
     */
    private void showTipWindow(String phoneNumber) {
        // Keeps the popup in tipPop so onResume and the reset reply can tell whether it is
        // showing; it is centred over the view R.id.main.
        tipPop = walletPayPopupWindow.getPopupLogin();
        walletPayPopupWindow.setLoginEditText(phoneNumber);
        tipPop.showAtLocation((View) findViewById(R.id.main),
                Gravity.CENTER, 0, 0);
    }
}
