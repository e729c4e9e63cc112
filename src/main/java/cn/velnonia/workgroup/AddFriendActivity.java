package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.custom.adapter.AddFriendAdapter;
import cn.velnonia.data.infos.Group;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_user.CMD_SearchPersons_TaskWrapper;

/**
 * Finds people by name, phone or login (QueryPerson "S") and lists them with AddFriendAdapter,
 * which asks a friend request, or with "flagActivity" "addGrouper" adds them to the "group" extra.
 */
public class AddFriendActivity extends RtxBaseActivity implements View.OnClickListener {

    private EditText et_search;
    private AddFriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_add_friend);
        String flag = getIntent().getStringExtra("flagActivity");
        if (flag == null) {
            flag = "addFriend";
        }
        Group group = (Group) getIntent().getSerializableExtra("group");
        ((TextView) findViewById(R.id.titleName)).setText("addGrouper".equals(flag) ? R.string.gp_add_grouper : R.string.gp_add_friend);
        et_search = (EditText) findViewById(R.id.et_search);
        adapter = new AddFriendAdapter(this, flag, group);
        ((ListView) findViewById(R.id.lv_add_friend)).setAdapter(adapter);
        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.bt_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIcon) {
            finish();
        } else if (v.getId() == R.id.bt_search) {
            String key = et_search.getText().toString().trim();
            if (key.isEmpty()) {
                makeTextShort("请输入姓名或手机号");
                return;
            }
            MarsServiceProxy.send(new CMD_SearchPersons_TaskWrapper(key) {
                @Override
                public void onOK() {
                    adapter.setData(queryUserInfoList);
                }

                @Override
                public void onError() {
                    adapter.setData(queryUserInfoList);
                    makeTextShort("用户不存在!");
                }
            });
        }
    }

    @Override
    public void processMessage(Message msg) {
    }
}
