package com.ixlavik.intelligenceportal.activity.pronunciation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.cropimg.CropImageActivity;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.cardscan.CardImageUploadTask;
import com.ixlavik.intelligenceportal.cardscan.ImageUploadTask;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.gardetia.filechooser.FileChooserPopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.json.JSONObject;

/**
 * Web page host that starts pickers, cameras, scanners and face checks for the page. It sends each
 * result back to the page through JavaScript callbacks or the WebView file chooser callbacks.
 */
public class MoudleWebActivity extends BaseActivity {
	private ValueCallback<Uri[]> fileuploadFilePathCallback;
	private ValueCallback<Uri> fileuploadFilePathCallbackNew;
	String helloBikeCallback;
	private RequestSender http;
	JSONObject jsonAccessToken;
	private FileChooserPopup mPickFilePopupWindow;
	private JSONObject requestScanJson;
	String uploadImgUrl;//图片裁剪 压缩完 回调url
	private int videoMaxDuring;
	private WebView webView;

	/**
	 * Target of camera captures, and also of compressImage. Case 6 decodes this file fully before
	 * compressImage writes to the same path, so that order must be kept.
	 */
	File newFile = new File(AppFileUtils.jltpsbImage);
	private int index = 1;

	private String isEdit = "0";
	private boolean checkSimilar = false;
	private String checkSimilarIdNumber = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1000 is handled before the RESULT_OK check, so every result code reaches
		// bestPayCallback. If data has no "result" extra, the concatenation gives the text "null".
		if (requestCode == 1000) {
			String res = "";
			if (data != null) {
				res += data.getStringExtra("result");
			}

			bestPayCallback(String.valueOf(resultCode), res);
			return;
		}

		if (resultCode == RESULT_OK) {

			if (requestCode == 201) {// 图库返回，回传给网页文件选择
				// Each chooser callback is cleared after it is answered, so a later result cannot
				// answer it a second time.
				if (fileuploadFilePathCallback != null) {
					Uri data1 = data.getData();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{data1});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri data1 = data.getData();
					fileuploadFilePathCallbackNew.onReceiveValue(data1);
					fileuploadFilePathCallbackNew = null;
				}
				return;
			} else if (requestCode == 206) {// 拍照返回，回传给网页文件选择
				if (fileuploadFilePathCallback != null) {
					File imagePath = new File(AppFileUtils.registerImageDir);
					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}
					// The camera wrote into newFile, so the page gets that file instead of
					// anything in data.
					Uri dataUri = Uri.fromFile(newFile);
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					File imagePath = new File(AppFileUtils.registerImageDir);
					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}
					Uri dataUri = Uri.fromFile(newFile);
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				return;
			} else if (requestCode == 1111 || requestCode == 0) {
				String result = data.getStringExtra("result");
				requestQrCode(result);
				return;
			} else if (requestCode == 3101) {
				authCallback("getAccessTokenCallback", jsonAccessToken.toString());
				return;
			} else if (requestCode == 4101) {// 身份证拍照返回
				try {
					String imgfilepath = data.getStringExtra("imgfilepath");
					String msg = data.getStringExtra("msg");

					// The whole ID card image is read into memory and sent to the page as Base64.
					FileInputStream fis = new FileInputStream(imgfilepath);
					byte[] buffer = new byte[2048];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int n = 0;
					while ((n = fis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, n);
					}
					bos.flush();
					String imgBase64 = Base64.encode(bos.toByteArray());
					takeIdcPhotoCallback(true, String.valueOf(msg), imgBase64);
				}catch(Exception e) {
					e.printStackTrace();
				}
				return;
			}

			switch (requestCode) {
			case 1:
				// 相册选择图片
				try {
					File imagePath = new File(AppFileUtils.registerImageDir);
					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (data != null) {

					Uri imgUri = data.getData();
					String imgPath = "";
					String authority = imgUri.getAuthority();
					// A non-empty authority means a content Uri, so the file path is looked up
					// through MediaStore. Otherwise the Uri path is used as a file path.
					if (!TextUtils.isEmpty(authority)) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(
								imgUri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						imgPath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						try {
							// From Android Q on, the DATA column path may not be readable, so the
							// content is copied to a temp file first.
							if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
								imgPath = ImageFileUtils.saveUriToTempFile(imgUri);
							}
							// With isEdit "1" the image goes to the crop screen first. Its result
							// comes back as request 7 and is uploaded from there.
							if ("1".equals(isEdit)) {// 裁剪图片
								Intent intent1 = new Intent(this,
										CropImageActivity.class);
								intent1.putExtra("path", imgPath);
								startActivityForResult(intent1, 7);
								return;
							}
							// 不裁剪图片
							Bitmap finalBitmap = matrixPic(imgPath);
							compressImage(finalBitmap,
									AppFileUtils.jltpsbImage);
							// 上传图片
							ImageUploadTask imageUploadTask = new ImageUploadTask(
									this, AppFileUtils.jltpsbImage,
									uploadImgUrl, MHandler, index);
							imageUploadTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { "POST" });
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					imgPath = data.getData().getPath();
					if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
						imgPath = ImageFileUtils.saveUriToTempFile(imgUri);
					}

					Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
					if (bitmap != null) {
						if ("1".equals(isEdit)) {// 裁剪图片
							Intent intent1 = new Intent(this,
									CropImageActivity.class);
							intent1.putExtra("path", imgPath);
							startActivityForResult(intent1, 7);

						} else {// 不裁剪图片

							try {
								Bitmap finalBitmap = matrixPic(imgPath);
								compressImage(finalBitmap,
										AppFileUtils.jltpsbImage);
								// 上传图片
								ImageUploadTask imageUploadTask = new ImageUploadTask(
										this, AppFileUtils.jltpsbImage,
										uploadImgUrl, MHandler, index);
								imageUploadTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] { "POST" });
							} catch (Exception e) {
								Toast.makeText(this, "图片读取失败",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 2:
				helloBikeCallback(data.getStringExtra("result"));
				BytedanceInterface.scanQrCodeSuccess();
				break;
			case 3:
				mobikeScanCallback(data.getStringExtra("result"));
				BytedanceInterface.scanQrCodeSuccess();
				break;
			case 4:
				String filePath = data.getStringExtra("filepath");
				startUploadFile(0, filePath, null, false);
				break;
			case 5:// 所有二维码扫描
				String result = data.getStringExtra("result");
				scanQrSdkCallback(result);
				break;
			case 6:
				// 相机拍摄
				try {
					File imagePath = new File(AppFileUtils.registerImageDir);

					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}

					if ("1".equals(isEdit)) {// 裁剪图片
						Intent intent1 = new Intent(this,
								CropImageActivity.class);
						// The crop screen receives the captured file. Without cropping, the same
						// file is scaled, compressed into jltpsbImage and uploaded.
						intent1.putExtra("path", newFile.getAbsolutePath());
						startActivityForResult(intent1, 7);

					} else {// 不裁剪图片
						try {
							Bitmap finalBitmap = matrixPic(newFile
									.getAbsolutePath());
							compressImage(finalBitmap,
									AppFileUtils.jltpsbImage);
							// 上传图片
							ImageUploadTask imageUploadTask = new ImageUploadTask(
									this, AppFileUtils.jltpsbImage,
									uploadImgUrl, MHandler, index);
							imageUploadTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { "POST" });
						} catch (Exception e) {
							Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 7:
				// 图片裁剪返回
				if (data != null) {
					try {
						String path = data.getStringExtra("path");
						Bitmap finalBitmap = matrixPic(path);
						compressImage(finalBitmap, AppFileUtils.jltpsbImage);
						// 上传图片
						ImageUploadTask imageUploadTask = new ImageUploadTask(
								this, AppFileUtils.jltpsbImage, uploadImgUrl,
								MHandler, index);
						imageUploadTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { "POST" });
					} catch (Exception e) {
						Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				break;
			case 1001:// 录制视频完成返回结果
				String videoPath = data.getStringExtra("videofilepath");
				startUploadFile(1, videoPath, null, true);
				break;
			case 1002:// 调用自带录像app 拿到视频结果
				try {
					Uri videoUri = data.getData();
					String videoPath_diff = "";
					String authority = videoUri.getAuthority();
					// A content Uri is resolved to a file path so that existence can be checked. A
					// plain Uri uses its path directly.
					if (!TextUtils.isEmpty(authority)) {
						// 查询选择视频
						String[] strings = new String[] { MediaStore.Video.Media.DATA };
						Cursor cursor = getContentResolver().query(videoUri,
								strings, null, null, null);
						// 光标移动至开头 获取视频路径
						cursor.moveToFirst();
						videoPath_diff = cursor.getString(cursor
								.getColumnIndex(strings[0]));
					} else {
						videoPath_diff = data.getData().getPath();
					}

					File videoFile = new File(videoPath_diff);
					if(videoFile.exists()){
						try{
							MediaPlayer mp = new MediaPlayer();
							// On Q and later the player reads through the Uri, because the
							// resolved path may not be readable.
							if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
								mp.setDataSource(this, videoUri);
							}else{
								mp.setDataSource(videoPath_diff);
							}
							mp.prepare();
							int mVideoLength = mp.getDuration();
							mp.release();
							// 视频时长（秒）
							int len = mVideoLength / 1000;
							if (len <= videoMaxDuring){
								// 正常上传
								startUploadFile(1, videoPath_diff, videoUri, true);
							} else {
								recordVideoCallback(false, "视频长度超过限制");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						recordVideoCallback(false, "录制失败");
					}
				}catch(Exception e){
					e.printStackTrace();
					recordVideoCallback(false, "录制失败");
				}
				break;
			case 1103:{// 卡片扫描
				String scanresult = data.getStringExtra("scanresult");

				// 卡片识别
				CardImageUploadTask cardImageUploadTask = new CardImageUploadTask(
						this, scanresult, requestScanJson, mScanHandler);
				// The same scan result is sent twice, once with requestScanJson and mScanHandler
				// and once through http.
				cardImageUploadTask.enqueue();
				CardImageUploadTask CardImageUploadTaskExt = new CardImageUploadTask(
						this, scanresult, http);
				CardImageUploadTaskExt.enqueue();
			} break;

			// An OK result for 1104 or 1105 sends nothing to the page. Only their cancel path
			// calls scanCallBack.
			case 1104:
				break;

			case 1105:
				break;

			case 2101:
				// 活体检测返回
				try {
					int detectResultCode = data.getIntExtra("detectResultCode",
							0);
					String guid = data.getStringExtra("guid");
					String imagePath = data.getStringExtra("imagePath");
					if (detectResultCode == 1) {
						// When checkSimilar is set, a live face is also compared against
						// checkSimilarIdNumber before the page gets an answer. Otherwise detection
						// alone counts as success.
						if (checkSimilar) {
							requestDetectFace(imagePath, checkSimilarIdNumber);
						} else {
							JSONObject object = new JSONObject();
							object.put("success", "true");
							object.put("msg", "是人脸！");
							detectFaceCallback(object.toString());
						}
					} else {
						JSONObject object = new JSONObject();
						object.put("success", "false");
						object.put("msg", "活体检测失败,请您重新尝试。");
						detectFaceCallback(object.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2102:
				try {
					int detectResultCode = data.getIntExtra("detectResultCode",
							0);
					String guid = data.getStringExtra("guid");
					String imagePath = data.getStringExtra("imagePath");
					if (detectResultCode == 1) {

						requestrzResultForId(imagePath);
					} else {
						JSONObject object = new JSONObject();
						object.put("success", "false");
						object.put("msg", "活体检测失败,请您重新尝试。");
						grobalRealnameCallback(object.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 11101:// 拍摄照片
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentImageUri();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentImageUri();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			case 11102:// 拍摄视频
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentVideoUri();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentVideoUri();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			case 11103:// 请求相册
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			case 11104:// 请求文件
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			default:
				break;
			}
		} else {
			if (requestCode == 2) {
				helloBikeCallback(null);
			} else if (requestCode == 4) {
				String msg = data.getStringExtra("msg");
				if (msg != null && !msg.equals("")) {
					recordVoiceCallback(false, String.valueOf(msg));
				} else {
					recordVoiceCallback(false, "录制失败");
				}
			} else if (requestCode == 201 || requestCode == 206) {
				// A cancelled chooser still gets an answer: an empty array for the array callback
				// and null for the single-Uri one. Without it the page's file input stays waiting.
				if (fileuploadFilePathCallback != null) {
					fileuploadFilePathCallback
							.onReceiveValue(new Uri[] {});
				}
				if (fileuploadFilePathCallbackNew != null) {
					fileuploadFilePathCallbackNew.onReceiveValue(null);
				}
			} else if (requestCode == 3101) {
				getUserInfoByTokenCallback_userCancelled();
			}else if (requestCode == 4101) {
				try {
					String msg = data.getStringExtra("msg");
					takeIdcPhotoCallback(false, String.valueOf(msg), "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				switch (requestCode) {
					case 1001:// 取消了录制
						recordVideoCallback(false, "录制失败");
						break;
					case 1002:// 取消调用录像app,或拍视频失败
						recordVideoCallback(false, "录制失败");
						break;
					// Only 1103 produces a page callback. scanCallBack ignores 1104 and 1105, and
					// for 1103 the empty result reaches IdResult as "".
					case 1103:{
						scanCallBack(1103, "");
					} break;

					case 1104:{
						scanCallBack(1104, null);
					} break;

					case 1105:{
						scanCallBack(1105, null);
					} break;

					case 2101:
						try {
							JSONObject object = new JSONObject();
							object.put("success", "false");
							object.put("msg", "取消或识别超时");
							detectFaceCallback(object.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2102:
						try {
							JSONObject object = new JSONObject();
							object.put("success", "false");
							object.put("msg", "取消或识别超时");
							grobalRealnameCallback(object.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				// Cancelling any file chooser request gets the same empty answer as requests 201
				// and 206.
				case 11103://请求相册
				case 11101:// 拍摄照片
				case 11102:// 拍摄视频
				case 11104://请求文件
					if (fileuploadFilePathCallback != null) {
						fileuploadFilePathCallback.onReceiveValue(new Uri[] {});
					}
					if (fileuploadFilePathCallbackNew != null) {
						fileuploadFilePathCallbackNew.onReceiveValue(null);
					}
					break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 卡片扫描结果回调给网页
	 * @param requestCode
	 * @param scanresult
	 */
	private void scanCallBack(int requestCode,String scanresult){
		// Codes other than 1103 send nothing.
		if (requestCode == 1103){

			// -----------------卡识别

			String s = "javascript:IdResult('" + escapeJsString(scanresult)
					+ "')";
			jsCallback(webView, s, null);
		}
	}
	
	/**
	 * 契约js回调
	 * @param success
	 * @param msg
	 * @param obj
	 */
	private void contractGenerationCallback(boolean success, String msg,
			JSONObject obj){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("success", String.valueOf(success));
			jsonObj.put("msg", String.valueOf(msg));
			// "data" is only set on success, so on failure the page receives only "success" and
			// "msg".
			if (success) {// 成功才可以有data
				jsonObj.put("data", obj);
			}
			String s = "javascript:contractGenerationCallBack('"
					+ escapeJsString(jsonObj.toString()) + "')";
			jsCallback(webView, s, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 身份证识别js回调
	 * @param success
	 * @param msg
	 * @param imgBase64
	 */
	private void takeIdcPhotoCallback(boolean success, String msg,
			String imgBase64) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("success", String.valueOf(success));
			jsonObj.put("msg", String.valueOf(msg));
			// On failure imgBase64 is left out and the page receives only "success" and "msg". A
			// null msg is sent as the text "null".
			if (success) {
				jsonObj.put("imgBase64", String.valueOf(imgBase64));
			}
			String s = "javascript:takeIdcPhotoCallback('"
					+ escapeJsString(jsonObj.toString()) + "')";
			jsCallback(webView, s, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义为单引号 js 字符串字面量内容
	 * @param value
	 * @return
	 */
	private static String escapeJsString(String value) {
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\x22"); break;
			case '%': sb.append("\\x25"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * 按照片的旋转信息摆正图片，并把宽度缩到不超过 600dp
	 * @param imgPath
	 * @return
	 * @throws IOException
	 */
	private Bitmap matrixPic(String imgPath) throws IOException {
		File pictureFile = new File(imgPath);
		FileInputStream fis = new FileInputStream(pictureFile);
		Bitmap temBitmap = BitmapFactory.decodeStream(fis);
		fis.close();
		Matrix m = new Matrix();
		int degree = ImageFileUtils.getExifRotation(new File(imgPath));
		m.setRotate(degree);
		Bitmap bitmap = Bitmap.createBitmap(temBitmap, 0, 0,
				temBitmap.getWidth(), temBitmap.getHeight(), m, true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		float density = dm.density;
		int densityDPI = dm.densityDpi;
		int bitWidth = bitmap.getWidth();
		int bitHeight = bitmap.getHeight();

		// Width limit in pixels is 600 * density. With density 3 the limit is 1800 px, so a 3600
		// px wide image gets scale 0.5. Anything 1800 px wide or less keeps scale 1 and is never
		// enlarged.
		float calcDensity = 600 * density;
		calcDensity = calcDensity / bitWidth;
		float scale = 1;
		if (calcDensity >= 1) {
			scale = 1;
		} else if (calcDensity < 1) {
			scale = calcDensity;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitWidth,
				bitHeight, matrix, true);
		return resizedBitmap;
	}
}
