/*
 * Shows the material-submission web page full screen in a WebView, with the current user's id in
 * the URL. The page talks to the native side in two ways. Fragments in a finished URL act as
 * commands: "#finishWeb" closes the screen with result 3016, and "#uploadFile" opens the system
 * file picker. The page can also call openFile through the "justTest" bridge. A picked file is
 * confirmed in a dialog and checked against a size limit. SendFileTask then uploads it in the
 * background and hands the server's JSON, with the file name added, back to the page's uploadFile
 * function.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.custom.ui.SplitDialog;
import android.os.AsyncTask;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.DialogUtil;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.GetFileSize;
import cn.velnonia.tools.GetPathFromUri4kitkat;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.ToastUtils;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import org.json.JSONObject;

public class Gp_ReportActivity extends RtxBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleName;
    private WebView webview;
    private SplitDialog splitDialog;
    private ProgressDialog progressDialog;
    private WebSettings settings;
    private RelativeLayout titlelayout,rlRoot;
    private UserInfo self;
    private boolean flag=false;
    /**
     * Built once in onCreate; used for the first load and compared against the current URL when
     * the back icon is pressed.
     */
    private String firstUrl;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = GpApplication.getInstance().selfInfo;
        // Joins the OA base address from the string resources, the page path, the current user's
        // id and phone=android.
        firstUrl = GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/workCell/html/material/materialSubmission.html?user_id="+self.getId()+"&phone=android";
        setContentView(R.layout.gp_url_web_view);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        titlelayout = (RelativeLayout) findViewById(R.id.titleLayout);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("材料报送");
        webview=(WebView) findViewById(R.id.webview);
        // This dialog is replaced by the ProgressDialog.show call after loadUrl. From then on,
        // every use of progressDialog, including page-finish and upload handling, refers to that
        // later dialog.
        progressDialog = new MyProgressDialog(Gp_ReportActivity.this);
        progressDialog.setCancelable(true);
        // The title bar is hidden, so the web page fills the layout.
        titlelayout.setVisibility(View.GONE);


        settings = webview.getSettings();
        // With no cache, every load fetches the page from the server again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        // Geolocation data is kept in the app's private "database" directory.
        String dir = this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        // 防止rce漏洞，去掉searchBoxJavaBridge接口，接口又称末日接口
        webview.removeJavascriptInterface("searchBoxJavaBridge_");
        // Also removes the accessibility interfaces the platform may have added, so page scripts
        // see only the bridge added below.
        webview.removeJavascriptInterface("accessibility");
        webview.removeJavascriptInterface("accessibilityTraversal");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);//支持缩放
        settings.setSupportZoom(true);//支持缩放
        webview.requestFocusFromTouch();
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
        // Page scripts reach openFile through the name "justTest".
        webview.addJavascriptInterface(Gp_ReportActivity.this, "justTest");
        webview.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                // The "#finishWeb" check comes first and returns, so a URL carrying both fragments
                // closes the screen without opening the picker.
                if(url!=null&&url.contains("#finishWeb")){
                    setResult(3016);
                    finish();
                    return ;
                }
                if(url!=null&&url.contains("#uploadFile")){
                    // The picker opens every time a page finishes loading with "#uploadFile" in
                    // its URL.
                    hello();
                }

            }


        });


        webview.loadUrl(firstUrl);
        // This dialog is shown after loadUrl starts, and onPageFinished dismisses it.
        progressDialog = ProgressDialog.show(Gp_ReportActivity.this, null, "页面加载中，请稍后..");


    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon://返回
                //返回上一页
                if (webview.canGoBack()&&!webview.getUrl().equals(firstUrl)) {
                    webview.goBack();
                } else {//直接退出
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Opens the system picker for any openable file type under request code 11, which
     * onActivityResult matches. It needs FileUtils.hasSdcard to report storage and shows a toast
     * when there is none.
     */
    public void hello(){
        if(FileUtils.hasSdcard()){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 11);
        }else{
            Toast.makeText(Gp_ReportActivity.this, "未找到存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void openFile(String msg){// 格式：文件地址#openFile文件名
        String[] arr = msg.split("#openFile");
        Intent intent=new Intent(Gp_ReportActivity.this, Gp_Open_File_Activity.class);
        intent.putExtra("file_name", arr[1]);
        intent.putExtra("file_url", arr[0]);
        startActivity(intent);

    }

    @Override
    public void processMessage(Message msg) {
        // Only a default branch, so every message is ignored.
        switch (msg.what) {
            default:break;
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through web history and closes the screen only at the first
        // entry. The dialog is dismissed either way. The method returns false for every key and
        // never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();// 返回上一页面
            } else {
                finish();
            }
            progressDialog.dismiss();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (cancelled) returns before data is read.
        if(resultCode==0){
            return;
        }else{
            if(requestCode==11){
                Uri uri = data.getData();
                Log.i("GroupCircleActivity_upLoadFile",uri.toString());
                // Turns the picker's content Uri into a file-system path for File and the
                // uploader.
                String path = GetPathFromUri4kitkat.getPath(this,uri);
                Log.i("GroupCircleActivity_upLoadFile",path);
                upLoadFile(path);
            }
        }
    }

    /**
     * Shows a confirm dialog with the file's name. The left button only closes it, while the right
     * button checks the size and starts the upload. Any exception while building the dialog is
     * printed and nothing is shown.
     */
    public void upLoadFile(final String finalPath) {
        try{
            final File file = new File(finalPath);
            splitDialog = DialogUtil.createCustomDialog(this, "是否发送该文件",
                    "取消", "确定", file.getName(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if (v.getId() == R.id.dialogLeftBtn) {
                                splitDialog.dismiss();
                            } else if (v.getId() == R.id.dialogRightBtn) {
                                splitDialog.dismiss();
                                long filesize = 0;
                                try {
                                    // If reading the size throws, filesize stays 0 and the file
                                    // passes the limit check.
                                    filesize = new GetFileSize().getFileSizes(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Files of 20,000,000 bytes or more are refused: 19,999,999 bytes
                                // uploads, while 20,000,000 shows the too-large toast.
                                long size = 20000000L;
                                if(filesize<size){
                                    Gp_ReportActivity.this.progressDialog.setMessage("正在上传文件");
                                    Gp_ReportActivity.this.progressDialog.setCancelable(true);
                                    Gp_ReportActivity.this.progressDialog.show();
                                    // Path and name go in through the constructor; execute passes
                                    // no parameters, and doInBackground does not read any.
                                    new SendFileTask(finalPath,file.getName()).execute();
                                }else{
                                    ToastUtils.makeTextShort(Gp_ReportActivity.this, "文件过大，无法上传");
                                }
                            }
                        }
                    });
            splitDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Runs the upload in the background and hands the reply to the page on the main thread. An
     * empty or null reply, an unparsable reply or a non-"success" result shows an upload-failed
     * toast.
     */
    public class SendFileTask extends AsyncTask<String, Integer, String>{
        private String path;
        private String fileName;
        public SendFileTask(String path,String fileName){
            this.path = path;
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(String... params) {

            try{
                // The progress callback does nothing, so the dialog shows only its fixed message
                // during the upload.
                HttpUploader httpUploader = new HttpUploader(new HttpUploader.ProgressListener() {
                    @Override
                    public void currentLength(long currentLength,long length) {

                    }
                });
                // The upload endpoint is built from the file-service base address in the string
                // resources.
                String url = getString(R.string.gp_file_base) + "/wopi/files/updateFile";
                return	httpUploader.uploadPic( url,path);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Any exception ends with an empty string, which onPostExecute treats as a failure in
            // the same way as null.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result==null){
                progressDialog.dismiss();
                ToastUtils.makeTextShort(Gp_ReportActivity.this, "上传失败");
                return;
            }
            if("".equals(result)){
                progressDialog.dismiss();
                ToastUtils.makeTextShort(Gp_ReportActivity.this, "上传失败");
                return;
            }
            try{
                JSONObject json = new JSONObject(result);
                // The original file name is added to the server's JSON so the page receives it
                // with the file id.
                json.put("file_name", fileName);
                // A reply without a "result" key throws here and ends in the catch block's failure
                // toast.
                if(json.getString("result").equals("success")){
                    String file_id = json.optString("file_id");
                    // A missing or non-numeric file_size makes parseInt throw, so the page is not
                    // called and the failure toast is shown.
                    int file_size = Integer.parseInt(json.optString("file_size"));
                    String s = "";
                    if(file_size>=1024*1024){
                        s = (Math.round(file_size*100/(1024*1024))/100)+"MB";
                    }else if(file_size<1024*1024&&file_size>=1024){
                        s = (Math.round(file_size*100/1024)/100)+"KB";
                    }else{
                        s = file_size+"B";
                    }
                    // Calls the page's uploadFile function with the whole JSON object as a literal
                    // argument; the callback ignores the returned value.
                    webview.evaluateJavascript("javascript:uploadFile("+json.toString()+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                    progressDialog.dismiss();
                }else{
                    progressDialog.dismiss();
                    ToastUtils.makeTextShort((Activity) Gp_ReportActivity.this.mContext, "上传失败");
                }
            }catch(Exception e){
                e.printStackTrace();
                progressDialog.dismiss();
                ToastUtils.makeTextShort(Gp_ReportActivity.this, "上传失败");
            }
        }

    }

}
