/*
 * Downloads one file, named by the file_name and file_url intent extras, into the relative folder
 * workgroup/file, without setting any layout. onCreate starts downloadfileTask at once. The task
 * checks the name with isInsideFolder, runs HttpDownloader.downFile and turns its code into a
 * message. It returns that message as the result extra with result code 666 and then closes the
 * activity.
 */
package cn.velnonia.workgroup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import cn.velnonia.tools.HttpDownloader;

import java.io.File;
import java.io.IOException;

public class DownFileActivity extends RtxBaseActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        String file_name = getIntent().getStringExtra("file_name");
        String file_url = getIntent().getStringExtra("file_url");

        new downloadfileTask(file_url,file_name).execute();
    }
    String path = "workgroup"+File.separator+"file";

    /**
     * Resolves base, and base plus name, to canonical paths and accepts name only if the result
     * lies strictly below base. So "a.txt" passes, while "../a.txt", a null or empty name, or an
     * IOException gives false.
     */
    private static boolean isInsideFolder(String base, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File dir = new File(base).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }



    public class downloadfileTask extends AsyncTask<String, Integer, Boolean> {
        private String fileurl = "";// 下载地址
        private String fileName = "";
        public downloadfileTask(String url,String fileName) {
            this.fileurl = url;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(String... vParams) {
            // 文件开始下载
            HttpDownloader httpDown = new HttpDownloader();
            // A rejected name skips the download and is handled the same as code -1.
            int result = isInsideFolder(path, fileName)
                    ? httpDown.downFile(fileurl, path, fileName)
                    : -1;
            String s = "文件下载失败";
            // Code -1 is a failure, 0 is a fresh download and 1 means the file was already there;
            // any other value keeps the failure message set above.
            if (result == -1) {
                s = "文件下载失败";
            } else if (result == 0) {
                s = "文件下载成功";
                // 文件下载成功
            } else if (result == 1) {// 文件已经存在
                s = "文件已存在";
                // 文件已经存在
            }
            Intent intent = new Intent();
            intent.putExtra("result",s);
            setResult(666,intent);
            finish();
            return true;
        }
    }
    @Override
    public void processMessage(Message msg) {

    }
}
