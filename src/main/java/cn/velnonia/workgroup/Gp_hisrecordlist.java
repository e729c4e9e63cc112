/*
 * Lists the stored chat records that match a search text for the logged-in user, scoped by a Bean,
 * and opens a record's detail on tap. initview reads the search text "seatext" and the Bean
 * "hisgp" from the launching Intent. It loads the matches through the application's
 * dbhelper.findRecordHis and hands them to Gp_sessionHisAdapter, whose items feed the click
 * handler.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.Gp_sessionHisAdapter;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

public class Gp_hisrecordlist extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back;
    private TextView titName;
    private ListView gp_histrcord_list;
    private List<Bean> hisList;
    private Gp_sessionHisAdapter sesshisadapter;
    private UserInfo self;//登录用户
    private GroupDao groupdao;
    private UserInfoDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_hisrecord_layout);

        initview();
    }

    private void initview() {
        groupdao = GroupDao.getDBProxy(mContext);
        userDao = UserInfoDao.getDBProxy(mContext);
        // self must already be set on the application, because its id is passed to the record
        // query below.
        self = GpApplication.getInstance().selfInfo;
        back = (ImageView) findViewById(R.id.backIcon);
        titName = (TextView)findViewById(R.id.titleName);
        titName.setText("聊天记录");
        back.setOnClickListener(this);

        Bean hisgp = (Bean) getIntent().getSerializableExtra("hisgp");
        gp_histrcord_list = (ListView) findViewById(R.id.gp_histrcord_list);
        hisList=new ArrayList<Bean>();

        String ss = getIntent().getStringExtra("seatext");
        // The list is replaced by the query result, so the adapter shows exactly what
        // findRecordHis returned.
        hisList = GpApplication.getInstance().dbhelper.findRecordHis(ss,self.getId(),hisgp);

        sesshisadapter = new Gp_sessionHisAdapter(this, hisList);
        gp_histrcord_list.setAdapter(sesshisadapter);
        gp_histrcord_list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // The tapped record goes whole into the BeanInfo extra; Bean is read with
        // getSerializableExtra above, so it travels as a Serializable.
        Bean serItem = sesshisadapter.getItem(position);
        Intent inIntent = new Intent(this, Gp_sessionHisAct.class);
        inIntent.putExtra("BeanInfo", serItem);
        startActivity(inIntent);
    }

    @Override
    public void processMessage(Message msg) {

    }
}
