/*
 * Drives the photo-backup screen: it shows a total image count, a grid of backed-up photos,
 * switches for automatic backup and Wi-Fi-only mode, and a circular start/pause control. Switch
 * and button handlers write settings through ActionDB and set flags on the BackupRealtime
 * singleton before starting BackUpTask. A count request goes out through the operate factory,
 * comes back through onResponse and reaches mHandler, which updates the total label. While the
 * screen is resumed, a broadcast receiver turns backup-progress, upload-percentage and Wi-Fi
 * broadcasts into panel, progress-bar and grid updates. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts sent while the screen is paused are never seen.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.melridex.widget.HeadBar;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.Count;

import java.util.ArrayList;

/**
 * Acts as its own click and grid-item listener, so onClick and onItemClick dispatch on the view id
 * or the grid position.
 */
@SuppressLint("NewApi")
public class PhotoBackupActivity extends BaseAuthenticateActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static Integer BACKUP_START = 0;

    public static Integer BACKUP_ALL = 1;

    public static Integer BACKUP_SECTION = 2;

    CheckBox checkBoxAutoBak;

    CheckBox checkBoxMode;

    private PhotoBackUpImageAdapter adapter;

    private HeadBar headBar;

    private CircleProgressBar upProgressBar;

    private View sendinfoView;

    private TextView needSend;

    private TextView countSend;

    private TextView totalCountView;

    /**
     * Prefix for the total-count label; every update appends a number to it.
     */
    private String jumpstr = null;

    private int initGridViewBackgroundColor = 0xFFB7AEA7;

    /**
     * Total shown in totalCountView; it starts from the "imgcount" extra and is replaced by case 2
     * of the handler.
     */
    Integer totalcount = 0;

    private TextView notsend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_photo_backup);

        headBar = (HeadBar) this.findViewById(R.id.lw_headbar);
        headBar.getRightItem().setOnClickListener(this);

        upProgressBar = (CircleProgressBar) findViewById(R.id.lw_photo_upload_progress);
        upProgressBar.setSubtractLine(6);
        jumpstr = this.getString(R.string.ls_lw_photo_back_totalcount);
        totalCountView = (TextView) findViewById(R.id.lw_backup_total_count);

        needSend = (TextView) findViewById(R.id.lw_photo_upload_needsend);
        countSend = (TextView) findViewById(R.id.lw_photo_upload_countsend);
        sendinfoView = findViewById(R.id.lw_photo_uploading_view);
        notsend = (TextView) findViewById(R.id.lw_back_image_not_send);
        this.findViewById(R.id.lw_btn_view_videos_clean).setOnClickListener(this);
        // init() runs after the views above are found, because it writes to notsend and wires
        // upProgressBar.
        init();
        String value = getIntent().getStringExtra("imgcount");
        // A missing "imgcount" extra counts as 0, and that value stays on screen until a count
        // reply replaces it.
        totalcount = Integer.valueOf(value == null ? "0" : value);
        totalCountView.setText(new StringBuilder(this.jumpstr)
                .append(totalcount));
    }

    @Override
    public void onDestroy() {
        // Tears down the factory singleton's operates, which requestCount bound to this activity
        // and its handler.
        AutobackupImageOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    public void init() {
        GridView gridView = (GridView) findViewById(R.id.lw_photo_backup_gridview);
        // Fixes the grid height from a dimension resource instead of the layout's own height.
        gridView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.ls_lw_photo_activity_gridview_height);
        adapter = new PhotoBackUpImageAdapter(PhotoBackupActivity.this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        adapter.clear();
        // The count is requested here only when the screen was opened from the entry screen;
        // otherwise configEnd requests it when flag is 18.
        if (fromEntry) {
            requestCount();
        }
        this.findViewById(R.id.btnChoosePhoto).setOnClickListener(this);
        checkBoxAutoBak = (CheckBox) findViewById(R.id.switchAutobackup);
        checkBoxAutoBak.setOnClickListener(this);

        checkBoxMode = (CheckBox) findViewById(R.id.switchAutobackupMode);
        checkBoxMode.setOnClickListener(this);
        findViewById(R.id.lw_btn_view_videos).setOnClickListener(this);
        setButtonCheck();
        // Reads as "需备份N个", with N from BackupUtils.countNotSend; for example, 12 pending images
        // give 需备份12个. It is set once here, and the receiver does not refresh it.
        notsend.setText(new StringBuilder("需备份").append(Integer.toString(BackupUtils.countNotSend(this, true))).append("个"));

        //开启和暂停按钮
        upProgressBar.setOnClickListener(this);
    }

    private void requestCount() {
        // Calls destory before setParams, so earlier operates are torn down before this activity
        // is bound again. The reply arrives through onResponse case 56 and then the handler.
        AutobackupImageOperateFactory.getInstance().destory();
        AutobackupImageOperateFactory.getInstance().setParams(this);
        CountOperate imageofsimiyunOperate = AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate();
        imageofsimiyunOperate.setParams(true, new String[] { "images" });
        imageofsimiyunOperate.setOperateObject(getmHandler());
        imageofsimiyunOperate.requestCount();
    }

    public void setButtonCheck() {
        // Restores both switches from stored backup meta, where a stored "1" (any case) means on.
        String backup = ActionDB.getBackUpMeta(this,
                MelridexConst.AUTO_BACKUP_IMAGE);
        if ("1".equalsIgnoreCase(backup)) {
            checkBoxAutoBak.setChecked(true);
            // Only the enabled case changes visibility. When auto-backup is off, the mode and
            // choose buttons keep whatever visibility the layout gives them.
            this.setVisibility(true);
        } else {
            checkBoxAutoBak.setChecked(false);
        }

        String onlyWify = ActionDB.getBackUpMeta(this,
                MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY);

        // Wi-Fi-only defaults to checked. Both null (never stored) and "1" check it; only another
        // stored value, such as "0", unchecks it.
        if (onlyWify != null && !"1".equalsIgnoreCase(onlyWify)) {
            checkBoxMode.setChecked(false);
        } else {
            checkBoxMode.setChecked(true);
        }
    }

    /**
     * Shows or removes (GONE, taking no space) the top and bottom pairs of mode and choose-photo
     * buttons.
     */
    public void setVisibility(boolean flag) {
        if (flag) {
            this.findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.btnAutoBackupMode).setVisibility(View.GONE);
            this.findViewById(R.id.btnChoosePhoto).setVisibility(View.GONE);
            this.findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.GONE);
            this.findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver covers four actions: backup progress, upload percentage, system Wi-Fi state
        // changes, and a notice that mobile-network backup is off.
        IntentFilter intentFilter = new IntentFilter();
        // 进度监听
        intentFilter.addAction("com.galnovik.android.backup.images");
        intentFilter.addAction("com.galnovik.android.uploading");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("com.galnovik.android.wifi.close.notice");
        registerReceiver(backupImagesReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(backupImagesReceiver);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without network or SD card, any result is dropped, so a selection made while offline is
        // lost.
        if (!check())
            return;
        try {
            // 2010 is the request code that onClick uses to launch GridViewFolderActivity.
            if (requestCode == 2010) {
                if (null != data && data.hasExtra("data")) {
                    String[] paths = data.getStringArrayExtra("data");
                    // The chosen folder paths are stored under the "album" meta, and each is
                    // handed to the operation service's addNotify before the task starts.
                    ActionDB.updateBackUpMeta(this, "album", paths);
                    BackupRealtime.getInstance().setNeedBackup(true);
                    MyService myService = (MyService) MelridexContext
                            .application.getOperationService().get();
                    for (String s : paths) {
                        myService.addNotify(s);
                    }

                    // Paths are queued either way; if auto-backup is off, the user is told that
                    // backup waits for Start or the auto switch.
                    if (!BackupRealtime.getInstance().isAutoBackupImage()) {
                        Utils.MessageBox(this, "您需要点击开始或者开启自动备份相册后，系统将开始备份。");
                    }

                    // 开启任务
                    BackUpTask.exec();
                }
            }
        } catch (final Exception e) {
            // Any exception from storing the paths or starting the task is only logged, and the
            // screen stays as it was.
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(),
                    "## create camera error : " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // Users whose type is neither 0 nor 1 can only leave through the right header button;
        // every other click is ignored.
        if (MelridexContext.userType != 0 && MelridexContext.userType != 1) {
            if (id == R.id.lw_head_btn_right) {
                finish();
            }
            return;
        }
        if (id == R.id.lw_btn_view_videos) {
            Intent intent = new Intent(this, BackupViewActivity.class);
            intent.putExtra("type", "photo");
            startActivity(intent);
        } else if (id == R.id.btnChoosePhoto) {
            if (!check())
                return;
            Intent intent = new Intent(this, GridViewFolderActivity.class);
            intent.putExtra("flag", 2010);
            // Uses the same request code 2010 that onActivityResult checks.
            startActivityForResult(intent, 2010);
        } else if (id == R.id.switchAutobackup) {
            // The CheckBox has already toggled when onClick runs, so isChecked gives the new
            // state.
            if (checkBoxAutoBak.isChecked()) {
                BackupRealtime.getInstance().setAutoBackupImage(true);
                // Turning auto-backup on also sets needBackup and starts the task at once. Turning
                // it off only clears the flag and the meta and leaves needBackup as it is.
                BackupRealtime.getInstance().setNeedBackup(true);
                ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE,
                        "1");
                // 开启任务
                BackUpTask.exec();
            } else {
                BackupRealtime.getInstance().setAutoBackupImage(false);
                ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE,
                        "0");
            }
        } else if (id == R.id.switchAutobackupMode) {
            if (checkBoxMode.isChecked()) {
                BackupRealtime.getInstance().setAutoBackupImageOnlyWify(true);
                ActionDB.updateBackUpMeta(this,
                        MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY, "1");
            } else {
                BackupRealtime.getInstance().setAutoBackupImageOnlyWify(false);
                ActionDB.updateBackUpMeta(this,
                        MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY, "0");
            }
        } else if (id == R.id.lw_head_btn_right) {
            finish();
        } else if (id == R.id.lw_photo_upload_progress) {// 开始和暂停按钮
            // The toggle does nothing when no images need backup. The current label decides the
            // direction: "开始" starts backup and relabels to "暂停", and any other label, including a
            // percentage or the done text, pauses.
            if (BackupUtils.getImageNeedBackCount(this) > 0) {
                if ("开始".equalsIgnoreCase(upProgressBar.getInnerView().getText()
                        .toString())) {
                    BackupRealtime.getInstance().setAutoBackupImage(true);
                    BackupRealtime.getInstance().setNeedBackup(true);

                    upProgressBar.setInnerViewText("暂停");
                    BackUpTask.exec();
                } else {
                    BackupRealtime.getInstance().setAutoBackupImage(false);
                    BackupRealtime.getInstance().setNeedBackup(false);
                    upProgressBar.setInnerViewText("开始");
                }
            }
        } else if (id == R.id.lw_btn_view_videos_clean) {// 重置数据
            // Resetting the stored album selection is refused while the auto-backup meta is "1";
            // the boolean from cleanBackupMeta picks the message.
            if ("1".equalsIgnoreCase(// 自动备份状态
                    ActionDB.getBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE))) {
                Utils.MessageBox(this, "重置操作只能在关闭自动备份按钮后进行！");
            } else {
                if (ActionDB.cleanBackupMeta(this, "album")) {
                    Utils.MessageBox(this, "已重置，可以新设置备份");
                } else {
                    Utils.MessageBox(this, "重置失败！");
                }
            }

        }
    }

    /**
     * Unlike setVisibility, this hides with INVISIBLE, so the three buttons keep their layout
     * space; it also covers btnAutoBackup.
     */
    public void setButtomState(Boolean state) {
        if (state) {
            this.findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnAutoBackup).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.btnChoosePhoto).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.btnAutoBackup).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.btnAutoBackupMode).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the sending panel and the total-count label. On false it also zeroes the progress and
     * replaces a percentage label such as "37%" with the done string, leaving labels such as "开始"
     * untouched.
     */
    private void isUploading(boolean flag) {
        sendinfoView.setVisibility(flag ? View.VISIBLE : View.GONE);
        totalCountView.setVisibility(!flag ? View.VISIBLE : View.GONE);
        if (flag == false) {
            upProgressBar.setProgress(0);
            TextView textView = upProgressBar.getInnerView();
            if (textView.getText().toString().matches("\\d+%")) {
                textView.setText(R.string.ls_lw_photo_upload_done);
            }
        }
    }

    @SuppressLint({ "HandlerLeak", "CutPasteId" })
    @Override
    public void initMHandler() {
        // Message codes: 1 refreshes the grid, 2 takes a Count and shows its images field as the
        // total, and 5 shows msg.obj as text after the prefix.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Count count = (Count) msg.obj;
                        // count.images is cast to int before it is stored and shown.
                        totalcount = (int) count.images;
                        totalCountView.setText(new StringBuilder(jumpstr)
                                .append(totalcount));
                        break;
                    case 5:
                        totalCountView.setText(new StringBuilder(jumpstr)
                                .append(String.valueOf(msg.obj)));
                        break;
                }
            }
        };
    }

    protected BroadcastReceiver backupImagesReceiver = new UploadBroadReceiver();

    public class UploadBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.galnovik.android.backup.images")) {
                // 进度广播
                String type = (String) intent.getSerializableExtra("type");
                Integer needSendCount = (Integer) intent.getSerializableExtra("count");
                if (type.equalsIgnoreCase("count")) {
                    PhotoBackupActivity.this.isUploading(true);
                    PhotoBackupActivity.this.upProgressBar.setInnerViewText("暂停");
                    PhotoBackupActivity.this.needSend.setText(Integer.toString(needSendCount));
                    return;
                } else if (type.equalsIgnoreCase("progress")) {
                    Integer imagesSendCount = intent.getIntExtra("imagesSend", 0);
                    PhotoBackupActivity.this.countSend.setText(Integer.toString(imagesSendCount));
                    PhotoBackupActivity.this.needSend.setText(Integer.toString(needSendCount));
                    return;
                } else if (type.equalsIgnoreCase("totalCount")) {
                    Details details = (Details) intent.getSerializableExtra("detail");
                    PhotoBackupActivity.this.adapter.setShowAnima(false);
                    PhotoBackupActivity.this.adapter.setNotifyOnChange(true);
                    // A Details already in the adapter is skipped. New ones go to position 0, so
                    // the newest backed-up photo shows first.
                    if (PhotoBackupActivity.this.adapter.hasDetails(details)) {
                        return;
                    }
                    PhotoBackupActivity.this.adapter.insert(0, details);
                    return;
                } else if (type.equalsIgnoreCase("finish")) {
                    // Only "finish" refreshes the total count. It, and any unrecognised type,
                    // falls through to hide the panel and reset the button to "开始".
                    PhotoBackupActivity.this.requestCount();
                }
                PhotoBackupActivity.this.isUploading(false);
                PhotoBackupActivity.this.upProgressBar.setInnerViewText("开始");
            } else if (action.equals("com.galnovik.android.uploading")) {
                // With auto-backup off, any upload broadcast clears the progress. Otherwise imgPro
                // only moves the bar forward, so 40 followed by 35 keeps 40.
                if (BackupRealtime.getInstance().isAutoBackupImage() == false) {
                    PhotoBackupActivity.this.upProgressBar.setProgress(0);
                    PhotoBackupActivity.this.isUploading(false);
                } else if (intent.hasExtra("imgPro")) {
                    float imgPro = Double.valueOf(intent.getDoubleExtra("imgPro", 0))
                                         .floatValue();
                    if (imgPro > PhotoBackupActivity.this.upProgressBar.getProgress()) {
                        PhotoBackupActivity.this.upProgressBar.setProgress(imgPro);
                    }
                }
            } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                // 自动备份正在开启的情况下
                if (BackupRealtime.getInstance().isAutoBackupImage()) {
                    // Reacts only while auto-backup is on. State 3 equals
                    // WifiManager.WIFI_STATE_ENABLED, and every other state, including enabling or
                    // disabling, resets the progress display.
                    int wifiState = intent.getIntExtra(
                            WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    if (3 == wifiState) {
                        // Backup restarts 2 seconds after Wi-Fi is enabled. The Handler binds to
                        // the thread running onReceive, which is the main thread for a receiver
                        // registered this way.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 开启任务
                                BackupRealtime.getInstance().setNeedBackup(true);
                                BackUpTask.exec(true);
                            }
                        }, 2 * 1000);
                    } else {
                        PhotoBackupActivity.this.upProgressBar.setProgress(0);
                        PhotoBackupActivity.this.isUploading(false);
                    }
                }

            } else if ("com.galnovik.android.wifi.close.notice".equals(action)) {
                String type = (String) intent.getSerializableExtra("type");
                // Only a notice of type "image" shows the mobile-network message; other types are
                // ignored.
                if (type != null && "image".equals(type)) {
                    Utils.MessageBox(PhotoBackupActivity.this, "已禁用2G/3G/4G网络下备份");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int pos,
                            long id) {
        Tracker.onItemClick(parent, view, pos, id);
        // Works on a copy, so reordering for the preview leaves the adapter's list untouched.
        // Clicking index 2 of [A,B,C,D] sends [C,A,B,D].
        ArrayList<Details> list = new ArrayList<Details>(adapter.getList());
        if (list.size() == 0) {
            return;
        }
        // A position past the end leaves the order unchanged.
        if (pos <= (list.size() - 1)) {// 将点击的项移到最前
            Details details = list.remove(pos);
            list.add(0, details);
        }

        //预览选择的图片
        Intent intent1 = new Intent(this, CloudFileDetailActivity.class);
        intent1.putExtra("files", list);
        // 隐藏底部工具栏
        intent1.putExtra("showBottomTools", false);
        startActivity(intent1);
    }

    @Override
    public void finish() {
        // When the screen was not opened from the entry screen and a user id is known, finishing
        // launches EntryActivity. Setting fromEntry stops a second finish from launching it again.
        if (fromEntry == false && userid != null && !"".equalsIgnoreCase(userid)) {
            Intent intent = new Intent(this, EntryActivity.class);
            intent.putExtra("userid", userid);
            intent.putExtra("userType", MelridexContext.userType);
            startActivity(intent);
            fromEntry = true;
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets finished to the opposite of fromEntry, then forces fromEntry true so that
        // finish() does not start EntryActivity. The back key is always consumed, and other keys
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromEntry) {
                finished = false;
            } else {
                finished = true;
            }
            fromEntry = true;

            this.finish();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(int requestCode, Bundle args1, boolean ok,
                           String opCode, Object result, MelridexServerException exception) {
        // Routes replies by request code to the show or count operate, then always passes them on
        // to super.
        switch (requestCode) {
            case 53:
                // 请求拍照上传列表
                AutobackupImageOperateFactory.getInstance().getBackupImageShowOperate()
                      .onResponse(requestCode, args1, ok, opCode, result, exception);
                break;
            case 56:
                // 请求count :拍照上传相册的数量
                AutobackupImageOperateFactory.getInstance()
                                             .getBackupImageCountOperate()
                                             .onResponse(requestCode, args1, ok, opCode, result,
                                                     exception);
                break;
        }
        super.onResponse(requestCode, args1, ok, opCode, result, exception);
    }

    @Override
    public void configEnd(boolean success, DeviceInfo device,
                          MelridexServerException ae) {
        super.configEnd(success, device, ae);
        // Runs the count request after a successful config while flag is 18; setting flag to 53
        // keeps later callbacks from repeating it. Unlike requestCount, this path reuses the
        // factory without destroying it and hands mHandler over directly.
        if (success && flag == 18) {
            CountOperate imageofsimiyunOperate = AutobackupImageOperateFactory.getInstance()
                                                                              .getBackupImageCountOperate();
            imageofsimiyunOperate.setParams(false, new String[] { "images" });
            imageofsimiyunOperate.setOperateObject(mHandler);
            imageofsimiyunOperate.requestCount();
            flag = 53;
        }
    }

    /**
     * True only when both network and SD card are present; it gates photo choosing and the
     * handling of its result.
     */
    public boolean check() {
        if (Utils.hasNoNet(this)) {
            return false;
        }
        if (Utils.hasNoSdcard(this)) {
            return false;
        }
        return true;
    }

}
