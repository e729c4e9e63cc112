/*
 * Lists the files kept under the SD card's workgroup/file folder and lets the user send a file
 * back to the caller. onCreate reads the group and type extras (type defaults to "group"), builds
 * the views and the FilePopWindow, then lists the folder once storage permission is confirmed. A
 * worker thread does the listing: it fills infos and posts message 1, and the handler then builds
 * the RecyclerView on the main thread. A result for request 11 goes through upLoadFile. After
 * confirmation, images return their path with result code 2, and other files are uploaded by
 * SendFileTask, whose reply returns with RESULT_OK.
 */
package cn.velnonia.workgroup;

import cn.velnonia.app.GpApplication;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.custom.adapter.FileRecyclerViewAdapter;
import cn.velnonia.custom.ui.FilePopWindow;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.custom.ui.SplitDialog;
import android.os.AsyncTask;
import cn.velnonia.data.infos.FileInfo;
import cn.velnonia.tools.DialogUtil;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.GetFileSize;
import cn.velnonia.tools.GetPathFromUri4kitkat;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.ToastUtils;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文件管理
 */

public class FileManagementActivity extends RtxBaseActivity implements View.OnClickListener {

    private static final String TAG = "FileManagementActivity";
    private Serializable group;
    private ConstraintLayout cl_chatfile;
    private ImageView rightIv, backIcon;
    private TextView titleName, tv_none;
    private RecyclerView recyclerView;
    private File file;
    private FilePopWindow filePopWindow;
    private String path = FileUtils.SDCardRoot + "workgroup" + File.separator + "file";
    private File[] subFile;
    private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private ProgressDialog progressDialog;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_management);
        group = getIntent().getSerializableExtra("group");
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = "group";
        }
        initView();
        // The runtime check is made only above API 21; on 21 and below the folder is listed at
        // once. Without the grant, listing waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            } else {
                showFileName(path);
            }
        } else {
            showFileName(path);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; both storage permissions are requested
     * together.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void initView() {
        rightIv = (ImageView) findViewById(R.id.rightIv);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(this);
        rightIv.setImageResource(R.drawable.gp_menu_b);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("工作圈文件");
        cl_chatfile = (ConstraintLayout) findViewById(R.id.cl_chatfile);
        cl_chatfile.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.tv_none);
        tv_none.setVisibility(View.GONE);
        // group and type must be read before this line, since FilePopWindow receives them here.
        filePopWindow = new FilePopWindow(this, group, type);
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.rightIv:
                filePopWindow.showPopupWindow(v);
                break;
            case R.id.backIcon:
                finish();
                break;
            case R.id.cl_chatfile:
                Intent intent = new Intent(mContext, ChatFileActivity.class);
                intent.putExtra("GroupInfo", group);
                startActivity(intent);
                break;
        }
    }


    private void showFileName(final String path) {
        file = new File(path);
        // listFiles returns null when the path is not a readable directory. In that case no thread
        // starts, no message is posted and the empty-list label stays hidden.
        subFile = file.listFiles();
        if (subFile != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Subdirectories are skipped, so a folder with three files and one subfolder
                    // yields three FileInfo entries, each with its size and full path.
                    for (int i = 0; i < subFile.length; i++) {
                        if (!subFile[i].isDirectory()) {
                            FileInfo fileInfo = new FileInfo();
                            String s = subFile[i].getName();
                            fileInfo.setName(s);
                            fileInfo.setFileSize(FileUtils.getAutoFileOrFilesSize(path + "/" + s));
                            fileInfo.setFileUri(path + "/" + s);
                            infos.add(fileInfo);
                        }
                    }
                    // The list is complete before message 1 is posted, so the handler reads infos
                    // only after the worker has stopped writing to it.
                    handler.sendEmptyMessage(1);
                }
            }.start();

        }
    }

    /**
     * Filled by the listing thread and read by handler; showFileName appends to it without
     * clearing it first.
     */
    private ArrayList<FileInfo> infos = new ArrayList<>();
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is handled: the list is shown, and the empty label appears when no
            // files were found.
            if (msg.what == 1) {
                initRecyclerView(infos);
                if (infos.size() == 0) {
                    tv_none.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Each call looks up the view again and attaches a new layout manager and a new adapter over
     * the given list.
     */
    public void initRecyclerView(ArrayList infos) {
        recyclerView = (RecyclerView) findViewById(R.id.rv_file);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        FileRecyclerViewAdapter adapter = new FileRecyclerViewAdapter(this, infos);
        recyclerView.setAdapter(adapter);
    }

    public void upLoadFile(Intent data, Integer from) {
        try {
            String uri = "";
            // A from value of 0 means data carries a content Uri, which is resolved to a file
            // path. Any other value means the path is already in the "path" extra.
            if (from == 0) {
                uri = GetPathFromUri4kitkat.getPath(this, data.getData());
                Log.i(TAG + "_upLoadFile", uri);
            } else {
                uri = data.getStringExtra("path");
            }
            final File file = new File(uri);
            // Copied into a final local so the dialog's click listener can use it.
            final String finalUri = uri;
            splitDialog = DialogUtil.createCustomDialog(this, "是否发送该文件", "取消", "确定", file.getName(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if (v.getId() == R.id.dialogLeftBtn) {
                                splitDialog.dismiss();
                            } else if (v.getId() == R.id.dialogRightBtn) {
                                splitDialog.dismiss();

                                // If reading the size throws, fileSize stays 0, which passes the
                                // limit below.
                                long fileSize = 0;
                                try {
                                    fileSize = new GetFileSize().getFileSizes(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The limit is 20,000,000 bytes; a 25,000,000-byte file only shows
                                // the too-large toast.
                                if (fileSize < 20000000) {
                                    // Extensions are compared in lower case, so photo.JPG matches.
                                    // Images are not uploaded here; they are returned with result
                                    // code 2 and their path.
                                    if (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".gif")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("path", finalUri);
                                        setResult(2, intent);
                                        finish();
                                    } else {
                                        progressDialog.setMessage("正在上传文件");
                                        progressDialog.show();
                                        // The progress dialog shown here is dismissed in
                                        // onPostExecute on every outcome.
                                        new SendFileTask(finalUri, file.getName()).execute();
                                    }
                                } else {
                                    ToastUtils.makeTextShort(FileManagementActivity.this, "文件过大，无法上传");
                                }
                            }
                        }
                    }
            );
            splitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送文件的异步任务
     * AsyncTask<String, Integer, String> 输入参数,接收进度,返回
     */
    public class SendFileTask extends AsyncTask<String, Integer, String> {

        private String path;//文件路径

        private String fileName;//文件名

        public SendFileTask(String path, String fileName) {
            this.path = path;
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Posts the file at path to gp_http_base plus /normalFile and ignores progress
            // callbacks. An exception yields an empty string, which onPostExecute treats as a
            // failure.
            try {
                HttpUploader httpUploader = new HttpUploader(new HttpUploader.ProgressListener() {
                    @Override
                    public void currentLength(long iCurrLen, long iTotalLen) {
                    }
                });
                //文件上传地址
                return httpUploader.uploadPic(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/normalFile", path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or empty reply is a failure. Otherwise the JSON must hold
                // uploadFile_response with result "success"; any other result also fails, and a
                // parse error falls to the catch below.
                if (result == null || "".equals(result)) {
                    progressDialog.dismiss();
                    ToastUtils.makeTextShort((Activity) mContext, "上传失败");
                } else {
                    if (!"".equals(result)) {
                        JSONObject json = new JSONObject(result).getJSONObject("uploadFile_response");
                        if (json.getString("result").equals("success")) {
                            String filethumbnail_id = json.optString("thumbnail_id");
                            String filefileId = json.optString("file_id");
                            // file_size must parse as an integer, or the catch reports a failure.
                            int file_size = Integer.parseInt(json.optString("file_size"));

                            String turesize;
                            // Sizes get two decimals by scaling by 100 before an integer division,
                            // which truncates. For example, 1,572,864 bytes gives 157,286,400 /
                            // 1,048,576 = 150, shown as 1.5MB, and 2,560 bytes gives 256,000 /
                            // 1,024 = 250, shown as 2.5KB. Sizes under 1,024 are shown as plain
                            // bytes.
                            if (file_size >= 1024 * 1024) {
                                file_size = (file_size * 100 / (1024 * 1024));
                                long tmep = Math.round(file_size);
                                turesize = tmep / 100.0 + "MB";
                            } else if (file_size < (1024 * 1024) && file_size >= 1024) {
                                file_size = (file_size * 100 / (1024));
                                long tmep = Math.round(file_size);
                                turesize = tmep / 100.0 + "KB";
                            } else {
                                turesize = file_size + "B";
                            }

                            Intent intent = new Intent();
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("turesize", turesize);
                            intent.putExtra("filefileId", filefileId);
                            // The caller gets the original file name, the formatted size, and the
                            // server's file_id under the extra key filefileId.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.makeTextShort((Activity) mContext, "上传失败");
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                ToastUtils.makeTextShort((Activity) mContext, "上传失败");
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zero result code, such as a cancelled pick, is ignored. Only request 11 is handled,
        // and its data is treated as a content Uri.
        if (resultCode != 0) {
            if (requestCode == 11) {
                upLoadFile(data, 0);
            }
        }
    }

    /**
     * Set in upLoadFile and dismissed by either dialog button.
     */
    private SplitDialog splitDialog;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first grant, READ_EXTERNAL_STORAGE in PERMISSIONS_STORAGE order, decides
            // whether the folder is listed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFileName(path);
            } else {
                ToastUtils.makeTextShort(FileManagementActivity.this, "请文件读写打开权限");
            }
        }
    }

    @Override
    public void processMessage(Message msg) {
    }
}
