/*
 * Lets the user pick or shoot a picture for a group being created, crop it to a square, upload it,
 * and then create the group with or without that picture. The upload button opens a chooser.
 * Gallery and camera choices go through doHandlerPhoto, which prepares one shared output file, and
 * onActivityResult chains each result into a crop request and then into UploadPicTask. A
 * successful upload stores thumbnailId and relabels the right-hand button. That button sends a
 * create-group command with groupName, thumbnailId and the location passed in the starting Intent.
 * The fields photoUri and imageFileName name the same file and must be set by doHandlerPhoto
 * before any picker, camera or crop result arrives.
 */
package cn.velnonia.workgroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_CreateGroup_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.PermissionUtils;

import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传群头像
 */
public class UploadGroupHeadActivity extends RtxBaseActivity implements
		View.OnClickListener {
	private MyProgressDialog progressDialog;
	/**
	 * 左侧返回按钮
	 */
	private ImageView backIcon;
	/**
	 * 标题名称
	 */
	private TextView titleName;
	/**
	 * 右侧按钮
	 */
	private TextView rightTv;
	/**
	 * 上传头像按钮
	 */
	private Button uploadHead;
	/**
	 * 显示的头像
	 */
	private ImageView imageView;

	/**
	 * Request codes for startActivityForResult; doHandlerPhoto compares against the literals 6 and
	 * 5, so these values and those literals must stay in step.
	 */
	private final int PIC_FROM_CAMERA = 5; // 相机拍摄
	private final int PIC_FROM_LOCALPHOTO = 6; // 本地图片
	private final int RESULT_CODE = 7; // 裁剪结果
	/**
	 * File Uri of upload.jpeg; it is the camera and crop output target and the image decoded for
	 * display after a successful upload.
	 */
	private Uri photoUri;
	private UserInfoDao userInfoDao;
	private UserInfo self;

	// 左滑退出
	private SwipeHelper mSwipeHelper;

	/**
	 * Filesystem path of the same file as photoUri; UploadPicTask uploads it and deletes it on
	 * success.
	 */
	private String imageFileName;

	private GroupDao groupDao;
	/**
	 * Stays empty until an upload succeeds, so skipping straight to creation sends an empty
	 * thumbnail id.
	 */
	private String thumbnailId = "";
	private String groupName = "";
	// loc格式为纬度，经度，为空时，则传空字符串给服务器
	private double[] loc;

	/**
	 * groupName and loc come from the starting Intent; a missing loc extra leaves loc null, which
	 * the create step turns into empty coordinates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_upload_group_head);
		userInfoDao = UserInfoDao.getDBProxy(mContext);

		mSwipeHelper = new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();
		mSwipeHelper.setSwipeEdge(1);

		self = GpApplication.getInstance().selfInfo;
		findview();
		addListener();
		groupName = getIntent().getStringExtra("groupName");
		loc = getIntent().getDoubleArrayExtra("loc");
	}

	private void findview() {
		backIcon = (ImageView) this.findViewById(R.id.backIcon);
		titleName = (TextView) this.findViewById(R.id.titleName);
		titleName.setText("上传群头像");

		rightTv = (TextView) this.findViewById(R.id.rightTv);
		rightTv.setText("跳过");

		uploadHead = (Button) this.findViewById(R.id.gp_upload_head);
		imageView = (ImageView) this.findViewById(R.id.gp_head_set);
	}

	private void addListener() {
		groupDao = GroupDao.getDBProxy(mContext);

		backIcon.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		uploadHead.setOnClickListener(this);
		progressDialog = new MyProgressDialog(this);
	}

	/**
	 * The right-hand button serves as both skip and create: it sends the same create-group command
	 * either way, and only its label changes after a successful upload.
	 */
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		final int viewId = v.getId();
		if (viewId == R.id.backIcon) {
			finish();
		} else if (viewId == R.id.gp_upload_head) {
			showDialog();
		} else if (viewId == R.id.rightTv) {
			progressDialog.setMessage("正在创建群组，请稍后...");
			progressDialog.show();
			String lon = "";
			String lat = "";
			// loc holds latitude then longitude, so index 1 goes to lon and index 0 to lat; for
			// example {31.2, 121.5} sends lon "121.5" and lat "31.2".
			if (loc != null) {
				lon = Double.toString(loc[1]);
				lat = Double.toString(loc[0]);
			}
			MarsServiceProxy.send(new CMD_CreateGroup_TaskWrapper(groupName,
					thumbnailId, lon, lat) {
				@Override
				public void onOK() {
					progressDialog.dismiss();
					group.setSessionName("G" + group.getId());
					groupDao.saveGroup(group, self.getId());
					// The creator is saved as a member with group state "1" and role "2", the
					// owner entry per the comment below.
					self.setGroupState("1");
					self.setRole("2");
					groupDao.saveGroupMem(group.getId(), self.getId(), self);// 群主
					GpApplication.getInstance().dataHelper.putString(
							"sessionName", group.getSessionName());
					Intent gp = new Intent(mContext, RtxGroupActivity.class);
					gp.putExtra("needzhuan", "no");
					gp.putExtra("Bean", group);
					startActivity(gp);
					// Notifies the application with message code 3021 before this screen closes.
					GpApplication.getInstance().sendEmptyMessage(3021);
					finish();
				}

				@Override
				public void onError() {
					progressDialog.dismiss();
					makeTextShort("创建群失败");
				}
			});
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();

	}

	/**
	 * 选择照片方式dialog
	 */
	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(R.array.gp_head_card,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int choose) {
						Tracker.onClick(dialog, choose);
						switch (choose) {
						case 0:// 本地相册

							// Both choices need external storage and the photo permission; when
							// the check reports that a request is still needed, nothing is
							// launched and the user must choose again after granting.
							if (FileUtils.hasSdcard()) {
								boolean hasPermission = !PermissionUtils.shouldRequestPermissionTAKEPHOTOS(UploadGroupHeadActivity.this, true);
								if(hasPermission){
									doHandlerPhoto(PIC_FROM_LOCALPHOTO);
								}

							} else {
								Toast.makeText(UploadGroupHeadActivity.this,
										"未找到存储卡，无法找到相册！", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							break;
						case 1:// 摄像头拍照摄

							if (FileUtils.hasSdcard()) {
								boolean hasPermission = !PermissionUtils.shouldRequestPermissionTAKEPHOTOS(UploadGroupHeadActivity.this, true);
								if(hasPermission){
									doHandlerPhoto(PIC_FROM_CAMERA);
								}
							} else {
								Toast.makeText(UploadGroupHeadActivity.this,
										"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
										.show();
							}

							break;

						}
					}
				});

		/**
		 * 取消按钮
		 */
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int btn) {
						Tracker.onClick(dialog, btn);
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * 获取相册，相机
	 */
	private void doHandlerPhoto(int requestCode) {
		try {
			// 保存裁剪后的图片文件
			File pictureFileDir = new File(Environment.getExternalStorageDirectory(),
					"/workgroup");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			File picFile = new File(pictureFileDir, "upload.jpeg");
			imageFileName = picFile.getPath();
			if (picFile.exists()) {
				picFile.delete();
			}
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			if (Build.VERSION.SDK_INT > 23) {
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());
				builder.detectFileUriExposure();
			}
			photoUri = Uri.fromFile(picFile);

			if (requestCode == 6) {
				Intent intent = getCropImageIntent();
				// The in-app picker result comes back as PIC_FROM_LOCALPHOTO; the camera instead
				// writes the full photo straight into upload.jpeg.
				startActivityForResult(intent, 6);
			} else if (requestCode == 5) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			makeTextShort("无法创建图片文件");
		}
	}

	/**
	 * 打开图片选择页
	 */

	public Intent getCropImageIntent() {
		Intent intent = new Intent(this,
				ImagePickerActivity.class);
		intent.putExtra("from","head");
		return intent;
	}


	/***
	 * 裁剪拍摄的照片
	 */
	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, 6);
	}

	private void setIntentParams(Intent intent) {
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * Returns null when the Uri cannot be opened or the data is not a decodable image; the stream
	 * is closed on every path.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is RESULT_CANCELED, so a cancelled picker, camera or crop does nothing
		// and keeps earlier state.
		if (resultCode != 0) {
			switch (requestCode) {
				case PIC_FROM_CAMERA:
					if (resultCode == RESULT_OK) {
						try {
							// Input and output are both photoUri, so the 200x200 crop overwrites
							// the captured file.
							CropImageUri(photoUri, photoUri, RESULT_CODE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;
				case PIC_FROM_LOCALPHOTO:
					try {
						if (photoUri != null && resultCode != 0) {
							// The returned Uri's path is treated as a filesystem path and looked
							// up in the media store; a null data Intent throws here and is
							// swallowed by the catch, so nothing further happens.
							String path = data.getData().getPath();
							Uri uri = getContentUri(path);
							CropImageUri(uri, photoUri, RESULT_CODE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case RESULT_CODE:
					progressDialog.setMessage("正在上传");
					progressDialog.show();
					// The crop wrote to photoUri, so uploading imageFileName sends the cropped
					// image.
					new UploadPicTask(imageFileName).execute();
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only shows a toast when the permission is still missing after the request; the chosen
		// photo action is not resumed automatically.
		if (requestCode == PermissionUtils.PERMISSION_REQUEST_TAKEPHOTOS) {
			if (grantResults.length > 0) {

				boolean hasCamera = PermissionUtils.shouldRequestPermissionTAKEPHOTOS(this, false);
				if(hasCamera){
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void processMessage(Message msg) {
		int what = msg.what;
	}



	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 200x200 JPEG, written to outuri
	 * rather than returned as data; the result comes back under requestCode.
	 */
	private void CropImageUri(Uri uri, Uri outuri, int requestCode) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 按文件路径查找媒体库中的图片uri，找不到时返回null
	 */
	public Uri getContentUri(String filePath) {
		String uriString = "content://media/external/images/media";
		Uri uri = Uri.parse(uriString);

		String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, sortOrder);
		c.moveToFirst();

		Uri result = null;
		while (!c.isAfterLast()) {
			if (filePath.equals(c.getString(c
					.getColumnIndex(MediaStore.Images.Media.DATA)))) {
				result = Uri
						.withAppendedPath(uri, String.valueOf(c.getInt(c
								.getColumnIndex(MediaStore.Images.Media._ID))));

				break;
			}
			c.moveToNext();
		}

		return result;

	}

	/**
	 * Uploads one file off the UI thread, publishes percentage progress, and on success stores the
	 * thumbnail id, shows the picture and deletes the local file.
	 */
	public class UploadPicTask extends AsyncTask<String, Integer, String> {
		private String fileList = "";

		public UploadPicTask(String pathList) {
			fileList = pathList;
		}

		@Override
		protected String doInBackground(String... params) {
			File file = new File(fileList);
			String res = "";
			// A missing file leaves res empty, which onPostExecute reports as a failed upload.
			if (file.exists()) {
				res = uploadFile(fileList);
			} else {
				Message msg = Message.obtain();
				msg.what = 102;
				msg.obj = "文件不存在";
				sendMessage(msg);
			}

			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Message msg = Message.obtain();
			msg.arg2 = progress[0];
			msg.what = 103;
			sendMessage(msg);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			try {
				if (result == null || "".equals(result)) {
					Message msg2 = Message.obtain();
					msg2.what = 106;
					msg2.obj = fileList + "上传失败";
					sendMessage(msg2);
				} else {
					// Expects an uploadFile_response object whose result is "success"; a missing
					// object or result key throws JSONException and is reported as failure.
					JSONObject resJson = new JSONObject(result);
					JSONObject uploadFileRes = resJson
							.getJSONObject("uploadFile_response");
					if (uploadFileRes.getString("result").equals("success")) {
						String file_id = uploadFileRes.optString("file_id");
						String thumbnail_id = uploadFileRes
								.optString("thumbnail_id");
						thumbnailId = thumbnail_id;
						// Decoded before the file is deleted below, because photoUri points at
						// that same file.
						Bitmap bitmap = decodeUriAsBitmap(photoUri);
						imageView.setImageBitmap(bitmap);
						File file = new File(fileList);
						if (file.exists()) {
							file.delete();
						}
						// Relabels the skip button; it still triggers the same create-group path,
						// now with thumbnailId set.
						rightTv.setText("创建");
					} else {
						String reason = uploadFileRes.optString("reason");
						makeTextShort("上传失败");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				makeTextShort("上传失败");
			}
			// Message 104 is sent after every outcome, success or failure.
			Message msg = Message.obtain();
			msg.what = 104;
			sendMessage(msg);
		}

		public String uploadFile(String picPath) {

			return new HttpUploader(new HttpUploader.ProgressListener() {

						@Override
						public void currentLength(long length, long marker) {
							// length over marker gives the fraction sent, so 512 of 2048 gives
							// 0.25 and publishes 25; a zero marker makes the float division
							// infinite or NaN before the int cast.
							float scale = length / (float) marker;
							publishProgress((int) (100 * scale));
						}
					}).uploadPic(
							GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/head",
							picPath);
		}
	}
}
