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

/** The service team of the agency "GLGuid": "index" 1 social workers, 2 helpers, 3 volunteers; name and phone. */
public class NewCommunityServerlistActivity extends BaseActivity {

    private static final String[] TEAMS = {"社工", "义工", "志愿者"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_list);
        int index = getIntent().getIntExtra("index", 1);
        ((TextView) findViewById(R.id.text_title)).setText(TEAMS[Math.max(1, Math.min(index, 3)) - 1]);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", getIntent().getStringExtra("GLGuid"));
        request.put("Type", String.valueOf(index));
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", "getFuWuDuiWu");
        parameter.put("paras", request);
        new RequestSender(this, mHandler, this).sendRequest(143, parameter);
    }

    @Override
    protected void onPostHandle(int id, Object obj, boolean ok, int errorCode) {
        super.onPostHandle(id, obj, ok, errorCode);
        List<String> rows = new ArrayList<String>();
        JSONObject data = ok && obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("DATA") : null;
        JSONArray people = data == null ? null : data.optJSONArray("MessageList");
        for (int i = 0; people != null && i < people.length(); i++) {
            JSONObject p = people.optJSONObject(i);
            rows.add(p.optString("NAME") + "  " + p.optString("MOBILEPHONE"));
        }
        ((ListView) findViewById(R.id.community_list)).setAdapter(
                new ArrayAdapter<String>(this, R.layout.community_textitem, R.id.community_itemtext, rows));
        findViewById(R.id.community_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
