package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.family.newcommunity.DataEntity;
import com.ixlavik.intelligenceportal.model.family.newcommunity.MessageEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All the messages of one block of the agency screen ("block" 01-06: community notices and
 * business, property notices and lost-and-found, security notices and business) of the agency
 * "GLGuid"; a row opens the message.
 */
public class NewCommunityInfoListActivity extends BaseActivity {

    /** The blocks' titles and their requests: method and MessageType, as the agency screen asks for its two newest. */
    private static final String[][] BLOCKS = {
            {"01", "社区公告", "getInformation", "40"}, {"02", "社区办事", "getInformation", "41"},
            {"03", "物业公告", "getInformation", "30"}, {"04", "失物招领", "getShiWuInfo", null},
            {"05", "治安公告", "getInformation", "50"}, {"06", "治安办事", "getInformation", "51"}};

    private ListView list;
    private TextView empty;
    private final List<MessageEntity> messages = new ArrayList<MessageEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_list);
        list = (ListView) findViewById(R.id.community_list);
        empty = (TextView) findViewById(R.id.community_empty);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] block = BLOCKS[0];
        for (String[] b : BLOCKS) {
            if (b[0].equals(getIntent().getStringExtra("block"))) {
                block = b;
            }
        }
        ((TextView) findViewById(R.id.text_title)).setText(block[1]);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detail = new Intent(NewCommunityInfoListActivity.this, NewCommunityInfoDetailActivity.class);
                detail.putExtra("RowGuid", messages.get(position).getROWGUID());
                startActivity(detail);
            }
        });
        Map<String, String> request = new HashMap<String, String>();
        request.put("GLGuid", getIntent().getStringExtra("GLGuid"));
        if (block[3] != null) {
            request.put("MessageType", block[3]);
        }
        request.put("pagenum", "1");
        request.put("pagesize", "100");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("method", block[2]);
        parameter.put("paras", request);
        new RequestSender(this, mHandler, this).sendRequest(141, parameter);
    }

    @Override
    protected void onPostHandle(int id, Object obj, boolean ok, int errorCode) {
        super.onPostHandle(id, obj, ok, errorCode);
        messages.clear();
        if (ok && obj instanceof DataEntity && ((DataEntity) obj).getDATA().getMessageList() != null) {
            messages.addAll(((DataEntity) obj).getDATA().getMessageList());
        }
        List<String> rows = new ArrayList<String>();
        for (MessageEntity m : messages) {
            rows.add(m.getINFOTITLE() + "\n" + m.getINFOPUBLISHTIME());
        }
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.community_textitem, R.id.community_itemtext, rows));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
