/*
 * Shows the resident pension records of one account, thirty per page, using request command 2905.
 * A toggle chooses between payment rows and receipt rows. onCreate reads the account and social
 * type from the intent, builds the views and asks for the first page. Replies arrive in
 * onPostHandle and go to loadData, which appends them to listDetail, rebuilds the adapter and
 * advances curIndex, the count that sets the next page number. Flipping the toggle calls changed,
 * which relabels the column headers, clears the list and paging and then requests page 1 again in
 * the new mode.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社保查询-城乡居民养老保险缴费信息表
 * 
 */
public class ResidentsEndowmentDetailActivity extends BaseActivity implements View.OnClickListener, SwitchChangedListener{

    private RelativeLayout btn_left;
    private TextView text_title;
    private NewMySwitch myswitch;
    private ListView listSocialRecord;
    private RelativeLayout relateNothing;
    private View moreView;
    private TextView footerHintText;
    private SocialDetailAdapter adapter;
    /**
     * All records loaded for the current toggle mode. loadData appends to it, and changed empties
     * it.
     */
    private List<SocialDetail> listDetail;
    private RequestSender httpManger;
    private String accountId;
    private String socialType;
    /**
     * Sent with every request: "0" selects payment records and "1" selects receipt records. It
     * starts as "0".
     */
    private String socialPay;
    /**
     * Count of records loaded so far in the current mode. It sets the page number and the scroll
     * target.
     */
    private int curIndex;
    /**
     * Column header labels that changed rewrites for each mode.
     */
    private TextView textLeft, textRight;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_social_residentsendowmentdetail);
        
        Intent intent = getIntent();
        socialType = intent.getStringExtra("socialType");
        accountId = intent.getStringExtra("accountId");
        httpManger = new RequestSender(this, mHandler, ResidentsEndowmentDetailActivity.this);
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
        textRight = (TextView) findViewById(R.id.textRight);
        
        relateNothing = (RelativeLayout) findViewById(R.id.relateNothing);
        
        // The title text is looked up in SocialItemCode's map by the intent's social type.
        text_title.setText((CharSequence) SocialItemCode.getMap().get(socialType));
        // Toggle changes arrive in changed, which restarts the list from page 1.
        myswitch.setOnChangedListener(this);
        
        btn_left.setOnClickListener(this);
        
        // Inflated once with no parent. Its hint text also serves as the end-of-list marker
        // checked in onClick.
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        footerHintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        footerHintText.setTextColor(ResidentsEndowmentDetailActivity.this.getResources().getColor(R.color.mecolor));
        footerHintText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the applog tracker before handling it.
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.xlistview_footer_hint_textview:
            // Taps are ignored once the hint reads the all-loaded text. Otherwise the footer is
            // detached so it cannot trigger a second request while this one is pending.
            if (!footerHintText.getText().equals(getResources().getString(R.string.more_load_all))) {
                listSocialRecord.removeFooterView(moreView);
                sendQuerySocialShow();
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * NewMySwitch状态切换监听事件
     * 未被选中  参数  0
     * 选中  参数   1
     * 缴纳信息对应参数 0
     * 领取信息对应参数 1
     */
    @Override
    public void changed(View view) {
        switch (view.getId()) {
        // Payment mode. Paging resets to 0 and the list is emptied before the request, so rows
        // from the two modes never mix.
        case R.id.myswitch_off_button:
            textLeft.setText("缴纳年度");
            textRight.setText("个人合计应缴");
            socialPay = "0";
            curIndex = 0;
            listDetail.clear();
            listSocialRecord.removeFooterView(moreView);
            sendQuerySocialShow();
            break;
        // Receipt mode gets the same reset, with socialPay "1".
        case R.id.myswitch_on_button:
            textLeft.setText("领取月份");
            textRight.setText("领取信息");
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
    
    /**
     * 底层信息查询接口
     */
    private void sendQuerySocialShow() {
        // The base class's progress dialog stays up until onPostHandle dismisses it.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", accountId);
        params.put("socialType", socialType);
        // Carries the current toggle choice, so every page request matches the mode of the rows
        // already listed.
        params.put("socialPay", socialPay);
        // Pages are numbered from 1. curIndex 0 gives page 1, and after 60 records curIndex is 60,
        // giving page 3.
        params.put("index", String.valueOf(curIndex / 30 + 1));
        params.put("pageSize", "30");
        httpManger.sendEncryptedRequest(
                2905, params);
    }

    @Override
    public void onPostHandle(int command, Object result, boolean success, int code, String msg) {
        super.onPostHandle(command, result, success, code, msg);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            if (command == 2905) {
                JSONObject bJson = (JSONObject) result;
                loadData(bJson);
            }
        } else {
            // A failed page request puts the detached footer back so the load can be retried.
            if (command == 2905 && listDetail.size() != 0 && listSocialRecord.getFooterViewsCount() == 0) {
                listSocialRecord.addFooterView(moreView);
            }
            // An empty message produces no toast.
            if (!"".equals(msg)) {
                Toast.makeText(ResidentsEndowmentDetailActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * 数据加载
     * 
     * @param data
     */
    private void loadData(Object data) {
        JSONObject jsonObject = (JSONObject) data;
        // A missing list key is treated as an empty page, so the code below runs with zero new
        // rows.
        JSONArray array = jsonObject.optJSONArray("socialLsit");
        if (array == null) {
            array = new JSONArray();
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            SocialDetail obj = new SocialDetail();
            // optString turns any missing field into an empty string.
            obj.setAccountId(json.optString("accountId"));
            obj.setUsername(json.optString("username"));
            obj.setIdentifier(json.optString("identifier"));
            // Besides the account fields, each row takes period and pay, which fill the two
            // columns labelled in changed.
            obj.setPeriod(json.optString("period"));
            obj.setPay(json.optString("pay"));
            listDetail.add(obj);
        }
        
        //加载adapter
        if (listDetail.size() != 0) {
            relateNothing.setVisibility(View.GONE);
            listSocialRecord.setVisibility(View.VISIBLE);
            // A full page of 30 means more may follow, so the footer invites another load. A
            // shorter page, including an empty follow-up, shows the all-loaded text instead.
            if (array.length() >= 30) {
                listSocialRecord.addFooterView(moreView);
                footerHintText.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
            } else {
                listSocialRecord.addFooterView(moreView);
                footerHintText.setText(getResources().getString(R.string.more_load_all));
            }
            // Each page gets a new adapter over the whole accumulated list.
            adapter = new SocialDetailAdapter(ResidentsEndowmentDetailActivity.this, listDetail, socialType);
            listSocialRecord.setAdapter(adapter);
            // curIndex still holds the count from before this page, so the list scrolls to the
            // first new row (row 30 after page 2). Only then is curIndex advanced.
            listSocialRecord.setSelection(curIndex);
            curIndex = listDetail.size();
        } else {
            // Reached when the current mode has no records at all, including right after a toggle
            // whose first page is empty.
            relateNothing.setVisibility(View.VISIBLE);
            listSocialRecord.setVisibility(View.GONE);
        }
    }

}
