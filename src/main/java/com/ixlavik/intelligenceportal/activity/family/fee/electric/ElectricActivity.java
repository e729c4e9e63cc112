/*
 * Shows the latest electricity bill for the account passed in the "zhh" extra, and offers payment,
 * history, service points and an account menu. On every resume it requests the message count and
 * the bill detail. Results arrive in the two onPostHandle overloads and are dispatched by request
 * id. A detail whose status is not "1" starts a chain of one-second delayed status polls, which
 * ends when a status "1" result arrives or thirty seconds pass. After a successful first detail
 * result, a follow-up query sets activityMark and activityURL. Those values decide whether the
 * banner shows and where the pay button leads. The fields powerDetail, isArrears, requestTime and
 * the loading dialog are shared across these callbacks.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.activity.my.wallet.ActivityWebViewActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayPayNewActivity;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailItem;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ElectricActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the first item of the detail list in setDataPowerDetail.
     */
    private TextView textAccount, textAddress, textFeeDate, textCurrentCount,
            textCurrentMoney, textPayDate, textPayPlace, textPayStatus, textPowerFee,
            textTitle;
    private RelativeLayout layoutPayPoints, btnLeft, btnRight, layoutElectricPayPoints;
    private Button butHistory, butPay;
    private LinearLayout layoutPowerFee;
    /**
     * Read from the launching intent and possibly replaced by onNewIntent or by a pending detail's
     * getZhh. It is sent with every detail, poll and delete request.
     */
    private String zhh;

    private RequestSender http;

    private PopupWindow popup;
    /**
     * Holds 0 before any polling and the start time in milliseconds while polling. It becomes -1
     * once network data with status "1" arrives, which makes the five-argument onPostHandle
     * dismiss the loading dialog.
     */
    private long requestTime = 0L;
    /**
     * Milliseconds. With the 1000 ms delay between polls, this allows roughly thirty polls before
     * setDataPowerDetail stops the chain.
     */
    public static final int REQUEST_ELEC_TIMEOUT = 30000;
    /**
     * Stays true until a successful result for request 2922, so onNewIntent ignores new intents
     * before then.
     */
    private boolean isFirst;

    /**
     * Null until the first detail result. intentWebView returns early while it is null, and the
     * polling task re-shows the loading dialog only while it is null.
     */
    private PowerDetailList powerDetail = null;

    /**
     * Copied from a pending detail response and sent back in each polling request.
     */
    private String busiid, busitime;
    public static final int PAGE_COUNT = 20;

    /**
     * Set from the response to request 2958 in the five-argument onPostHandle.
     */
    private String activityURL, icon1, activityMark;

    private RelativeLayout relateActivity;

    private RequestQueue requestQueue;

    private ImageView imgActivity, imgClose;
    private String yzfCode,yzfName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electric_main);
        zhh = getIntent().getStringExtra("zhh");
        // The same mHandler also runs the delayed polling task.
        http = new RequestSender(this, mHandler);

        isFirst = true;

        initView();
        activityInit();
    }

    private void activityInit() {
        // Created here and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        relateActivity = (RelativeLayout) findViewById(R.id.relateActivity);
        // A banner tap opens the same web view as the pay button does when activityMark is "000".
        relateActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                intentWebView();
            }
        });
    }

    private void initView() {
        textAccount = (TextView) findViewById(R.id.electric_account);
        textAddress = (TextView) findViewById(R.id.electric_address);
        textFeeDate = (TextView) findViewById(R.id.electric_feedate);
        textCurrentCount = (TextView) findViewById(R.id.electric_currentcount);
        textCurrentMoney = (TextView) findViewById(R.id.electric_currentmoney);
        textPayDate = (TextView) findViewById(R.id.electric_paydate);
        textPayPlace = (TextView) findViewById(R.id.electric_payplace);
        layoutPayPoints = (RelativeLayout) findViewById(R.id.electric_paypoints);
        textPayStatus = (TextView) findViewById(R.id.electric_paystatus);
        textPowerFee = (TextView) findViewById(R.id.electric_powerfee);
        layoutElectricPayPoints = (RelativeLayout) findViewById(R.id.electric_paypoints);
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        butHistory = (Button) findViewById(R.id.electric_history);
        textTitle = (TextView) findViewById(R.id.text_title);
        butPay = (Button) findViewById(R.id.electric_pay);
        layoutPowerFee = (LinearLayout) findViewById(R.id.electric_powerfee_layout);

        textTitle.setText("电费查询");

        butHistory.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        layoutElectricPayPoints.setOnClickListener(this);
        butPay.setOnClickListener(this);

        // Binds the share button to capture the account and address views under the given key.
        ShareHelper.getInstance().bindShareButtonWithCapture(ElectricActivity.this, new View[]{textAccount, textAddress},
                "jiadfcx");
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入本页面时， 获取电费消息数
        sendPowerMsgCount();
        //进入本页面时，查询电费详情
        sendDetailRequst();
    }

    @Override
    public void onDestroy() {
        // Null when onCreate did not reach activityInit.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-queries only after a first detail result has arrived. The try block keeps the
        // previous zhh if reading the extra throws.
        if (http != null) {
            if (!isFirst) {
                try {
                    zhh = intent.getStringExtra("zhh");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendDetailRequst();
            }
        }
    }

    /**
     * 发送获得电费详单
     */
    private void sendDetailRequst() {
        // "20" matches PAGE_COUNT. The dfny parameter is sent empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("zhh", zhh);
        params.put("num", "20");
        params.put("dfny", "");
        http.sendRequest(
                2922, params, true);

        // Shows the loading dialog unless it is already visible. The success and failure paths in
        // the onPostHandle overloads dismiss it.
        if (mPopupDialog != null) {
            if (!mPopupDialog.isShowing()) {
                mPopupDialog.show();
            }
        }
    }

    /**
     * 定时发送请求
     */
    private void sendQueryDetailStatusRequest() {

        // Each call posts exactly one request after 1000 ms. The chain continues only because
        // setDataPowerDetail calls this again for each network response whose status is not "1".
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("zhh", zhh);
                params.put("busitime", busitime);
                params.put("num", "20");
                params.put("busiid", busiid);
                http.sendEncryptedRequest(
                        2937, params);

                // Once any detail has arrived, later polls run without showing the dialog again.
                if (powerDetail == null) {
                    if (mPopupDialog != null) {
                        if (!mPopupDialog.isShowing()) {
                            mPopupDialog.show();
                        }
                    }
                }

            }
        }, 1000);

    }

    /**
     * Request 2922 clears isFirst and then triggers the activity query. Results for poll request
     * 2937 use the same detail handler. Any failure dismisses the loading dialog and reports the
     * error code.
     */
    @Override
    public void onPostHandle(int requestId, Object result, boolean success,
                                int errorcode) {
        super.onPostHandle(requestId, result, success, errorcode);

        if (success) {
            switch (requestId) {
                case 2921:
                    setDataDeleteBind();
                    break;

                case 2934:
                    setDataMsgCount(result);
                    break;
                case 2937:
                    setDataPowerDetail(result);
                    break;
                case 2922:
                    isFirst = false;
                    setDataPowerDetail(result);
                    // 查询翼支付活动状态
                    sendQueryEpayUserIsPayment();
                    break;
            }
        } else {
            if (mPopupDialog != null) {
                // 请求失败，关闭对话框
                if (mPopupDialog.isShowing()) {
                    mPopupDialog.dismiss();
                }
            }
            // 处理网络异常
            ReservationUtil.showNetWorkError(this, errorcode);
        }
    }

    /**
     * Shows the toast, fires request 2928 with no parameters and finishes without waiting for its
     * response.
     */
    private void setDataDeleteBind() {
        Toast.makeText(this, "帐号解绑成功", Toast.LENGTH_SHORT).show();

        HashMap<String, String> params1 = new HashMap<String, String>();
        http.sendEncryptedRequest(2928,
                params1);
        finish();
    }

    /**
     * Fills the screen when the status is "1". For any other status it either stops on destroy or
     * timeout, or schedules another poll.
     */
    private void setDataPowerDetail(Object result) {
        if (result == null) {
            return;
        }

        powerDetail = (PowerDetailList) result;
        // Status "1" means the detail is complete. Any other value is treated as still pending.
        if ("1".equals(powerDetail.getStatus())) {
            if (powerDetail.isDataFromNet()) {
                if (mPopupDialog != null && mPopupDialog.isShowing()) {
                    mPopupDialog.dismiss();
                }
                // Marks completion: the five-argument onPostHandle sees -1 and dismisses the
                // dialog, and later timeout checks always pass because the elapsed time is huge.
                requestTime = -1;
            }
            // Only the first item is displayed. An empty list just shows a toast and leaves the
            // views unchanged.
            if (powerDetail.getPowerDetailList().size() > 0) {
                PowerDetailItem powerItem = powerDetail.getPowerDetailList().get(0);
                textAccount.setText("" + zhh);
                textAddress.setText("" + powerItem.getDz());
                textFeeDate.setText("" + powerItem.getDfny());
                textCurrentCount.setText("" + powerItem.getDl());
                textCurrentMoney.setText("" + powerItem.getDf());
                textPayDate.setText("" + powerItem.getJfrq());
                textPayStatus.setText(PortalInfoUtils.getPaymentStatusText(""
                        + powerItem.getJfzt()));
                textPowerFee.setText("" + powerItem.getPowerFee());
                IpApplication.getInstance().setElecFee(zhh,powerItem.getPowerFee());
                butHistory.setVisibility(View.VISIBLE);
                // Hides the fee row when the fee is null or empty, although the text is still set
                // above.
                if (powerItem.getPowerFee() == null || "".equals(powerItem.getPowerFee())) {
                    layoutPowerFee.setVisibility(View.GONE);
                } else {
                    layoutPowerFee.setVisibility(View.VISIBLE);
                }
                // Payment is enabled only for network data with a positive fee. For example,
                // cached data with a fee of 50.0, or network data with a fee of 0, both give a
                // grey disabled button and isArrears "1".
                if (powerDetail.isDataFromNet() && powerItem.getPowerFeeDouble() > 0) {
                    butPay.setVisibility(View.VISIBLE);
                    butPay.setBackgroundResource(R.drawable.selector_pay);
                    butPay.setEnabled(true);
                    isArrears = "0";
                } else {
                    butPay.setVisibility(View.VISIBLE);
                    butPay.setBackgroundResource(R.drawable.pay_gray);
                    butPay.setEnabled(false);
                    isArrears = "1";
                }

            } else {
                Toast.makeText(this, "数据为空", Toast.LENGTH_LONG).show();
            }
        } else {
            // Stops once the activity is destroyed or thirty seconds have passed since polling
            // began. For example, with requestTime t, a pending response at t+30000 dismisses the
            // dialog and schedules nothing. While requestTime is 0, only isDestroyed can stop it.
            if (isDestroyed()
                    || (requestTime != 0 && (System.currentTimeMillis()
                    - requestTime) >= REQUEST_ELEC_TIMEOUT)) {
                if (mPopupDialog != null && mPopupDialog.isShowing()) {
                    mPopupDialog.dismiss();
                }
            } else {
                // Only network responses continue polling. A response with a new busitime restarts
                // the timer, while one without it reuses the stored busitime and keeps the
                // original start time.
                if (powerDetail.isDataFromNet()) {
                    if (powerDetail.getBusitime() != null
                            && !powerDetail.getBusitime().equals("")) {
                        zhh = powerDetail.getZhh();
                        busitime = powerDetail.getBusitime();
                        busiid = powerDetail.getBusiid();
                        requestTime = System.currentTimeMillis();
                        sendQueryDetailStatusRequest();
                    } else {
                        if (busitime != null && !busitime.equals("")) {
                            sendQueryDetailStatusRequest();
                        }
                    }
                }
            }
        }
    }

    /**
     * Also receives clicks from the popup menu items, because showPopMenu registers this activity
     * as their listener.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_left:// 左键，返回
                finish();
                break;
            case R.id.btn_right:// 显示菜单
                showPopMenu();
                break;
            case R.id.electric_paypoints:// 查看缴费网点
                intent = new Intent(this, ElecMapActivity.class);
                startActivity(intent);
                break;
            case R.id.electric_history:// 跳转到电费详单
                intent = new Intent(this, ElectricHistoryActivity.class);
                intent.putExtra("zhh", zhh);
                startActivity(intent);
                break;
            case R.id.electric_pay:
                // activityMark comes from the 2958 response. Until that arrives, this goes to the
                // payment screen.
                if ("000".equals(activityMark)) {

                    intentWebView();
                } else {
                    // Reads the payment codes from powerDetail, the last detail result.
                    intent = new Intent(this, BestoayPayNewActivity.class);
                    intent.putExtra("Arrearage_Account", zhh);
                    intent.putExtra("Arrearage_AgentCode", "NJ");
                    intent.putExtra("Arrearage_TransCode", "DF");
                    intent.putExtra("Arrearge_yzfCode", powerDetail.getYzfCode());
                    intent.putExtra("Arrearge_yzfName", powerDetail.getYzfName());
                    intent.putExtra("Arrearge_yzfCallback", powerDetail.getYzfCallback());
                    startActivity(intent);
                }

                break;
            case R.id.electric_addaccount:// 添加帐号
                intent = new Intent(this, ElectricBindActivity.class);
                startActivity(intent);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                break;

            case R.id.electric_deleteaccount: {
                // The dialog's leftCallback sends the delete request. Its success is handled by
                // setDataDeleteBind.
                ConfirmTipDialog dialog = ConfirmTipDialog.newInstance("确认", "是否确认删除该帐号", "取消", "确定");
                dialog.leftCallback = new ClickCallback() {
                    @Override
                    public void Onclick() {
                        sendDeleteRequest(zhh);
                    }
                };
                dialog.show(getSupportFragmentManager(), "tag");

                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
            break;
            case R.id.electric_message:// 消息

                intent = new Intent(this, ElecMessageListActivity.class);
                startActivity(intent);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                break;
        }
    }

    /**
     * Acts as a toggle. The menu is rebuilt on each opening, so the message count shown is always
     * the latest stored value.
     */
    private void showPopMenu() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            View view = LayoutInflater.from(ElectricActivity.this).inflate(
                    R.layout.electric_popup, null);

            LinearLayout layoutAdd = (LinearLayout) view
                    .findViewById(R.id.electric_addaccount);
            LinearLayout layoutDelete = (LinearLayout) view
                    .findViewById(R.id.electric_deleteaccount);
            LinearLayout layoutMsg = (LinearLayout) view
                    .findViewById(R.id.electric_message);
            TextView textMsgCount = (TextView) view
                    .findViewById(R.id.electric_msgcount);

            layoutAdd.setOnClickListener(this);
            layoutDelete.setOnClickListener(this);
            layoutMsg.setOnClickListener(this);

            // The value stored by setDataMsgCount. A count of zero or less hides the badge.
            if (PortalInfoUtils.getIntValue() > 0) {
                textMsgCount.setText("" + PortalInfoUtils.getIntValue());
            } else {
                textMsgCount.setVisibility(View.GONE);
            }

            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set together with outside-touchable so the popup can close
            // on outside taps.
            popup.setBackgroundDrawable(new PaintDrawable());
            // 使点击popupwindow外屏幕其它地方弹出框消失
            popup.setOutsideTouchable(true);
            // Anchored below the right title button, with a vertical offset taken from dimensions.
            popup.showAsDropDown(btnRight, 0, getResources().getDimensionPixelSize(R.dimen.power_pop_yoff));
        }
    }

    /**
     * Shows a translucent full-screen dialog with add, delete and cancel options. Each of these
     * three dismisses the dialog after acting, while any other id returns without dismissing.
     */
    private void showOperateDialog() {
        View view;
        view = getLayoutInflater().inflate(R.layout.electric_operate, null);
        final Dialog mDialog = new Dialog(
                this,
                android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(view);

        Window window;
        window = mDialog.getWindow();
        window.setWindowAnimations(R.style.mystyle);

        LinearLayout add = (LinearLayout) view
                .findViewById(R.id.electric_add);
        LinearLayout del = (LinearLayout) view
                .findViewById(R.id.electric_del);
        LinearLayout cancel = (LinearLayout) view
                .findViewById(R.id.electric_cancel);

        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Intent intent = null;
                switch (view.getId()) {
                    case R.id.electric_add:
                        intent = new Intent(ElectricActivity.this,
                                ElectricBindActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.electric_del:
                        ConfirmTipDialog dialog = ConfirmTipDialog.newInstance("确认", "是否确认删除该帐号", "取消", "确定");
                        dialog.leftCallback = new ClickCallback() {
                            @Override
                            public void Onclick() {
                                sendDeleteRequest(zhh);
                            }
                        };
                        dialog.show(getSupportFragmentManager(), "tag");
                        break;
                    case R.id.electric_cancel:
                        break;
                    default:
                        return;
                }
                mDialog.dismiss();
            }
        };
        add.setOnClickListener(mListener);
        del.setOnClickListener(mListener);
        cancel.setOnClickListener(mListener);

        mDialog.show();
    }

    /**
     * Stores the "messageCount" string, which showPopMenu later reads back as an int.
     */
    private void setDataMsgCount(Object result) {
        JSONObject json = (JSONObject) result;
        PortalInfoUtils.setIntValue(json.optString("messageCount"));
    }

    /**
     * @return void
     * @Description: request the message count
     */
    private void sendPowerMsgCount() {
        HashMap<String, String> params = new HashMap<String, String>();
        http.sendRequest(2934, params, true);
    }

    /**
     * Takes the account as a parameter; the callers pass the current zhh field.
     */
    private void sendDeleteRequest(String zhh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("zhh", zhh);
        http.sendEncryptedRequest(2921, params);
    }

    /**
     * @return void
     * @Description: 查询翼支付活动状态
     */
    private void sendQueryEpayUserIsPayment() {

        // Shows the dialog again while the activity query runs. The five-argument onPostHandle
        // dismisses it when requestTime is -1.
        if (mPopupDialog != null) {
            if (!mPopupDialog.isShowing()) {
                mPopupDialog.show();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("activityKey", "epay002");
        http.sendEncryptedRequest(2958, params);

    }

    /**
     * Dismisses the loading dialog first whenever completion was marked, whatever the request id.
     * On failure it toasts the server message only when that message is non-empty.
     */
    @Override
    public void onPostHandle(int requestId, Object result, boolean success, int errorcode, String errMsg) {
        super.onPostHandle(requestId, result, success, errorcode, errMsg);

        if (requestTime == -1) {
            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            }
        }

        if (success) {


            switch (requestId) {
                case 2958:
                    JSONObject obj = (JSONObject) result;
                    activityMark = obj.optString("activityMark");
                    activityURL = obj.optString("activityURL");
                    icon1 = obj.optString("icon1");

                    // Both "000" and "001" show the banner, but only "000" also redirects the pay
                    // button to the web view.
                    if ("000".equals(activityMark) || "001".equals(activityMark)) {
                        relateActivity.setVisibility(View.VISIBLE);
                    } else {
                        relateActivity.setVisibility(View.GONE);
                    }

                    break;

            }

        } else {
            if (errMsg != null && !"".equals(errMsg)) {
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Set to "0" or "1" by setDataPowerDetail and appended to the activity URL.
     */
    private String isArrears;

    /**
     * Builds the target by plain concatenation. For example, activityURL "A" with isArrears "0"
     * gives "A?isArrears=0", so the URL is expected to carry no query string of its own.
     */
    private void intentWebView() {
        if (powerDetail == null) {
            return;
        }
        Intent intent = new Intent(this, ActivityWebViewActivity.class);
        intent.putExtra("key_share", "epay");
        intent.putExtra("Arrearage_AgentCode", "NJ");
        intent.putExtra("WEBVIEW_PAY", "WEBVIEW_PAY");
        intent.putExtra("WEBVIEW_TITLE", "翼支付多重好礼");
        intent.putExtra("WEBVIEW_URL", activityURL + "?isArrears=" + isArrears);
        intent.putExtra("Arrearage_Account", zhh);
        intent.putExtra("Arrearage_TransCode", "DF");
        intent.putExtra("Arrearge_yzfCode", powerDetail.getYzfCode());
        intent.putExtra("Arrearge_yzfName", powerDetail.getYzfName());
        intent.putExtra("Arrearge_yzfCallback", powerDetail.getYzfCallback());
        startActivity(intent);
    }
}
