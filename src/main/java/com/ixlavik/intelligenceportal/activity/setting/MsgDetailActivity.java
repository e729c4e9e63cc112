/*
 * Shows one message passed in by the list screen: onCreate reads the serialized MsgEntity from the
 * intent extra "msgEntity", binds the views, then fills them from it, and the back button closes
 * the screen. The body text is the "content" field of the entity's JSON msgCon, and the time is
 * its insert time.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.setting.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    private MsgEntity msgEntity;

    private RelativeLayout btn_left;
    private TextView text_title;
    private TextView text_time, text_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgdetail);
        // The extra must hold a MsgEntity under the key "msgEntity"; MsgListActity puts it there
        // before starting this screen.
        msgEntity = (MsgEntity) getIntent().getSerializableExtra("msgEntity");
        initRes();
        showData();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    private void initRes() {
        btn_left = (RelativeLayout)findViewById(R.id.btn_left);
        text_title = (TextView)findViewById(R.id.text_title);
        text_time = (TextView)findViewById(R.id.text_time);
        text_content = (TextView)findViewById(R.id.text_content);
        text_title.setText("消息通知");
        btn_left.setOnClickListener(this);
    }

    private void showData() {

        // content stays empty when msgCon is not valid JSON, and optString gives an empty string
        // when the field is absent, so the body is blank instead of the screen failing.
        String content = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msgEntity.getMsgCon());
            content = jsonObject.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        text_content.setText(content);
        text_time.setText(msgEntity.getInsertTime());
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }
}
