package cn.velnonia.workgroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.SplitDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_DeleteGroupMember_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_DeleteGroup_TaskWrapper;
import cn.velnonia.tools.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A group ("Bean") with its members. Its menu offers the owner dissolving the group or adding
 * members (AddFriendActivity), and a member leaving it; each after a confirm dialog.
 */
public class Rtx_GroupActivity extends RtxBaseActivity implements View.OnClickListener {

    Group group;
    UserInfo self;
    SplitDialog sd;
    String memberId;
    private GroupDao groupDao;
    private ArrayAdapter<String> members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_member);
        self = GpApplication.getInstance().selfInfo;
        groupDao = GroupDao.getDBProxy(this);
        group = (Group) getIntent().getSerializableExtra("Bean");
        Group stored = groupDao.findGroup(self.getId(), group.getId());
        if (stored != null) {
            group = stored;
        }
        ((TextView) findViewById(R.id.titleName)).setText(group.getName());
        members = new ArrayAdapter<String>(this, R.layout.gp_simple_text_item, R.id.name, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_member)).setAdapter(members);
        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.rightIv).setOnClickListener(this);
        loadMembers();
    }

    private void loadMembers() {
        members.clear();
        boolean owner = false;
        List<UserInfo> list = groupDao.findGroupMem(group.getId(), self.getId());
        for (UserInfo u : list) {
            members.add(u.getName());
            owner |= u.getId().equals(self.getId()) && "2".equals(u.getRole());
        }
        if (owner) {
            sd = DialogUtil.createCustomSplitDialog(this, group.getName(), R.array.gp_group_owner);
            sd.list.setOnItemClickListener(new OwnerMenuListener(this, sd));
        } else {
            sd = DialogUtil.createCustomSplitDialog(this, group.getName(), R.array.gp_group_quit);
            sd.list.setOnItemClickListener(new MemberMenuListener(this));
        }
    }

    /** Confirms the operation ("解散" or "退出") on the group with this id. */
    void dialog(String id, String operate) {
        new AlertDialog.Builder(this).setMessage("确定" + operate + "该群?")
                .setPositiveButton(R.string.gp_ok, new ConfirmOperateListener(this, id, operate))
                .setNegativeButton(R.string.gp_cancel, new CancelOperateListener(this)).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIcon) {
            finish();
        } else if (v.getId() == R.id.rightIv) {
            sd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadMembers();
        }
    }

    /** params: the group's id. */
    class DelGroup extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            MarsServiceProxy.send(new CMD_DeleteGroup_TaskWrapper(params[0]) {
                @Override
                public void onOK() {
                    groupDao.delGroup(self.getId(), group.getId());
                    makeTextShort("解散群成功");
                    finish();
                }

                @Override
                public void onError() {
                    makeTextShort("解散群失败");
                }
            });
            return null;
        }
    }

    /** params: the group's id, the member leaving. */
    class DelGrouper extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            MarsServiceProxy.send(new CMD_DeleteGroupMember_TaskWrapper(group, params[1]) {
                @Override
                public void onOK() {
                    groupDao.delGroup(self.getId(), group.getId());
                    makeTextShort("退出群成功");
                    finish();
                }

                @Override
                public void onError() {
                    makeTextShort("退出群失败");
                }
            });
            return null;
        }
    }

    @Override
    public void processMessage(Message msg) {
    }

    /**
     * Owner's group menu: 0 asks to confirm "解散", 1 opens AddFriendActivity to add members. The split
     * dialog is closed first in every case.
     */
    private static class OwnerMenuListener implements AdapterView.OnItemClickListener {
        final Rtx_GroupActivity rtx_GroupActivity;
        final SplitDialog sd;

        OwnerMenuListener(Rtx_GroupActivity rtx_GroupActivity, SplitDialog splitDialog) {
            this.rtx_GroupActivity = rtx_GroupActivity;
            this.sd = splitDialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            sd.dismiss();
            if (position == 0) {
                rtx_GroupActivity.dialog(rtx_GroupActivity.group.getId(), "解散");
            } else if (position == 1) {
                Intent addMember = new Intent(rtx_GroupActivity, AddFriendActivity.class);
                Bundle b = new Bundle();
                // "addGrouper" together with the serialized group tells AddFriendActivity which flow
                // to run; the result comes back with request code 0.
                b.putString("flagActivity", "addGrouper");
                b.putSerializable("group", rtx_GroupActivity.group);
                addMember.putExtras(b);
                rtx_GroupActivity.startActivityForResult(addMember, 0);
            }
        }
    }

    /**
     * Member's group menu: only position 0 ("退出") does anything. It uses the activity's own sd field.
     */
    private static class MemberMenuListener implements AdapterView.OnItemClickListener {
        final Rtx_GroupActivity rtx_GroupActivity;

        MemberMenuListener(Rtx_GroupActivity rtx_GroupActivity) {
            this.rtx_GroupActivity = rtx_GroupActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            rtx_GroupActivity.sd.dismiss();
            if (position == 0) {
                rtx_GroupActivity.dialog(rtx_GroupActivity.group.getId(), "退出");
            }
        }
    }

    /**
     * Confirm action for dialog(). id is the group id, and operate picks the task.
     */
    private static class ConfirmOperateListener implements DialogInterface.OnClickListener {
        final Rtx_GroupActivity rtx_GroupActivity;
        final String id;
        final String operate;

        ConfirmOperateListener(Rtx_GroupActivity rtx_GroupActivity, String string, String string2) {
            this.rtx_GroupActivity = rtx_GroupActivity;
            this.id = string;
            this.operate = string2;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // memberId is set to the group id before either task starts.
            rtx_GroupActivity.memberId = id;
            // Only the exact text "退出" runs DelGrouper (group id, own id). Any other operate, such as
            // "解散", runs DelGroup.
            if ("退出".equals(operate)) {
                rtx_GroupActivity.new DelGrouper().execute(id,rtx_GroupActivity.self.getId());
            } else {
                rtx_GroupActivity.new DelGroup().execute(id);
            }
            Toast.makeText(rtx_GroupActivity, operate+"群...", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog only; no group state changes.
     */
    private static class CancelOperateListener implements DialogInterface.OnClickListener {
        final Rtx_GroupActivity rtx_GroupActivity;

        CancelOperateListener(Rtx_GroupActivity rtx_GroupActivity) {
            this.rtx_GroupActivity = rtx_GroupActivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
