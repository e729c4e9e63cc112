/*
 * Shows a group's profile page and lets the current user either open the group chat or join the
 * group. onCreate reads the Group and a header image URI from the intent. When the group has an
 * id, it fetches member data from the server; updateuser then fills in the name, notice, member
 * count and up to four admin and four member avatars, and sets hasJoined from the local GroupDao.
 * onClick branches on hasJoined: a member opens RtxGroupActivity with sequence data, while anyone
 * else either joins directly (intent type 27) or goes to AdviseActivity. A scroll listener fades
 * the title bar in as the page scrolls.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.CustomerScrollView;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_AddUserToGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_QueryGroupUsersByOther_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.CommonUtil;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mars.xlog.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and scroll listener, so every tap on a registered view goes to
 * onClick and every scroll goes to onScrollChanged.
 */
public class Gp_GroupInfometionsActivity extends RtxBaseActivity implements
        View.OnClickListener, CustomerScrollView.ScrollViewListener {

    private ImageView backIcon;
    private RelativeLayout mytitle;
    private TextView titleName;
    private ImageView groupBg;
    private Button applyToJoin;//申请加入和加入群聊按钮
    private TextView lookforOwners;//管理员
    private TextView lookforMembers;//查看全部群成员
    private TextView gp_introductions,gp_group_name;//群简介，群名字
    private ImageView ownerHead1,ownerHead2,ownerHead3,ownerHead4,memberHead1,memberHead2,memberHead3,memberHead4;
    private LinearLayout memberLayout;
    /**
     * These arrays start filled with nulls because the head fields are unset at construction;
     * findview replaces each slot with the view looked up from ids1 and ids2. After that the
     * arrays, not the eight fields, hold the views.
     */
    private ImageView[] ownerHeadViews = {ownerHead1,ownerHead2,ownerHead3,ownerHead4};
    private ImageView[] memberHeadViews = {memberHead1,memberHead2,memberHead3,memberHead4};
    private LinearLayout adminLinerLayout;
    private GroupDao groupDao;
    private SwipeHelper mSwipeHelper;
    private DisplayImageOptions option;
    /**
     * Layout ids for the four admin avatar slots, index-aligned with ownerHeadViews; ids2 does the
     * same for memberHeadViews.
     */
    private int[] ids1 = new int[]{
            R.id.iv_head1, R.id.iv_head2, R.id.iv_head3,
            R.id.iv_head4
    };
    private int[] ids2 = new int[]{
            R.id.iv_head11, R.id.iv_head22, R.id.iv_head33,
            R.id.iv_head44
    };
    /**
     * Header image URI from the GP_HEADID extra, which updateuser loads into groupBg; it stays
     * null if the extra is absent.
     */
    private String headid = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_group_infometions);
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        findview();
        addListener();
        option = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(7))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        groupDao = GroupDao.getDBProxy(this);
        // The group extra must be present, since every later step reads from it.
        group = (Group)getIntent().getSerializableExtra("group");
        headid = getIntent().getStringExtra("GP_HEADID");
        if (group.getId() == null) {
            Log.i("Gp_GroupInfometionsActi","groupid is null");
        }else{
            Log.i("Gp_GroupInfometionsActi",group.getId());
        }
        // The list is created before any request so that updateuser can iterate it even when
        // nothing is fetched.
        groupMembers = new ArrayList<>();
        if (group.getId() != null && !group.getId().isEmpty())
        {
            progressDialog.setMessage("正在拉取群信息，请稍后……");
            progressDialog.show();
            MarsServiceProxy.send(new CMD_QueryGroupUsersByOther_TaskWrapper(group.getId()){
                @Override
                public void onOK()
                {
                    progressDialog.dismiss();
                    applyToJoin.setClickable(false);
                    applyToJoin.setEnabled(false);
                    // Members are appended before updateuser runs because updateuser counts and
                    // renders from groupMembers; the button stays disabled until updateuser
                    // re-enables it at its end.
                    groupMembers.addAll(members);
                    updateuser(groupMemberNum);
                }
                @Override
                public void onError()
                {
                    progressDialog.dismiss();
                    makeTextShort("拉取群信息失败");
                }
            });
        }else {
            // With no id nothing is fetched: the count shows 0 minus zero admins, i.e. "0人", and
            // the empty member row is hidden.
            updateuser("0");
        }

    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // SwipeHelper needs both the create and post-create hooks, plus the edge set in onCreate,
        // for swipe-back to work.
        mSwipeHelper.onPostCreate();
    }

    private Group group;
    private List<UserInfo> groupMembers;
    /**
     * hasJoined is set only by updateuser and decides which branch the join button takes in
     * onClick.
     */
    private boolean hasJoined = false;

    private MyProgressDialog progressDialog;
    private void findview()
    {
        progressDialog = new MyProgressDialog(this);
        mytitle = (RelativeLayout) findViewById(R.id.titleLayout);
        // The bar starts fully transparent; onScrollChanged sets its color once the page scrolls.
        mytitle.setBackground(null);
        mytitle.setBackgroundColor(Color.argb(0,26,31,33));
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("群资料");
        titleName.setVisibility(View.GONE);
        groupBg=(ImageView) findViewById(R.id.gp_background_head);
        applyToJoin = (Button)findViewById(R.id.gp_apply_to_join);
        lookforOwners = (TextView)findViewById(R.id.gp_lookfor_owners);
        lookforMembers = (TextView)findViewById(R.id.gp_lookfor_members);
        gp_introductions = (TextView)findViewById(R.id.gp_introductions);
        memberLayout = (LinearLayout)findViewById(R.id.gp_member_head);
        adminLinerLayout = (LinearLayout)findViewById(R.id.gp_group_owners);
        gp_group_name = (TextView) findViewById(R.id.gp_group_name);
        // The head arrays are filled by index, so ids1, ids2 and both arrays must stay four long.
        for(int i = 0; i<4; i++){
            ownerHeadViews[i] = (ImageView)findViewById(ids1[i]);
            memberHeadViews[i] = (ImageView) findViewById(ids2[i]);
        }
        CustomerScrollView scrollview = (CustomerScrollView)findViewById(R.id.scrollView);
        scrollview.setScrollViewListener(this);
    }

    /*
    实现拉动效果的回调事件
     */
    @Override
    public void onScrollChanged(CustomerScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Alpha rises linearly over the first 150 pixels, e.g. y=75 gives 75/150*255=127.5, cast
        // to 127; from 150 on the bar is opaque and the title text appears.
        if(y < 150){
            int newP = (int) (((float)y/(float)150)*(float)255);
            mytitle.setBackgroundColor(Color.argb(newP,242,243,245));
            titleName.setVisibility(View.GONE);
        }else{
            mytitle.setBackgroundColor(Color.argb(255,242,243,245));
            titleName.setVisibility(View.VISIBLE);
        }
    }

    private void addListener(){
        backIcon.setOnClickListener(this);
        applyToJoin.setOnClickListener(this);
        lookforOwners.setOnClickListener(this);
        lookforMembers.setOnClickListener(this);
        adminLinerLayout.setOnClickListener(this);
    }
    /**
     * MemberNum must parse as a decimal integer, or Integer.valueOf throws NumberFormatException.
     */
    private void updateuser(String MemberNum){
        gp_group_name.setText(group.getName());
        // Only an exact empty string gets the placeholder text; any other notice goes straight to
        // setText.
        if("".equals(group.getNotice())){
            gp_introductions.setText("暂无介绍");
        }else{
            gp_introductions.setText(group.getNotice());
        }
        GroupDao groupdao = GroupDao.getDBProxy(this);
        // A local row for this user and group means the user is a member, so the button offers to
        // open the chat instead of joining.
        Group group1 = groupdao.findGroup(GpApplication.getInstance().selfInfo.getId(), group.getId());
        if (group1 == null) {
            hasJoined = false;
            applyToJoin.setText(getResources().getString(R.string.gp_joingroup));
        } else {
            hasJoined = true;
            applyToJoin.setText(getResources().getString(R.string.gp_joinchat));
        }
        // type 27: group created automatically for an organization
        if (getIntent().getIntExtra("type", 0) == 27) {
            gp_introductions.setText("系统自动为该组织创建的群，群内成员未经验证，请谨慎加入。");
            adminLinerLayout.setVisibility(View.GONE);
            this.findViewById(R.id.gp_space1).setVisibility(View.GONE);
            // For type 27, membership comes from the row's temp flag instead: a temp row still
            // counts as not joined. This lookup expects the row to exist.
            group1 = GroupDao.getDBProxy(this).findGroup(GpApplication.getInstance().selfInfo.getId(), group.getId());
            if (group1.isTemp()) {
                applyToJoin.setText(getResources().getString(R.string.gp_joingroup));
                hasJoined = false;
            } else {
                applyToJoin.setText(getResources().getString(R.string.gp_joinchat));
                hasJoined = true;
            }
        }
        // Roles "1" and "2" count as admins, and the label shows the rest, e.g. MemberNum "10"
        // with 2 admins gives "8人".
        int adminosum = 0;
        for(int i = 0; i < groupMembers.size(); i++){
            Log.i("Gp_GroupInfometionsActivity: size:", String.valueOf(groupMembers.size()));
            if("1".equals(groupMembers.get(i).getRole())||"2".equals(groupMembers.get(i).getRole())){
                adminosum++;
            }
        }
        lookforMembers.setText(String.valueOf(Integer.valueOf(MemberNum)-adminosum)+"人");
        if (getIntent().getIntExtra("type", 0) == 27) {
            ImageLoader.getInstance().displayImage(headid,groupBg, CommonUtil.Cropoptions);
            getResources().getDrawable(R.drawable.gp_group_defult_corp);
        }else {

            ImageLoader.getInstance().displayImage(headid,groupBg, CommonUtil.Groupoptions);
            getResources().getDrawable(R.drawable.gp_groups);

        }
        // j and k count the filled admin and member slots; only the first four of each kind, in
        // list order, get an avatar, and later ones are skipped.
        int j = 0,k = 0;
        for(int i = 0; i < groupMembers.size(); i++){
            Log.i("Gp_GroupInfometionsActivity: size:",String.valueOf(groupMembers.size()));
            if("1".equals(groupMembers.get(i).getRole())||"2".equals(groupMembers.get(i).getRole())){
                if(j<4)
                {
                    ImageLoader.getInstance().displayImage(groupMembers.get(i).getHeadID(), ownerHeadViews[j], CommonUtil.UserInfooptions);
                    j++;
                }
            }else{
                if(k<4){
                    ImageLoader.getInstance().displayImage(groupMembers.get(i).getHeadID(), memberHeadViews[k], CommonUtil.UserInfooptions);
                    k+=1;
                }
            }
        }
        // If no regular member was shown, the whole member row is hidden.
        if(k == 0){
            memberLayout.setVisibility(View.GONE);
        }
        // This re-enables the button that the fetch callback disabled, so taps only work once data
        // is shown.
        applyToJoin.setClickable(true);
        applyToJoin.setEnabled(true);
        return;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.backIcon:
                // Result code 8 is returned to the caller before the page closes.
                setResult(8);
                finish();
                break;
            case R.id.gp_group_owners:
                Intent intent3 = new Intent(Gp_GroupInfometionsActivity.this,Gp_AdminUser.class);
                // The full member list is passed, admins and regular members alike; the cast
                // relies on groupMembers being an ArrayList.
                intent3.putExtra("users",(Serializable) groupMembers);
                startActivity(intent3);
                break;
            case R.id.gp_lookfor_members:
                break;
            case R.id.gp_apply_to_join:
                if(hasJoined){
                    // The bean is the same object as the group field, so the session name and id
                    // changes below also change the activity's group.
                    Bean bean = group;
                    String messageSessionName = CommonUtil.MessageSessionName(
                            12, GpApplication
                                    .getInstance().selfInfo.getId(),bean.getId());
                    // The session name is stored in dataHelper under "sessionName" and on the bean
                    // before the chat opens.
                    GpApplication.getInstance().dataHelper.putString("sessionName", messageSessionName);
                    bean.setSessionName(messageSessionName);
                    try {
                        Intent intent = new Intent(this,RtxGroupActivity.class);
                        String beanid = bean.getId();
                        // A leading "G" is stripped from the id, e.g. "G123" becomes "123";
                        // because startsWith already matched, indexOf returns 0.
                        if (beanid.startsWith("G"))
                            bean.setId(beanid.substring(beanid.indexOf("G")+1));
                        int max = SeqNumberDao.getInstance(this).selectMax(GpApplication.getInstance().selfInfo.getId(),
                                bean.getSessionName());
                        int new_ = GpApplication.getInstance().dbhelper.selectNewSeq(
                                GpApplication.getInstance().selfInfo.getId(),
                                bean.getSessionName());

                        String[] s = { bean.getSessionName(), String.valueOf(max)};

                        // When the stored max sequence equals the newest one and is nonzero, the
                        // session is marked read on the server and the chat opens with needzhuan
                        // "no"; otherwise the chat gets seq=max. Both paths use request code 5.
                        if (max == new_ && max != 0)
                        {
                            CMD_SessionRead_TaskWrapper cmd_sessionRead_taskWrapper = new CMD_SessionRead_TaskWrapper(s[0]);
                            MarsServiceProxy.send(cmd_sessionRead_taskWrapper);
                            intent.putExtra("Bean", bean);
                            intent.putExtra("needzhuan", "no");
                            startActivityForResult(intent, 5);
                        }else
                        {
                            intent.putExtra("Bean", bean);
                            intent.putExtra("seq", max);
                            startActivityForResult(intent, 5);
                        }
                    } catch (Exception e) {
                    }
                }else{
                    if (getIntent().getIntExtra("type", 0) == 27){
                        progressDialog.setMessage("正在发送申请，请稍后");
                        progressDialog.show();
                        CMD_AddUserToGroup_TaskWrapper task = new CMD_AddUserToGroup_TaskWrapper(group.getId(), GpApplication.getInstance().selfInfo.getId())
                        {
                            @Override
                            public void onOK()
                            {
                                progressDialog.dismiss();
                                // On success the local record is updated under the "G"-prefixed
                                // id. A non-temp Group with member count "0", type "C", and name
                                // and time from the intent extras is then saved, so later lookups
                                // treat the user as joined.
                                GpApplication.getInstance().dbhelper.updateNearType(
                                        GpApplication.getInstance().selfInfo.getId(),
                                        "G"+ Gp_GroupInfometionsActivity.this.group.getId());
                                Group group = new Group();
                                group.setId(Gp_GroupInfometionsActivity.this.group.getId());
                                group.setNotice(Gp_GroupInfometionsActivity.this.group.getNotice());
                                group.setHeadID(Gp_GroupInfometionsActivity.this.group.getHeadID());
                                group.setName(getIntent().getStringExtra("name"));
                                group.setTemp(false);
                                group.setMemberNum("0");
                                group.setInfo("");
                                group.setInviteCode("");
                                group.setG_type("C");
                                group.setSysTime(getIntent().getStringExtra("time"));
                                groupDao.saveGroup(group, GpApplication.getInstance().selfInfo.getId());

                                // The member refresh is sent, and its result is not acted on.
                                CMD_RefreshGroupMember_TaskWrapper task = new CMD_RefreshGroupMember_TaskWrapper(Gp_GroupInfometionsActivity.this.group.getId(), "0")
                                {
                                    @Override
                                    public void onOK()
                                    {
                                    }

                                    @Override
                                    public void onError()
                                    {
                                    }
                                };
                                MarsServiceProxy.send(task);
                                Intent intent3 = new Intent(mContext,RtxGroupActivity.class);
                                intent3.putExtra("needzhuan", "no");
                                // The chat bean's session name is "G" plus the group id, and this
                                // page closes once the chat starts.
                                group.setSessionName("G"+group.getId());
                                intent3.putExtra("Bean",group);
                                startActivity(intent3);
                                 Gp_GroupInfometionsActivity.this.finish();
                            }

                            @Override
                            public void onError()
                            {
                                progressDialog.dismiss();
                                makeTextShort("加入失败");
                            }
                        };
                        MarsServiceProxy.send(task);
                    }else {
                        // Groups other than type 27 are not joined directly; the request goes
                        // through AdviseActivity with the group id and type "group".
                        Intent intent5 = new Intent(Gp_GroupInfometionsActivity.this, AdviseActivity.class);
                        intent5.putExtra("GUID", group.getId());
                        intent5.putExtra("AdviseType", "group");
                        startActivity(intent5);
                    }
                }
                break;
        }
    }
    @Override
    public void processMessage(Message msg)
    {
        switch (msg.what)
        {
            // Codes 411 and 412 report the outcome of a sent application: both close the dialog
            // and show a toast, and other codes do nothing.
            case 411:
                progressDialog.dismiss();
                makeTextShort("申请发送成功，请等待管理员同意");
                break;
            case 412:
                progressDialog.dismiss();
                makeTextShort("申请发送失败");
                break;
            case 2010:
                break;
            default:
                break;
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
}
