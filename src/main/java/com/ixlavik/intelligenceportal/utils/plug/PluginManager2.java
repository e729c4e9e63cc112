/*
 * Finds installed companion apps, launches them with user and device extras, and installs or
 * updates them by downloading an APK. refreshPlugins fills the shared IpApplication.plugins list,
 * and findPlugin, isPluginAvailable and both launch methods only search that list, so it must be
 * refreshed first. When a plugin is missing or PlugVersionCache reports a newer curVersion, a
 * confirm dialog leads to downloadApk. ApkDownloadTask then streams the file into app storage on a
 * background thread and reports through downloadHandler to DownloadProgressDialog. Package and APK
 * names are picked once in the static block from the region flags on IpApplication.
 */
package com.ixlavik.intelligenceportal.utils.plug;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersion;
import com.ixlavik.intelligenceportal.model.city.plug.PluginBean;
import com.ixlavik.intelligenceportal.model.family.HomeEntity;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 插件管理
 *
 */
public final class PluginManager2 {
    /**
     * Used for toasts, for starting the progress screen and the installer, and for locating
     * getFilesDir() during a download.
     */
    private Context context;

    /**
     * Set by callers; launchPlugin reads only the first entry, and only for the video plugin.
     */
    public List<HomeEntity> homeEntities;

    /**
     * 新开本地管理
     *
     * @param context
     *            Context
     */
    public PluginManager2(Context context) {
        this.context = context;
    }

    /**
     * 查询所有安装的包,获得对应包名的PluginBean
     *
     * @param pm
     *            PackageManager
     * @return List<PluginBean>
     */
    public static List<PluginBean> refreshPlugins(PackageManager pm) {
        try {
            List<PackageInfo> backs = pm.getInstalledPackages(0);
            // The shared list is rebuilt on each call, and the returned reference is that same
            // shared list rather than a new one.
            IpApplication.plugins.clear();
            for (PackageInfo back : backs) {
                String pkg = back.packageName;
                String sharedUserId = back.sharedUserId;

                String label = null;
                // 仅仅自己的插件APP,以及排除自己主应用
                if (("com.ixlavik.intelligence".equals(sharedUserId) && !IpApplication
                        .getInstance().getPackageName().equals(pkg))
                        || pkg.equals("com.softwareexpo3d")
                        || pkg.equals("com.jshx.mynj")
                        || pkg.equals(PluginManager2.sitemonitorPackage)
                        || pkg.equals("com.ixlavik.intelligenceportal.video")
                        || pkg.equals("com.ixlavik.bodybuilding")
                        || pkg.equals("com.th.YOG3DNavi_Plugin")
                        || pkg.equals("com.gfound.oyplatform.app") || pkg.equals("com.njits.ejt")
                ) {
                    // Reached for packages that share the app's sharedUserId (other than this
                    // app's own package) and for the fixed list of package names, which includes
                    // the region-dependent sitemonitorPackage from the static block.
                    label = pm.getApplicationLabel(back.applicationInfo)
                            .toString();

                    int version = back.versionCode;
                    String versionName = back.versionName;
                    PluginBean p = new PluginBean();
                    p.setVersionName(versionName);
                    p.setLabel(label);
                    p.setPakageName(pkg);
                    p.setVersion(version);
                    IpApplication.plugins.add(p);
                }
            }
        } catch (Exception e) {
            // Any failure while reading packages is rethrown unchecked, so callers get either a
            // complete rebuilt list or an exception.
            throw new RuntimeException("Package manager has died", e);
        }

        return IpApplication.plugins;
    }

    /**
     * 根据包名查找已注册的app
     *
     * @param pkg
     *            String
     * @return PluginBean
     */
    private static PluginBean findPlugin(String pkg) {
        // Scans linearly and returns the first bean whose package name equals pkg, or null when
        // refreshPlugins has not added it.
        int size = IpApplication.plugins.size();
        for (int i = 0; i < size; i++) {
            if (IpApplication.plugins.get(i).getPakageName().equals(pkg)) {

                return IpApplication.plugins.get(i);
            }
        }

        return null;
    }

    /**
     * 显示安装/卸载/更新确认对话框
     *
     * @param type
     * @param url
     * @param fileName
     * @param supportFragmentManager
     */
    private void showConfirmDialog(final int type, final String url,
                                   final String fileName, FragmentManager supportFragmentManager) {
        // type 0 asks to install, 1 asks to uninstall and 2 asks to update; any other value leaves
        // the tip empty.
        String title = "提示";
        String tip = "";
        if (0 == type) {
            tip = "是否确认安装？";
        } else if (1 == type) {
            tip = "是否确认卸载？";
        } else if (2 == type) {
            tip = "有最新版本, 是否更新？";
        }

        final ConfirmTipDialog pdialog = ConfirmTipDialog.newInstance(title,
                tip, "取 消", context.getResources().getString(R.string.exit_ok));
        pdialog.show(supportFragmentManager, "");

        // The left callback starts a download only for types 0 and 2, so confirming an uninstall
        // (type 1) does nothing here. The right callback only dismisses the dialog.
        pdialog.leftCallback = new ClickCallback() {
            @Override
            public void Onclick() {
                // 0为普通插件安装提示, 1为普通插件卸载提示, 2为更新提示
                if (0 == type || 2 == type) {
                    // Spaces are encoded before the URL reaches HttpGet; for example, "a b.apk"
                    // becomes "a%20b.apk".
                    downloadApk(url.replaceAll(" ", "%20"), fileName);
                }
            }
        };
        pdialog.rightCallback = new ClickCallback() {
            @Override
            public void Onclick() {
                pdialog.dismiss();
            }
        };
    }

    /**
     * The Handler is built with no Looper argument, so it binds to the thread that constructs
     * PluginManager2, and that thread must have a Looper, such as the main thread. All toasts and
     * dialog updates below then run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes sent by ApkDownloadTask: 1 is progress, 2 is a finished download, 3 is a
            // failed download, and 6 is a failure to open the installer. Codes 4 and 5 show a
            // success toast.
            switch (msg.what) {
                case 1:
                    // arg1 is the number of kilobytes written so far and arg2 is the total size in
                    // kilobytes.
                    DownloadProgressDialog.getInstance().updateProgress(
                            msg.arg1, msg.arg2);
                    break;
                case 2:
                    DownloadProgressDialog.getInstance()
                            .closseProgressDialog();
                    break;
                case 3:
                    DownloadProgressDialog.getInstance()
                            .closseProgressDialog();
                    Toast.makeText(context, "插件下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "插件下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, "插件下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(context, "插件下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * APKuri,存储名称
     *
     * @param path
     * @param fileName
     */
    public void downloadApk(String path, String fileName) {
        // The progress activity is started before the task runs, so the handler has a dialog
        // instance to update when progress arrives.
        Intent intent = new Intent(context, DownloadProgressDialog.class);
        context.startActivity(intent);

        new ApkDownloadTask(fileName, path).execute();
    }

    /**
     * 修改文件权限
     *
     * @param permission
     *            String
     * @param path
     *            String
     */
    public static void chmodFile(String permission, String path) {
        String[] command;
        try {
            // The command runs as an argument array, so a path with spaces is passed as one
            // argument without shell parsing.
            command = new String[] { "chmod", permission, path };
            Runtime runtime = Runtime.getRuntime();
            // exec returns as soon as the process starts; its exit status is never read, and only
            // a failure to start it is printed.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // APK下载
    public final class ApkDownloadTask extends AsyncTask<Object, Object, Object> {
        /**
         * fileName is the name of the target inside getFilesDir(); url is requested exactly as
         * given.
         */
        String fileName;
        String url;

        public ApkDownloadTask(String fileName, String apkUrl) {
            this.fileName = fileName;
            this.url = apkUrl;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // 得到请求对象
            HttpClient client = new DefaultHttpClient(); // HttpClient
            // Connect and socket-read timeouts are both 60 s, so a stalled server fails after at
            // most a minute without data instead of hanging the task.
            HttpParams httpParameters = client.getParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 60000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Also caps the wait for a connection from the client's connection manager at 60 s.
            ConnManagerParams.setTimeout(httpParameters, 60000);
            HttpGet get = new HttpGet(url);
            HttpEntity se;
            OutputStream out = null;
            InputStream inStream = null;
            try {
                HttpResponse response = client.execute(get);
                se = response.getEntity();
                // HttpEntity reports a negative length when the size is unknown; integer division
                // then turns it into 0 in arg2.
                long length = se.getContentLength();
                LogUtil.info("DownLoadNewAppSer", "length is " + length);
                inStream = se.getContent();
                // An existing file with the same name is overwritten by the FileOutputStream
                // below.
                File updateFile = new File(context.getFilesDir(), fileName);

                if (inStream != null) {
                    out = new FileOutputStream(updateFile);
                    byte[] bs = new byte[2048];
                    int len = -1;
                    int total = 0;
                    long currentTime = System.currentTimeMillis();
                    while ((len = inStream.read(bs)) != -1) {
                        long newCurrentTime = System.currentTimeMillis();
                        ((FileOutputStream) out).write(bs, 0, len); // 写下载文件
                        total += len;
                        // Progress is posted at most about once per second rather than once per
                        // 2048-byte read, which keeps the main-thread queue from flooding.
                        if (newCurrentTime - currentTime > 1000) {
                            Message msgx = downloadHandler.obtainMessage();
                            msgx.what = 1;
                            msgx.arg1 = total / 1024;
                            // Example: 307200 bytes written of a 1048576-byte entity gives arg1 =
                            // 300 and arg2 = 1024.
                            msgx.arg2 = (int) (length / 1024);
                            msgx.sendToTarget();
                            currentTime = newCurrentTime;
                        }
                    }
                }
                out.flush();
                if (out != null) {
                    out.close();
                }

                try {
                    RegisterPrefs.flagB = true;
                    // 下载完
                    // android修改文件
                    chmodFile("644", updateFile.getAbsolutePath());
                    // android调用PackageManager来解析APK文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type for Android packages makes ACTION_VIEW resolve to the package
                    // installer.
                    intent.setDataAndType(
                            Uri.parse("file://" + updateFile.getAbsolutePath()),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);

                } catch (Exception ex) {
                    // If the installer cannot be started, the failure toast (6) is shown and then
                    // the dialog is closed by code 2 right after.
                    PluginManager2.this.downloadHandler
                            .sendEmptyMessage(6);
                    ex.printStackTrace();
                }
                PluginManager2.this.downloadHandler
                        .sendEmptyMessage(2);
            } catch (Exception e) {
                // Any network or write error closes the progress dialog and shows the failure
                // toast; the installer is not opened.
                PluginManager2.this.downloadHandler
                        .sendEmptyMessage(3);
                e.printStackTrace();
            } finally {
                // out may already have been closed above; closing a FileOutputStream a second time
                // has no effect.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * 判断安装
     *
     * @param id
     * @param pkg
     * @return 是否已安装
     */
    public static boolean isPluginAvailable(String id, String pkg) {
        // The result depends only on whether pkg is in IpApplication.plugins as last filled by
        // refreshPlugins.
        boolean flag = false;
        PluginBean p = PluginManager2.findPlugin(pkg);

        PlugVersion plugVersion = PlugVersionCache.plugVersions.get(id);
        if (p != null) {
            flag = true;
        }
        return flag;
    }

    /**
     * 启动本地应用
     */
    public void launchPlugin(PluginManager2 pluginMg, Context context, FragmentManager fm, String pluginId,
                             String aConfig, String aClass, String pkg) {
        // Every exception below is caught and only printed, so a failed lookup or launch returns
        // silently with nothing shown.
        try {
            // 不存在该插件,安装
            PluginBean p = findPlugin(pkg);
            // Version info is keyed by aConfig, while the installed plugin is looked up by pkg.
            PlugVersion plugVersion = PlugVersionCache.plugVersions.get(aConfig);

            // An update prompt replaces the launch when curVersion is nonzero and greater than the
            // installed versionCode. For example, installed 3 with curVersion 5 prompts, while
            // curVersion 0 or 3 launches directly.
            if (p != null) {
                // 提示有更新版本
                if (plugVersion != null && plugVersion.getCurVersion() != 0
                        && plugVersion.getCurVersion() > p.getVersion()) {
                    // 判断是否有新版本插件发布
                    String downurl = plugVersion.getDownloadpath().trim();
                    // For example, pluginId "12" with versionName " 2.0.1 " gives "12_2.0.1.apk".
                    String fileName = pluginId + "_"
                            + plugVersion.getVersionName().trim() + ".apk";
                    pluginMg.showConfirmDialog(2, downurl, fileName, fm);
                    return;
                }
                // Set before control passes to another app, as in launchExternalApp and the
                // download task.
                RegisterPrefs.flagB = true;
                Intent intent = new Intent();
                intent.setAction(aClass);
                // Only these two actions receive user, device and version extras. The "yogcgjk"
                // entry must exist in moduleMap, or the launch fails in the outer catch.
                if (aClass.equals("com.cstor.test.MainActivity") || aClass.equals("com.ixlavik.intelligenceportal.video")) {
                    intent.putExtra("devId", IpApplication.getInstance().getDeviceId_2());
                    intent.putExtra("userType", IpApplication.getInstance().getRealNameState());
                    intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
                    intent.putExtra("appVersion", IpApplication.getInstance().getAppVersion());
                    intent.putExtra("osVersion", IpApplication.getInstance().getOsVersion());
                    intent.putExtra("appName", IpApplication.moduleMap.get("yogcgjk").getVALUE());

                    if (aClass.equals("com.ixlavik.intelligenceportal.video")) {
                        intent.putExtra("appName", IpApplication.moduleMap.get("yogcgjk").getVALUE());// 视频监控图标名称
                        PortalInfoUtils.setEnabled(true);
                        if (IpApplication.configMap.containsKey("buycarmer_url")) {
                            intent.putExtra("path", IpApplication.configMap.get("buycarmer_url").getValue());
                        }// 视频购买链接
                        // When homeEntities is non-null, it must hold at least one entry. A
                        // positive monitor status on the first entry switches the action to the
                        // IndexActivity action.
                        if (homeEntities != null && homeEntities.get(0).getMonitorStatus() > 0) {//新版监控
                            intent.setAction("com.ixlavik.intelligenceportal.video.IndexActivity");
                        }
                    }
                    // sitemonitor
                    else if (PluginManager2.sitemonitorPackage.equals(pkg))
                        intent.setPackage(PluginManager2.sitemonitorPackage);
                }
                // No FLAG_ACTIVITY_NEW_TASK is added on this path, so context should be an
                // Activity.
                context.startActivity(intent);
            } else {
                // 未安装
                if (plugVersion != null) {
                    // Without an installed plugin, the download depends entirely on the cached
                    // PlugVersion; with no cache entry, only the "no data" toast appears.
                    String downurl = plugVersion.getDownloadpath().trim();
                    String fileName = pluginId + "_"
                            + plugVersion.getVersionName().trim() + ".apk";

                    // This action skips the confirm dialog and downloads at once, so the space
                    // encoding is applied here instead of in the dialog callback.
                    if (aClass.equals("com.cstor.test.MainActivity")) {
                        downloadApk(downurl.replaceAll(" ", "%20"), fileName);
                        return;
                    }

                    pluginMg.showConfirmDialog(0, downurl, fileName, fm);
                } else {
                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动本地应用
     */
    public static void launchExternalApp(PluginManager2 pluginMg, Context context,
                                         FragmentManager fm, String fileName, String aClass, String pkg) {
        // Handles only two hard-coded activities. Their download URLs come from configMap entries,
        // and the APK name is given by the caller.
        try {
            // 不存在该插件,安装
            PluginBean p = findPlugin(pkg);

            String downurl = "";
            // downurl stays "" when the matching config key is absent, which routes a missing app
            // to the "no data" toast.
            if (aClass.equals("com.ixlavik.bodybuilding.activity.login.IntentActivity")) {
                if (IpApplication.getInstance().configMap.containsKey("qasx_path")) {
                    downurl = IpApplication.getInstance().configMap.get("qasx_path").getValue();
                }
            } else if (aClass.equals("com.gfound.oyplatform.app.ProjOnline")) {
                if (IpApplication.getInstance().configMap.containsKey("qazxurl")) {
                    downurl = IpApplication.getInstance().configMap.get("qazxurl").getValue();
                }
            }

            // When the package is installed but aClass matches neither activity, nothing is
            // launched and nothing is shown.
            if (p != null) {
                if (aClass.equals("com.ixlavik.bodybuilding.activity.login.IntentActivity")) {
                    RegisterPrefs.flagB = true;
                    Intent intent = new Intent();
                    intent.setAction(aClass);
                    intent.setPackage(pkg);
                    intent.putExtra("uuid", IpApplication.getInstance().getUserId_2());
                    intent.putExtra("phoneNum", IpApplication.getInstance().getTelPhone());
                    intent.putExtra("token", IpApplication.getInstance().getSessionToken());
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (aClass.equals("com.gfound.oyplatform.app.ProjOnline")) {
                    RegisterPrefs.flagB = true;
                    Intent intent = new Intent();
                    // An explicit component makes Android start exactly that activity in pkg,
                    // whatever the action resolves to.
                    intent.setComponent(new ComponentName(pkg, aClass));
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                // 未安装
                if (!TextUtils.isEmpty(downurl)) {
                    // The confirm dialog replaces spaces in downurl only when the user confirms.
                    pluginMg.showConfirmDialog(0, downurl, fileName + ".apk", fm);
                } else {
                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context,包名,版本名称
     *
     * @param context
     * @param pakageName
     * @param versionName
     * @return 已安装的版本是否满足配置的最低版本
     */
    private static boolean isPackageVersionAvailable(Context context,
                                                     String pakageName, String versionName) {
        // Compares the installed versionCode of pakageName against a minimum read from
        // assets/externalapp/versions.properties, where versionName is the property key. A missing
        // key, a non-numeric value or an unreadable file shows the error toast and returns false.
        boolean flag = false;
        try {
            Properties prop = new Properties();// 属性集合对象
            InputStream fis = context.getAssets().open(
                    "externalapp" + File.separator + "versions.properties");// 属性文件流
            try {
                prop.load(fis);// 将属性文件流装载到Properties对象中
            } finally {
                fis.close();
            }
            PackageManager pm = context.getPackageManager();
            // For example, with gongzuoquan.apk=12 in the file, an installed versionCode of 15
            // gives true, while 10 gives false without a toast.
            String version = prop.getProperty(versionName, "-1");
            int codeNeed = Integer.parseInt(version);
            // The "-1" default marks a missing key, which is sent to the catch so the error toast
            // appears.
            if (codeNeed == -1)
                throw new Exception("version not configed!");

            List<PackageInfo> pis = context.getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < pis.size(); i++) {
                // Package names match without regard to case; a package that is not installed
                // leaves flag false.
                if (pis.get(i).packageName.equalsIgnoreCase(pakageName)) {
                    if (pis.get(i).versionCode >= codeNeed) {
                        flag = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Toast.makeText(context, "pkg check Avilible error！",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return flag;

    }

    /**
     * Set once in the static block from the region checks and read by refreshPlugins, launchPlugin
     * and openWorkgroupMessage.
     */
    public static String workgroupPackage;
    public static String workgroupApkName;
    public static String hospitalPackage;
    public static String hospitalApkName;
    public static String sitemonitorPackage;
    /**
     * Created in the static block with the current thread's Looper, so the class must first be
     * initialized on a thread that has one. Its callback returns false, which leaves each message
     * to Handler's default handleMessage, and that does nothing.
     */
    private static Handler idleHandler;

    static {

        // Class initialization calls IpApplication.getInstance(), so the application instance must
        // exist before any member of this class is used.
        if (IpApplication.getInstance().isGaoChun()) {
            workgroupPackage = "cn.velnonia.workgroupgaochun";
        } else {
            workgroupPackage = "cn.velnonia.workgroup";
        }
        if (IpApplication.getInstance().isGaoChun()) {
            workgroupApkName = "gongzuoquanGAOCHUN.apk";
        } else {
            workgroupApkName = "gongzuoquan.apk";
        }
        if (IpApplication.getInstance().isGaoChun()) {
            hospitalPackage = "com.njgc.childhospital";
        } else {
            hospitalPackage = "com.nj.childhospital";
        }
        if (IpApplication.getInstance().isGaoChun()) {
            hospitalApkName = "NJGCHospital.apk";
        } else {
            hospitalApkName = "njhospital.apk";
        }

        // GaoChun and PuKou both map to the same sitemonitor package; every other region uses the
        // default one.
        if (IpApplication.getInstance().isGaoChun()) {
            sitemonitorPackage = "com.ixlavik.intelligenceportal_gaochun.sitemonitor";
        } else if (IpApplication.getInstance().isPuKou()) {
            sitemonitorPackage = "com.ixlavik.intelligenceportal_gaochun.sitemonitor";
        } else {
            sitemonitorPackage = "com.ixlavik.intelligenceportal.sitemonitor";
        }

        // 不处理任何消息的Handler
        idleHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

    }

    /**
     * handler action
     *
     * @param ctx
     * @param bundle
     */
    public static void openWorkgroupMessage(Context ctx, Bundle bundle) {
        // The workgroup APK name is the key into versions.properties, so its minimum version is
        // checked before the app is opened.
        boolean available = PluginManager2.isPackageVersionAvailable(ctx,
                workgroupPackage, workgroupApkName);
        if (available) {
            /**
             * 跳转到工作圈.消息ID
             */
            Intent newintent = new Intent();
            // The activity class name stays the same for both regional workgroup packages; only
            // the package changes.
            newintent.setComponent(new ComponentName(workgroupPackage,
                    "cn.velnonia.workgroup.RtxActivity"));
            newintent.putExtra("name", IpApplication.getInstance().getUserId_2());
            newintent.putExtra("password", "123456");
            newintent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
            newintent.putExtra("deviceId", IpApplication.getInstance().getDeviceId_2());
            newintent.putExtra("isStartFromReceiver", true);
            // The push message text is taken from the bundle's "cn.jpush.android.MESSAGE" entry
            // and passed on unchanged.
            newintent.putExtra("message", bundle
                    .getString("cn.jpush.android.MESSAGE"));
            ctx.startActivity(newintent);
        } else {
            Toast.makeText(ctx, "无法解析工作圈消息，请确认已经安装工作圈并且已更新到最新版本！",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the main screen on the tab with id "3".
     */
    public static void openMainTab(Context ctx) {
        Intent intent = new Intent(ctx, NewMainActivity.class);
        // NEW_TASK is needed because ctx may not be an Activity, for example when called from a
        // receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("tabid", "3");
        ctx.startActivity(intent);
    }

    /**
     * 空方法
     */
    public static void placeholder() {

    }


}
