package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One message of the community service ("RowGuid"): title, time and text. */
public class NewCommunityInfoDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_detail);
        ((TextView) findViewById(R.id.text_title)).setText("详情");
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<String, String> request = new HashMap<String, String>();
        request.put("RowGuid", getIntent().getStringExtra("RowGuid"));
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getInfoDetail");
        parameter.put("paras", request);
        new RequestSender(this, mHandler, this).sendRequest(142, parameter);
    }

    @Override
    protected void onPostHandle(int id, Object obj, boolean ok, int errorCode) {
        super.onPostHandle(id, obj, ok, errorCode);
        JSONObject info = ok && obj instanceof JSONObject
                ? ((JSONObject) obj).optJSONObject("DATA") : null;
        info = info == null ? null : info.optJSONObject("RetturnInfo");
        if (info == null) {
            ((TextView) findViewById(R.id.community_detail_title)).setText("暂无信息");
            return;
        }
        ((TextView) findViewById(R.id.community_detail_title)).setText(info.optString("INFOTITLE"));
        ((TextView) findViewById(R.id.community_detail_time)).setText(info.optString("INFOPUBLISHTIME"));
        ((TextView) findViewById(R.id.community_detail_text)).setText(info.optString("INFOCONTENT"));
    }
}
