package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.DepartmentAdapter;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Department;

/**
 * The members of the department card's department ("Depart"), from the contacts stored with that
 * department id (the part after "Z", as the card reads it); a head opens the person's card.
 */
public class MemberActivity extends RtxBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_member);
        Department depart = (Department) getIntent().getSerializableExtra("Depart");
        String deptId = depart.getId().substring(depart.getId().indexOf("Z") + 1);
        ((TextView) findViewById(R.id.titleName)).setText(depart.getName());
        findViewById(R.id.rightIv).setVisibility(View.GONE);
        findViewById(R.id.backIcon).setOnClickListener(this);
        ((ListView) findViewById(R.id.lv_member)).setAdapter(new DepartmentAdapter(this,
                UserInfoDao.getDBProxy(this).queryByDepartId(GpApplication.getInstance().selfInfo.getId(), deptId)));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void processMessage(Message msg) {
    }
}
