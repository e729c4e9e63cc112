/*
 * Shows one automatic reservation's doctor, hospital and department, together with its patient's
 * name, ID number and phone, and lets the user cancel the reservation. Both objects arrive as
 * Serializable extras, "patient" and "autoyuyue", which onCreate reads before initRes and showData
 * run. showData dereferences them directly, so both extras must be present. A cancel passes
 * through comfirmCancel's confirmation popup to sendCallReservationForCancle, which sends
 * encrypted request 2819, and onPostHandle closes the screen when that request succeeds.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationAutoItem;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约详情
 * 
 * 
 */
public class ReservationAutoDetailActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout btnLeft;// 返回
    private TextView textTitle;
    private TextView textDocName;
    private TextView textHos;
    private TextView textDep;
    private TextView textname;
    private TextView textMoren;
    private TextView textuser;
    private TextView textmoblie;
    private Button btnCancelAuto;
    private ReservationAutoItem autoItem;
    private ReservationMemberEntity memberEntity;
    /**
     * Built once in onCreate and reused for the cancel request; its replies come back in
     * onPostHandle.
     */
    private RequestSender http;

    // 用于取消预约确认对话框的变量
    private PopupWindow popAccoutConfirm;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.reservation_auto_detail);
        http = new RequestSender(this, mHandler, this);
        Intent intent = getIntent();
        memberEntity = (ReservationMemberEntity) intent.getSerializableExtra("patient");
        autoItem = (ReservationAutoItem) intent.getSerializableExtra("autoyuyue");
        // initRes must run before showData, which writes into the views that initRes binds.
        initRes();
        showData();
        this.updateStatusBar(findViewById(R.id.main),getResources().getColor(R.color.titlebar_bgcolor),true);
    }

    private void initRes() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textDocName = (TextView) findViewById(R.id.textDocName);
        textHos = (TextView) findViewById(R.id.textHos);
        textDep = (TextView) findViewById(R.id.textDep);
        textname = (TextView) findViewById(R.id.textname);
        textMoren = (TextView) findViewById(R.id.textMoren);
        textuser = (TextView) findViewById(R.id.textuser);
        textmoblie = (TextView) findViewById(R.id.textmoblie);
        btnCancelAuto = (Button) findViewById(R.id.btnCancelAuto);

        textTitle.setText("预约详情");

        btnLeft.setOnClickListener(this);
        btnCancelAuto.setOnClickListener(this);

    }

    private void showData() {
        textDocName.setText(autoItem.getDocName());
        textHos.setText(autoItem.getHosName());
        textDep.setText(autoItem.getDepName());
        textname.setText(memberEntity.getName());
        // The default badge shows when getIscurr is "0"; any other value, including null, hides
        // it.
        if ("0".equals(memberEntity.getIscurr())) {
            textMoren.setVisibility(View.VISIBLE);
        } else {
            textMoren.setVisibility(View.GONE);
        }
        textuser.setText(memberEntity.getIdnumber());
        textmoblie.setText(memberEntity.getPhone());
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btnCancelAuto:
            comfirmCancel();
            break;
        default:
            break;
        }

    }

    private void sendCallReservationForCancle() {
        Map<String, String> params = new HashMap<String, String>();
        // optType is fixed at "1"; the reservation is described by the patient's yuyueAccount plus
        // the item's hosCode, depId and docId.
        params.put("optType", "1");
        params.put("yuyueAccount", memberEntity.getYuyueAccount());
        params.put("hosCode", autoItem.getHosCode());
        params.put("depId", autoItem.getDepId());
        params.put("docId", autoItem.getDocId());
        http.sendEncryptedRequest(2819, params);
        // The loader is shown after the request is dispatched; onPostHandle dismisses it first
        // thing.
        if (null != super.mPopupDialog && !super.mPopupDialog.isShowing()) {
            super.mPopupDialog.show();
        }
    }

    /**
     * 确认取消
     */
    private void comfirmCancel() {
        popAccoutConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(ReservationAutoDetailActivity.this,
                "您确定要取消预约吗？", "确定", "取消", new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Tracker.onClick(arg0);
                        // Confirm sends the request and then closes the popup; the other button
                        // only closes it.
                        sendCallReservationForCancle();
                        popAccoutConfirm.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Tracker.onClick(arg0);
                        popAccoutConfirm.dismiss();
                    }
                });
        popAccoutConfirm.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onPostHandle(int operationId, Object body, boolean isSuccess, int errorCode, String message) {
        super.onPostHandle(operationId, body, isSuccess, errorCode, message);
        // The loader is dismissed before the result branch, for both success and failure.
        if (null != super.mPopupDialog && super.mPopupDialog.isShowing()) {
            super.mPopupDialog.dismiss();
        }
        if (isSuccess) {
            switch (operationId) {
            case 2819:
                // Success shows a toast and closes the screen; a failure keeps it open and shows
                // the message only when it is non-null and non-empty.
                Toast.makeText(ReservationAutoDetailActivity.this, "取消成功", Toast.LENGTH_LONG).show();
                finish();
                break;

            default:
                break;
            }
        } else {
            if (null != message && !"".equals(message)) {
                Toast.makeText(ReservationAutoDetailActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
