/*
 * Lists the signed-in user's join-group notices in the reverse of the order JoinGroupDao returns
 * them, and lets the user clear them all. onCreate wires up the views, the adapter and the
 * progress dialog the adapter shares. Each onResume reloads the list through getMessage.
 * processMessage reloads it again or dismisses the dialog when handler messages arrive.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.SystemMsgAdapter;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AlertDialog;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

public class RtxSysmsgActivity extends RtxBaseActivity implements
        View.OnClickListener
{

    private ImageView backIcon;
    private TextView titleName;
    private TextView clearNotic;
    ListView list_view;
    /**
     * The backing list is handed to the adapter at creation; the clear action empties it directly.
     */
    List<JoinNotic> list_data;
    SystemMsgAdapter adapter;
    UserInfo self;
    private JoinGroupDao joinGroupDao;
    private MyProgressDialog progressDialog;
    private SwipeHelper mSwipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_system_message);
        mSwipeHelper=new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        self = GpApplication.getInstance().selfInfo;
        list_view = (ListView) findViewById(R.id.systemList);

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getResources().getString(R.string.gp_system_msg));
        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        clearNotic = (TextView) findViewById(R.id.rightTv);
        clearNotic.setText("清空");
        clearNotic.setOnClickListener(this);
        list_data = new ArrayList<JoinNotic>();
        adapter = new SystemMsgAdapter(RtxSysmsgActivity.this,
                RtxSysmsgActivity.this, list_data, self);
        list_view.setAdapter(adapter);

        joinGroupDao = JoinGroupDao.getDBProxy(mContext);

        progressDialog = new MyProgressDialog(RtxSysmsgActivity.this);
        // The adapter receives the same progress dialog that processMessage dismisses on codes
        // 1999 and 411.
        adapter.setProgressDialog(progressDialog);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessage();
    }

    /**
     * Reads the current user's notices and shows them in the reverse of the order the DAO returns.
     * Example: [a, b, c] becomes [c, b, a]. Lists of zero or one item skip the loop, since
     * reversing them changes nothing. The result goes to the adapter through updateItems, followed
     * by notifyDataSetChanged.
     */
    private void getMessage() {
        List<JoinNotic> reverse_data = new ArrayList<JoinNotic>();

        List<JoinNotic> temp_data = joinGroupDao.findGroupNoticeList(self.getId());

        if (temp_data.size() > 1) {
            for (int i = temp_data.size() - 1; i >= 0; i--) {
                reverse_data.add(temp_data.get(i));
            }

            // The DAO's list is emptied and replaced by the reversed copy.
            temp_data.clear();
            temp_data = reverse_data;
        }

        adapter.updateItems(temp_data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == backIcon) {
            finish();
        } else if (v == clearNotic) {
            clearDialog();
        }
    }

    /**
     * Clearing runs only after confirmation. It deletes the notices from the store, empties the
     * on-screen list and removes the system-notice session from the message database. Cancel does
     * nothing beyond tracking the tap.
     */
    private void clearDialog() {
        new AlertDialog(this).builder().setTitle("提醒").setMsg("清空系统通知？")
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        joinGroupDao.delAllNotic(self.getId());
                        list_data.clear();
                        adapter.notifyDataSetChanged();
                        GpApplication.getInstance().dbhelper.removeSessioin("系统通知", self.getId());
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                    }
                }).show();
    }

    @Override
    public void processMessage(Message msg) {
        // 1999 dismisses the dialog and reloads the notices, 411 only dismisses it, and all other
        // codes are ignored.
        switch (msg.what) {
            case 1999:
                progressDialog.dismiss();
                getMessage();
                break;
            case 2001:
                break;
            case 411:
                progressDialog.dismiss();
                break;
            case 316:
                break;
            default:
                break;
        }

    }
}
