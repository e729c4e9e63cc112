/*
 * Checks a server for a newer build of a plugin package, offers to download and install it, and
 * otherwise launches the installed plugin for payment or recharge. checkVersion starts
 * PluginCheckUpdateThread, which posts the server reply to handler; updateHandler parses it and
 * shows a confirm, timeout or SD-card dialog. Confirming calls downloadPlugin, and the handler
 * later opens the downloaded APK through openFile. The background thread and the handler share the
 * mutable fields curVersion, newVersion, updateContent, isoptional and updateUrl. When
 * isPayOrRecharge is true, the Context must implement IPayInterFace, because every failure path
 * casts it to report the failed payment.
 */
package com.galtaria.webserver.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtaria.webserver.R;
import com.galtaria.webserver.app.ApplicationVar;
import com.galtaria.webserver.client.CustomDialog_Edit;
import com.galtaria.webserver.client.CustomProgressBarDialog_1;
import com.galtaria.webserver.client.HttpRequest;
import com.galtaria.webserver.client.UpdateClientThread;
import com.galtaria.webserver.client.Util;
import com.galtaria.webserver.loginrelated.Log;
import com.galtaria.webserver.style.CustomDialog;
import com.galtaria.webserver.style.CustomToast;
import com.galtaria.webserver.utils.SdCard;
import com.bytedance.applog.tracker.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付检查更新，下载插件，并安装
 */

public class PluginCheckUpdate {
    /**
     * Application-wide state, used for the product number, location and session key sent to the
     * server or passed to the plugin.
     */
    private ApplicationVar var;
    /**
     * Receives every message this class sends: the built-in updateHandler, or the caller's handler
     * when the six-argument constructor is used.
     */
    private Handler handler;
    /**
     * The msg.what codes handled by updateHandler, next to UpdateClientThread's own download
     * codes.
     */
    public static final int UPDATE_MSG_OK = 9052701;
    public static final int UPDATE_MSG_NULL = 9052702;
    public static final int UPDATE_MSG_TIMEOUT = 9052703;
    public static final int UPDATE_MSG_NETWORK_ERROR = 9052704;
    public static final int START_PLUGIN = 9052705;
    public static final int WAITTING_PROGRESS = 9052706;
    public static final int SD_CARD_NOT_EXIST = 9052707;
    /**
     * Created lazily on the first WAITTING_PROGRESS message and then reused, so repeated checks do
     * not stack dialogs.
     */
    private CustomProgressBarDialog_1 updateWaitingDialog;
    /**
     * Created lazily on the first MSG_UPDATE_SIZE message; the open-file and failure cases dismiss
     * it.
     */
    private CustomProgressBarDialog_1 downloadWaitingDialog;
    /**
     * "0.0.0" doubles as the not-installed marker: run() falls back to it when the package is
     * missing, and START_PLUGIN refuses to launch on it.
     */
    private String curVersion = "0.0.0";
    private String newVersion;
    private String updateContent;
    /**
     * "0" makes the update dialog mandatory-style (back button fails the payment); any other value
     * lets the user skip and launch the current plugin.
     */
    private String isoptional;
    /**
     * Starts as the version-check endpoint and is overwritten by the reply's URL field, after
     * which it is the download address.
     */
    private String updateUrl;
    private String fileName;
    private Context ctx;
    private String type;
    private boolean isPayOrRecharge = false;
    /**
     * Package name whose installed versionName is read and whose RechargeMainActivity is launched.
     */
    private String checkUpdatePackge;
    private Hashtable<String, String> orderParamsHashtable;
    /**
     * Payment parameters handed to the plugin; they must be set before START_PLUGIN when
     * isPayOrRecharge is true, since a session key is put into them.
     */
    private Hashtable<String, String> paramsHashtable;
    /**
     * Counts failed checks: starting at 1, the first two failures retry automatically and the
     * third shows the timeout dialog, so at most three requests are made.
     */
    private int timeoutCount = 1;

    /**
     * Routes messages to the built-in updateHandler, so it must be called on a thread with a
     * Looper.
     */
    public PluginCheckUpdate(Context ctx, String updateUrl, String type,
                             String checkUpdatePackge, String fileName) {
        this.ctx = ctx;
        this.updateUrl = updateUrl;
        this.type = type;
        this.checkUpdatePackge = checkUpdatePackge;
        this.var = ApplicationVar.getInstance(ctx);
        this.fileName = fileName;
        // Field initializers run before the constructor body, so updateHandler already exists
        // here.
        handler = updateHandler;
    }

    /**
     * Lets the caller own the message handling; updateHandler is still created but receives
     * nothing from this class.
     */
    public PluginCheckUpdate(Context ctx, String updateUrl, String type,
                             String checkUpdatePackge, String fileName, Handler handler) {
        this.ctx = ctx;
        this.updateUrl = updateUrl;
        this.type = type;
        this.checkUpdatePackge = checkUpdatePackge;
        this.var = ApplicationVar.getInstance(ctx);
        this.fileName = fileName;
        this.handler = handler;
    }

    public void setOrderParamsHashtable(
            Hashtable<String, String> orderParamsHashtable) {
        this.orderParamsHashtable = orderParamsHashtable;
    }

    public void setParamsHashtable(Hashtable<String, String> paramsHashtable) {
        this.paramsHashtable = paramsHashtable;
    }

    /**
     * Switches failure reporting and plugin launching to the payment path that uses IPayInterFace
     * and paramsHashtable.
     */
    public void setPayOrRecharge(boolean isPayOrRecharge) {
        this.isPayOrRecharge = isPayOrRecharge;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getIsoptional() {
        return isoptional;
    }

    public void setIsoptional(String isoptional) {
        this.isoptional = isoptional;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 安装下载插件
     */
    public void openFile(String fileName) {
        // 打开文件
        java.io.File _file = new java.io.File(fileName);
        // Asks the system to view the file as an APK, which opens the package installer for it.
        Intent _intent = new Intent();
        // Needed because ctx may not be an Activity, and starting an activity from another Context
        // requires a new task.
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _intent.setAction(Intent.ACTION_VIEW);
        _intent.setDataAndType(Uri.fromFile(_file),
                "application/vnd.android.package-archive");
        ctx.startActivity(_intent);
    }

    /**
     * 下载插件
     */
    public void downloadPlugin(String url, String fileName) {
        // The download goes to the SD card, so without one only SD_CARD_NOT_EXIST is posted and no
        // thread starts.
        if (SdCard.isSdCardExist()) {
            // Posted before the thread starts so the download waiting dialog appears before any
            // download message arrives.
            handler.sendEmptyMessage(UpdateClientThread.MSG_UPDATE_SIZE);
            Thread thrad = new Thread(new UpdateClientThread(ctx, handler, url,
                    fileName));
            thrad.start();
        } else {
            handler.sendEmptyMessage(SD_CARD_NOT_EXIST);
        }
    }

    /**
     * 检查版本更新
     */
    public void checkVersion() {
        // Shows the waiting dialog first, then does the network request off the calling thread;
        // the result comes back as a single message.
        handler.sendEmptyMessage(WAITTING_PROGRESS);
        Thread thread = new Thread(new PluginCheckUpdateThread());
        thread.start();
    }

    /**
     * Reads the installed version, sends device and account details to updateUrl, and turns the
     * outcome into one of the UPDATE_MSG codes.
     */
    class PluginCheckUpdateThread implements Runnable {

        @Override
        public void run() {
            try {
                // versionName of the installed checkUpdatePackge, trimmed, so it can be compared
                // with the server's VERSION.
                curVersion = ctx.getPackageManager().getPackageInfo(
                        checkUpdatePackge, PackageManager.GET_CONFIGURATIONS)
                        .versionName.toString().trim();
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is reported as "0.0.0", which later means not installed.
                curVersion = "0.0.0";
                e.printStackTrace();
            }

            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String OSVersion = android.os.Build.VERSION.RELEASE;
            String PHONEVersion = android.os.Build.MODEL;
            String IMSI = mTelephonyMgr.getSubscriberId();
            String CHANNELID = Util.getChanel(ctx);
            // A subscriber ID is sent only if it is exactly 15 digits; a null, empty, non-numeric
            // or wrongly sized value is replaced by a fixed string.
            if (IMSI == null || IMSI.equals("") || !Util.isNumeric(IMSI)
                    || IMSI.length() != 15) {
                IMSI = "46003";
            }

            // Form fields of the clientupdate.v2 request; the later entries are fixed constants,
            // not values read from the device.
            List<NameValuePair> vlaues = new ArrayList<NameValuePair>();
            vlaues.add(new BasicNameValuePair("CHANNELID", CHANNELID));
            vlaues.add(new BasicNameValuePair("TYPE", type));
            vlaues.add(new BasicNameValuePair("IMSI", IMSI));
            vlaues.add(new BasicNameValuePair("CURRENTVERSION", curVersion));
            vlaues.add(new BasicNameValuePair("SYSTEM", "android"));
            vlaues.add(new BasicNameValuePair("SYSVERSION", OSVersion));
            vlaues.add(new BasicNameValuePair("PHONE", PHONEVersion));
            vlaues.add(new BasicNameValuePair("PRODUCTNO",
                    var.getProductno(ctx)));
            vlaues.add(new BasicNameValuePair("LOCATION",
                    var.getLocation(ctx)));
            vlaues.add(new BasicNameValuePair("method", "clientupdate.v2"));
            vlaues.add(new BasicNameValuePair("ENCRYPT", ""));
            vlaues.add(new BasicNameValuePair("TIMESTAMP", "000004"));
            vlaues.add(new BasicNameValuePair("SESSIONKEY", ""));
            vlaues.add(new BasicNameValuePair("V", "000001"));
            vlaues.add(new BasicNameValuePair("SIG", ""));

            // Exactly one message leaves this thread: OK with the reply text, NULL for an empty
            // reply, or one of the two error codes.
            Message msg = new Message();
            try {
                String result = HttpRequest.httpRequest(updateUrl, vlaues, ctx);
                Log.d("sys", "result:" + result);
                if (result == null) {
                    msg.what = UPDATE_MSG_NULL;
                } else {
                    msg.what = UPDATE_MSG_OK;
                    msg.obj = result;
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException is a subclass of IOException, so this clause has to come
                // before the IOException clause or protocol errors would be reported as timeouts.
                msg.what = UPDATE_MSG_NETWORK_ERROR;
            } catch (IOException e) {
                msg.what = UPDATE_MSG_TIMEOUT;
            }
            handler.sendMessage(msg);
        }

    }

    /**
     * Bound to the Looper of the thread that constructs this object, so dialogs and launches run
     * there even though the request and download run on worker threads.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 显示下载等待框
                case UpdateClientThread.MSG_UPDATE_SIZE:
                    // Creates the dialog once and shows it again only if it is hidden.
                    if (downloadWaitingDialog == null) {
                        downloadWaitingDialog = showCheckUpdateWaitingDialog(ctx
                                .getString(R.string.h5pay_downing));
                        downloadWaitingDialog.show();
                    } else if (!downloadWaitingDialog.isShowing()) {
                        downloadWaitingDialog.show();
                    }
                    break;

                // 下载完成，安装插件
                case UpdateClientThread.MSG_OPEN_FILE:
                    // Install is started on the downloaded path in msg.obj; in payment mode the
                    // current payment is then ended without a toast.
                    downloadWaitingDialog.dismiss();
                    openFile((String) msg.obj);
                    if (isPayOrRecharge) {
                        IPayInterFace payInterFace = (IPayInterFace) ctx;
                        Log.d("zzp", "openfile");
                        payInterFace.payFailFromGatewayNOToast();
                    }
                    break;

                // 下载失败
                case UpdateClientThread.MSG_UPDATE_FAIL: {
                    // A failed download shows a notice, and its confirm button ends the payment in
                    // payment mode.
                    downloadWaitingDialog.dismiss();
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            ctx);
                    builder.setTitle(ctx.getString(R.string.h5pay_note))
                            .setMessage(
                                    ctx.getString(R.string.h5pay_dowload_failed))
                            .setPositiveButton(R.string.h5pay_sure,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            Tracker.onClick(dialog, whichButton);
                                            dialog.dismiss();
                                            if (isPayOrRecharge) {
                                                IPayInterFace payInterFace = (IPayInterFace) ctx;
                                                payInterFace.payFailFromGateway();
                                            }
                                        }
                                    });
                    builder.create().show();
                    break;
                }

                // Only an ERRORCODE of "000000" is acted on; any other code, or a reply that is
                // not valid JSON, ends the payment in payment mode and does nothing otherwise.
                case PluginCheckUpdate.UPDATE_MSG_OK:
                    updateWaitingDialog.dismiss();
                    JSONObject object;
                    try {
                        object = new JSONObject(msg.obj.toString());
                        String ERRORCODE = object.getString("ERRORCODE");
                        if ("000000".equals(ERRORCODE)) {

                            if (object.has("VERSION")) {
                                newVersion = object.getString("VERSION");
                            }

                            if (object.has("VERDESC")) {
                                updateContent = object.getString("VERDESC");
                            }

                            // FORCEUPGRADE defaults to "0" when absent, so a reply without it is
                            // not forced.
                            String isForce = "0";
                            if (object.has("FORCEUPGRADE")) {
                                isForce = object.getString("FORCEUPGRADE");
                            }

                            if (object.has("ISOPTIONAL")) {
                                isoptional = object.getString("ISOPTIONAL");
                            }

                            if (object.has("URL")) {
                                updateUrl = object.getString("URL");
                            }

                            // A forced upgrade skips the version comparison and sets isoptional to
                            // "0", so the dialog offers only update or back.
                            if ("1".equals(isForce)) {
                                isoptional = "0";
                                CustomDialog_Edit dialog = showUpdateConfirmDialog();
                                dialog.show();
                                return;
                            }

                            // When Util.comparePuginVersion returns true for the new version
                            // against the installed one, the dialog is shown, and its style
                            // depends on isoptional; otherwise the plugin starts at once.
                            if (Util.comparePuginVersion(ctx, newVersion,
                                    curVersion)) {
                                if ("0".equals(isoptional)) {
                                    CustomDialog_Edit dialog = showUpdateConfirmDialog();
                                    dialog.show();
                                } else {
                                    CustomDialog_Edit dialog = showUpdateConfirmDialog();
                                    dialog.show();
                                }
                            } else {
                                handler.sendEmptyMessage(START_PLUGIN);
                            }
                        } else if (isPayOrRecharge) {
                            // The server reported an error, so the payment is ended without
                            // offering an update.
                            IPayInterFace payInterFace = (IPayInterFace) ctx;
                            payInterFace.payFailFromGateway();
                        }
                    } catch (JSONException e) {
                        // A malformed reply ends the payment the same way as a server error code.
                        e.printStackTrace();
                        if (isPayOrRecharge) {
                            IPayInterFace payInterFace = (IPayInterFace) ctx;
                            payInterFace.payFailFromGateway();
                        }
                    }
                    break;
                case PluginCheckUpdate.START_PLUGIN:
                    // Any version other than null, empty or "0.0.0" counts as installed.
                    if (curVersion != null && !"".equals(curVersion)
                            && !"0.0.0".equals(curVersion)) {
                        Log.d("sys", "已安装");
                        if (isPayOrRecharge) {
                            // Payment mode passes paramsHashtable, with the current session key
                            // added, to the plugin's pay entry point.
                            paramsHashtable.put("SESSIONKEY",var.getSessionkey());
                            com.galtaria.plugin.Plugin.pay(ctx, paramsHashtable);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("PHONENUM",var.getProductno(ctx));
                            bundle.putString("SESSIONKEY",var.getSessionkey());
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            // Recharge mode starts the plugin's RechargeMainActivity with the
                            // phone number and session key; ctx must be an Activity to get the
                            // result back.
                            intent.setComponent(new ComponentName(
                                    checkUpdatePackge, checkUpdatePackge
                                    + ".RechargeMainActivity"));
                            ((Activity) ctx).startActivityForResult(intent, 2014032610);
                        }
                    } else {
                        // No installed plugin: a toast is shown and, in payment mode, the payment
                        // is ended.
                        new CustomToast(ctx, "网关充值插件尚未安装！").show();
                        if (isPayOrRecharge) {
                            IPayInterFace payInterFace = (IPayInterFace) ctx;
                            payInterFace.payFailFromGateway();
                        }
                    }
                    break;
                case PluginCheckUpdate.UPDATE_MSG_NULL:
                case PluginCheckUpdate.UPDATE_MSG_NETWORK_ERROR:
                case PluginCheckUpdate.UPDATE_MSG_TIMEOUT:
                    // The three failure kinds share one retry path. The count is incremented after
                    // checkVersion is called, which is harmless because the new thread only posts
                    // later, through this handler.
                    updateWaitingDialog.dismiss();
                    if (timeoutCount < 3) {
                        checkVersion();
                        timeoutCount++;
                    } else {
                        CustomDialog timeoutDialog = showTimeoutDialog();
                        timeoutDialog.show();
                    }
                    break;
                case PluginCheckUpdate.WAITTING_PROGRESS:
                    // The waiting dialog is built once and then shown again for each later check.
                    if (updateWaitingDialog == null) {
                        updateWaitingDialog = showCheckUpdateWaitingDialog("检查更新中，"
                                + "请稍候……");
                    }
                    updateWaitingDialog.show();
                    break;
                // Shown when downloadPlugin finds no SD card; confirming it ends the payment in
                // payment mode.
                case PluginCheckUpdate.SD_CARD_NOT_EXIST: {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            ctx);
                    builder.setTitle(R.string.h5pay_sdcard_note)
                            .setMessage(
                                    "新的安装程序需要下载到SD卡上才能安装"
                                            + "，请确保SD卡已装载。")
                            .setNegativeButton(
                                    R.string.h5pay_sure,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Tracker.onClick(dialog, which);
                                            dialog.dismiss();
                                            if (isPayOrRecharge) {
                                                IPayInterFace payInterFace = (IPayInterFace) ctx;
                                                payInterFace.payFailFromGateway();
                                            }
                                        }
                                    });
                    builder.create().show();
                    break;
                }
            }
        }
    };

    /**
     * 显示升级错误对话框
     */
    private CustomDialog showTimeoutDialog() {
        // Offers cancel, which ends the payment in payment mode, or retry. Dismissing the dialog
        // counts as cancel. A retry does not reset timeoutCount, so one more failure brings this
        // dialog back at once.
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setTitle(R.string.h5pay_timeout_note)
                .setMessage(R.string.h5pay_timeout_message)
                .setNegativeButton(R.string.h5pay_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Tracker.onClick(dialog, whichButton);
                                dialog.dismiss();
                                if (isPayOrRecharge) {
                                    IPayInterFace payInterFace = (IPayInterFace) ctx;
                                    payInterFace.payFailFromGateway();
                                }
                            }
                        })
                .setPositiveButton(R.string.h5pay_relogin,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Tracker.onClick(dialog, whichButton);
                                dialog.dismiss();
                                // Restarts the whole check, including the waiting dialog.
                                checkVersion();
                            }
                        })
                .setCancel(true)
                .setCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                if (isPayOrRecharge) {
                                    IPayInterFace payInterFace = (IPayInterFace) ctx;
                                    payInterFace.payFailFromGateway();
                                }
                            }
                        });
        return builder.create();
    }

    /**
     * Builds, but does not show, an animated progress dialog titled with a fixed heading and the
     * given message.
     */
    private CustomProgressBarDialog_1 showCheckUpdateWaitingDialog(String msg) {
        CustomProgressBarDialog_1.Builder builder = new CustomProgressBarDialog_1.Builder(
                ctx);
        builder.setTitle("更新").setMessage(msg);

        CustomProgressBarDialog_1 createRequestDialog = builder
                .createGif();
        return createRequestDialog;
    }

    /**
     * Builds the update prompt from the fields parsed in UPDATE_MSG_OK, so newVersion,
     * updateContent and isoptional must already be set.
     */
    private CustomDialog_Edit showUpdateConfirmDialog() {
        int resId = "0".equals(isoptional) ? R.string.h5pay_update_plugin_message_force
                : R.string.h5pay_update_message_unforce;

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.h5pay_custemdialog_update,
                null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        // Whitespace is removed, then the text is split on the full-width semicolon and rejoined
        // one item per line: "fix A；fix B" becomes "fixA;\nfixB", and a null description gives an
        // empty list.
        String update_Content = replaceBlank(updateContent);
        String[] content = update_Content.split("；");

        String con = "";
        int len = content.length;
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                con = con + content[i];
            } else {
                con = con + content[i] + ";\n";
            }
        }

        // The notice, the new version and the change list are shown together, with the notice
        // chosen by isoptional.
        message.setText(ctx.getString(resId) + "\n"
                + ctx.getString(R.string.h5pay_new_version) + newVersion + "\n"
                + ctx.getString(R.string.h5pay_new_version_con) + "\n" + con);
        CustomDialog_Edit.Builder builder = new CustomDialog_Edit.Builder(
                ctx);
        builder.setTitle(R.string.h5pay_update_title)
                .setContentView(layout)
                .setPositiveButton(R.string.h5pay_update_sure,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Tracker.onClick(dialog, which);
                                // Downloads from updateUrl, which by now holds the reply's URL,
                                // into fileName.
                                downloadPlugin(updateUrl, fileName);
                                dialog.dismiss();
                            }
                        }).setCancel(true)
                .setCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing a mandatory-style dialog ends the payment; dismissing an
                        // optional one launches the current plugin, like the cancel button.
                        if ("0".equals(isoptional)) {
                            dialog.dismiss();
                            if (isPayOrRecharge) {
                                IPayInterFace payInterFace = (IPayInterFace) ctx;
                                payInterFace.payFailFromGateway();
                            }
                        } else {
                            dialog.dismiss();
                            handler.sendEmptyMessage(START_PLUGIN);
                        }
                    }
                });

        // The negative button follows the same rule as dismissal: back fails the payment, cancel
        // starts the installed plugin.
        if ("0".equals(isoptional)) {
            builder.setNegativeButton(R.string.h5pay_update_back,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Tracker.onClick(dialog, which);
                            dialog.dismiss();
                            if (isPayOrRecharge) {
                                IPayInterFace payInterFace = (IPayInterFace) ctx;
                                payInterFace.payFailFromGateway();
                            }
                        }
                    });
        } else {
            builder.setNegativeButton(R.string.h5pay_update_cancer,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Tracker.onClick(dialog, which);
                            dialog.dismiss();
                            handler.sendEmptyMessage(START_PLUGIN);
                        }
                    });
        }

        return builder.create();
    }

    /**
     * Returns "" for null, otherwise the string with every whitespace character removed, newlines
     * included: " a\tb\n" gives "ab".
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s matches tab and carriage return as well, so the two later alternatives never add
            // a match of their own.
            Pattern p = Pattern.compile("\\s*|\t|\r");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
