/*
 * Department card screen, opened with a Department passed as the serializable extra "Depart".
 * onCreate reads that extra, then initView binds the rows and sets their visibility by the current
 * user's role, and addListener routes every row's clicks to one onClick. onClick starts the
 * department chat, the history list or the member list, each with department data in the intent.
 * Clicks on the back icon finish the screen.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.UserInfo;

/**
 * 
 * desc
 * department card page
 */
public class DepartmentCardActivity extends RtxBaseActivity implements View.OnClickListener{
    
    private Department depart;
    private String deptId;
    private ImageView backIcon;
    private TextView titleName;
    private RelativeLayout sendAll,workLog,checkin,departTask,chatNotes,member;
    private UserInfoDao userDao;
    private UserInfo self;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gp_activity_department_card);
        // A "Depart" extra is required; without it depart is null and the next line throws.
        depart = (Department) getIntent().getSerializableExtra("Depart");
        // Keeps the part after the first "Z": "Z12" gives "12". With no "Z", indexOf gives -1, so
        // the whole id is kept.
        deptId = depart.getId().substring(depart.getId().indexOf("Z")+1);
        
        initView();
        addListener();
        
    }
    
    private void initView() {
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        sendAll = (RelativeLayout) findViewById(R.id.sendAll);
        workLog = (RelativeLayout) findViewById(R.id.workLog);
        checkin = (RelativeLayout) findViewById(R.id.checkin);
        departTask = (RelativeLayout) findViewById(R.id.departTask);
        chatNotes = (RelativeLayout) findViewById(R.id.chatNotes);
        member = (RelativeLayout) findViewById(R.id.member);
        titleName.setText(depart.getName());
        userDao = UserInfoDao.getDBProxy(mContext);
        
        // Reads the logged-in user from the application singleton, so selfInfo must be set before
        // this screen opens.
        self = GpApplication.getInstance().selfInfo;
       if("0".equals(self.getRole())){
           // 普通员工不显示工作日志、考勤和部门任务入口
           workLog.setVisibility(View.GONE);
           checkin.setVisibility(View.GONE);
           departTask.setVisibility(View.GONE);
           
       }else if("1".equals(self.getRole())){
           workLog.setVisibility(View.VISIBLE);
           checkin.setVisibility(View.VISIBLE);
           departTask.setVisibility(View.VISIBLE);
       }
    }
    
    private void addListener() {
        backIcon.setOnClickListener(this);
        sendAll.setOnClickListener(this);
        workLog.setOnClickListener(this);
        checkin.setOnClickListener(this);
        departTask.setOnClickListener(this);
        chatNotes.setOnClickListener(this);
        member.setOnClickListener(this);
        
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back icon, sendAll, chatNotes and member have a branch here, so clicks on the
        // other registered rows start nothing.
        if (id == R.id.backIcon) {
            finish();
        } else if (id == R.id.sendAll) {
            Intent intent = new Intent(this, RtxDeptChatActivity.class);
            intent.putExtra("Bean", depart);
            startActivity(intent);
        } else if (id == R.id.chatNotes) {
            //跳到收发历史记录
            Intent chat_note = new Intent(this, RtxHistoryActivity.class);
            chat_note.putExtra("CHAT_TYPE", 16);
            // The history screen gets the full department id, not the trimmed deptId.
            chat_note.putExtra("TARGET_ID", depart.getId());
            startActivity(chat_note);
        } else if (id == R.id.member) {
            Intent chat_group = new Intent(this, MemberActivity.class);
            chat_group.putExtra("Depart", depart);
            startActivity(chat_group);
        }
    }
    
    @Override
    public void processMessage(Message msg) {

    }

}
