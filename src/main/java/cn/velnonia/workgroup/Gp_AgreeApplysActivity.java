/*
 * Shows one join or friend notice passed in the launching intent and lets the user accept or
 * refuse it. onCreate reads the JoinNotic extra, and initview uses the notice's join type to
 * choose the header image options, the labels and whether the agree/refuse buttons stay visible.
 * onClick sends the matching network command through MarsServiceProxy. On success the callbacks
 * rewrite the stored notice's type in JoinGroupDao (for example "AF" becomes "SF", or "J" becomes
 * "RJ") and swap the buttons for a status text, so reopening the notice lands in one of initview's
 * answered branches.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_AddUserToGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_RefuseJoinGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_NewFriendReqAnswer_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_QuerySpecificUser_TaskWrapper;
import cn.velnonia.tools.CommonUtil;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Gp_AgreeApplysActivity extends RtxBaseActivity implements View.OnClickListener {
    /**
     * Set to true before any agree send and to false before any refuse send, whatever the join
     * type. Being static and public, it is shared by every instance and keeps its value after this
     * screen finishes.
     */
    public static boolean agreeflag = true;
    private ImageView backIcon;
    private TextView titleName;
    private ImageView head;
    private RelativeLayout groupInfos;
    private Button agree;
    private Button refuse;
    private TextView inviter;
    private LinearLayout responseButtonGroup;
    private TextView hasResponse;
    private JoinGroupDao joinGroupDao;
    private JoinNotic joinNotic;
    private TextView infoName, selecttype, selectetype2;
    private MyProgressDialog progressDialog;
    private String type = "";
    /**
     * Snapshot of the logged-in user taken in onCreate; its id is the owner key in every DAO
     * update and lookup below, and its name and head id go into friend-request answers.
     */
    private UserInfo self;
    protected GroupDao groupdao;
    private UserInfoDao userInfoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the DAOs and self are set before the views, and joinNotic must be
        // read before initview, because initview dereferences it at once. The progress dialog is
        // built after initview, which is still before any click can reach onClick.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_agree_applys);
        userInfoDao = UserInfoDao.getDBProxy(this);
        groupdao = GroupDao.getDBProxy(this);
        self = GpApplication.getInstance().selfInfo;
        findView();
        addListener();
        //初始化聚合信息
        joinNotic = (JoinNotic) getIntent().getSerializableExtra("joinNotic");
        type = joinNotic.getJoinType();
        initview();
        progressDialog = new MyProgressDialog(this);
        progressDialog.setMessage("正在发送请求，请稍后...");
    }

    private void findView() {
        // The join-notice DAO is fetched here with mContext from the base activity, so findView
        // must run before any click handler uses joinGroupDao.
        joinGroupDao = JoinGroupDao.getDBProxy(mContext);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        head = findViewById(R.id.gp_group_head);
        titleName.setText("简介");
        groupInfos = (RelativeLayout) findViewById(R.id.gp_group_infos);
        agree = (Button) findViewById(R.id.gp_agree);
        refuse = (Button) findViewById(R.id.gp_refuse);
        inviter = (TextView) findViewById(R.id.gp_inviter);
        responseButtonGroup = (LinearLayout) findViewById(R.id.gp_response_invitation);
        hasResponse = (TextView) findViewById(R.id.gp_has_response_invitation);
        infoName = findViewById(R.id.gp_group_name);
        selecttype = findViewById(R.id.gp_selected);
        selectetype2 = findViewById(R.id.gp_selected2);
    }

    //添加点击事件
    private void addListener() {
        backIcon.setOnClickListener(this);
        groupInfos.setOnClickListener(this);
        agree.setOnClickListener(this);
        refuse.setOnClickListener(this);
        inviter.setOnClickListener(this);
    }

    /**
     * Pending types "AF", "J" and "IN" leave the agree/refuse buttons as the layout defines them.
     * Answered types hide the buttons and show a status: "N", "SF" and "IJ" read as accepted,
     * while "FFF", "RJ" and "IRR" read as refused. Any other type only gets its image loaded.
     */
    private void initview() {
        infoName.setText(joinNotic.getGroupName());
        // For "AF" the notice's group fields describe the applicant: getGroupName is shown as the
        // applicant's name, and onClick passes getGroupId as that user's id.
        if ("AF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
            // A null reason is shown as the prefix followed by "空"; any other value is appended to
            // the prefix as is.
            if (joinNotic.getReason() == null) {
                selecttype.setText("申请理由：空");
            } else
                selecttype.setText("申请理由：" + joinNotic.getReason());
            selectetype2.setText("申请人:");
            inviter.setText(joinNotic.getGroupName());
        } else if ("N".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.Groupoptions, null);
            selecttype.setText("邀请您加群");
            selectetype2.setText("邀请人:");
            inviter.setText(joinNotic.getAdminName());
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            hasResponse.setText("已同意该申请");
            hasResponse.setVisibility(View.VISIBLE);
        } else if ("SF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
            if (joinNotic.getReason() == null) {
                selecttype.setText("申请理由：空");
            } else
                selecttype.setText("申请理由：" + joinNotic.getReason());
            selectetype2.setText("申请人:");
            inviter.setText(joinNotic.getGroupName());
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            hasResponse.setText("已同意该申请");
            hasResponse.setVisibility(View.VISIBLE);
        } else if ("FFF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
            if (joinNotic.getReason() == null) {
                selecttype.setText("申请理由：空");
            } else
                selecttype.setText("申请理由：" + joinNotic.getReason());
            selectetype2.setText("申请人:");
            inviter.setText(joinNotic.getGroupName());
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            hasResponse.setText("已拒绝该申请");
            hasResponse.setVisibility(View.VISIBLE);
        } else if ("IN".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.Groupoptions, null);
            selecttype.setText("邀请您加群");
            selectetype2.setText("邀请人:");
            inviter.setText(joinNotic.getAdminName());

        } else if ("IJ".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
            groupdao.findGroup(self.getId(), joinNotic.getGroupId());
            if (joinNotic.getReason() == null) {
                selecttype.setText("申请理由：空");
            } else
                selecttype.setText("申请理由：" + joinNotic.getReason());
            selectetype2.setText("申请人");
            inviter.setText(joinNotic.getGroupName());
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            hasResponse.setText("已同意该申请");
            hasResponse.setVisibility(View.VISIBLE);
        } else if ("RJ".equals(joinNotic.getJoinType()) || "IRR".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
            groupdao.findGroup(self.getId(), joinNotic.getGroupId());
            if (joinNotic.getReason() == null) {
                selecttype.setText("申请理由：空");
            } else
                selecttype.setText("申请理由：" + joinNotic.getReason());
            selectetype2.setText("申请人");
            inviter.setText(joinNotic.getGroupName());
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            hasResponse.setText("已拒绝该申请");
            hasResponse.setVisibility(View.VISIBLE);
        } else if ("J".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
            if (joinNotic.getReason() == null) {
                selecttype.setText("申请理由：空");
            } else
                selecttype.setText("申请理由：" + joinNotic.getReason());
            selectetype2.setText("申请人:");
            inviter.setText(joinNotic.getGroupName());
        }else {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), head, CommonUtil.UserInfooptions, null);
        }

    }

    @Override
    public void processMessage(Message msg) {
        int what = msg.what;
    }

    @Override
    public void onClick(View view) {
        // Passes the click to the ByteDance applog tracker before it is dispatched by view id.
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.backIcon://返回
                finish();
                break;
            case R.id.gp_group_infos://跳转到其他页面
                // For person-related join types the card is built from getAdminid. For example, a
                // "J" notice with admin id 42 opens RtxPersonCardsActivity for user 42, using the
                // notice's name and head.
                if ("J".equals(joinNotic.getJoinType()) || "IJ".equals(joinNotic.getJoinType()) || "RJ".equals(joinNotic.getJoinType())) {
                    Intent intent = new Intent(this, RtxPersonCardsActivity.class);
                    UserInfo info = new UserInfo();
                    info.setId(joinNotic.getAdminid());
                    info.setName(joinNotic.getGroupName());
                    info.setHeadID(joinNotic.getGroupHead());
                    intent.putExtra("info", info);
                    startActivity(intent);
                } else {
                    // Friend-request types keep the other user's id in getGroupId, so the card is
                    // built from it. Every remaining type, such as "IN", "N" or "IRR", opens the
                    // group information screen instead.
                    if ("AF".equals(joinNotic.getJoinType()) || "SF".equals(joinNotic.getJoinType()) || "FF".equals(joinNotic.getJoinType()) || "FFF".equals(joinNotic.getJoinType())) {
                        Intent intent = new Intent(this, RtxPersonCardsActivity.class);
                        UserInfo info = new UserInfo();
                        info.setId(joinNotic.getGroupId());
                        info.setName(joinNotic.getGroupName());
                        info.setHeadID(joinNotic.getGroupHead());
                        intent.putExtra("info", info);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, Gp_GroupInfometionsActivity.class);
                        Group group = new Group();
                        group.setId(joinNotic.getGroupId());
                        group.setName(joinNotic.getGroupName());
                        group.setNotice(joinNotic.getGroupNotic());
                        group.setHeadID(joinNotic.getGroupHead());
                        String groupName = joinNotic.getGroupName();
                        intent.putExtra("group", group);
                        intent.putExtra("GP_HEADID", joinNotic.getGroupHead());
                        startActivityForResult(intent, 0);
                    }
                }

                break;
            case R.id.gp_agree://接受跳转
                // Set before the type check, so it also changes when the notice's type has no
                // agree action.
                agreeflag = true;
                if ("AF".equals(joinNotic.getJoinType())) {
                    progressDialog.show();
                    // Answers the friend request with code "S" on behalf of self. The dialog shown
                    // just before is dismissed in both callbacks, so each path must keep calling
                    // dismiss.
                    MarsServiceProxy.send(new CMD_NewFriendReqAnswer_TaskWrapper(joinNotic.getGroupId(), self.getName(), self.getHeadID(), "S") {
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            Toast.makeText(Gp_AgreeApplysActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            // Moves the stored notice from "AF" to "SF" for this owner; initview's
                            // "SF" branch then shows it as accepted on the next open.
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "SF", "AF");
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("已同意该要求");
                            hasResponse.setVisibility(View.VISIBLE);
                            // Fetches the new friend's profile after the accept succeeds. Only a
                            // successful reply saves it, under self's id; a failed query is
                            // ignored and leaves the accept in place.
                            MarsServiceProxy.send(new CMD_QuerySpecificUser_TaskWrapper(joinNotic.getGroupId()) {
                                @Override
                                public void onOK() {
                                    // The DAO comes from the application context here, so this
                                    // save does not depend on the activity's fields or on the
                                    // activity still being open.
                                    GpApplication gpApplication=GpApplication.getInstance();
                                    UserInfoDao userInfoDao= UserInfoDao.getDBProxy(gpApplication.context);
                                    userInfoDao.save(queryUser,gpApplication.selfInfo.getId());
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    });
                } else if ("J".equals(joinNotic.getJoinType())) {
                    progressDialog.show();
                    // Adds the applicant (getAdminid) to the group. On failure the notice keeps
                    // type "J", so the buttons appear again the next time it is opened, although
                    // the screen now reports the request as expired.
                    MarsServiceProxy.send(new CMD_AddUserToGroup_TaskWrapper(joinNotic.getGroupId(), joinNotic.getAdminid()) {
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("该申请已失效");
                            hasResponse.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onOK() {
                            GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
                            // The group's last stored sync time is used as the start point of the
                            // member refresh, so only changes after that time are requested.
                            String findGroupTime = groupDao.findGroupTime(joinNotic.getGroupId(), self.getId());
                            // The refresh is sent and not awaited; the dialog is dismissed and the
                            // notice updated at once, whatever the refresh returns.
                            MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(joinNotic.getGroupId(), findGroupTime) {
                                @Override
                                public void onError() {
                                }

                                @Override
                                public void onOK() {

                                }
                            });
                            progressDialog.dismiss();
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "IJ", "J");
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("已同意该要求");
                            hasResponse.setVisibility(View.VISIBLE);
                        }
                    });

                } else if ("IN".equals(joinNotic.getJoinType())) {
                    // The "sysmsgtype" preference is written before the request is sent, so it
                    // stays set even if joining fails.
                    GpApplication app = GpApplication.getInstance();
                    app.dataHelper.putString("sysmsgtype", "IN");
                    progressDialog.show();
                    // Unlike "J", this adds self, because here the current user is the one
                    // accepting an invitation.
                    MarsServiceProxy.send(new CMD_AddUserToGroup_TaskWrapper(joinNotic.getGroupId(), self.getId()) {
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("该申请已失效");
                            hasResponse.setVisibility(View.VISIBLE);
                            // A failed accept marks the notice "HF". initview has no branch for
                            // it, so reopening loads only the image.
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "HF", "IN");

                        }

                        @Override
                        public void onOK() {
                            //保存数据
                            GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
                            Group group1 = new Group();
                            group1.setId(joinNotic.getGroupId());
                            group1.setHeadID(joinNotic.getGroupHead());
                            group1.setName(joinNotic.getGroupName());
                            group1.setG_type(joinNotic.getGropType());
                            group1.setNotice(joinNotic.getGroupNotic());
                            // Assumes the reply list has at least one entry; the first entry's
                            // msgTime, turned into a string by concatenation, becomes the group's
                            // sync time.
                            group1.setSysTime(response.list[0].msgTime + "");
                            group1.setInviteCode(joinNotic.getInviteCode());
                            groupDao.saveGroup(group1, self.getId());

                            // Starts from "0" rather than a stored time, because the group was
                            // only just saved and has no earlier member sync to continue from.
                            MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(joinNotic.getGroupId(), "0") {
                                @Override
                                public void onError() {
                                }

                                @Override
                                public void onOK() {

                                }
                            });


                            progressDialog.dismiss();
                            // "N" is what initview shows as an accepted invitation.
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "N", "IN");
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("已同意该要求");
                            hasResponse.setVisibility(View.VISIBLE);

                        }
                    });

                }
                break;
            case R.id.gp_refuse://拒绝改变信息
                agreeflag = false;
                if ("AF".equals(joinNotic.getJoinType())) {

                    StringBuffer sb = new StringBuffer();
                    sb.append("F");
                    sb.append("\t");
                    sb.append(self.getName());
                    sb.append("\t");
                    sb.append(self.getHeadID());

                    progressDialog.show();
                    // The same friend-request answer as the agree path, but with code "F"; success
                    // moves the notice from "AF" to "FFF".
                    MarsServiceProxy.send(new CMD_NewFriendReqAnswer_TaskWrapper(joinNotic.getGroupId(), self.getName(), self.getHeadID(), "F") {

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            Toast.makeText(Gp_AgreeApplysActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "FFF", "AF");
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("已拒绝该要求");
                            hasResponse.setVisibility(View.VISIBLE);
                        }
                    });
                    //发送通讯的命令
                } else if ("J".equals(joinNotic.getJoinType())) {
                    progressDialog.show();
                    // Refuses the applicant (getAdminid) with code "R"; success stores "RJ", which
                    // initview shows as refused.
                    MarsServiceProxy.send(new CMD_RefuseJoinGroup_TaskWrapper(joinNotic.getGroupId(), joinNotic.getAdminid(), "R") {
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            Toast.makeText(Gp_AgreeApplysActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "RJ", "J");
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("已拒绝该要求");
                            hasResponse.setVisibility(View.VISIBLE);
                        }
                    });

                } else if ("IN".equals(joinNotic.getJoinType())) {
                    progressDialog.show();
                    // Declines self's own invitation with code "IR", rather than refusing another
                    // user as in the "J" case; success stores "IRR".
                    MarsServiceProxy.send(new CMD_RefuseJoinGroup_TaskWrapper(joinNotic.getGroupId(), self.getId(), "IR") {
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            Toast.makeText(Gp_AgreeApplysActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "IRR", "IN");
                            agree.setVisibility(View.GONE);
                            refuse.setVisibility(View.GONE);
                            hasResponse.setText("已拒绝该要求");
                            hasResponse.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            case R.id.gp_inviter://邀请人跳转相关
                break;
        }
    }




}
