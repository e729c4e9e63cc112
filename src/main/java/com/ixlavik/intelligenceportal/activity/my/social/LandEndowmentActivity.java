/*
 * Shows the land-loss pension records of one account, fetched thirty at a time with request
 * command 2905. onCreate reads the account and social type from the launching intent, builds the
 * views and asks for the first page. The reply arrives in onPostHandle, which passes successful
 * data to loadData. loadData appends each page to listDetail, rebuilds the adapter over the whole
 * list, and uses curIndex (the count loaded so far) both to scroll and to choose the next page
 * number. A tappable footer row asks for the next page until a short page marks the end.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 失地养老金
 * 
 */
public class LandEndowmentActivity extends BaseActivity implements View.OnClickListener{
    
    private RelativeLayout btn_left;
    private TextView text_title;
    private ListView listSocialRecord;
    private RelativeLayout relateNothing;
    /**
     * Footer row under the list. It is detached while a page request is pending, and loadData or a
     * failed reply attaches it again.
     */
    private View moreView;
    private TextView footerHintText;
    private SocialDetailAdapter adapter;
    /**
     * Every record loaded so far, across all pages. loadData only appends to it.
     */
    private List<SocialDetail> listDetail;
    private RequestSender httpManger;
    private String accountId;
    private String socialType;
    /**
     * Number of records already loaded. sendQuerySocialShow derives the page number from it, and
     * loadData sets it after each page.
     */
    private int curIndex;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_social_landendowment);
        
        Intent intent = getIntent();
        socialType = intent.getStringExtra("socialType");
        accountId = intent.getStringExtra("accountId");
        httpManger = new RequestSender(this, mHandler, LandEndowmentActivity.this);
        listDetail = new ArrayList<SocialDetail>();
        curIndex = 0;
        
        initRes();
        sendQuerySocialShow();
    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        listSocialRecord = (ListView) findViewById(R.id.listSocialRecord);
        
        // The title text is looked up in SocialItemCode's map by the social type passed in the
        // intent.
        text_title.setText((CharSequence) SocialItemCode.getMap().get(socialType));
        
        relateNothing = (RelativeLayout)findViewById(R.id.relateNothing);
        btn_left.setOnClickListener(this);
        
        // Inflated once with no parent and reused for every page. Its hint text also serves as the
        // end-of-list marker checked in onClick.
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        footerHintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        footerHintText.setTextColor(LandEndowmentActivity.this.getResources().getColor(R.color.mecolor));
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
            // Taps do nothing once the hint reads the all-loaded text. Otherwise the footer is
            // detached so it cannot be tapped again while the next page loads.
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
        // This screen has no pay/receive toggle, so socialPay is always sent empty.
        params.put("socialPay", "");
        // Pages are numbered from 1. With curIndex 0 this asks for page 1; after 30 records
        // curIndex is 30, so page 2 is asked for.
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
            // Restores the footer detached before a failed page request so the user can retry.
            // This happens only when rows are already showing and no footer is attached.
            if (command == 2905 && listDetail.size() != 0 && listSocialRecord.getFooterViewsCount() == 0) {
                listSocialRecord.addFooterView(moreView);
            }
            // An empty message produces no toast.
            if (!"".equals(msg)) {
                Toast.makeText(LandEndowmentActivity.this, msg, Toast.LENGTH_LONG).show();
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
        // A missing list key is treated as an empty page, so the rest runs with zero new rows.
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
            obj.setProjectname(json.optString("projectname"));
            obj.setBok(json.optString("bok"));
            obj.setComment(json.optString("comment"));
            listDetail.add(obj);
        }
        
        //加载adapter
        if (listDetail.size() != 0) {
            relateNothing.setVisibility(View.GONE);
            listSocialRecord.setVisibility(View.VISIBLE);
            // A full page of 30 means more may follow, so the footer offers another load. A
            // shorter page, including an empty follow-up page, shows the all-loaded text instead.
            if (array.length() >= 30) {
                listSocialRecord.addFooterView(moreView);
                footerHintText.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
            } else {
                listSocialRecord.addFooterView(moreView);
                footerHintText.setText(getResources().getString(R.string.more_load_all));
            }
            // Each page gets a new adapter over the whole accumulated list, replacing the previous
            // one.
            adapter = new SocialDetailAdapter(LandEndowmentActivity.this, listDetail, socialType);
            listSocialRecord.setAdapter(adapter);
            // curIndex still holds the count from before this page, so the list scrolls to the
            // first new row (row 30 after the second page). Only then is curIndex advanced.
            listSocialRecord.setSelection(curIndex);
            curIndex = listDetail.size();
        } else {
            // Reached only when no record has been loaded at all.
            relateNothing.setVisibility(View.VISIBLE);
            listSocialRecord.setVisibility(View.GONE);
        }
    }

}
