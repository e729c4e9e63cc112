/*
 * Shows a contact card for one user and lets the signed-in user message, video-call, dial, invite,
 * add or delete that person from it. onCreate works out which UserInfo to show from the launching
 * intent and looks up the views. Every onResume then calls initDatas, which decides friendship by
 * looking the user up in the local UserInfoDao under the signed-in user's id, and sets labels,
 * button visibility and the title popup to match. The shared isFriend and userInfo fields drive
 * both initDatas and the click handling in onClick. finish tells the caller whether a friend
 * deletion succeeded.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ActionItem;
import cn.velnonia.custom.adapter.TitlePopup;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_InviteUserInGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_DeleteFriend_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.webrtc.EmptyActivityToCallVideo;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RtxPersonCardsActivity extends RtxBaseActivity implements View.OnClickListener {

    private String ymcPath = "workgroup" + File.separator;
    private ImageView backIcon, rightIv;

    private TextView mobile, mood;
    private ImageView head;

    /**
     * self is the signed-in user, taken from the application; userInfo is the person the card
     * shows, and both onCreate and initDatas may replace it with the stored record.
     */
    private UserInfo self, userInfo;
    private UserInfoDao userInfoDao;
    private SwipeHelper mSwipeHelper;

    private MyProgressDialog progressDialog;

    private TitlePopup titlePopup;
    /**
     * Recomputed on every resume in initDatas; true only when the local store holds a record for
     * this user under self's id.
     */
    private boolean isFriend;
    private Button sendMsgBtn, videoCallBtn;
    private LinearLayout gp_linWorkAddress;
    private TextView leftTv, titleName;
    /**
     * Set only when the delete-friend request succeeds, and read by finish to choose the result
     * code.
     */
    private boolean isFriendDeleted = false;
    private String userId;

    /**
     * Comes from the isFromChat extra; when true, initDatas hides or shows the send button
     * according to isFriend.
     */
    private boolean isFromChat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_person_cards);
        mSwipeHelper=new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        userInfoDao = UserInfoDao.getDBProxy(RtxPersonCardsActivity.this);
        self = GpApplication.getInstance().selfInfo;
        // userInfo must be non-null by the end of onCreate, because initDatas dereferences it on
        // the first resume; it comes from the info extra unless the lookup below finds a stored
        // record.
        userInfo = (UserInfo) getIntent().getSerializableExtra("info");
        userId = getIntent().getStringExtra("userId");
        // A "userId" extra takes precedence: the stored record for that id, when one exists,
        // replaces whatever was passed as "info".
        if (userId != null) {
            UserInfo stored = userInfoDao.find(self.getId(), userId);
            if (stored != null) {
                userInfo = stored;
            }
        }
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);

        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    @Override
    protected void onResume() {
        // initDatas runs on every resume, so returning from another screen re-reads friendship
        // from the store and rebuilds the popup and labels.
        initDatas();
        super.onResume();
    }

    /**
     * Decides friendship and fills the card. Example: if find(self.getId(), userInfo.getId())
     * returns a record, finds is false and isFriend becomes true, and unless the isFromGroup extra
     * is set, userInfo is swapped for that stored record; if it returns null, or the id itself is
     * null, isFriend is false.
     */
    private void initDatas() {
        if (null != userInfo.getId()) {
            // Despite its name, finds is true when no record exists.
            boolean finds = (null == userInfoDao.find(self.getId(), userInfo.getId()));
            if (!finds) {
                isFriend = true;
                if (!getIntent().getBooleanExtra("isFromGroup", false)) {
                    userInfo = userInfoDao.find(self.getId(), userInfo.getId());
                }
            } else {
                isFriend = false;
            }
        } else {
            isFriend = false;
        }

        titleName.setText(userInfo.getName());

        //显示头像
        ImageLoader.getInstance().displayImage(userInfo.getHeadID(), head, CommonUtil.UserInfooptions);
        // An empty work address is shown as a dash.
        if ("".equals(userInfo.getWorkaddress())) {
            mood.setText("-");
        } else {
            mood.setText(userInfo.getWorkaddress());
        }


        // A fresh popup is built on each call, so actions added below do not pile up across
        // resumes.
        titlePopup = new TitlePopup(this,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Four display modes are checked in this order: re-invite mode from the inviteagain extra,
        // friend, reached from a department list, and stranger. Only the friend mode adds the
        // delete action to the popup and shows the menu icon, and only the friend and department
        // modes make the phone number tappable.
        if (getIntent().getBooleanExtra("inviteagain", false)) {
            if (isFriend == true) {
                // The literal string null is treated like a missing number and is not written to
                // the field.
                if (null != userInfo.getMobile() && !userInfo.getMobile().equals("null")) {
                    mobile.setText(userInfo.getMobile());
                    String phoneNum = userInfo.getMobile();
                }
            } else {
                mobile.setText("仅好友可见");
            }
            sendMsgBtn.setText("再次邀请");
            rightIv.setVisibility(View.GONE);
        } else if (isFriend) {
            if (null != userInfo.getMobile() && !userInfo.getMobile().equals("null")) {
                mobile.setText(userInfo.getMobile());
                mobile.setClickable(true);
                // Tapping the number opens a dialog whose button passes the number to the dialer
                // with ACTION_DIAL; no call is placed directly.
                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Tracker.onClick(v);
                        new AlertDialog(RtxPersonCardsActivity.this.mContext).builder()
                                .setPositiveButton("拨打电话", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Tracker.onClick(v);
                                        Uri uri = Uri.parse("tel:" + userInfo.getMobile());
                                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                });

            }
            sendMsgBtn.setText("发消息");
            rightIv.setVisibility(View.VISIBLE);
            titlePopup.addAction(new cn.velnonia.custom.adapter.ActionItem(RtxPersonCardsActivity.this,
                    "删除好友", null));
        } else if (getIntent().getBooleanExtra("isFromDept", false)) {
            if (null != userInfo.getMobile() && !userInfo.getMobile().equals("null")) {

                mobile.setText(userInfo.getMobile());
                mobile.setClickable(true);
                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        new AlertDialog(RtxPersonCardsActivity.this.mContext).builder()
                                .setPositiveButton("拨打电话", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Tracker.onClick(v);
                                        Uri uri = Uri.parse("tel:" + userInfo.getMobile());
                                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                });
            }
            sendMsgBtn.setText("加好友");
            rightIv.setVisibility(View.GONE);
        } else {
            mobile.setText("仅好友可见");
            mobile.setClickable(false);
            sendMsgBtn.setText("加好友");
            rightIv.setVisibility(View.GONE);
        }

        // The handler reads isFriend at tap time. For a friend it sends a delete request and
        // closes the card on success; otherwise the item opens AdviseActivity with request code 8.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(cn.velnonia.custom.adapter.ActionItem item,
                                    int position) {
                if (isFriend) {
                    RtxPersonCardsActivity.this.titlePopup.dismiss();
                    progressDialog.setMessage("正在删除");
                    progressDialog.show();
                    // onOK sets isFriendDeleted before finish, so the overridden finish returns
                    // result 1 to the caller.
                    MarsServiceProxy.send(new CMD_DeleteFriend_TaskWrapper(userInfo.getId()) {
                        @Override
                        public void onOK() {
                            isFriendDeleted = true;
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            makeTextShort("删除好友失败");
                        }
                    });
                } else {
                    RtxPersonCardsActivity.this.titlePopup.dismiss();
                    Intent adviseIntent = new Intent(RtxPersonCardsActivity.this, AdviseActivity.class);
                    adviseIntent.putExtra("GUID", userInfo.getId());
                    adviseIntent.putExtra("AdviseType", "user");
                    startActivityForResult(adviseIntent, 8);
                }
            }
        });

        // On one's own card, messaging, calling and the menu are hidden, overriding the mode
        // chosen above.
        if (null != userInfo.getId() && userInfo.getId().equals(self.getId())) {
            sendMsgBtn.setVisibility(View.GONE);
            videoCallBtn.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
        }
        // When opened from a chat, a friend loses both action buttons and a non-friend keeps the
        // send button. Because this runs after the self check, a non-friend's send button is made
        // visible again even if that check hid it.
        if(isFromChat){
            if(isFriend){
                sendMsgBtn.setVisibility(View.GONE);
                videoCallBtn.setVisibility(View.GONE);
            }else{
                sendMsgBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    // 初始化组件
    private void initViews() {
        progressDialog = new MyProgressDialog(RtxPersonCardsActivity.this);

        titleName = (TextView) findViewById(R.id.titleName);
        rightIv = (ImageView) findViewById(R.id.rightIv);
        rightIv.setImageResource(R.drawable.gp_menu_b);
        rightIv.setOnClickListener(this);

        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        head = (ImageView) findViewById(R.id.head);
        head.setOnClickListener(this);

        mood = (TextView) findViewById(R.id.mood);
        mobile = (TextView) findViewById(R.id.mobile);

        sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);
        sendMsgBtn.setOnClickListener(this);
        gp_linWorkAddress = (LinearLayout) findViewById(R.id.gp_linWorkAddress);
        videoCallBtn = (Button) findViewById(R.id.videoCallBtn);
        videoCallBtn.setOnClickListener(this);
    }

    /**
     * This screen acts on no handler messages.
     */
    @Override
    public void processMessage(Message msg) {
    }

    /**
     * Dispatches by view id. The send button follows the same mode order as initDatas: re-invite
     * first, then friend, then anyone else.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.sendMsgBtn) {
            if (getIntent().getBooleanExtra("inviteagain", false)) {
                // The invite request takes a list; here it holds only this user and goes to the
                // group id from the invitegroup extra.
                List<UserInfo> list = new ArrayList<UserInfo>();
                list.add(userInfo);
                String tousers = getIntent().getStringExtra("invitegroup");
                MarsServiceProxy.send(new CMD_InviteUserInGroup_TaskWrapper(tousers, list) {
                    @Override
                    public void onOK() {
                        makeTextShort("邀请发送成功");
                    }

                    @Override
                    public void onError() {
                        makeTextShort("邀请发送失败");
                    }
                });
            } else if (isFriend) {
                // bean is the same object as userInfo, so the session name and zeroed counters set
                // here also change userInfo.
                Bean bean = userInfo;
                // The session name is built from type 8 and the two user ids, and is saved under
                // sessionName in the app's data helper before the chat opens.
                bean.setSessionName(CommonUtil.MessageSessionName(8, self.getId(), bean.getId()));
                bean.setReceiveMsgNo(0);
                bean.setUrgencyMsgNo(0);
                GpApplication.getInstance().dataHelper.putString("sessionName", bean.getSessionName());
                try {
                    Intent intent = new Intent(RtxPersonCardsActivity.this, RtxChatActivity.class);
                    int seq = SeqNumberDao.getInstance(RtxPersonCardsActivity.this).selectMax(self.getId(), bean.getSessionName());

                    // If the highest stored sequence number equals the newest one in the message
                    // database and is not zero, the session is marked read on the server and the
                    // chat opens with needzhuan set to no. Otherwise the chat gets the stored
                    // sequence number. Example: 0 and 0 take the second path, and so do 40 and 42.
                    if (seq == GpApplication.getInstance().dbhelper.selectNewSeq(self.getId(), bean.getSessionName()) && seq != 0) {
                        MarsServiceProxy.send(new CMD_SessionRead_TaskWrapper(bean.getSessionName()));
                        intent.putExtra("Bean", bean);
                        intent.putExtra("needzhuan", "no");
                        startActivityForResult(intent, 5);
                    } else {
                        intent.putExtra("Bean", bean);
                        intent.putExtra("seq", seq);
                        startActivityForResult(intent, 5);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(RtxPersonCardsActivity.this, RtxChatActivity.class);
                    int imaxseq = GpApplication.getInstance().dbhelper.findmaxseq(self.getId(), bean.getId(), 9);
                    String[] aa = {bean.getSessionName(), String.valueOf(imaxseq)};
                    MarsServiceProxy.send(new CMD_SessionRead_TaskWrapper(aa[0]));
                    intent.putExtra("Bean", bean);
                    intent.putExtra("needzhuan", "no");
                    startActivityForResult(intent, 5);
                }
                // The card closes as soon as the chat has been started, on either path.
                finish();

            } else {
                Intent adviseIntent = new Intent(RtxPersonCardsActivity.this, AdviseActivity.class);
                adviseIntent.putExtra("GUID", userInfo.getId());
                adviseIntent.putExtra("AdviseType", "user");
                startActivityForResult(adviseIntent, 8);
            }
        } else if (id == R.id.videoCallBtn) {
            final String callTarget = userInfo.getId();
            String targetHead = userInfo.getHeadID();
            String targetName = userInfo.getName();
            Intent callIntent = new Intent(RtxPersonCardsActivity.this, EmptyActivityToCallVideo.class);
            // The call screen receives the target's id, name and avatar id from this card.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("callTarget", callTarget);
            callIntent.putExtra("targetName", targetName);
            callIntent.putExtra("targetHead", targetHead);
            callIntent.putExtra("isBJM", false);
            startActivity(callIntent);
        } else if (id == R.id.backIcon) {
            finish();
        } else if (id == R.id.rightIv) {
            titlePopup.show(v);
        } else if (id == R.id.head) {
            Intent intent = new Intent(RtxPersonCardsActivity.this, ImageShowerActivity.class);
            intent.putExtra("imgName", userInfo.getHeadID());
            startActivity(intent);
        }
    }

    /**
     * Every exit passes through here, including back and opening a chat: the result is 1 after a
     * successful friend deletion and 2 otherwise.
     */
    @Override
    public void finish() {
        setResult(isFriendDeleted ? 0x001 : 0x002);
        super.finish();
    }
}
