/*
 * Backs a list of system notices (group invitations, join requests, friend requests and their
 * outcomes), drawing one row per JoinNotic according to its join-type code. getView picks the
 * row's texts, icon options and the state of an agree button from that code. Tapping the button
 * for an actionable type sends a request through MarsServiceProxy. On success or failure it writes
 * a new type for the notice through JoinGroupDao, then reloads the whole list from the database
 * via updateMessage. Tapping the row body opens a detail screen for most types. setProgressDialog
 * must be called before any agree tap, because the click handler shows and dismisses that dialog
 * without a null check.
 */
package cn.velnonia.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import cn.velnonia.mars.cmdtask_user.CMD_NewFriendReqAnswer_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_QuerySpecificUser_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.Gp_AgreeApplysActivity;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxPersonCardsActivity;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are rebuilt from the database after every agree action, so the persisted join
 * type is what decides how each row looks.
 */
public class SystemMsgAdapter extends BaseAdapter {

    /**
     * Shown while an agree request is in flight; stays null until setProgressDialog is called.
     */
    private MyProgressDialog progressDialog;
    protected LayoutInflater mInflater;
    /**
     * Held by reference, so updateItems changes the caller's list in place rather than a copy.
     */
    protected List<JoinNotic> list;
    protected Resources res;
    protected Activity activity;
    protected GroupDao groupdao;
    /**
     * Used both to rewrite a notice's type after an agree action and to reload the list in
     * updateMessage.
     */
    private JoinGroupDao joinGroupDao;

    /**
     * The signed-in user; its id scopes every DAO lookup and its name and head id are sent when
     * answering a friend request.
     */
    protected UserInfo self;

    /**
     * The inflater and resources come from ctx, while the DAOs and every started activity use act.
     */
    public SystemMsgAdapter(Activity act, Context ctx, List<JoinNotic> data, UserInfo self) {
        this.mInflater = LayoutInflater.from(ctx);
        this.list = data;
        res = ctx.getResources();
        activity = act;
        groupdao = GroupDao.getDBProxy(activity);
        joinGroupDao = JoinGroupDao.getDBProxy(activity);
        this.self = self;
    }

    /**
     * Replaces the contents of the shared list with a copy of data but does not call
     * notifyDataSetChanged, so callers other than updateMessage must notify themselves.
     */
    public void updateItems(List<JoinNotic> data) {
        list.clear();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i));
        }
    }

    /**
     * Besides storing the dialog, sets its "sending request, please wait" message once, so every
     * agree action shows the same text.
     */
    public void setProgressDialog(MyProgressDialog dialog) {
        progressDialog = dialog;
        progressDialog.setMessage("正在发送请求，请稍后...");
    }

    /**
     * Appends one notice without notifying the view.
     */
    public void updateItems(JoinNotic vo) {
        list.add(vo);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Inflates a fresh row on each call without reusing convertView, resets the agree button to an
     * enabled "Agree" state, then lets the branch matching the join type override text, visibility
     * and enabled state. A type that matches no branch keeps that default button, but tapping it
     * does nothing because the click handler only acts on AF, J and IN.
     */
    @SuppressLint({"ResourceAsColor", "WrongViewCast"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = mInflater.inflate(R.layout.gp_system_message_item, null);
        TextView groupname = (TextView) rowView.findViewById(android.R.id.text1);// 群名
        TextView msg = (TextView) rowView.findViewById(android.R.id.text2); // 群消息
        TextView msg1 = (TextView) rowView.findViewById(R.id.gp_nodisturbe_unreadmsg);// 群消息
        ImageView image = (ImageView) rowView.findViewById(R.id.icon);// 头像

        RelativeLayout relativeItem = (RelativeLayout) rowView.findViewById(R.id.relativeItem);
        TextView agreeAply = (TextView) rowView.findViewById(R.id.lastMsgTime);
        // final so the click listeners below can capture it; they read its type at click time, not
        // at bind time.
        final JoinNotic joinNotic = (JoinNotic) getItem(position);
        agreeAply.setBackgroundResource(R.drawable.gp_sys_textview_backgroud);
        agreeAply.setVisibility(View.VISIBLE);
        agreeAply.setText("同意");
        agreeAply.setTextColor(res.getColor(R.color.gp_white));
        // Group-related types load the icon with the group image options, user-related ones (IR,
        // J, IJ, RJ, AF, SF, SSF, FF, FFF) with the user options.
        if ("del".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.Groupoptions, null);
            msg.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.INVISIBLE);
        } else if ("IN".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.Groupoptions, null);
            msg.setText("邀请您加群");
            msg1.setText("邀请人：" + joinNotic.getAdminName());
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setEnabled(true);
        } else if ("N".equals((joinNotic.getJoinType()))) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.Groupoptions, null);
            msg.setText("邀请您加群");
            msg1.setText("邀请人：" + joinNotic.getAdminName());
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setText("已添加");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);
        } else if ("IR".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            msg.setText("拒绝加入：" + joinNotic.getAdminName());
            msg1.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.INVISIBLE);
        } else if ("R".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.Groupoptions, null);
            msg.setText("拒绝您加入");
            agreeAply.setVisibility(View.INVISIBLE);
        } else if ("J".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            Group group = groupdao.findGroup(self.getId(), joinNotic.getGroupId());
            if (group == null) {
                msg.setText("申请加入：");
            } else {
                msg.setText("申请加入：" + group.getName());
            }
            // A missing reason is shown as an explicit "empty" placeholder here, while IJ and RJ
            // show just the bare label.
            if (joinNotic.getReason() == null) {
                msg1.setText("申请理由：空");
            } else {
                msg1.setText("申请理由：" + joinNotic.getReason());
            }
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setEnabled(true);
        } else if ("IJ".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            Group group = groupdao.findGroup(self.getId(), joinNotic.getGroupId());
            if (group != null && group.getName() != null) {
                msg.setText("申请加入：" + group.getName());
            } else {
                msg.setText("申请加入");
            }
            if (joinNotic.getReason() == null) {
                msg1.setText("申请理由：");
            } else {
                msg1.setText("申请理由：" + joinNotic.getReason());
            }
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setText("已同意");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);
        } else if ("RJ".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            // Only this branch skips the DAO lookup when the group id is null.
            Group group = joinNotic.getGroupId() != null
                    ? groupdao.findGroup(self.getId(), joinNotic.getGroupId()) : null;
            if (group != null) {
                msg.setText("申请加入：" + group.getName());
            } else {
                msg.setText("申请加入：");
            }
            if (joinNotic.getReason() == null) {
                msg1.setText("申请理由：");
            } else {
                msg1.setText("申请理由：" + joinNotic.getReason());
            }
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setText("已拒绝");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);
        } else if ("AF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            msg.setText("申请加您为好友");
            msg1.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setEnabled(true);
        } else if ("SF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            msg.setText("申请加您为好友");
            msg1.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setText("已同意");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);
        } else if ("SSF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            msg.setText("同意加您为好友");
            msg1.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.INVISIBLE);
        } else if ("FF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            msg.setText("拒绝加您为好友");
            msg1.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.INVISIBLE);
        } else if ("FFF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            msg.setText("申请加您为好友");
            msg1.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setText("已拒绝");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);
        } else if ("IRR".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.Groupoptions, null);
            msg.setText("您已拒绝加群");
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setText("已拒绝");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);
        } else if ("HF".equals(joinNotic.getJoinType())) {
            ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.Groupoptions, null);
            msg.setText("该邀请已失效");
            agreeAply.setBackgroundResource(R.color.gp_transparent);
            agreeAply.setVisibility(View.VISIBLE);
            agreeAply.setText("已失效");
            agreeAply.setTextColor(res.getColor(R.color.gp_buttongrey));
            agreeAply.setEnabled(false);

        } else if ("newDel".equals(joinNotic.getJoinType())) {
            if (joinNotic.getGropType().equals("user")) {
                ImageLoader.getInstance().displayImage(joinNotic.getGroupHead(), image, CommonUtil.UserInfooptions, null);
            }
            msg.setText(joinNotic.getReason());
            agreeAply.setVisibility(View.INVISIBLE);
        }

        /**
         * 同意按钮添加监听器
         */
        agreeAply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click to the analytics tracker before any branch runs, including taps
                // that fall through to no action.
                Tracker.onClick(v);

                // Answers the friend request with "S" and the user's own name and head id; the
                // dialog stays up until one of the callbacks runs.
                if ("AF".equals(joinNotic.getJoinType())) {
                    progressDialog.show();
                    MarsServiceProxy.send(new CMD_NewFriendReqAnswer_TaskWrapper(joinNotic.getGroupId(),
                            self.getName(), self.getHeadID(), "S") {

                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            // Rewrites the notice with SF and AF so the reload in updateMessage
                            // draws it as the disabled "Agreed" row.
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "SF", "AF");
                            updateMessage();
                            // 同意好友后，查询下个人用户信息并保存起来
                            MarsServiceProxy.send(new CMD_QuerySpecificUser_TaskWrapper(joinNotic.getGroupId()) {
                                @Override
                                public void onOK() {
                                    UserInfoDao.getDBProxy(GpApplication.getInstance().context).save(queryUser,
                                            GpApplication.getInstance().selfInfo.getId());
                                }

                                @Override
                                public void onError() {

                                }

                            });
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The three type branches are separate ifs, so each returns early to keep a
                    // later check from running.
                    return;
                }
                if ("J".equals(joinNotic.getJoinType())) {
                    progressDialog.show();
                    // Adds the applicant, whose id is the notice's admin id, to the group.
                    MarsServiceProxy.send(new CMD_AddUserToGroup_TaskWrapper(joinNotic.getGroupId(),
                            joinNotic.getAdminid()) {

                        @Override
                        public void onOK() {
                            GroupDao dbGroup = GroupDao.getDBProxy(GpApplication.getInstance().context);
                            // The stored group time for this group is passed so the member refresh
                            // can work from it; its callbacks are empty, so the refresh result
                            // never affects this flow.
                            String groupprotectTimes = dbGroup.findGroupTime(joinNotic.getGroupId(), self.getId());
                            MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(joinNotic.getGroupId(),
                                    groupprotectTimes) {

                                @Override
                                public void onOK() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                            progressDialog.dismiss();
                            // Marks the request as IJ; this variant also passes the admin id, so
                            // the update can target this applicant's notice.
                            joinGroupDao.updateGroup2(joinNotic.getGroupId(), self.getId(), "IJ", "J",
                                    joinNotic.getAdminid());
                            updateMessage();
                        }

                        @Override
                        public void onError() {
                            // Unlike IN, a failed J accept leaves the notice unchanged and only
                            // shows an "operation failed" toast.
                            progressDialog.dismiss();
                            Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                if ("IN".equals(joinNotic.getJoinType())) {
                    // Records "IN" under the sysmsgtype key in the app's data helper before the
                    // request is sent.
                    GpApplication.getInstance().dataHelper.putString("sysmsgtype", "IN");
                    progressDialog.show();
                    // Adds the signed-in user to the inviting group.
                    MarsServiceProxy.send(new CMD_AddUserToGroup_TaskWrapper(joinNotic.getGroupId(), self.getId()) {

                        @Override
                        public void onOK() {
                            GroupDao dbGroup = GroupDao.getDBProxy(GpApplication.getInstance().context);

                            // The group is not yet in the local table, so it is built from the
                            // notice's fields and saved before the member refresh.
                            Group grp = new Group();
                            grp.setId(joinNotic.getGroupId());
                            grp.setHeadID(joinNotic.getGroupHead());
                            grp.setName(joinNotic.getGroupName());
                            grp.setG_type(joinNotic.getGropType());
                            grp.setNotice(joinNotic.getGroupNotic());
                            // Reads the first entry of the task's response list, so a successful
                            // reply must carry at least one element.
                            grp.setSysTime(response.list[0].msgTime + "");
                            grp.setInviteCode(joinNotic.getInviteCode());

                            dbGroup.saveGroup(grp, self.getId());

                            // Passes "0" as the time because the group was just created locally
                            // and has no stored time yet.
                            MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(joinNotic.getGroupId(), "0") {

                                @Override
                                public void onOK() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                            progressDialog.dismiss();
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "N", "IN");
                            updateMessage();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            // Failure is treated as an expired invitation: the notice becomes HF
                            // and the row turns into a disabled "Expired" label.
                            joinGroupDao.updateGroup(joinNotic.getGroupId(), self.getId(), "HF", "IN");
                            updateMessage();
                        }
                    });
                }
            }
        });

        // Set after the type branches and applies to every type; for friend rows it shows whatever
        // the notice holds in its group-name field.
        groupname.setText(joinNotic.getGroupName());

        // The row body has its own routing, separate from the agree button: FF, del and any
        // unlisted type do nothing.
        relativeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if ("FF".equals(joinNotic.getJoinType())) {
                    return;
                } else if ("del".equals(joinNotic.getJoinType())) {
                    return;
                } else if ("SSF".equals(joinNotic.getJoinType())) {
                    UserInfoDao dao = UserInfoDao.getDBProxy(activity);
                    // The person card opens only when the other user is already stored locally,
                    // for example saved by the query after accepting an AF request.
                    UserInfo userinfo = dao.find(GpApplication.getInstance().selfInfo.getId(), joinNotic.getGroupId());
                    if (userinfo != null) {
                        Intent intent = new Intent(activity, RtxPersonCardsActivity.class);
                        intent.putExtra("userId", joinNotic.getGroupId());
                        activity.startActivity(intent);
                    }
                } else if ("SF".equals(joinNotic.getJoinType()) || "FFF".equals(joinNotic.getJoinType())
                        || "N".equals(joinNotic.getJoinType()) || "IRR".equals(joinNotic.getJoinType())
                        || "IJ".equals(joinNotic.getJoinType()) || "RJ".equals(joinNotic.getJoinType())
                        || "AF".equals(joinNotic.getJoinType()) || "IN".equals(joinNotic.getJoinType())
                        || "J".equals(joinNotic.getJoinType())) {
                    // Passes the whole notice as an extra, so JoinNotic must be Serializable or
                    // Parcelable for this putExtra to compile.
                    Intent intent = new Intent(activity, Gp_AgreeApplysActivity.class);
                    intent.putExtra("joinNotic", joinNotic);
                    activity.startActivity(intent);
                } else {
                    return;
                }
            }
        });
        // Hides the second text line for every row, whatever the branch above set in it.
        msg1.setVisibility(View.GONE);
        return rowView;
    }

    /**
     * 重新读取系统消息列表（倒序）并刷新
     */
    private void updateMessage() {
        // The local list shadows the adapter's field; only the DAO result is reversed here.
        List<JoinNotic> list = joinGroupDao.findGroupNoticeList(self.getId());
        List<JoinNotic> joinNotices = new ArrayList();
        // Lists of zero or one element are used as returned, since reversing them changes nothing;
        // for example [a, b, c] becomes [c, b, a].
        if (list.size() > 1) {
            for (int i = list.size() - 1; i >= 0; i--) {
                joinNotices.add(list.get(i));
            }
            list.clear();
            list = joinNotices;
        }
        // Copies into the shared list and then notifies, so every row is redrawn from the freshly
        // stored types.
        updateItems(list);
        notifyDataSetChanged();
    }
}
