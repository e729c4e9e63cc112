/*
 * Shows one medical report passed in the medicCare extra and offers two actions on it: downloading
 * and opening the report file, and uploading it to cloud storage. Opening sends a download request
 * through a RequestSender given cebxHandler. That handler makes the received file readable and
 * opens it with ACTION_VIEW, and shows a download prompt when that fails and a certain reader
 * package is absent. Saving sends request 307 on the activity's own RequestSender, and
 * onPostHandle reports the result as a toast. Task and docHandler form a separate background file
 * download that reports through numbered messages.
 */
package com.ixlavik.intelligenceportal.activity.city.docreport;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;
import com.ixlavik.intelligenceportal.model.city.docreport.MedicCare;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DocReportDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout btn_left;
    private TextView lab_name, lab_sex, lab_report_name, lab_report_number;
    private Button check_detail, save_report;
    private TextView titleName;
    private Intent intent;
    /**
     * Report taken from the intent; when the extra is missing it is null and every label shows
     * "--".
     */
    private MedicCare medicCare;
    /**
     * The activity itself, used for Toast, Dialog and startActivity calls made from handlers and
     * listeners.
     */
    private Context context;
    private RequestSender http;
    private int upload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_docreport_detail);
        context = this;
        intent = getIntent();
        // Sender for the save action; its 307 result is handled in onPostHandle.
        http = new RequestSender(this, mHandler, this);
        initView();
        setListener();

        updateStatusBar(findViewById(R.id.whole), getResources().getColor(
                R.color.titlebar_bgcolor), true);
    }

    private void initView() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        titleName = (TextView) findViewById(R.id.text_title);
        lab_name = (TextView) findViewById(R.id.lab_name);
        lab_sex = (TextView) findViewById(R.id.lab_sex);
        lab_report_name = (TextView) findViewById(R.id.lab_report_name);
        lab_report_number = (TextView) findViewById(R.id.lab_report_number);
        check_detail = (Button) findViewById(R.id.check_detail);
        save_report = (Button) findViewById(R.id.save_report);

        titleName.setText("医检报告");
        medicCare = (MedicCare) getIntent().getSerializableExtra("medicCare");
        upload = getIntent().getIntExtra("upload", 0);
        // Only the name and report number come from the report; sex and report name always show
        // "--".
        if (medicCare != null) {
            lab_name.setText(medicCare.getName());
            lab_sex.setText("--");
            lab_report_name.setText("--");
            lab_report_number.setText(medicCare.getMedinum());
        } else {
            lab_name.setText("--");
            lab_sex.setText("--");
            lab_report_name.setText("--");
            lab_report_number.setText("--");
        }

        String isFirstLogin = (String) PreferenceUtil.getValue(
                DocReportDetailActivity.this, "String", "isRemember");
        if (!PreferenceUtil.isEmpty(isFirstLogin)) {
            "1".equals(isFirstLogin);
        }
        save_report.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        btn_left.setOnClickListener(this);
        check_detail.setOnClickListener(this);
        save_report.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onPostHandle(int id, Object object, boolean request,
                                int percent) {
        super.onPostHandle(id, object, request, percent);
        // The progress dialog shown by the save action is dismissed for every response, before the
        // outcome is checked.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        // Only id 307 produces a toast: success shows the upload-succeeded message, failure the
        // upload-failed one.
        if (request) {
            switch (id) {
                case 307:
                    Toast.makeText(context, "上传云盘成功", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        } else if (id == 307) {
            Toast.makeText(context, "上传云盘失败", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onDestroy()

    {
        super.onDestroy();
    }

    /**
     * Builds a full-screen translucent dialog that touching outside cannot close. OK dismisses it
     * and opens a download link in whichever app handles ACTION_VIEW for it; Cancel only
     * dismisses.
     */
    private void makeDialogTips(String code) {
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.tip_download_dialog, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
                Uri uri = Uri
                        .parse("https://gdown.baidu.com/data/wisegame/6e0101a39f0e1e0b/ApabiReader_36.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.check_detail:
                // Created on each tap with cebxHandler as its handler; cebxHandler opens the file
                // when it receives message 508 carrying a path.
                RequestSender httpSend = new RequestSender(this, cebxHandler,
                        this);
                Map<String, Object> httpParams = new HashMap<String, Object>();
                // Both actions send the report's path: the download under key filePath, the upload
                // under key path.
                httpParams.put("filePath", medicCare.getPath());
                httpSend.sendDownloadRequest(httpParams);
                break;
            case R.id.save_report:
                // 上传云盘
                if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                    mPopupDialog.show();
                }
                Map<String, Object> httpParam = new HashMap<String, Object>();
                httpParam.put("path", medicCare.getPath());
                http.sendEncryptedRequest(307, httpParam);
                break;
            default:
                break;
        }

    }

    /**
     * Returns whether the package is installed. getPackageInfo throws NameNotFoundException for an
     * absent package, which leaves packageInfo null and the result false.
     */
    private boolean isExistApk(String packageName) {
        boolean exist = false;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo != null) {
            exist = true;
        }
        return exist;
    }

    /**
     * Runs the chmod program directly with an argument array, so no shell parses the path. It
     * blocks the calling thread until chmod exits, restores the interrupt flag if interrupted, and
     * destroys the process in every case. A failure to start chmod is only printed, so callers see
     * no error.
     */
    public static void chmod(String permission, String path) {
        try {
            String[] command = new String[] { "chmod", permission, path };
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it runs on
     * the looper of the thread that creates the activity.
     */
    protected Handler cebxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 508 carries the downloaded file's path in obj.
            if (msg.what == 508) {
                try {
                    String path = (String) msg.obj;
                    RegisterPrefs.flagB = true;
                    // Mode 644 gives the owner read-write access and everyone else read access, so
                    // a viewer running in another app can open the file Uri.
                    DocReportDetailActivity.chmod("644", path);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // NEW_TASK lets the viewer start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "application/x-cebx");
                    context.startActivity(intent);
                } catch (Exception e) {
                    if (!isExistApk("com.founder.apabi.reader")) {
                        makeDialogTips("0");
                    }
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * AsyncTask that downloads url into a file named apkName under AppFileUtils.getIxlavikDir().
     * Protocol and I/O errors send message 3 to docHandler, which closes the progress dialog.
     */
    public class Task extends AsyncTask {
        String apkName;
        String url;

        public Task(String APK, String string) {
            super();
            apkName = APK;
            url = string;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The connection, socket-read and connection-pool wait timeouts are each 60000 ms,
            // that is 60 seconds.
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            ConnManagerParams.setTimeout(httpParameters, 60000);
            HttpGet get = new HttpGet(url);
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                // 返回文件的长度
                entity.getContentLength();
                // 获取文件的内容,是一个IutStream
                is = entity.getContent();
                File apkFile = new File(AppFileUtils.getIxlavikDir(), apkName);
                // With a null stream no file is created and nothing is written.
                if (is != null) {
                    fileOutputStream = new FileOutputStream(apkFile);
                    // Copies in 2048-byte chunks: read returns -1 at end of stream, and each pass
                    // writes the j bytes actually read, which may be fewer than 2048.
                    byte[] b = new byte[2048];
                    int j = 0;
                    System.currentTimeMillis();
                    while ((j = is.read(b)) != -1) {
                        System.currentTimeMillis();
                        fileOutputStream.write(b, 0, j);

                    }
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (ClientProtocolException e) {
                docHandler.sendEmptyMessage(3);
                e.printStackTrace();
            } catch (IOException e) {
                docHandler.sendEmptyMessage(3);
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Always returns null, so the task's result carries nothing.
            return null;
        }

    }

    /**
     * Handles numbered download events. 1 updates the shared DownloadProgressDialog with arg1 and
     * arg2, 2 and 3 both close it, 4 and 5 both show a success toast, and 6 shows a failure toast.
     * Any other number is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler docHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    DownloadProgressDialog.getInstance().updateProgress(
                            msg.arg1, msg.arg2);
                    break;
                case 2:
                    DownloadProgressDialog.getInstance().closseProgressDialog();
                    break;
                case 3:
                    DownloadProgressDialog.getInstance().closseProgressDialog();
                    break;

                case 4:
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

}
