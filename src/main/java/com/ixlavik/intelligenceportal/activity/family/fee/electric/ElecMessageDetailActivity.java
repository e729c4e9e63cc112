/*
 * Shows the send time, type and body of one electricity message, passed in as the "msg" intent
 * extra, with the source always set to "系统消息". onCreate fills the views straight from that extra
 * without a network call. onPostHandle fills the same views from a successful request 2925 reply.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMessage;
import com.ixlavik.intelligenceportal.net.RequestSender;

/**
 * 电费消息详情界面
 * 
 *
 */
public class ElecMessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView textTitle;
    private RelativeLayout btnLeft;
    private RequestSender http;
    private TextView textSendTime;
    private TextView textType;
    private TextView textInfoSource;
    private TextView textDetail;
    private PowerMessage msg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electric_messagedetail);
        http = new RequestSender(this, mHandler);
        // The extra must be present, because setDataRecieveMsgDetail reads its fields right away;
        // a missing "msg" fails on the first getter.
        msg = (PowerMessage) this.getIntent().getSerializableExtra("msg");
        initView();
        // initView must run first, since setDataRecieveMsgDetail writes into the views it finds.
        setDataRecieveMsgDetail(msg);//设置数据，不调接口。
    }
    
    private void initView() {
        textSendTime = (TextView) findViewById(R.id.elecmsg_sendtime);
        textType = (TextView) findViewById(R.id.elecmsg_type);
        textInfoSource = (TextView) findViewById(R.id.elecmsg_infosource);
        textDetail = (TextView) findViewById(R.id.elecmsg_detail);
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText("消息详情");
        btnLeft.setOnClickListener(this);
    }
    
    @Override
    public void onPostHandle(int requestCode, Object obj, boolean sucess,
            int errorCode, String errorMsg) {
        super.onPostHandle(requestCode, obj, sucess, errorCode, errorMsg);
        if(sucess){
            if(requestCode == 2925){
                setDataRecieveMsgDetail(obj);
            }
        }else{
            // Failed replies show the network error for their code and leave the displayed text
            // unchanged.
            ReservationUtil.showNetWorkError(this, errorCode);
        }
    }

    private void setDataRecieveMsgDetail(Object obj) {
        // Used by both the intent path and the 2925 reply, so each must supply a PowerMessage.
        PowerMessage msg = (PowerMessage) obj;
        String sendTime = msg.getSendTime();
        String detail = msg.getBody();
        String title = msg.getTitle();
        String typeName = msg.getTypeString();
        textSendTime.setText(sendTime);
        textDetail.setText(detail);
        textType.setText(typeName);
        textInfoSource.setText("系统消息");
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if(v.getId() == R.id.btn_left){
            finish();
        }
    }
}
