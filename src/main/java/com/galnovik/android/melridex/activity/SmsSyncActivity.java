/*
 * Backs up SMS to the cloud and restores them from it. The two buttons start GetSmsTask or
 * SetSmsTask on a background executor. Those tasks report back through mHandlerSend, whose message
 * codes update or dismiss one shared WaitDialog and show result toasts. initView must run before
 * any click, because it creates the dialog and the handler given to the tasks and hands this
 * activity to the SmsOperateFactory singleton. onResume reloads history, caches the session token
 * and, after 300 ms, offers to make this app the default SMS app. The back key and the header back
 * button call recoverySmsApp instead.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.factory.SmsOperateFactory;
import com.galnovik.android.melridex.task.sms.GetSmsTask;
import com.galnovik.android.melridex.task.sms.SetSmsTask;
import com.galnovik.android.melridex.util.SmsDefaultAppManage;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AuthSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The anonymous Handler built in initHandler keeps an implicit reference to this activity; the
 * HandlerLeak lint warning for that is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class SmsSyncActivity extends BaseHttpActivity implements
        View.OnClickListener {

    /**
     * Same values as Activity.RESULT_OK (-1) and RESULT_CANCELED (0); onActivityResult compares
     * result codes against them.
     */
    private static final int CHANGE_RESULT_OK = -1;
    private static final int CHANGE_RESULT_FAIL = 0;
    /**
     * Same values as AppOpsManager.MODE_ALLOWED and MODE_IGNORED, passed as the mode argument of
     * setPermission.
     */
    private static final int MODE_ALLOWED = 0;
    private static final int MODE_IGNORED = 1;
    /**
     * Passed as the op argument of the reflective AppOpsManager.setMode call in setPermission.
     */
    private static final int OP_WRITE_SMS = 15;

    private WaitDialog dialog;
    /**
     * Created on the main thread in initHandler, so the tasks' messages are handled on the UI
     * thread; the codes are listed in its switch.
     */
    private Handler mHandlerSend;


    /**
     * Captured from the session in onResume and written back into the session on every click, so
     * actions started from a click use the pair seen at the last resume.
     */
    private AccessTokenPair logintoken;

    private String defaultSmsPackage;

    @Override
    public void initMHandler() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_sms_backup);

        smsDefaultAppManage = new SmsDefaultAppManage(this);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // History is reloaded on every return to the foreground, not only on first creation.
        SmsOperateFactory.getInstance().getSmsHistoryInfoOperate()
                .initHistory();

        AuthSession session = MelridexContext.mApi.getSession();
        if (session != null) {
            logintoken = session.getAccessTokenPair();

        }

        // A new Handler posts the check to the main thread 300 ms after resume; if this app is not
        // the default SMS app, the setting dialog is shown with a null argument.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(smsDefaultAppManage != null && !smsDefaultAppManage.isDefaultApp()){
                    //显示设置SMS默认应用界面
                    smsDefaultAppManage.showSettingDialog(null);
                }
            }
        },300);
    }

    /**
     * Callbacks keyed by permission request code, filled by requestPermission and read by
     * onRequestPermissionsResult; a new request with the same code replaces the earlier entry.
     */
    private Map<Integer,Runnable> allowablePermissionRunnables = new HashMap<Integer, Runnable>();
    private Map<Integer,Runnable> disallowablePermissionRunnables = new HashMap<Integer, Runnable>();
    /**
     * Set in onCreate before initView; the null checks elsewhere cover calls that come before that
     * point.
     */
    private SmsDefaultAppManage smsDefaultAppManage = null;

    private void initView() {

        findViewById(R.id.sms_back_up).setOnClickListener(this);
        findViewById(R.id.sms_resolve).setOnClickListener(this);

        dialog = new WaitDialog(SmsSyncActivity.this, R.layout.ls_wait_dialog_horizontal, R.style.ls_lw_waitdialog);

        // Must come before any click, since both tasks receive mHandlerSend as their reporting
        // channel.
        initHandler();

        findViewById(R.id.lw_sms_history).setOnClickListener(this);

        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);


        // The shared factory is torn down first and then given this activity, in that order;
        // onDestroy tears it down again.
        SmsOperateFactory.getInstance().destory();
        SmsOperateFactory.getInstance().setParams(SmsSyncActivity.this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        SmsOperateFactory.getInstance().destory();
    }

    private void initHandler() {
        mHandlerSend = new Handler() {
            public void handleMessage(Message msg) {
                // 0 shows the dialog. 1 and 4 carry an Integer[] {current, total} for backup and
                // restore progress. 2 carries a status string. 3 and 5 carry a Boolean outcome for
                // backup and restore. 6 is ignored. 7 reports that the cloud holds no backup.
                switch (msg.what) {

                    case 0:
                        if (SmsSyncActivity.this.dialog != null) {
                            SmsSyncActivity.this.dialog.show();
                        }
                        break;

                    case 1:
                        // obj must be an Integer[] of at least two elements; any other payload
                        // throws during the cast or the indexing in updateUI.
                        Integer[] backRes = (Integer[]) msg.obj;
                        updateUI(backRes);
                        break;

                    case 2:
                        String waitMsg = (String) msg.obj;
                        updateUI(waitMsg);
                        break;

                    case 3:
                        if (SmsSyncActivity.this.dialog != null) {
                            // The Boolean is unboxed, so a null obj throws here.
                            if ((Boolean) msg.obj) {
                                Toast.makeText(SmsSyncActivity.this, "备份成功！",
                                        Toast.LENGTH_LONG).show();
                                // Reloading history after a successful backup makes the new entry
                                // visible on the history screen.
                                SmsOperateFactory.getInstance()
                                        .getSmsHistoryInfoOperate().initHistory();
                            } else {
                                Toast.makeText(SmsSyncActivity.this, "备份失败！",
                                        Toast.LENGTH_LONG).show();
                            }
                            SmsSyncActivity.this.dialog.dismiss();
                        }
                        break;

                    case 4:


                        Integer[] backRes1 = (Integer[]) msg.obj;
                        updateRevertUI(backRes1);
                        break;

                    case 5:
                        if (SmsSyncActivity.this.dialog != null) {
                            if ((Boolean) msg.obj) {
                                Toast.makeText(SmsSyncActivity.this, "恢复结束！",
                                        Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(SmsSyncActivity.this, "恢复失败！",
                                        Toast.LENGTH_LONG).show();
                            }
                            SmsSyncActivity.this.dialog.dismiss();
                            // On KitKat and later, once a restore ends either way, the write-SMS
                            // op for this package is set to MODE_IGNORED.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                setPermission( getPackageName(), OP_WRITE_SMS,MODE_IGNORED);
                            }
                        }
                        break;

                    case 6:
                        break;
                    case 7:
                        Toast.makeText(SmsSyncActivity.this, "云端还没有您备份的短信！", Toast.LENGTH_LONG).show();
                        SmsSyncActivity.this.dialog.dismiss();
                        break;
                }
            }
        };
    }


    @Override
    public void onResponse(int requestCode, Bundle args, boolean flag,
                           String info, Object obj, MelridexServerException ex) {
        // Only request code 63 is forwarded, to the history operate; all other responses are
        // dropped.
        if (requestCode == 63) {
            SmsOperateFactory.getInstance().getSmsHistoryInfoOperate()
                    .onResponse(requestCode, args, flag, info, obj, ex);
        }

    }

    private void updateRevertUI(Integer[] revertRes) {
        if (dialog != null) {
            // Example: revertRes {12, 40} shows "恢复:12条  总共:40".
            String msg = "恢复:" + revertRes[0] + "条  " + "总共:" + revertRes[1];
            dialog.setMessage(msg);
        }

    }

    private void updateUI(Integer[] backRes) {
        if (dialog != null) {
            // Example: backRes {5, 100} shows "第:5条  总共:100".
            String msg = "第:" + backRes[0] + "条  " + "总共:" + backRes[1];
            dialog.setMessage(msg);
        }

    }

    private void updateUI(String progressInfo) {
        if (dialog != null) {
            dialog.setMessage(progressInfo);
        }

    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        // The pair cached in onResume overwrites whatever the session holds now; nothing is
        // written when either the session or the cached pair is null.
        AuthSession session = MelridexContext.mApi.getSession();
        if (session != null && logintoken != null) {
            MelridexContext.mApi.getSession().setAccessTokenPair(logintoken);
        }

        // Every button except the header back button, including history, does nothing when
        // check() fails.
        if (v.getId() != R.id.lw_btn_head_left && !(check())) {
            return;
        }

        switch (v.getId()) {

            case R.id.sms_back_up:

                // Before Honeycomb, execute() is used; from Honeycomb on, THREAD_POOL_EXECUTOR
                // lets the task run alongside other AsyncTasks instead of waiting on the serial
                // default executor.
                if (MelridexContext.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    new GetSmsTask(SmsSyncActivity.this, mHandlerSend)
                            .execute();
                } else {
                    new GetSmsTask(SmsSyncActivity.this, mHandlerSend)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;

            case R.id.sms_resolve:
                reWriteSms();
                break;

            case R.id.lw_sms_history:
                Intent intent = new Intent(this, SmsBackupHistoryActivity.class);
                startActivity(intent);

                break;

            case  R.id.lw_btn_head_left:
                // The header button only restores the previous SMS app; it does not call finish
                // here.
                if(smsDefaultAppManage != null){
                    smsDefaultAppManage.recoverySmsApp();
                }

                break;
            default:
                break;
        }
    }


    /**
     * 设置权限
     */

    @TargetApi(19)

    private void setPermission( String pkg, int op ,int mode )
    {
        // Calls the AppOpsManager setMode(int op, int uid, String pkg, int mode) method through
        // reflection, always with this app's own uid, whatever pkg names. Each caught failure is
        // printed and swallowed, so the caller gets no outcome.
        try {
            AppOpsManager aom = AppOpsManager.class.cast(getSystemService(APP_OPS_SERVICE ));

            ApplicationInfo info = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_ACTIVITIES ).applicationInfo;

            // getDeclaredMethod needs this exact signature; if the platform lacks it,
            // NoSuchMethodException is caught below, and an exception thrown inside setMode
            // arrives wrapped in InvocationTargetException.
            Method method = AppOpsManager.class.getDeclaredMethod("setMode", Integer.TYPE, Integer.TYPE, String.class , Integer.TYPE);
            method.invoke( aom,  op, info.uid, pkg, mode );

        }catch( PackageManager.NameNotFoundException nnf ){
            nnf.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same executor choice as backup; it is called from the restore button and from
     * onActivityResult for request 2021.
     */
    private void reWriteSms() {


        if (MelridexContext.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new SetSmsTask(SmsSyncActivity.this, mHandlerSend).execute();
        } else {
            new SetSmsTask(SmsSyncActivity.this, mHandlerSend)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void readContact() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2021 with RESULT_OK starts a restore, 212 with RESULT_OK finishes this activity, and
        // 2022 with 0 shows a message box naming this app as the current default SMS app; other
        // codes and results do nothing.
        switch (requestCode) {
            case 2021:
//              恢复短信
                if (CHANGE_RESULT_OK == resultCode) {
                    reWriteSms();
                }

                break;

            case 212:
//              收到改变默认短信结果，判断结果是否正常
                if (resultCode == CHANGE_RESULT_OK) {
                    finish();
                }

                break;

            case 2022:
//                   获取短信恢复后消息
                if (CHANGE_RESULT_FAIL == resultCode) {
                    Utils.MessageBox(SmsSyncActivity.this, "您的默认短信APP目前为" + getResources().getString(R.string.ls_app_name) + ".");
                }

                break;


        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed; other keys get the default handling. Default back handling
        // never runs here; back only calls recoverySmsApp.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            if(smsDefaultAppManage != null){
                smsDefaultAppManage.recoverySmsApp();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Conditions run in order and stop at the first failure: hasWorking, then network, then SD
     * card; only when all three pass does a click proceed.
     */
    public boolean check() {

        if (!hasWorking()) {
            return false;
        }

        if (Utils.hasNoNet(this)) {
            return false;
        }

        if (Utils.hasNoSdcard(this)) {
            return false;
        }
        return true;
    }

    /**
     * 请求授权
     *
     * @param requestCode   请求码
     * @param permission    请求的权限
     * @param allowableRunnable 允许授权的回调
     * @param disallowableRunnable  拒绝授权的回调
     */
    protected void requestPermission(int requestCode, String permission,
                                     Runnable allowableRunnable, Runnable disallowableRunnable){
        // Only the allowed callback is required; with no denial callback, a denied request runs
        // nothing.
        if(allowableRunnable == null){
            throw new IllegalArgumentException("allowableRunnable == null");
        }

        allowablePermissionRunnables.put(requestCode, allowableRunnable);
        if(disallowableRunnable != null){
            disallowablePermissionRunnables.put(requestCode, disallowableRunnable);
        }

        // Below Android M, permissions are granted at install, so the allowed callback runs at
        // once. On M and later it runs at once only if the permission is already held; otherwise
        // the outcome arrives in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if(hasPermission != PackageManager.PERMISSION_GRANTED){
                //没有授权，编写申请权限代码
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }else{
                allowableRunnable.run();
            }
        }else{
            allowableRunnable.run();
        }
    }

    private void readContactDenied(){
        Toast.makeText(SmsSyncActivity.this, "云箱读写手机短信的权限不足，可能导致相应功能无法正常使用！", Toast.LENGTH_LONG).show();
    }

    // 请求回调
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        try {

            // Only the first grant result is checked, so a request for several permissions is
            // judged by its first. A missing callback or an empty array throws inside the try, the
            // catch drops it, and nothing runs.
            if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
                allowablePermissionRunnables.get(requestCode).run();
            }else{
                disallowablePermissionRunnables.get(requestCode).run();
            }
        } catch (Exception e) {

        }

    }

}
