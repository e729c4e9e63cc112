/*
 * Shows the local and cloud contact counts and runs a contact sync with a circular progress bar.
 * refresh asks the contacts operate object from ContactsOperateFactory for both counts, and
 * updateLocation and updateRemote store counts and show them. The sync button passes permission,
 * token and network checks in onClick, then either opens a merge dialog or reaches confirmSync,
 * which starts GetContactsTask with mHandler. mHandler is also handed to the ContactStatus
 * singleton, which keeps the sync flag and percent, so a screen created while a sync is running
 * picks up its progress in contactInit. isSyncIng and a non-negative localCount gate every new
 * sync.
 */
package com.galnovik.android.melridex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.FirstMergeOperate;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.task.contacts.GetContactsTask;
import com.galnovik.android.melridex.util.GetSysPermission;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.melridex.widget.HeadBar;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.LContactCount;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AuthSession;

import java.util.Timer;
import java.util.TimerTask;

public class ContactsActivity extends BaseAuthenticateActivity implements View.OnClickListener, ItemOperateCallback {

    private AccessTokenPair logintoken;
    private HeadBar headBar;
    private boolean isChange;
    private TextView localNumTV;
    private int localMod;
    /**
     * -1 means the local count has not arrived yet; confirmSync refuses to start while it is
     * negative.
     */
    private int localCount = -1;
    private int remoteCount;
    private TextView remoteNumTV;
    private int remoteMod;
    private CircleProgressBar progressBar;
    private Animation loadAnimation;
    /**
     * True from confirmSync until the handler sees failure (98) or success (100); while true, no
     * second sync starts and the header menu stays closed.
     */
    private boolean isSyncIng = false;
    private boolean option = false;
    /**
     * Taken from the remote count result; when true the sync button opens FirstMergeOperate
     * instead of syncing, and setOption clears it.
     */
    private boolean markoption = false;

    private MyContentObserver contentObserver = new MyContentObserver();

    private int localPhotoCount;
    private int remotePhotoCount;

    /**
     * Stages that setStatusChange turns into image and label colours.
     */
    public enum ViewStatus {
        NONE, LOCAL, PULLCLOUD, SYNCCLOUD
    }

    public boolean getOption() {
        return this.option;
    }

    public void setOption(boolean optionmod) {
        this.option = optionmod;
        this.markoption = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded on every resume, and the handler is handed to ContactStatus again so
        // its messages reach this instance.
        refresh();
        ContactStatus.getInstance().setmHandler(mHandler);
        // The session's token is kept so onClick can put it back before network work; any
        // exception, such as mApi being null, is ignored and the previous token stays.
        try {
            AuthSession session = MelridexContext.mApi.getSession();
            if (session != null) {
                this.logintoken = session.getAccessTokenPair();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_contact_backup);
        this.progressBar = (CircleProgressBar) findViewById(R.id.lw_contact_upload_progress);
        this.progressBar.setSubtractLine(6);
        this.progressBar.setViewProgress(false);

        this.loadAnimation = AnimationUtils.loadAnimation(this, R.anim.ls_load);
        this.loadAnimation.setInterpolator(new LinearInterpolator());
        this.remoteNumTV = (TextView) findViewById(R.id.remote_contacts_count);
        this.localNumTV = (TextView) findViewById(R.id.local_contacts_count);

        // The sync button and header menu are wired only for a linked session; otherwise
        // onResponse runs contactInit after a successful login response.
        if ((MelridexContext.mApi != null) && (MelridexContext.mApi.getSession().isLinked())) {
            contactInit();
        }

        GetSysPermission.ActivityPermissionBean writeContacts = new GetSysPermission.ActivityPermissionBean(Manifest.permission.WRITE_CONTACTS, null, "云箱写入手机联系人的权限不足，可能导致相应功能无法正常使用！");
        GetSysPermission.ActivityPermissionBean readContacts = new GetSysPermission.ActivityPermissionBean(Manifest.permission.READ_CONTACTS, null, "云箱读取文件的权限不足，将导致相应功能无法正常使用！");
        GetSysPermission sysPermission = GetSysPermission.getInstance();
        sysPermission.putRequest(writeContacts);
        sysPermission.putRequest(readContacts);
        // Both contact permissions are requested under code 2, which onRequestPermissionsResult
        // handles.
        sysPermission.requestPermission(this, 2);
    }

    private void contactInit() {
        // A sync still running in ContactStatus is shown again: a stored percent "42.5" sets the
        // bar to 42.5 and the tip to "42%".
        if (ContactStatus.getInstance().isSyncContactIng()) {
            this.isSyncIng = true;
            Float progress = Float.valueOf(ContactStatus.getInstance().getSyncPercent());
            this.progressBar.setProgress(progress);
            setTip(progress.intValue() + "%");
        } else {
            loadDefaultTip(false);
        }

        ContactsOperateFactory.getInstance().setParams(this, this);
        ContactsOperateFactory.getInstance().setContext(this, this);
        findViewById(R.id.contact_sync).setOnClickListener(this);
        this.headBar = ((HeadBar) findViewById(R.id.lw_headbar));
        this.headBar.getBtnRight().setOnClickListener(this);
        refresh();
    }

    private void syncContacts() {
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread-pool
        // executor lets this task run beside other tasks.
        if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetContactsTask(this, this.mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetContactsTask(this, this.mHandler).execute();
        }
        return;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void initMHandler() {
        // Message codes: 2 and 97 carry progress, 98 is failure, 100 success, 3 calls loadTip, 101
        // carries the remote count text, and 102 reports missing permission.
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    break;
                case 2:
                case 97:
                    // progress of the running sync, in percent
                    String stagePercent = msg.obj.toString();
                    // Float.valueOf throws on text that is not a number; intValue truncates, so
                    // "37.8" gives a bar at 37.8 and the tip "37%".
                    Float per = Float.valueOf(stagePercent);
                    ContactStatus.getInstance().setSyncPercent(stagePercent);
                    progressBar.setProgress(per);
                    setTip(per.intValue() + "%");
                    break;
                // Clearing isSyncIng lets the user start another sync after a failure.
                case 98:
                    Utils.MessageBox(ContactsActivity.this, "同步失败");
                    setTip("");
                    progressBar.setProgress(0.0F);
                    isSyncIng = false;
                    break;
                case 100:

                    Utils.MessageBox(ContactsActivity.this, "同步成功");
                    progressBar.setProgress(0.0F);
                    progressBar.refreshDrawableState();
                    setTip("");
                    changeSycnStatus(false);
                    isSyncIng = false;
                    break;
                case 3:
                    loadTip();
                    break;
                // The remote count text is shown as sent, ContactStatus is marked idle, and local
                // contacts are loaded again with this activity as context.
                case 101:
                    String remote = msg.obj.toString();
                    TextView remoteCount = (TextView) findViewById(R.id.remote_contacts_count);
                    remoteCount.setText(remote);
                    ContactStatus.getInstance().setSyncContactIng(false);
                    ContactsOperateFactory.getInstance().getContactsOperate().setContext(ContactsActivity.this, ContactsActivity.this);
                    ContactsOperateFactory.getInstance().getContactsOperate().getLocalContacts();
                    break;
                case 102:
                    Utils.MessageBox(ContactsActivity.this, "通讯录读写权限不足，请到权限管理中设置");
                    break;
                default:
                    break;
                }
            }
        };
        // ContactStatus holds the handler so code running outside this activity can post progress
        // to it.
        ContactStatus.getInstance().setmHandler(this.mHandler);
    }

    @Override
    public void onResponse(int from, Bundle params, boolean success, String result, Object object, MelridexServerException mse) {
        // The contacts operate object gets the response before the base class, with its context
        // reset to this instance.
        ContactsOperateFactory.getInstance().getContactsOperate().setContext(this, this);
        ContactsOperateFactory.getInstance().getContactsOperate().onResponse(from, params, success, result, object, mse);
        super.onResponse(from, params, success, result, object, mse);

        // Changing the flag from 18 to 22 means contactInit runs once, not on every later
        // successful response.
        if (success && this.flag == 18) {

            this.flag = 22;

            contactInit();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Checks run in order: contact permission, then restoring the saved token, then network;
        // any failure returns before a sync or menu starts.
        if (!GetSysPermission.getInstance().checkContactsPermission(this)) {
            Toast.makeText(ContactsActivity.this, "通讯录读写权限不足，请到权限管理中设置", Toast.LENGTH_SHORT).show();
            return;
        }
        AuthSession session = MelridexContext.mApi.getSession();
        if ((session != null) && (this.logintoken != null)) {
            MelridexContext.mApi.getSession().setAccessTokenPair(this.logintoken);
        }
        if (!MelridexContext.mSystemInfo.hasNet()) {
            Utils.MessageBox(this, getResources().getString(R.string.ls_frequent));
            return;
        }
        int id = v.getId();
        
        if (id == R.id.contact_sync) {
            // When the remote result asked for it, the merge dialog comes before any sync.
            if (this.markoption) {
                FirstMergeOperate firstMergeOperate = new FirstMergeOperate(this, v);
                firstMergeOperate.show();
            } else {
                startSyncContact();
            }
        } else if (id == this.headBar.getBtnRight().getId()) {
            // The header menu is ignored while a sync runs.
            if (!this.isSyncIng) {
                ContactsOperateFactory.getInstance().setParams(this, this);
                ContactsOperateFactory.getInstance().getContactsMenuOperate().show(v);
            }
        }
    }

    public void startSyncContact() {
        // The manufacturer match is exact and case-sensitive; only OK calls confirmSync, and
        // either button hides the dialog.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            final AlterPopupDialog alertDialog = new AlterPopupDialog(this, "提示", "您正在使用小米设备或者MIUI系统，请确认小米账号已退出，否则会导致通讯录不同步！", AlterPopupDialog.BtnOKCacel);
            alertDialog.show();
            View btnOk = alertDialog.findViewById(R.id.lw_btn_ok);
            View btnCancel = alertDialog.findViewById(R.id.lw_btn_quit);

            android.view.View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (v.getId() == R.id.lw_btn_ok) {
                        confirmSync();
                    }
                    alertDialog.hide();
                }
            };
            btnOk.setOnClickListener(listener);
            btnCancel.setOnClickListener(listener);

        } else {
            confirmSync();
        }
    }

    public void changeSycnStatus(boolean sycnStatus) {
        this.isSyncIng = sycnStatus;
    }

    public void finish() {
        // When the screen was not opened from the entry screen, EntryActivity is started with the
        // user id and type before this one closes.
        if (!this.fromEntry) {
            Intent intent = new Intent(this, EntryActivity.class);
            intent.putExtra("userid", this.userid);
            intent.putExtra("userType", MelridexContext.userType);
            startActivity(intent);
        }
        super.finish();
    }

    public void setStatusChange(ViewStatus currentStatus) {
        ImageView statusImg = (ImageView) findViewById(R.id.lw_contact_img_status);
        TextView tvLocal = (TextView) findViewById(R.id.lw_contact_status_local);
        TextView tvPullcloud = (TextView) findViewById(R.id.lw_contact_status_pullcloud);
        TextView tvSynccloud = (TextView) findViewById(R.id.lw_contact_status_synccloud);
        switch (currentStatus) {
        case NONE:
            statusImg.setImageResource(R.drawable.ls_contacts_status_none);
            tvLocal.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_none_color));
            tvPullcloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_none_color));
            tvSynccloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_none_color));
            break;
        case LOCAL:
            tvLocal.setTextColor(getResources().getColor(R.color.ls_lw_defalt_text_color_grey));
            tvPullcloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_none_color));
            tvSynccloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_none_color));
            this.progressBar.setLineColor(this.getResources().getColor(R.color.ls_lw_contacts_default_progress_line_color));
            break;
        case PULLCLOUD:
            statusImg.setImageResource(R.drawable.ls_contacts_status_pullcloud);
            tvLocal.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_green_color));
            tvPullcloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_blue_color));
            tvSynccloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_none_color));
            this.progressBar.setLineColor(this.getResources().getColor(R.color.ls_lw_contacts_status_blue_color));
            progressBar.setAnimationbg(getResources().getDrawable(R.drawable.ls_contact_blue_round));
            break;
        case SYNCCLOUD:
            statusImg.setImageResource(R.drawable.ls_contacts_status_synccloud);
            tvLocal.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_green_color));
            tvPullcloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_blue_color));
            tvSynccloud.setTextColor(getResources().getColor(R.color.ls_lw_contacts_status_light_red_color));
            this.progressBar.setLineColor(this.getResources().getColor(R.color.ls_lw_contacts_status_light_red_color));
            progressBar.setAnimationbg(getResources().getDrawable(R.drawable.ls_contact_lightred_round));
            break;
        default:
            break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Trace: fromEntry false gives finished true, then fromEntry becomes true, so the
            // finish call below never starts EntryActivity from the back key.
            if (this.fromEntry) this.finished = false;
            else this.finished = true;
            this.fromEntry = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void end() {
        super.end();
    }

    public void loadTip() {
    }

    /**
     * end true shows the completion text and waits 2000 ms; otherwise the wait is 1 ms. Either way
     * a Timer thread then posts message 3, which the handler passes to loadTip.
     */
    public void loadDefaultTip(boolean end) {
        long delay;
        TextView tipview = (TextView) findViewById(R.id.loading_tip);
        if (end) {
            tipview.setText("");
            this.progressBar.getInnerView().setVisibility(View.VISIBLE);
            this.progressBar.setInnerViewText(this.getResources().getString(R.string.ls_lw_contacts_sync_end));
            delay = 2000;
        } else {
            delay = 1;
        }
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        };
        timer.schedule(task, delay);
    }

    private void setTip(String tip) {
        TextView tipview = (TextView) findViewById(R.id.loading_tip);
        tipview.setText(tip);
    }

    public void onDestroy() {
        ContactsOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    public void refresh() {
        // Clears the change markers that MyContentObserver sets.
        this.localMod = 0;
        this.isChange = false;
        // Counts are blanked and requested only when Utils.hasNoNet reports a network; otherwise
        // the old texts stay.
        if (!Utils.hasNoNet(this)) {
            TextView lCount = (TextView) findViewById(R.id.local_contacts_count);
            TextView rCount = (TextView) findViewById(R.id.remote_contacts_count);
            lCount.setText("     ");
            rCount.setText("     ");
            ContactsOperateFactory.getInstance().setParams(this, this);// 添加参数和监听回调
            ContactsOperateFactory.getInstance().getContactsOperate().getLocalContacts();
            ContactsOperateFactory.getInstance().getContactsOperate().getRemoteContacts();
        }
    }

    public void updateLocation(Integer counts[]) {
        // Only counts[0] is used; setting localCount to 0 or more lets confirmSync proceed.
        this.localCount = counts[0].intValue();
        this.localNumTV.setText(String.valueOf(this.localCount));
        String syncDate = this.getString(R.string.ls_sync_contacts_no);
        if (MelridexContext.mSystemInfo.getSyncContactsTime() > 0L) {
            long syncServerTime = MelridexContext.mSystemInfo.getSyncContactsTime() * 1000L;
            syncDate = Utils.toChatDate(syncServerTime);
        }
    }

    public void updateRemote(LContactCount result) {
        int count = result.count;
        // markoption is updated even when the count is negative; a negative count keeps the
        // previous remote number.
        this.markoption = result.option;
        if (count >= 0) {
            this.remoteCount = count;
            this.remoteNumTV.setText(String.valueOf(count));
        }
    }

    public Handler getmHandler() {
        return this.mHandler;
    }

    private void confirmSync() {
        // Returns silently when the local count is unknown or a sync is already running.
        if ((this.localCount < 0) || (this.isSyncIng)) {
            return;
        }
        // ContactStatus records the sync and the local count before the task starts, so
        // contactInit on a new screen can resume the progress display.
        ContactStatus.getInstance().setSyncContactIng(true);
        ContactStatus.getInstance().setLocalCount(this.localCount);
        setTip("0%");
        syncContacts();
        this.isSyncIng = true;
    }

    /**
     * Each change notification sets isChange and adds one to localMod; refresh resets both.
     */
    class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MLog.d(ContactsActivity.class.getSimpleName(), "contacts changes ");
            isChange = true;
            localMod++;
        }

    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
        case 2:
            GetSysPermission sysPermission = GetSysPermission.getInstance();
            // Only the first grant result is checked, so the choice between runSmoothly and
            // runRefuse rests on the first permission in the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) sysPermission.runSmoothly();
            else sysPermission.runRefuse();
            sysPermission.requestPermission(this, 2);
            break;
        default:
            break;
        }

    }

}
