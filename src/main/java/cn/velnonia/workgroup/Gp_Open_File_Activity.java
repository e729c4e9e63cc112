/*
 * Shows one workgroup attachment, choosing the viewer by file extension. Office documents and PDFs
 * open in an embedded TbsReaderView, downloaded first through OkGo when the local copy is missing.
 * Images are handed to ImageShowerActivity by URL. Every other type gets a panel whose button
 * either opens the local copy in another app or downloads it with an AsyncTask. That task reports
 * back through messages 89 and 90, and processMessage turns them into the button's next label.
 * When the read permission still has to be requested, setup waits for onRequestPermissionsResult.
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
import android.view.ViewGroup;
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

import com.bytedance.applog.tracker.Tracker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.tencent.mars.xlog.Log;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class Gp_Open_File_Activity extends RtxBaseActivity implements
		View.OnClickListener, TbsReaderView.ReaderCallback {

	private Button openordown;
	private ImageView filehead;
	private TextView filename;
	private File file;
	private TextView title;
	private ImageView back;
	private String file_name, file_url;
	private ProgressDialog progressDialog;
	/**
	 * Relative folder handed to HttpDownloader; download and tbsReaderTemp prefix it with the SD
	 * card root.
	 */
	String path = "workgroup" + File.separator + "file";
	/**
	 * Ends with a separator, so a bare file name can be appended directly.
	 */
	private String download = FileUtils.SDCardRoot + path + File.separator;
	private String tbsReaderTemp = FileUtils.SDCardRoot + path
			+ File.separator + "TbsReaderTemp";
	private TbsReaderView mTbsReaderView;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_file_open_activity);

		progressDialog = new ProgressDialog(this);

		// Only the last path segment is kept, so a name such as "a/b/report.pdf" is stored locally
		// as "report.pdf" in the download folder.
		file_name = getIntent().getStringExtra("file_name");
		if (file_name != null) {
			file_name = new File(file_name).getName();
		}
		file_url = getIntent().getStringExtra("file_url");
		new File(FileUtils.SDCardRoot + path);

		String filepath = download + file_name;

		Log.i("Gp_Open_File_Activity", "filepath:" + filepath);
		mFrameLayout = findViewById(R.id.file_frame);
		scrollView = findViewById(R.id.scrollView);
		linearLayout = findViewById(R.id.bottom);

		back = (ImageView) findViewById(R.id.backIcon);

		title = (TextView) findViewById(R.id.titleName);
		back.setOnClickListener(this);
		file = new File(filepath);

		// Document extensions are matched case-sensitively, but image extensions are lowercased
		// first; so "X.PDF" falls through to the generic panel while "X.PNG" still goes to the
		// image viewer.
		if (file_name.endsWith(".doc") || file_name.endsWith(".docx")
				|| file_name.endsWith(".xls") || file_name.endsWith(".xlsx")
				|| file_name.endsWith(".ppt") || file_name.endsWith(".pptx")
				|| file_name.endsWith(".pdf")) {
			// Hides the download panel so the reader view added to file_frame fills the screen.
			linearLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			title.setText(file_name);
			mTbsReaderView = new TbsReaderView(this, this);
			mFrameLayout.addView(mTbsReaderView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// When a permission request is still pending, nothing loads here;
			// onRequestPermissionsResult later runs initDoc because mTbsReaderView is already set.
			if (PermissionUtils.shouldRequestPermissionRead2(Gp_Open_File_Activity.this, true)) {
			} else {
				initDoc();
			}
		} else if (file_name.toLowerCase().endsWith(".jpg")
				|| file_name.toLowerCase().endsWith(".jpeg")
				|| file_name.toLowerCase().endsWith(".png")
				|| file_name.toLowerCase().endsWith(".gif")) {
			Intent intent2 = new Intent(Gp_Open_File_Activity.this,
					ImageShowerActivity.class);
			mFrameLayout.setVisibility(View.GONE);
			intent2.putExtra("imgName", file_url);
			startActivity(intent2);
			// The image viewer loads from file_url itself, so this activity closes without a local
			// copy or permission check.
			finish();
		} else {
			if (PermissionUtils.shouldRequestPermissionRead2(Gp_Open_File_Activity.this, true)) {
			} else {
				initview();
			}
		}

	}

	/**
	 * Uses the cached copy when it exists; otherwise it downloads into the same folder under the
	 * same name, so the next visit finds the file locally.
	 */
	private void initDoc() {
		if (file.exists()) {
			displayFile(file.toString(), file_name);
		} else {
			String url = file_url;
			String fileName = file_name;
			String fileFolder = download;
			new StringBuilder().append(url).append("-------").append(fileFolder)
					.append("-----").append(fileName);

			// 下载完成后用 TbsReaderView 显示文件
			FileCallback fileCallBack = new FileCallback(fileFolder, fileName) {
				@Override
				public void onSuccess(File file, Call call, Response response) {
					// Rebuilds the path from the download folder plus the saved file's name, the
					// same location initDoc checks before downloading.
					String path = download + file.getName();
					displayFile(path, file.getName());
					new StringBuilder().append(file.getName());
				}

				@Override
				public void downloadProgress(long currentSize, long totalSize,
											 float progress, long networkSpeed) {
					new StringBuilder("总大小---").append(totalSize).append("---文件下载进度---")
							.append(progress);
				}
			};
			// Tagging the request with this activity lets it be cancelled through OkGo by tag.
			OkGo.get(url).tag(this).execute(fileCallBack);
		}
	}

	/**
	 * 打开本地或下载文件
	 *
	 * @param filePath 文件路径
	 * @param filetype 用于判断文件类型的文件名
	 */
	private void displayFile(String filePath, String filetype) {
		// 确保 TbsReaderTemp 文件夹存在
		String bsReaderTemp = tbsReaderTemp;
		// TbsReaderView is given this folder as tempPath, so it is created before the first open.
		File file = new File(bsReaderTemp);
		if (!file.exists()) {
			file.mkdir();
		}
		Bundle bundle = new Bundle();
		new StringBuilder("tempPath").append(tbsReaderTemp);
		bundle.putString("filePath", filePath);
		bundle.putString("tempPath", tbsReaderTemp);
		String fileType = getFileType(filetype);
		// openFile runs only when the reader accepts the extension; if it is refused, nothing is
		// shown and no error is reported.
		boolean result = mTbsReaderView.preOpen(fileType, false);
		if (result) {
			mTbsReaderView.openFile(bundle);
		}
	}

	/**
	 * 获取路径文件类型
	 */
	private String getFileType(String fileName) {
		// Returns the text after the last dot, e.g. "q3.final.xlsx" gives "xlsx"; a name with no
		// dot, or an empty one, gives "".
		String str = "";

		if (TextUtils.isEmpty(fileName)) {
			return str;
		}
		int i = fileName.lastIndexOf('.');
		if (i < 0) {
			return str;
		}
		str = fileName.substring(i + 1);
		return str;
	}

	public void initview() {
		openordown = (Button) findViewById(R.id.openordown);
		filehead = (ImageView) findViewById(R.id.file_head_set);
		filename = (TextView) findViewById(R.id.file_name);
		filename.setText(file_name);
		filehead.setBackgroundResource(R.drawable.gp_pic_default);
		title.setText("文件预览");


		// The label encodes the state that onClick reads back: an existing local file means open,
		// otherwise download.
		if (file.exists()) {
			openordown.setText(R.string.gp_openfile_in_other);
		} else {
			openordown.setText(R.string.gp_download_file_open);

		}

		openordown.setOnClickListener(this);
	}

	@Override
	public void onCallBackAction(Integer id, Object param1, Object param2) {

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.openordown:


				// The button's current text is compared with these literals, so a branch fires
				// only when the string resource shown on the button renders as exactly these
				// words.
				if (openordown.getText().equals("其他应用打开")) {
					try {
						// If no installed app can open the file, the exception is shown as a
						// prompt to install one.
						FileUtils.openFileByPath(mContext, file);

					} catch (Exception e) {
						toastDialog(
								getResources().getString(R.string.gp_tishi),
								"请前往应用市场下载可以打开该附件的第三方应用");
						e.printStackTrace();
					}
				} else if (openordown.getText().equals("请下载查看")) {
					progressDialog.setMessage("下载文件中...");
					progressDialog.show();
					Log.i("file_url=====", file_url);

					// The dialog is dismissed by the task once downFile returns, whatever the
					// result.
					new downloadfileTask(file_url, file_name).execute();
				}
				break;
			case R.id.backIcon:
				finish();

				break;

			default:
				break;
		}

	}

	/**
	 * Downloads with HttpDownloader, reading its result as -1 failed, 0 downloaded, 1 already
	 * present, and then posts a message for processMessage to update the button.
	 */
	public class downloadfileTask extends AsyncTask<String, Integer, Boolean> {
		private String fileurl = "";
		private String fileName = "";

		public downloadfileTask(String fileurl, String fileName) {
			this.fileurl = fileurl;
			this.fileName = fileName;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Takes the relative path field, not download, so it relies on HttpDownloader
			// resolving the folder under the SD card root.
			int result = new HttpDownloader().downFile(fileurl, path, fileName);
			progressDialog.dismiss();
			if (result == -1) {
				Message msg = new Message();
				msg.what = 89;
				sendMessage(msg);
				// makeTextShort shows its toast on the main thread; this worker ends here (a loop
				// of its own would hold up every later task of the app's serial executor).
				makeTextShort("文件下载失败");
			} else if (result == 0) {
				// Success and already-present both post 90, so the next click opens the file.
				Message msg = new Message();
				msg.what = 90;
				sendMessage(msg);
				makeTextShort("文件下载成功");
			} else if (result == 1) {

				Message msg = new Message();
				msg.what = 90;
				sendMessage(msg);
				makeTextShort("文件已存在");
			}

			return true;
		}
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
			case 89:

				// 89 restores the download label, so the user can retry.
				openordown.setText(R.string.gp_download_file_open);
				break;
			case 90:

				openordown.setText(R.string.gp_openfile_in_other);

				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTbsReaderView != null) {
			// Stops the reader view this activity created; it is null for the non-document
			// branches.
			mTbsReaderView.onStop();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 is the read-permission request from onCreate; other codes go to the base
		// class.
		if (requestCode == 1) {
			if (grantResults.length > 0) {
				// Checked again with false, presumably so it does not prompt a second time; if
				// permission is still missing only a toast appears.
				if (PermissionUtils.shouldRequestPermissionRead2(Gp_Open_File_Activity.this, false)) {
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
				} else if (mTbsReaderView != null) {
					initDoc();
				} else {
					initview();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
