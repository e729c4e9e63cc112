/*
 * Shows the chat-details screen for a one-to-one conversation with the friend whose UserInfo
 * arrives in the "userInfo" extra: avatar, name, pin-to-top and do-not-disturb switches, and
 * entries that open other screens. Each switch change, and the clear-history confirmation, sends a
 * CMD_SessionOpt_TaskWrapper command ("TOP", "DISTURB" or "CLEAR") for the friend's session name
 * through MarsServiceProxy. Only its onOK callback writes the local database and redraws the
 * switch. A successful clear sets isCleared, so leaving by the back icon or the back key returns
 * result 10 instead of 9.
 */
package cn.velnonia.workgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.switchbutton.GiftSwitch;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionOpt_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.MD5;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

public class RtxFriendActivity extends RtxBaseActivity implements View.OnClickListener {

    private ImageView ivBack, ivHead, ivCreateGroup;
    private RelativeLayout rlToTop, rlDnd, rlClearHistory, rlHistory, rlChatPic, rlChatfile;
    private TextView tvName, titleName;
    private GiftSwitch gsToTop, gsDnd;
    /**
     * friendInfo is the conversation peer read from the intent; self is the logged-in user whose
     * id keys every local database update made here.
     */
    private UserInfo friendInfo, self;
    private MD5 md5;
    /**
     * Kept so the clear-history AlertDialog can be built from inside anonymous listeners.
     */
    private Context context;
    private UserInfoDao userInfoDao;
    private SeqNumberDao seqNumberDao;
    private SwipeHelper mSwipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_rtx_friend);
        context = this;
        // SwipeHelper is started here and must be finished in onPostCreate, so both lifecycle
        // calls stay paired.
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        md5 = new MD5();
        self = GpApplication.getInstance().selfInfo;
        // seqNumberDao is only used after a successful clear, to drop this session's sequence
        // record.
        seqNumberDao = SeqNumberDao.getInstance(mContext);
        // The extra must be present: initViews dereferences friendInfo at once and would throw on
        // null.
        friendInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        initViews();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.backIcon);
        ivBack.setOnClickListener(this);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("聊天详情");
        ImageLoader.getInstance().displayImage(friendInfo.getHeadID(), ivHead, CommonUtil.UserInfooptions, null);
        tvName.setText(friendInfo.getName());
        ivHead.setOnClickListener(this);
        ivCreateGroup = (ImageView) findViewById(R.id.iv_creategroup);
        ivCreateGroup.setOnClickListener(this);
        rlToTop = (RelativeLayout) findViewById(R.id.firstChatLayout);
        rlDnd = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        rlHistory = (RelativeLayout) findViewById(R.id.gp_foudhistroy);
        rlHistory.setOnClickListener(this);
        rlChatPic = (RelativeLayout) findViewById(R.id.chatpicvid);
        rlChatPic.setOnClickListener(this);
        rlChatfile = (RelativeLayout) findViewById(R.id.chatfilevid);
        rlChatfile.setOnClickListener(this);
        rlClearHistory = (RelativeLayout) findViewById(R.id.clearChatLayout);
        rlClearHistory.setOnClickListener(this);

        gsToTop = (GiftSwitch) findViewById(R.id.gp_firstChatSwitch);
        // Only an isTop of 0 shows the switch off; any other value shows it on.
        if (friendInfo.getIsTop() == 0) {
            gsToTop.setSwitchStatues(false);
        } else {
            gsToTop.setSwitchStatues(true);
        }
        // setView redraws the switch after its status is set, both here and in the callbacks.
        gsToTop.setView();
        gsToTop.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(final boolean isChecked) {
                // The flag goes to the server as "1" or "0" and is parsed back with
                // Integer.valueOf for the database, so only these two strings may be used.
                final String setting;
                if (isChecked) {
                    setting = "1";
                } else {
                    setting = "0";
                }
                // The database write and the switch redraw happen only in onOK; on error the user
                // just sees a short toast.
                MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("TOP", friendInfo.getSessionName(), setting) {
                    @Override public void onOK() {
                        // Updates the recent-session row keyed by the own id and the friend's
                        // session name, so the list order follows the server state.
                        GpApplication.getInstance().dbhelper.updateNearIsTop(self.getId(), friendInfo.getSessionName(),
                                Integer.valueOf(setting));
                        gsToTop.setSwitchStatues(isChecked);
                        gsToTop.setView();
                    }

                    @Override public void onError() {
                        makeTextShort("操作失败");
                    }
                });
            }
        });

        gsDnd = (GiftSwitch) findViewById(R.id.gp_noDisturbe);
        if (friendInfo.getNodisturbe() == 0) {
            gsDnd.setSwitchStatues(false);
        } else {
            gsDnd.setSwitchStatues(true);
        }
        gsDnd.setView();
        gsDnd.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(final boolean isChecked) {
                final String setting;
                if (isChecked) {
                    setting = "1";
                } else {
                    setting = "0";
                }

                MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("DISTURB", friendInfo.getSessionName(),
                        setting) {
                    @Override
                    public void onOK() {
                        // Same pattern as pin-to-top, but writes the do-not-disturb column.
                        GpApplication.getInstance().dbhelper.updateNearNoDis(self.getId(), friendInfo.getSessionName(),
                                Integer.valueOf(setting));
                        gsDnd.setSwitchStatues(isChecked);
                        gsDnd.setView();
                    }
                    @Override public void onError() {
                        makeTextShort("操作失败");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            // Result 10 when a clear succeeded during this visit, otherwise 9; onKeyDown keeps the
            // same rule.
            if (isCleared) {
                setResult(10);
            } else {
                setResult(9);
            }
            finish();

        } else if (viewId == R.id.iv_head) {
            Intent intent_RtxPersonCardsActivity = new Intent(this, RtxPersonCardsActivity.class);
            intent_RtxPersonCardsActivity.putExtra("info", friendInfo);
            // Request code 0 is the one onActivityResult checks, so the card screen can close this
            // one by returning result 1.
            startActivityForResult(intent_RtxPersonCardsActivity, 0);

        } else if (viewId == R.id.iv_creategroup) {
            Intent intent = new Intent(this, CreateChatFromFriendCardActivity.class);
            intent.putExtra("friendInfo", friendInfo);
            startActivity(intent);

        } else if (viewId == R.id.gp_foudhistroy) {
            Intent intent_Intent = new Intent(mContext, Gp_SearchHisActivity.class);
            // The type is set to 9 on this activity's own friendInfo object before it is passed
            // under the "GroupInfo" key, so the change persists here too.
            friendInfo.setType(9);
            intent_Intent.putExtra("GroupInfo", friendInfo);
            startActivity(intent_Intent);
        } else if (viewId == R.id.chatpicvid) {
            Intent intent_search = new Intent(mContext, ChatFileActivity.class);
            Log.i("friendInfo", friendInfo.toString());
            intent_search.putExtra("friendInfo", friendInfo);
            startActivity(intent_search);
        } else if (viewId == R.id.chatfilevid) {
            Intent intent_mappic = new Intent(mContext, ChatFile2Activity.class);
            intent_mappic.putExtra("friendInfo", friendInfo);
            startActivity(intent_mappic);
        } else {
            if (viewId == R.id.clearChatLayout) {
                clearHistoryDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count of 0 makes a held back key act once; the result logic mirrors the back
        // icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isCleared) {
                setResult(10);
            } else {
                setResult(9);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This screen handles no base-class messages.
     */
    @Override public void processMessage(Message msg) {

    }

    private void clearHistoryDialog() {
        // Only the positive button sends the CLEAR command, with an empty setting; the negative
        // button just records the click.
        new AlertDialog(context).builder().setTitle("提醒").setMsg("清空聊天记录?").setPositiveButton("确定", new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("CLEAR", friendInfo.getSessionName(), "") {
                    @Override
                    public void onOK() {
                        // After the server confirms, the local messages are deleted, then the
                        // recent-session entry is updated, then the session's sequence record is
                        // removed, and only then is the clear flagged.
                        GpApplication.getInstance().dbhelper.deleteHistory(self.getId(), friendInfo.getSessionName());
                        GpApplication.getInstance().dbhelper.UpdateNearWhenClearHistory(self.getId(),
                                friendInfo.getSessionName());
                        seqNumberDao.deleteById(self.getId(), friendInfo.getSessionName());
                        isCleared = true;
                    }
                    @Override  public void onError() {
                        makeTextShort("操作失败");
                    }
                });
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
            }
        }).show();
    }

    /**
     * Starts false and is set only by the CLEAR success callback; both exit paths read it.
     */
    private boolean isCleared = false;

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen as well when the card screen, opened with request code 0, returns
        // result 1.
        if (requestCode==0&&resultCode==1){
            finish();
        }
    }
}
