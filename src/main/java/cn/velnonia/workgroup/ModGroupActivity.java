/*
 * Lets the user edit one text value of a group: its name, the user's own nickname in it, or its
 * notice. The "ModG" intent extra picks which one, and onCreate uses it to set a character limit
 * and prefill the editor. A text watcher keeps the confirm button's color, clickability and count
 * label in step with that limit. Confirming sends a member-info or group-info command through
 * MarsServiceProxy; on success the callback saves the group locally and hands it back with result
 * code 2 for a nickname or 3 for a name or notice. Leaving by back returns the group with the same
 * codes.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_ModifyGroupInfo_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_ModifyGroupMemberInfo_TaskWrapper;

import com.bytedance.applog.tracker.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ModGroupActivity extends RtxBaseActivity implements View.OnClickListener {

    /**
     * Mode string from the "ModG" extra, compared again in onKeyDown and onClick; only
     * "groupName", "nickName" and "GroupNotic" lead to any action, and the extra must be present
     * because a null here fails at the first equals call.
     */
    private String modG = "";
    private ImageView backIcon;
    private TextView titleName, rightTv;
    private EditText info;
    /**
     * Character limit of the current mode: 10 for name and nickname, 80 for the notice; it stays 0
     * for an unknown mode, so any non-empty text is then over the limit.
     */
    private int number;

    private UserInfoDao userInfoDao;
    private GroupDao groupDao;

    private UserInfo member;
    private UserInfo self;
    private Group group;

    private MyProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_mod_group);
        findView();
        addListener();
        self = GpApplication.getInstance().selfInfo;
            Intent intent = getIntent();
            // The group arrives as a serialized extra, so edits land on this activity's own copy,
            // which is what every result intent returns under "Group".
            group = (Group) intent.getSerializableExtra("GroupInfo");
            modG = intent.getStringExtra("ModG");
            String oldnikname = intent.getStringExtra("NickName");
            String notie = intent.getStringExtra("GroupNotic");
            if (modG.equals("groupName")) {
                number = 10;
                titleName.setText(getResources().getString(R.string.gp_groupName));
                info.setText(group.getName());
            } else if (modG.equals("nickName")) {
                number = 10;
                titleName.setText(getResources().getString(R.string.gp_nickName));
                info.setText(oldnikname);
            } else if (modG.equals("GroupNotic")) {
                number = 80;
                titleName.setText(getResources().getString(R.string.gp_groupnotice));
                info.setText(notie);
            }
            // Puts the cursor after the prefilled text.
            info.setSelection(info.getText().length());
    }

    /**
     * 绑定控件
     */
    private void findView() {
        progressDialog = new MyProgressDialog(this);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        rightTv = (TextView) findViewById(R.id.rightTv);
        info = (EditText) findViewById(R.id.info);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        groupDao = GroupDao.getDBProxy(mContext);
    }

    /**
     * 监听
     */
    private void addListener() {
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        info.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Over the limit the confirm button turns red and stops taking clicks; at or under
                // it, black and clickable. Empty text only turns it gray and leaves it clickable,
                // so the empty check in onClick is what stops an empty submit.
                if (s.length() > number) {
                    rightTv.setTextColor(getResources().getColor(R.color.gp_red));
                    rightTv.setClickable(false);
                } else {
                    rightTv.setTextColor(getResources().getColor(R.color.gp_black));
                    rightTv.setClickable(true);
                }
                if (s.length() == 0) {
                    rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
                }
                // A hard cap of 80 in every mode: pasting 95 characters cuts them to 80. The
                // setText call runs this watcher again, which then sees exactly 80 and does not
                // cut again. In the 10-character modes, text of 11 to 80 characters is kept but
                // the button stays disabled.
                if (s.length() > 80) {
                    info.setText(info.getText().toString().substring(0, 80));
                    info.setSelection(80);
                    makeTextShort("输入字数已达上限");
                }
                // Shows the count against the limit, for example 7 characters of a name give
                // "确定(7/10)".
                rightTv.setText(String.valueOf("确定(" + info.getText().toString().length()) + "/" + number + ")");
            }
        });
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // Result 1 and closing happen only when the message carries this group's session name;
            // for another session the dialog is dismissed and the screen stays open.
            case 2017:
                progressDialog.dismiss();
                if (msg.obj.toString().equals(group.getSessionName())) {
                    setResult(1);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back icon in onClick: the same result codes per mode, then finish; the
        // method returns false even after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("Group", group);
            if (modG.equals("groupName")) {
                setResult(3, intent);
            } else if (modG.equals("nickName")) {
                setResult(2, intent);
            } else if (modG.equals("GroupNotic")) {
                setResult(3, intent);
            }
            this.finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            Intent intent = new Intent();
            intent.putExtra("Group", group);
            if (modG.equals("groupName")) {
                setResult(3, intent);
            } else if (modG.equals("nickName")) {
                setResult(2, intent);
            } else if (modG.equals("GroupNotic")) {
                setResult(3, intent);
            }
            this.finish();
        } else if (viewId == R.id.rightTv) {
            // The text is not trimmed before this check, so a value of only spaces is accepted and
            // sent.
            String xz = info.getText().toString();
            // 输入框
            if (xz == null || "".equals(xz)) {
                makeTextLong("输入框不能为空");
            } else {
                progressDialog.setMessage("正在修改，请稍后...");
                progressDialog.show();
                // 修改群个人昵称
                if (modG.equals("nickName")) {
                    // The server gets the text as typed, while onOK stores the trimmed text
                    // locally, so leading or trailing spaces can differ between the two.
                    CMD_ModifyGroupMemberInfo_TaskWrapper cmd = new CMD_ModifyGroupMemberInfo_TaskWrapper("GPM",
                            group.getId(), self.getId(), xz) {
                        @Override
                        public void onOK() {
                            group.setSysTime(groupTime);
                            // 保存到本地
                            String nikname = info.getText().toString().trim();
                            groupDao.updateGpmsNearName(group.getId(), self.getId(), nikname);
                            groupDao.saveGroup(group, self.getId());
                            Intent intent = new Intent();
                            intent.putExtra("Group", group);
                            setResult(2, intent);
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onError() {
                            makeTextLong(reason);
                            progressDialog.dismiss();
                        }
                    };
                    // 运行
                    MarsServiceProxy.send(cmd);
                    // 修改群名称或者公告
                } else if (modG.equals("GroupNotic") || modG.equals("groupName")) {
                    // The group is edited before sending because the command is built from the
                    // group object itself; oldName lets onError restore a failed name change,
                    // while a failed notice change is restored from the original intent extra
                    // instead.
                    final String oldName = group.getName();
                    if (modG.equals("GroupNotic")) {
                        group.setNotice(xz);
                    } else {
                        group.setName(xz);
                    }
                    // 修改群名称（群基本信息）
                    MarsServiceProxy.send(new CMD_ModifyGroupInfo_TaskWrapper(group) {
                        @Override
                        public void onOK() {
                            group.setSysTime(groupTime);
                            groupDao.saveGroup(group, self.getId());
                            // Also writes the group's current name under the session key "G" plus
                            // the group id, in both name and notice mode.
                            GpApplication.getInstance().dbhelper.updateNearName(self.getId(),
                                    "G" + group.getId(), group.getName());
                            Intent intent = new Intent();
                            intent.putExtra("Group", group);
                            setResult(3, intent);
                            progressDialog.dismiss();
                            finish();
                        }
                        @Override
                        public void onError() {
                            if (modG.equals("GroupNotic")) {
                                group.setNotice(ModGroupActivity.this.getIntent().getStringExtra("GroupNotic"));
                            } else {
                                group.setName(oldName);
                            }
                            progressDialog.dismiss();
                            makeTextLong("修改失败");
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes each character that is not an ASCII letter, an ASCII digit or in the U+4E00 to
     * U+9FA5 CJK range, then trims; for example "Team #1 群!" becomes "Team1群".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

}
