/*
 * Shows paged social insurance payment records for the account and type passed in the intent, with
 * a switch between socialPay "0" (yearly contributions) and "1" (reimbursements). Both modes send
 * request 2905 for pages of 30 and read every row the same way, into period, pay and pay2; only
 * the three column headings change. onPostHandle hands successful responses to loadData, which
 * appends to listDetail, rebuilds a SocialDetailAdapter and moves curIndex to the new total. A
 * footer hint loads the next page when tapped, until it shows the more_load_all text.
 */
package com.ixlavik.intelligenceportal.activity.my.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.social.SocialDetailAdapter;
import com.ixlavik.intelligenceportal.model.my.querysocial.SocialDetail;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.view.myswitch.NewMySwitch;
import com.ixlavik.intelligenceportal.view.myswitch.SwitchChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollageMedicalDetailActivity extends BaseActivity implements
        View.OnClickListener, SwitchChangedListener {
    private RequestSender httpManger;
    private SocialDetailAdapter adapter;
    private RelativeLayout btn_left, relateNothing;
    private TextView text_title, bt;
    private ListView listSocialRecord;
    private NewMySwitch myswitch;

    private TextView textLeft, textMiddle, textRight;

    /**
     * Rows loaded so far for the current mode; they are appended page by page and emptied on a
     * mode switch.
     */
    private List<SocialDetail> listDetail;
    /**
     * Count of rows already loaded, used for the next page number and for the scroll position.
     */
    private int curIndex;
    private String socialType, accountId;
    /**
     * Sent with each request as "0" or "1"; the switch sets it, but the parsing in loadData does
     * not depend on it.
     */
    private String socialPay;
    /**
     * A footer view inflated once in initRes, then attached or removed around each request.
     */
    private View moreView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_social_collagemedicaldetail);
        Intent intent = this.getIntent();
        socialType = intent.getStringExtra("socialType");
        accountId = intent.getStringExtra("accountId");
        httpManger = new RequestSender(this, mHandler, this);
        listDetail = new ArrayList<SocialDetail>();
        curIndex = 0;
        socialPay = "0";
        initRes();
        sendQuerySocialShow();
    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        myswitch = (NewMySwitch) findViewById(R.id.myswitch);
        listSocialRecord = (ListView) findViewById(R.id.listSocialRecord);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textMiddle = (TextView) findViewById(R.id.textMiddle);
        textRight = (TextView) findViewById(R.id.textRight);
        relateNothing = (RelativeLayout) findViewById(R.id.relateNothing);
        // The title text is looked up by socialType in SocialItemCode's map.
        text_title.setText((CharSequence) SocialItemCode.getMap().get(socialType));
        myswitch.setOnChangedListener(this);
        btn_left.setOnClickListener(this);
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        bt = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        bt.setTextColor(getResources().getColor(R.color.mecolor));
        bt.setOnClickListener(this);
    }

    @Override
    public void changed(View v) {
        switch (v.getId()) {
            // Switching mode rewrites the three headings, resets the page state, clears the rows
            // and drops the footer, so the next response starts a fresh list from page 1.
            case R.id.myswitch_off_button:
                textLeft.setText("缴纳年度");
                textMiddle.setText("个人应缴");
                textRight.setText("财政补贴");
                socialPay = "0";
                curIndex = 0;
                listDetail.clear();
                listSocialRecord.removeFooterView(moreView);
                sendQuerySocialShow();
                break;
            case R.id.myswitch_on_button:
                textLeft.setText("报销时间");
                textMiddle.setText("报销金额");
                textRight.setText("累计报销金额");
                socialPay = "1";
                curIndex = 0;
                listDetail.clear();
                listSocialRecord.removeFooterView(moreView);
                sendQuerySocialShow();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.xlistview_footer_hint_textview:
                // Taps do nothing once the footer shows more_load_all; otherwise the footer is
                // detached before the request so loadData can attach it again.
                if (!bt.getText().equals(CollageMedicalDetailActivity.this.getResources().getString(R.string.more_load_all))) {
                    listSocialRecord.removeFooterView(moreView);
                    sendQuerySocialShow();
                }
                break;
            default:
                break;
        }
    }

    private void sendQuerySocialShow() {
        // The shared progress dialog is shown only if it is not already visible.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);
        map.put("socialType", socialType);
        map.put("socialPay", socialPay);
        // Integer division gives the page number: 0 loaded rows ask for page 1, 30 for page 2 and
        // 90 for page 4.
        map.put("index", curIndex / 30 + 1 + "");
        map.put("pageSize", "30");
        httpManger.sendEncryptedRequest(2905, map);
    }

    @Override
    public void onPostHandle(int requsetSubTypeId, Object responseObject,
                             boolean responseStatus, int statusCode, String msg) {
        super.onPostHandle(requsetSubTypeId, responseObject, responseStatus,
                statusCode, msg);
        // The dialog is closed for every response, whether it succeeded or not.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (responseStatus) {
            switch (requsetSubTypeId) {
                case 2905:
                    loadData(responseObject);
                    break;
                default:
                    break;
            }
        } else {
            // After a failed page load with rows on screen, the footer is restored so the user can
            // try again.
            if (requsetSubTypeId == 2905 && listDetail.size() != 0 && listSocialRecord.getFooterViewsCount() == 0) {
                listSocialRecord.addFooterView(moreView);
            }
            if (!"".equals(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadData(Object responseObject) {
        JSONObject root = (JSONObject) responseObject;
        // A missing "socialLsit" array is read as an empty page.
        JSONArray array = root.optJSONArray("socialLsit");
        if (array == null) {
            array = new JSONArray();
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject sub = array.optJSONObject(i);
            SocialDetail bean = new SocialDetail();
            bean.setAccountId(sub.optString("accountId"));
            bean.setUsername(sub.optString("username"));
            bean.setIdentifier(sub.optString("identifier"));
            bean.setPeriod(sub.optString("period"));
            bean.setPay(sub.optString("pay"));
            bean.setPay2(sub.optString("pay2"));
            listDetail.add(bean);
        }
        if (listDetail.size() != 0) {
            relateNothing.setVisibility(View.GONE);
            listSocialRecord.setVisibility(View.VISIBLE);
            // 30 or more rows means another page may exist, so the normal hint stays; fewer sets
            // more_load_all, which stops further taps.
            if (array.length() >= 30) {
                listSocialRecord.addFooterView(moreView);
                bt.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
            } else {
                listSocialRecord.addFooterView(moreView);
                bt.setText(getResources().getString(R.string.more_load_all));
            }
            adapter = new SocialDetailAdapter(CollageMedicalDetailActivity.this, listDetail, socialType);
            listSocialRecord.setAdapter(adapter);
            // curIndex still holds the old count here, so the list jumps to the first row of the
            // new page. With 30 shown and 30 new, it selects row 30 and curIndex then becomes 60.
            listSocialRecord.setSelection(curIndex);
            curIndex = listDetail.size();
        } else {
            // With no rows in total, the empty layout replaces the list.
            relateNothing.setVisibility(View.VISIBLE);
            listSocialRecord.setVisibility(View.GONE);
        }
    }
}
