/*
 * Shows a file whose name and URL arrive as intent extras, choosing a viewer from the name's
 * extension. Office and PDF files are rendered in an embedded TbsReaderView, downloaded first into
 * the local work-group folder when absent. Images are handed to ImageShowerActivity. Any other
 * type gets a button that either downloads through an AsyncTask or opens the file in another app.
 * Reading files waits for a storage permission; onRequestPermissionsResult resumes whichever path
 * onCreate chose.
 */
package cn.velnonia.workgroup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpDownloader;
import cn.velnonia.tools.PermissionUtils;

import com.lzy.okgo.a.a_2$1;
import com.lzy.okgo.a_2;
import com.lzy.okgo.c.c_2;
import com.lzy.okgo.h.b_2;
import com.lzy.okgo.h.b_2$1;
import com.lzy.okgo.h.h_2;
import com.tencent.mars.xlog.Log;
import com.tencent.smtt.sdk.TbsReaderView;

import h.aa;
import h.ab;
import h.ac;
import h.e_2;

import java.io.File;
import java.io.IOException;

public class Open_File_Activity extends RtxBaseActivity implements View.OnClickListener,
        com.tencent.smtt.sdk.TbsReaderView.ReaderCallback{

    /**
     * Relative folder under FileUtils.SDCardRoot, shared by the download directory, the reader
     * temp directory and HttpDownloader.downFile.
     */
    String path = "workgroup" + File.separator + "file";
    /**
     * Ends with a separator, so appending a bare file name yields the full local path.
     */
    private String download = FileUtils.SDCardRoot + path + File.separator;
    private ImageView back;
    private ImageView filehead;
    private TextView filename;
    private TextView title;
    private Button openordown;
    private File file;
    private String file_name;
    private String file_url;
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    /**
     * Scratch directory passed to TbsReaderView as tempPath; displayFile creates it on demand.
     */
    private String tbsReaderTemp = FileUtils.SDCardRoot + path + File.separator + "TbsReaderTemp";

    private TbsReaderView mTbsReaderView;
    private FrameLayout mFrameLayout;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gp_file_open_activity);
        progressDialog = new ProgressDialog(this);
        file_name = getIntent().getStringExtra("file_name");
        file_url = getIntent().getStringExtra("file_url");
        File fileDir = new File(FileUtils.SDCardRoot + path);
        String filepath = download + file_name;
        Log.i("Open_File_Activity", "filepath:" + filepath);

        mFrameLayout = (FrameLayout) this.findViewById(R.id.file_frame);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        linearLayout = (LinearLayout) this.findViewById(R.id.bottom);
        back = (ImageView) this.findViewById(R.id.backIcon);
        title = (TextView) this.findViewById(R.id.titleName);
        back.setOnClickListener(this);
        file = new File(filepath);
        // Rejects names that resolve outside the download folder, for example "../x.pdf", before
        // any view or download uses the path.
        if (!isInDownloadDir(file)){
            Toast.makeText(this, "文件名无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // These extensions are matched case-sensitively, so "A.PDF" falls through to the generic
        // branch, while image extensions below are lowercased first.
        if (file_name.endsWith(".doc") || file_name.endsWith(".docx") || file_name.endsWith(".xls") || file_name.endsWith(".xlsx") ||
                file_name.endsWith(".ppt") || file_name.endsWith(".pptx") || file_name.endsWith(".pdf")
                ){
            linearLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            title.setText(file_name);
            mTbsReaderView = new TbsReaderView(this, this);
            // The reader fills the frame, and the bottom bar and scroll view are hidden, so only
            // the document is visible.
            mFrameLayout.addView(mTbsReaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            // When permission still has to be requested, loading is deferred to
            // onRequestPermissionsResult.
            if (!PermissionUtils.shouldRequestPermissionRead2(this, true)){
                initDoc();
            }
        }else if (file_name.toLowerCase().endsWith(".jpg") || file_name.toLowerCase().endsWith(".jpeg") ||
                file_name.toLowerCase().endsWith(".png") || file_name.toLowerCase().endsWith(".gif")
                ){
            Intent intent = new Intent(this, ImageShowerActivity.class);
            mFrameLayout.setVisibility(View.GONE);
            // Images are passed by URL, not by local path, and this activity finishes at once.
            intent.putExtra("imgName", file_url);
            startActivity(intent);
            finish();
        } else{
            if (!PermissionUtils.shouldRequestPermissionRead2(this, true)){
                initview();
            }
        }
    }

    private void initDoc(){
        // An existing local copy is shown without any network request.
        if (file.exists())
            displayFile(file.toString(), file_name);
        else{
            b_2 request = a_2.a(file_url).a(this);
            c_2 callback = new c_2(download, file_name) {
                @Override
                public void onSuccess(File file, e_2 call, ac response){
                    // The path is rebuilt from the download folder and the delivered file's name,
                    // matching the target given to the callback constructor.
                    displayFile(download + file.getName(), file.getName());
                }

                @Override
                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed){
                }
            };
            request.t_2 = callback;
            request.u = callback;

            // OkGo's execute step written out: cache lookup, request building and enqueue
            com.lzy.okgo.a.a_2 call = new com.lzy.okgo.a.a_2(request);
            // The synchronized check-and-set lets a call object execute only once; a second
            // attempt throws IllegalStateException.
            synchronized (call){
                if (call.b){
                    throw new IllegalStateException("Already executed.");
                }
                call.b = true;
            }
            call.f = callback;
            // Here the callback is never null, so the default callback is not used.
            if (call.f == null){
                call.f = new com.lzy.okgo.c.b_2();
            }
            // onBefore runs before the URL and cache settings below are filled in.
            call.f.onBefore(call.c);
            // When no value is set yet, one is built from the request and its URL parameter map.
            if (call.c.f() == null){
                call.c.b(com.lzy.okgo.i.b_2.a(call.c.d(), call.c.b().urlParamsMap));
            }
            // A request without an explicit cache mode is treated as NO_CACHE, which skips every
            // cache step below.
            if (call.c.e() == null){
                call.c.b(com.lzy.okgo.b.e_2.NO_CACHE);
            }

            com.lzy.okgo.b.e_2 cacheMode = call.c.e();
            if (cacheMode != com.lzy.okgo.b.e_2.NO_CACHE){
                call.e = com.lzy.okgo.b.d_2.INSTANCE.get(call.c.f());
                // A cached entry is kept but flagged expired when checkExpire reports it stale for
                // the current time.
                if (call.e != null && call.e.checkExpire(cacheMode, call.c.g(), System.currentTimeMillis())){
                    call.e.setExpire(true);
                }
                b_2 cacheRequest = call.c;
                com.lzy.okgo.b.b_2 cacheEntity = call.e;
                // In DEFAULT mode, a cached ETag becomes If-None-Match and a positive
                // Last-Modified becomes If-Modified-Since, letting the server confirm that the
                // copy is still current.
                if (cacheEntity != null && cacheMode == com.lzy.okgo.b.e_2.DEFAULT){
                    com.lzy.okgo.g.a_2 cachedHeaders = cacheEntity.getResponseHeaders();
                    if (cachedHeaders != null){
                        String eTag = cachedHeaders.get("ETag");
                        if (eTag != null){
                            cacheRequest.a("If-None-Match", eTag);
                        }
                        long lastModified = com.lzy.okgo.g.a_2.getLastModified(cachedHeaders.get("Last-Modified"));
                        if (lastModified > 0L){
                            cacheRequest.a("If-Modified-Since", com.lzy.okgo.g.a_2.formatMillisToGMT(lastModified));
                        }
                    }
                }
            }

            ab requestBody = call.c.a();

            b_2 okGoRequest = call.c;
            // The body is wrapped and given a listener bound to the request before the final
            // network request is built from it.
            h_2 progressBody = new h_2(requestBody);
            progressBody.a(new b_2$1(okGoRequest));
            aa okRequest = okGoRequest.a(progressBody);
            call.d = call.c.a(okRequest);

            // In IF_NONE_CACHE_REQUEST, valid cached data with headers is delivered and the method
            // returns with no network call; a missing or expired cache reports the failure message
            // and the request still goes out.
            if (cacheMode == com.lzy.okgo.b.e_2.IF_NONE_CACHE_REQUEST){
                if (call.e != null && !call.e.isExpire()){
                    Object data = call.e.getData();
                    com.lzy.okgo.g.a_2 headers = call.e.getResponseHeaders();
                    if (data == null || headers == null){
                        call.a(true, call.d, null, com.lzy.okgo.e.a_2.INSTANCE("没有获取到缓存,或者缓存已经过期!"));
                    } else{
                        call.a(true, data, call.d, null);
                        return;
                    }
                } else{
                    call.a(true, call.d, null, com.lzy.okgo.e.a_2.INSTANCE("没有获取到缓存,或者缓存已经过期!"));
                }
            } else if (cacheMode == com.lzy.okgo.b.e_2.FIRST_CACHE_THEN_REQUEST){
                if (call.e != null && !call.e.isExpire()){
                    Object data = call.e.getData();
                    com.lzy.okgo.g.a_2 headers = call.e.getResponseHeaders();
                    if (data != null && headers != null){
                        call.a(true, data, call.d, null);
                    } else{
                        call.a(true, call.d, null, com.lzy.okgo.e.a_2.INSTANCE("没有获取到缓存,或者缓存已经过期!"));
                    }
                } else{
                    call.a(true, call.d, null, com.lzy.okgo.e.a_2.INSTANCE("没有获取到缓存,或者缓存已经过期!"));
                }
            }

            // A call flagged as canceled is canceled before enqueue.
            if (call.a) {
                call.d.cancel();
            }

            call.g = 0;
            // Enqueue is asynchronous; the result reaches the callback, which calls displayFile on
            // success.
            call.d.enqueue(new a_2$1(call, cacheMode));
        }
    }

    private void displayFile(String filepath, String name){
        // mkdir creates only the last directory level, so the parent folder must already exist for
        // the temp directory to be made.
        File file = new File(tbsReaderTemp);
        if (!file.exists()){
            file.mkdir();
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filepath);
        bundle.putString("tempPath", tbsReaderTemp);
        // openFile runs only when preOpen accepts the extension; otherwise nothing is rendered and
        // no error is shown.
        if (mTbsReaderView.preOpen(getFileType(name), false)){
            mTbsReaderView.openFile(bundle);
        }
    }

    private boolean isInDownloadDir(File target){
        try{
            // Both paths are canonicalized, resolving "..", and the separator is appended so a
            // sibling folder such as "file2" does not count as inside "file".
            String base = new File(download).getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e){
            return false;
        }
    }

    private String getFileType(String name){
        String ext = "";
        if (TextUtils.isEmpty(name))
            return ext;
        int position = name.lastIndexOf('.');
        if (position < 0)
            return ext;
        // Takes the text after the last dot: "report.final.pdf" gives "pdf", "README" gives "" and
        // "a." gives "".
        return name.substring(position + 1);
    }

    /**
     * Used only for non-document, non-image files; the button label records whether a local copy
     * exists.
     */
    public void initview(){

        openordown = (Button) this.findViewById(R.id.openordown);
        filehead = (ImageView) this.findViewById(R.id.file_head_set);
        filename = (TextView) this.findViewById(R.id.file_name);
        filename.setText(file_name);
        filehead.setBackgroundResource(R.drawable.gp_pic_default);
        title.setText("文件预览");
        if (file.exists()){
            openordown.setText(R.string.gp_openfile_in_other);
        } else{
            openordown.setText(R.string.gp_download_file_open);
        }
        openordown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.backIcon){
            finish();
        } else if (id == R.id.openordown){
            // The action depends on the button text equalling these literals; any other text makes
            // the click do nothing.
            if (openordown.getText().equals("其他应用打开")){
                try{
                    FileUtils.openFileByPath(mContext, file);
                } catch (Exception e){
                    toastDialog(getResources().getString(R.string.gp_tishi), "请前往应用市场下载可以打开该附件的第三方应用");
                    e.printStackTrace();
                }
            } else if (openordown.getText().equals("请下载查看")){
                progressDialog.setMessage("下载文件中...");
                progressDialog.show();
                Log.i("file_url=====", file_url);
                // Downloads into the same folder the local path points to, so a later click can
                // open the result.
                new downloadfileTask(file_url, file_name).execute();
            }
        }
    }

    public class downloadfileTask extends AsyncTask<String, Integer, Boolean>{
        private String fileurl = "";
        private String fileName = "";

        public downloadfileTask(String fileurl, String filename){
            super();
            this.fileurl = fileurl;
            this.fileName = filename;
        }

        @Override
        protected Boolean doInBackground(String... params){
            // downFile result: -1 is failure, 0 is a new download and 1 means the file already
            // existed; any other value sends no message.
            int codd = -1;
            HttpDownloader httpDownloader = new HttpDownloader();
            codd = httpDownloader.downFile(fileurl, path, fileName);
            progressDialog.dismiss();
            if (codd == -1){
                Message msg = new Message();
                msg.what = 89;
                // Message ids 89 and 90 are the ones processMessage maps to the download and open
                // labels.
                sendMessage(msg);
                makeTextShort("文件下载失败");
            } else if (codd == 0){
                Message msg = new Message();
                msg.what = 90;
                sendMessage(msg);
                makeTextShort("文件下载成功");
            } else if (codd == 1){
                Message msg = new Message();
                msg.what = 90;
                sendMessage(msg);
                makeTextShort("文件已存在");
            }
            // Always returns true, whatever the outcome; success or failure is reported only
            // through the message and toast.
            return true;
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1){

    }

    @Override
    public void processMessage(Message msg){
        // Updates the button label after a download attempt: 89 restores the download prompt, 90
        // switches to opening in another app.
        switch (msg.what){
            case 89:
                openordown.setText(R.string.gp_download_file_open);
                break;
            case 90:
                openordown.setText(R.string.gp_openfile_in_other);
                break;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The reader exists only for document files, hence the null check.
        if (mTbsReaderView != null){
            mTbsReaderView.onStop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){
        switch (requestCode){
            // Request code 1 is handled here; an empty grantResults, which comes from an
            // interrupted request, leaves the screen unchanged.
            case 1:
                if (grantResults.length > 0){
                    if (!PermissionUtils.shouldRequestPermissionRead2(this, false)){
                        // A non-null reader means onCreate took the document branch, so the same
                        // branch is resumed.
                        if (mTbsReaderView != null){
                            initDoc();
                        } else{
                            initview();
                        }
                    } else{
                        Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
