package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The parcels the property office of district "XiaQuCode" holds: company, number and when it came. */
public class NewCommunityDeliveryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_list);
        ((TextView) findViewById(R.id.text_title)).setText("快递代收");
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<String, String> request = new HashMap<String, String>();
        request.put("XiaQuCode", getIntent().getStringExtra("XiaQuCode"));
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getDeliveryList");
        parameter.put("paras", request);
        new RequestSender(this, mHandler, this).sendRequest(148, parameter);
    }

    @Override
    protected void onPostHandle(int id, Object obj, boolean ok, int errorCode) {
        super.onPostHandle(id, obj, ok, errorCode);
        List<String> rows = new ArrayList<String>();
        JSONObject data = ok && obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("DATA") : null;
        JSONArray parcels = data == null ? null : data.optJSONArray("MessageList");
        for (int i = 0; parcels != null && i < parcels.length(); i++) {
            JSONObject p = parcels.optJSONObject(i);
            rows.add(p.optString("COMPANY") + " " + p.optString("NUMBER") + "\n" + p.optString("ARRIVETIME"));
        }
        ((ListView) findViewById(R.id.community_list)).setAdapter(
                new ArrayAdapter<String>(this, R.layout.community_textitem, R.id.community_itemtext, rows));
        findViewById(R.id.community_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
