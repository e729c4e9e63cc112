package cn.velnonia.custom.adapter;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.TzTgDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_AddUserToGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_NewFriendRequest_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The people AddFriendActivity found: each row's add button (AddFriendAdapter$1) asks a friend
 * request ("addFriend") or adds the person to the group ("addGrouper"), each after a confirm dialog.
 */
public class AddFriendAdapter extends BaseAdapter {

    final RtxBaseActivity activity;
    final String flagActivity;
    final Group group;
    final UserInfo self;
    final TzTgDao tzTgDao;
    UserInfoDao userInfoDao;
    /** The member being added and its group, kept for the answer of the add. */
    UserInfo gpm_add;
    Group gp;
    private List<UserInfo> users = new ArrayList<UserInfo>();

    public AddFriendAdapter(RtxBaseActivity activity, String flagActivity, Group group) {
        this.activity = activity;
        this.flagActivity = flagActivity;
        this.group = group;
        this.self = GpApplication.getInstance().selfInfo;
        this.tzTgDao = TzTgDao.getInstance(activity);
        this.userInfoDao = UserInfoDao.getDBProxy(activity);
    }

    public void setData(List<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /** The user's friends by id. */
    HashMap<String, UserInfo> getAll_user() {
        HashMap<String, UserInfo> all = new HashMap<String, UserInfo>();
        for (UserInfo u : userInfoDao.findFriend(self.getId())) {
            all.put(u.getId(), u);
        }
        return all;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gp_add_friend_item, parent, false);
        }
        UserInfo user = getItem(position);
        ((ImageView) convertView.findViewById(R.id.head)).setImageBitmap(
                CommonUtil.createHead(activity.getResources(), user.getHeadID(), user.getId()));
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getName());
        convertView.findViewById(R.id.add).setOnClickListener(new AddFriendAdapter$1(this, user));
        return convertView;
    }

    /** Shows whom the request goes to (read only) and takes its message. */
    void addFriendDialog(UserInfo info) {
        EditText to = new EditText(activity);
        to.setText(info.getName());
        to.setFilters(new InputFilter[]{new AddFriendAdapter$2(this)});
        EditText resEditor = new EditText(activity);
        resEditor.setId(R.id.gp_add_friend_reason);
        resEditor.setHint(R.string.gp_add_friend_hint);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(to);
        body.addView(resEditor);
        new AlertDialog.Builder(activity).setTitle(R.string.gp_add_friend).setView(body)
                .setPositiveButton(R.string.gp_ok, new AddFriendAdapter$3(this, resEditor, info))
                .setNegativeButton(R.string.gp_cancel, new AddFriendAdapter$4(this)).show();
    }

    /** Asks to confirm adding the user to the group. */
    void addGPMDialog(Group group, UserInfo userInfo) {
        EditText text = new EditText(activity);
        text.setText(activity.getString(R.string.gp_add_grouper_confirm, userInfo.getName(), group.getName()));
        text.setFilters(new InputFilter[]{new AddFriendAdapter$5(this)});
        new AlertDialog.Builder(activity).setTitle(R.string.gp_add_grouper).setView(text)
                .setPositiveButton(R.string.gp_ok, new AddFriendAdapter$6(this, group, userInfo))
                .setNegativeButton(R.string.gp_cancel, new AddFriendAdapter$7(this)).show();
    }

    /** params: the user's id, the request's text. */
    class AddFriend extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            MarsServiceProxy.send(new CMD_NewFriendRequest_TaskWrapper(params[0], params[1]) {
                @Override
                public void onOK() {
                    activity.makeTextShort("请求发送成功");
                }

                @Override
                public void onError() {
                    activity.makeTextShort("请求发送失败");
                }
            });
            return null;
        }
    }

    /** params: the group's id, the user's id. */
    class AddGrouper extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            MarsServiceProxy.send(new CMD_AddUserToGroup_TaskWrapper(params[0], params[1]) {
                @Override
                public void onOK() {
                    GroupDao.getDBProxy(activity).saveGroupMem(gp, self.getId(), gpm_add);
                    activity.makeTextShort("添加成功");
                    activity.setResult(RtxBaseActivity.RESULT_OK);
                }

                @Override
                public void onError() {
                    activity.makeTextShort("添加失败");
                }
            });
            return null;
        }
    }
}
