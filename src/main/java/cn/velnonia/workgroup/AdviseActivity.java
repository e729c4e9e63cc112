/*
 * Collects a free-text reason and sends it as either a friend request or a join-group application,
 * chosen by the "AdviseType" extra of the launching intent. onCreate builds the views and then
 * wires the clicks. The submit click reads the "GUID" extra and the typed text, shows a progress
 * dialog and hands a task wrapper to MarsServiceProxy.send. The anonymous wrapper subclasses
 * report the outcome through onOK or onError. Each of these shows a short message, dismisses the
 * shared dialog and finishes the screen.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_ApplyJoinGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_NewFriendRequest_TaskWrapper;

import com.bytedance.applog.tracker.Tracker;

public class AdviseActivity extends RtxBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleName;
    private EditText advise_content;
    private TextView submit;
    /**
     * Created once in initView and shared by every submit path, so the send callbacks can dismiss
     * the same instance that was shown.
     */
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_advise);
        // initView must run before adListener, because the listeners are attached to views that
        // initView looks up; reversing the calls would set listeners on null fields.
        initView();
        adListener();
    }

    private void initView() {
        progressDialog = new MyProgressDialog(this);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        advise_content = (EditText) findViewById(R.id.advise_content);
        // The submit action is the title bar's right-hand text view, so onClick matches it on
        // R.id.rightTv rather than on a dedicated button id.
        submit = (TextView) findViewById(R.id.rightTv);
        submit.setText("提交");
        titleName.setText("申请理由");
        advise_content.setHint(getResources().getString(R.string.gp_advise_hint_safe));
    }

    private void adListener() {
        backIcon.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            finish();
        } else if (viewId == R.id.rightTv) {
            // The dialog stays up until one of the send callbacks dismisses it, or is dismissed
            // at once when no request is sent. Success and
            // failure both dismiss it and close the screen.
            progressDialog.setMessage("正在发送申请，请稍后……");
            progressDialog.show();
            String guid = getIntent().getStringExtra("GUID");
            // The text is sent as typed, with no trimming or length check, so an empty field still
            // produces a request.
            String content = advise_content.getText().toString();
            String adviseType = getIntent().getStringExtra("AdviseType");
            // Putting the literal first means a missing "AdviseType" extra (null) falls through to
            // the final else instead of throwing; any value other than "user" or "group" does the
            // same.
            if ("user".equals(adviseType)) {
                MarsServiceProxy.send(new CMD_NewFriendRequest_TaskWrapper(guid, content) {
                    @Override
                    public void onOK() {
                        makeTextShort("请求发送成功");
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError() {
                        makeTextShort("请求发送失败");
                        progressDialog.dismiss();
                        finish();
                    }
                });
            } else if ("group".equals(adviseType)) {
                MarsServiceProxy.send(new CMD_ApplyJoinGroup_TaskWrapper(guid, content) {
                    @Override
                    public void onOK() {
                        makeTextShort("请求发送成功");
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError() {
                        makeTextShort("请求发送失败");
                        progressDialog.dismiss();
                        finish();
                    }
                });
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void processMessage(Message message) {
        int code = message.what;
    }


}
