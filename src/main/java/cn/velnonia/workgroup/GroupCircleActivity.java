/*
 * Shows a cloud-disk web page in a WebView and lets that page pick, upload and open files through
 * this activity. The start URL comes from the "webview" extra, or is built from the base OA
 * address and the current user's id. The page calls the bridge object "justTest": selectFile opens
 * a system picker, onActivityResult turns the chosen URI into a path, and upLoadFile hands it to
 * SendFileTask, which posts it and passes the server's JSON reply to the page's uploadFile
 * function. saveFile uploads instead the path that onPageStarted resolved from the "url" extra.
 * Page URLs ending in "#finishWeb" or "#openFile" make the activity close or open a file viewer,
 * and progressDialog is shared by page loading, back handling and uploads.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.GetFileSize;
import cn.velnonia.tools.GetPathFromUri4kitkat;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.tools.ToastUtils;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import org.json.JSONObject;

public class GroupCircleActivity extends RtxBaseActivity implements
		View.OnClickListener{
	private ImageView backIcon;
	private RelativeLayout titlelayout;
	private RelativeLayout rlRoot;
	private TextView titleName;
	private WebView webview;
	private ProgressDialog progressDialog;
	private String firstUrl;
	private SplitDialog splitDialog;
	private WebSettings settings;
	private UserInfo self;
	private Activity activity;
	private boolean flag = false;
	/**
	 * Local path resolved from the "url" extra in onPageStarted and uploaded by saveFile; it
	 * becomes null when that extra is absent.
	 */
	private String fileUrl = "";
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		if(!PermissionUtils.shouldRequestPermissionRead2(GroupCircleActivity.this,true)) {
			if (FileUtils.hasSdcard()) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
				intent.addCategory(Intent.CATEGORY_OPENABLE);
			} else {
				Toast.makeText(this, "未找到存储卡", Toast.LENGTH_SHORT).show();
			}
		}
		activity = this;
		super.onCreate(savedInstanceState);
		// The current user's id is needed for the default start URL built just below.
		self = GpApplication.getInstance().selfInfo;
		firstUrl = getIntent().getStringExtra("webview");
		if(firstUrl == null||firstUrl.isEmpty()){
			firstUrl = GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/workCell/html/yunfile/yunFiles.html?user_id="
					+self.getId()+"&type=save&phone=android";
		}
		setContentView(R.layout.gp_url_web_view);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		titlelayout = (RelativeLayout) findViewById(R.id.titleLayout);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("云盘");
		webview = (WebView) findViewById(R.id.webview);
		// This dialog is replaced by the one ProgressDialog.show creates at the end of onCreate,
		// and that later one is what onPageFinished and the upload code dismiss.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCancelable(true);
		titlelayout.setVisibility(View.GONE);
		settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true); // 支持js
		settings.setDatabaseEnabled(true); //开启数据库
		//获得WebSetting设置 对 WebView进行配置
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();//获取地理定位数据库的路径
		settings.setGeolocationDatabasePath(dir);
		settings.setGeolocationEnabled(true);  //开启地理定位
		settings.setDomStorageEnabled(true);  //设置支持DOM storage
		settings.setAllowFileAccess(false); // 禁止访问文件

		// Drops bridge objects that some system WebView builds register on their own, so the page
		// reaches only the "justTest" object added below.
		webview.removeJavascriptInterface("searchBoxJavaBridge_");
		webview.removeJavascriptInterface("accessibility");
		webview.removeJavascriptInterface("accessibilityTraversal");


		settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		webview.requestFocusFromTouch();
		settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");

		// Bridge methods called from page script run on a WebView thread, not the UI thread, which
		// is why saveFile posts its dialog through runOnUiThread.
		webview.addJavascriptInterface(this, "justTest");

		webview.setWebViewClient(new WebViewClient() {

			// Runs on every page start and rereads the "url" extra each time; content URIs go
			// through getPath and all others through getRealPathFromURI.
			public void onPageStarted(WebView webView, String s,
									  Bitmap bitmap) {
				Intent intent = getIntent();
				fileUrl = intent.getStringExtra("url");
				if(fileUrl!=null && !fileUrl.isEmpty()){
					Uri fileUri = Uri.parse(fileUrl);
					if (fileUrl.startsWith("content")) {
						fileUrl = GetPathFromUri4kitkat.getPath(GroupCircleActivity.this, fileUri);
					} else {
						fileUrl = GetPathFromUri4kitkat.getRealPathFromURI(GroupCircleActivity.this, fileUri);
					}
				}
				super.onPageStarted(webView, s, bitmap);
			}

			public void onPageFinished(WebView webView, String url) {// 页面加载完毕

				progressDialog.dismiss();
				// A page signals it is done by navigating to a URL with "#finishWeb"; the activity
				// then returns result code 3016 to its caller.
				if(url!=null&&url.contains("#finishWeb")){
					setResult(3016);
					finish();
				}else if(url!=null&&url.contains("#openFile")){
                    try{
                        String[] splitStr = url.split("#openFile");
                        Intent intent = new Intent(GroupCircleActivity.this,UrlWebViewActivity.class);
                        intent.putExtra("showtitle",false);
                        intent.putExtra("webview", splitStr[0]);
                        startActivity(intent);
                        // For jpg, png and txt links the WebView also steps back one page, so
                        // returning from the viewer shows the previous listing.
                        if(url!=null&&url.contains("#openFile") && (url.contains(".jpg")||url.contains(".png")||url.contains(".txt"))){
                            webView.goBack();
                        }
                    }catch (Exception e){

                    }
				}
			}
		});
		webview.loadUrl(firstUrl);
		// Shown after loadUrl starts; onPageFinished dismisses it.
		progressDialog = ProgressDialog.show(this, null,
				"页面加载中，请稍后..");
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.backIcon:
				// Walks back through the page history but never past the start page; on the start
				// page, or with no history, the activity closes.
				if (webview.canGoBack() && !webview.getUrl().equals(firstUrl))
					webview.goBack();
				else
					finish();
				break;

			default:
				break;
		}
	}
	@Override
	public void processMessage(Message msg) {

	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history before closing; since onBackPressed is empty, the back
		// key has no effect beyond what this method does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack())
				webview.goBack();
			else
				finish();
			progressDialog.dismiss();
		}
		return false;
	}

	@Override
	public void onBackPressed() {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 11 comes from the picker started by selectFile or by onRequestPermissionsResult.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 11) {
				Uri uri = intent.getData();
				Log.i("GroupCircleActivity_upLoadFile111", uri.toString() + "uri.getScheme()===" + uri.getScheme());
				// This local path hides the fileUrl field, so a picked file never changes what
				// saveFile uploads.
				String fileUrl = "";
				// A file-scheme URI already carries the path; other schemes are resolved through
				// getPath on API 19 and later, otherwise through getRealPathFromURI.
				if("file".equalsIgnoreCase(uri.getScheme())){
					fileUrl = uri.getPath();
				}else{
					if (Build.VERSION.SDK_INT >= 19){
						fileUrl = GetPathFromUri4kitkat.getPath(this, uri);
					}else{
						fileUrl = GetPathFromUri4kitkat.getRealPathFromURI(GroupCircleActivity.this, uri);
					}
				}
				Log.i("GroupCircleActivity_upLoadFile", fileUrl);
				upLoadFile(fileUrl);
			}
		}
	}


	public void upLoadFile(final String filePath) {
		try {
			long fileSize = 0L;
			File file = new File(filePath);
			try {
				// If the size lookup throws, fileSize stays 0 and the file is still sent.
				fileSize = new GetFileSize().getFileSizes(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The limit is 20,000,000 bytes, so a 25 MB file gets the "too large" toast and no
			// task is started.
			if (fileSize < 20000000L) {
				progressDialog.setMessage("正在上传文件");
				progressDialog.setCancelable(true);
				progressDialog.show();

				new SendFileTask(filePath, file.getName()).execute();
			} else {
				ToastUtils.makeTextShort(GroupCircleActivity.this,
						"文件过大，无法上传");
				return;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	@JavascriptInterface
	public void selectFile() {
		if(!PermissionUtils.shouldRequestPermissionRead2(GroupCircleActivity.this,true)) {
			if (FileUtils.hasSdcard()) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 11);
			} else {
				Toast.makeText(this, "未找到存储卡", Toast.LENGTH_SHORT).show();
			}
		}
    }
	@JavascriptInterface
	public void saveFile(){
		// Bridge calls arrive off the UI thread, so the confirm dialog is built on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog(activity).builder()
						.setTitle("提醒")
						.setMsg("是否上传到当前目录?")
						.setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Tracker.onClick(v);
										// Uploads the path resolved from the "url" extra in
										// onPageStarted.
										upLoadFile(fileUrl);
									}
									public void onOK() {

									}
									public void onError() {
										GroupCircleActivity.this.makeTextShort("上传失败");
									}


								})
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Tracker.onClick(v);
							}
						}).show();
			}
		});

	}
	@JavascriptInterface
	public void openFile(String nameOrUrl){

		String[] splitStr = nameOrUrl.split("#openFile");
		Intent intent = new Intent(this,Gp_Open_File_Activity.class);
		intent.putExtra("file_name", splitStr[1]);
		intent.putExtra("file_url", splitStr[0]);
		startActivity(intent);

	}
	/**
	 * Posts one file and reports the outcome to the page or with a toast; it reads progressDialog
	 * and webview from the activity.
	 */
	public class SendFileTask extends AsyncTask<String, Integer, String> {
		private String path;
		private String fileName;

		public SendFileTask(String path, String fileName) {
			this.path = path;
			this.fileName = fileName;
		};

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpUploader httpUploader = new HttpUploader(
						new HttpUploader.ProgressListener() {
							public void currentLength(long length,long mTotalLength) {

							}
						});
                // Any exception during the upload makes this method return "", which onPostExecute
                // treats as a failure.
                String urlTest = getString(R.string.gp_file_base) + "/wopi/files/updateFile";
				String result = httpUploader.uploadPic(urlTest,
						path);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// An empty or null reply dismisses the dialog and shows the failure toast without
				// parsing.
				if (result == null || "".equals(result)) {
					progressDialog.dismiss();
					ToastUtils.makeTextShort(GroupCircleActivity.this, "上传失败");
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				// getString throws when "result" is missing; the catch below then dismisses the
				// dialog and reports failure.
				String ret = jsonObject.getString("result");
				if(ret.equals("success")){
					String file_id = jsonObject.optString("file_id");
					int file_size = Integer.parseInt(jsonObject.optString("file_size"));
					String size = "";
					// Integer arithmetic truncates: 3,145,728 bytes gives 3145728*100/1048576 =
					// 300, then 300/100 = 3, so "3MB"; 1,536 bytes gives 153600/1024 = 150, then
					// 1, so "1KB".
					if(file_size >= 1048576) {
						size = (Math.round(file_size*100/1048576) / 100) +"MB";
					}else if(file_size < 1048576 && file_size >= 1024) {
						size = (Math.round(file_size*100/1024) / 100) +"KB";
					}
					else {
						size = file_size+"B";
					}
					// 这个api只能是4.4及以上才能使用。没有处理4.4以下的情况

					webview.evaluateJavascript("javascript:uploadFile("+jsonObject.toString()+")", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {

						}
					});
					progressDialog.dismiss();
				}else{
					progressDialog.dismiss();
					ToastUtils.makeTextShort((Activity) GroupCircleActivity.this.mContext , "上传失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				ToastUtils.makeTextShort(GroupCircleActivity.this, "上传失败");
			}
		}
	}
	/**
	 * request permissions result
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 is handled here; an empty grantResults array does nothing.
		if (requestCode == 1) {
			if (grantResults.length > 0) {
				// With false as the second argument, the read permission is checked again; if no
				// further request is needed, the picker opens with code 11 as in selectFile,
				// otherwise a toast asks the user to enable the permission.
				if(!PermissionUtils.shouldRequestPermissionRead2(GroupCircleActivity.this,false)) {
					if (FileUtils.hasSdcard()) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(intent,11);
					} else {
						Toast.makeText(this, "未找到存储卡", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Any other request code goes to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
