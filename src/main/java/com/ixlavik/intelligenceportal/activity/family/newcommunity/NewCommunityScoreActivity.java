package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

/** Rates the community agency "rowguid" (1-5 stars, with a remark); the screen closes once the rating is taken. */
public class NewCommunityScoreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_score);
        ((TextView) findViewById(R.id.text_title)).setText("服务评价");
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.community_score_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int score = (int) ((RatingBar) findViewById(R.id.community_score_bar)).getRating();
                if (score == 0) {
                    Toast.makeText(NewCommunityScoreActivity.this, "请选择评分", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> request = new HashMap<String, String>();
                request.put("RowGuid", getIntent().getStringExtra("rowguid"));
                request.put("Score", String.valueOf(score));
                request.put("Remark", ((TextView) findViewById(R.id.community_score_remark)).getText().toString());
                Map<String, Object> parameter = new HashMap<String, Object>();
                parameter.put("method", "addPingJia");
                parameter.put("paras", request);
                new RequestSender(NewCommunityScoreActivity.this, mHandler, NewCommunityScoreActivity.this)
                        .sendRequest(147, parameter);
            }
        });
    }

    @Override
    protected void onPostHandle(int id, Object obj, boolean ok, int errorCode) {
        super.onPostHandle(id, obj, ok, errorCode);
        Toast.makeText(this, ok ? "评价成功" : "评价失败", Toast.LENGTH_SHORT).show();
        if (ok) {
            finish();
        }
    }
}
