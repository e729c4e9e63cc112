/*
 * Shows one account's payment history for a single social insurance type as a paged list, with a
 * footer that loads further pages. onCreate reads accountId and socialType from the Intent, sets
 * the title and share button, then sends the first tag-2905 request. Replies come back through
 * onPostHandle, which passes a 2905 JSON reply to loadData and a 2703 SocialDetailList reply to
 * showData. Both handlers append rows to listDetailEntity, rebuild the adapter and set curIndex to
 * the row count, and sendQuerySocialShow derives the next page number from that count at 30 rows
 * per page. The moreView footer is removed before each load-more request and added again by
 * whichever reply handler runs, and an empty list shows the no_tip view instead of the list.
 */
package com.ixlavik.intelligenceportal.activity.my.socialInsurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.social.SocialEntityAdapter;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.my.newsocial.SocialDetailEntity;
import com.ixlavik.intelligenceportal.model.my.newsocial.SocialDetailList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各保险的缴费详情
 */
public class SocialDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tip shown in place of the list when no rows are listed; text_tip holds its message, and
     * isClick decides whether tapping it retries.
     */
    private RelativeLayout no_tip;
    private RelativeLayout btn_left;
    private TextView text_title;
    private TextView textCompany;
    private ListView list_social_record;
    /** 网络访问对象 */
    private RequestSender httpManger;

    private LinearLayout linearTitle;
    /** 分享按钮 */
    private ImageView imgShare;
    /** 缴费查询 */
    private List<SocialDetailEntity> listDetailEntity;
    /**
     * Footer row added under the list; bt is its text view, and the text it shows decides whether
     * tapping it loads another page.
     */
    private View moreView;
    private TextView bt;
    private SocialEntityAdapter socialDetailAdapter;

    /**
     * Insurance type code from the Intent; it picks the title in initRes and is sent with every
     * query.
     */
    private String socialType;
    /** 账号Id */
    private String accountId;

    /** 从哪开始查询的下标 */
    private int curIndex;
    private TextView text_tip;
    /**
     * True only while the no-data tip offers a retry: failures that leave the list empty set it,
     * and empty successful replies clear it.
     */
    private boolean isClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_social_detail);
        httpManger = new RequestSender(this, mHandler, this);
        // The list must exist before any reply handler appends to it, and curIndex 0 makes the
        // first query ask for page 1.
        listDetailEntity = new ArrayList<SocialDetailEntity>();
        curIndex = 0;
        isClick = false;
        Intent intent = this.getIntent();
        accountId = intent.getStringExtra("accountId");
        socialType = intent.getStringExtra("socialType");
        initRes();
        sendQuerySocialShow();
    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        list_social_record = (ListView) findViewById(R.id.list_social_record);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        text_tip = (TextView) findViewById(R.id.text_tip);
        imgShare = (ImageView)findViewById(R.id.imgShare);
        linearTitle=(LinearLayout)findViewById(R.id.linearTitle);
        textCompany=(TextView)findViewById(R.id.textCompany);
        // The footer is inflated once, here, and the same view is then added to and removed from
        // the list as pages load.
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        bt = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        bt.setTextColor(getResources().getColor(R.color.mecolor));
        bt.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        no_tip.setOnClickListener(this);
        // socialType comes straight from the Intent and is compared with equals, so it must be
        // non-null here. Codes 1 and 6 also bind the share button to capture the title block and
        // company line, while 7, 4 and 5 hide it. Any other code falls back to the first title and
        // leaves the share button as the layout set it.
        if (socialType.equals("1")) {
            text_title.setText("养老保险");
            ShareHelper.getInstance().bindShareButtonWithCaptures(this,
                    new View[] {},"woyaonglaobx",new View[] { linearTitle,textCompany});
            imgShare.setVisibility(View.VISIBLE);
        } else if (socialType.equals("6")) {
            text_title.setText("医疗保险");
            ShareHelper.getInstance().bindShareButtonWithCaptures(this,
                    new View[] {},"woyiliaobx",new View[] { linearTitle,textCompany});
            imgShare.setVisibility(View.VISIBLE);
        } else if (socialType.equals("7")) {
            text_title.setText("失业保险");
            imgShare.setVisibility(View.GONE);
        } else if (socialType.equals("4")) {
            text_title.setText("工伤保险");
            imgShare.setVisibility(View.GONE);
        } else if (socialType.equals("5")) {
            text_title.setText("生育保险");
            imgShare.setVisibility(View.GONE);
        } else {
            text_title.setText("养老保险");
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.xlistview_footer_hint_textview:
                // A footer reading more_load_all means the last page was short, so a tap does
                // nothing. Otherwise the footer is removed first, because each reply handler adds
                // it again and this keeps it from being added twice.
                if (!bt.getText().equals(getResources().getString(R.string.more_load_all))) {
                    list_social_record.removeFooterView(moreView);
                    sendQuerySocialShow();
                }
                break;
            case R.id.no_tip:
                // isClick is true only after a failed 2703 or 2905 response left the list empty.
                // Only in that state does tapping the tip retry.
                if (isClick) {
                    sendQuerySocialShow();
                }
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onPostHandle(int requestTag, Object responseObj, boolean sucess,
            int errorCode, String msg) {
        super.onPostHandle(requestTag, responseObj, sucess, errorCode, msg);
        // The loading dialog shown by sendQuerySocialShow is dismissed on every reply, whether it
        // succeeded or failed.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (sucess) {
            // The two tags carry different reply types: 2703 brings a SocialDetailList object and
            // 2905 a raw JSONObject.
            switch (requestTag) {
                case 2703:
                    showData(responseObj);
                    break;
                case 2905:
                    loadData(responseObj);
                    break;
                default:
                    break;
            }

        } else {
            // A failed 2703, or a failed 2905 with nothing listed yet, shows the tappable no-data
            // tip only when nothing is listed yet. Any other failure restores the 2905 footer and
            // shows its message as a toast, unless the message is empty.
            if (requestTag == 2703 || requestTag == 2905
                    && (listDetailEntity == null || listDetailEntity.size() == 0)) {
                if(listDetailEntity==null||listDetailEntity.size()==0){
                    isClick = true;
                    text_tip.setText(getResources().getString(R.string.nodata_click));
                    no_tip.setVisibility(View.VISIBLE);
                    list_social_record.setVisibility(View.GONE);
                }
            } else {
                // The footer was taken off before the failed load-more request, so it is put back
                // to let the user tap it again.
                if (requestTag == 2905) {
                    list_social_record.addFooterView(moreView);
                }
                if (!"".equals(msg)) {
                    Toast.makeText(SocialDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void showData(Object responseObj) {

        SocialDetailList entityList = (SocialDetailList) responseObj;
        List<SocialDetailEntity> tempData = entityList.getSocialDetailList();
        // 设置 footer
        if (entityList.getCacheDataType() == 1) {
            bt.setVisibility(View.GONE);
        } else {
            bt.setVisibility(View.VISIBLE);
            if (tempData != null && tempData.size() > 0) {
                list_social_record.addFooterView(moreView);
            } else {
                list_social_record.addFooterView(moreView);
                bt.setText("已加载完全部数据!");
            }
        }
        // Types 1 and 2 replace the list instead of appending to it, so curIndex is reset and the
        // selection below goes back to the top.
        if (entityList.getCacheDataType() == 1 || entityList.getCacheDataType() == 2) {
            curIndex = 0;
            listDetailEntity.clear();
        }
        listDetailEntity.addAll(tempData);
        socialDetailAdapter = new SocialEntityAdapter(this, listDetailEntity);
        list_social_record.setAdapter(socialDetailAdapter);
        // Scrolls to the first row of the new page, then records the new total. For example, with
        // 30 rows listed and 30 more appended, the selection is row 30 and curIndex becomes 60.
        list_social_record.setSelection(curIndex);
        curIndex = listDetailEntity.size();
        // An empty successful result offers no retry, unlike the failure path, so isClick is
        // cleared.
        if (listDetailEntity == null || listDetailEntity.size() == 0) {
            isClick = false;
            text_tip.setText(getResources().getString(R.string.nodata_noclick));
            no_tip.setVisibility(View.VISIBLE);
            list_social_record.setVisibility(View.GONE);
        } else {
            no_tip.setVisibility(View.GONE);
            list_social_record.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 成功加载数据后解析并展示数据
     */
    private void loadData(Object responseObj) {
        JSONObject jsonObject = (JSONObject) responseObj;
        // The key is read exactly as socialLsit. A missing array is treated as an empty page, so
        // the loop below is skipped.
        JSONArray jsonArray = jsonObject.optJSONArray("socialLsit");
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            SocialDetailEntity listEntity = new SocialDetailEntity();
            JSONObject jsonObject2 = jsonArray.optJSONObject(i);
            // optString yields an empty string for a missing field, so all nine fields are set on
            // every entity; rows are appended after those already listed.
            listEntity.setAccountId(jsonObject2.optString("accountId"));
            listEntity.setBasePay(jsonObject2.optString("basePay"));
            listEntity.setBillingPeriod(jsonObject2.optString("billingPeriod"));
            listEntity.setPayDate(jsonObject2.optString("payDate"));
            listEntity.setCompanyPay(jsonObject2.optString("companyPay"));
            listEntity.setIndividualPay(jsonObject2.optString("individualPay"));
            listEntity.setCompanyAccountId(jsonObject2.optString("companyAccountId"));
            listEntity.setCompanyName(jsonObject2.optString("companyName"));
            listEntity.setSocialType(jsonObject2.optString("socialType"));
            listDetailEntity.add(listEntity);
        }

        // Checked against the whole list, not just this page, so an empty later page still shows
        // the rows already loaded.
        if (listDetailEntity == null || listDetailEntity.size() == 0) {
            isClick = false;
            text_tip.setText(getResources().getString(R.string.nodata_noclick));
            no_tip.setVisibility(View.VISIBLE);
            list_social_record.setVisibility(View.GONE);
        } else {
            no_tip.setVisibility(View.GONE);
            list_social_record.setVisibility(View.VISIBLE);
            // A full page of 30 rows means more may follow, so the footer invites another load. A
            // shorter page sets more_load_all, which onClick treats as the end: 30 rows keep
            // loading enabled, while 12 rows stop it.
            if (jsonArray.length() >= 30) {
                list_social_record.addFooterView(moreView);
                bt.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
            } else {
                list_social_record.addFooterView(moreView);
                bt.setText(getResources().getString(R.string.more_load_all));
            }
            socialDetailAdapter = new SocialEntityAdapter(this, listDetailEntity);
            list_social_record.setAdapter(socialDetailAdapter);
            list_social_record.setSelection(curIndex);
            curIndex = listDetailEntity.size();
        }
    }

    /**
     * 缴费历史查询
     */
    private void sendQuerySocialShow() {
        // Shows the loading dialog only when it exists and is not already up; onPostHandle
        // dismisses it.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);
        map.put("socialType", socialType);
        map.put("socialPay", "");
        // Pages are 1-based and 30 rows long: curIndex 0 asks for page 1, and curIndex 60 asks for
        // page 3.
        map.put("index", String.valueOf(curIndex / 30 + 1));
        map.put("pageSize", "30");
        httpManger.sendEncryptedRequest(2905, map);
    }
}
