/*
 * Builds the fixed storage paths the app uses and provides a few small storage helpers. Every path
 * is rooted at the directory StoragePaths.getPortalDir returns for IpApplication.getInstance().
 * That root holds two trees: the register and scan image folders sit directly below it, and a
 * second tree sits below "/intelligenceportal/ixlavik". The static path fields are computed once,
 * when the class is first loaded, so the application instance must already exist by then. The
 * helpers first confirm that external storage is mounted and that the root can be read and
 * written, then delete a file or write a bitmap as JPEG.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;
import com.gardetia.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AppFileUtils {
	/**
	 * Resolved once at class load; with a root of /r this is /r/register/images.
	 */
	public final static String registerImageDir = StoragePaths
			.getPortalDir(IpApplication.getInstance()) + "/register/images";
	public final static String scanImageDir = StoragePaths
			.getPortalDir(IpApplication.getInstance()) + "/scan/images";

	/**
	 * The two roots differ. registerImageDir sits directly under the portal directory, while
	 * getIxlavikDir adds "/intelligenceportal/ixlavik".
	 */
	public static String getIxlavikDir() {
		return getStorageRootPath() + "/intelligenceportal/ixlavik";
	}

	public static String getPortalDir() {
		return getStorageRootPath() + "/intelligenceportal";
	}

	/**
	 * Passing the root through File normalizes it and drops a trailing or doubled separator, so
	 * "/r/" comes back as "/r" and the appended suffixes never start with "//".
	 */
	public static String getStorageRootPath() {
		String dirPath = StoragePaths
				.getPortalDir(IpApplication.getInstance());
		return new File(dirPath).toString();
	}

	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED and the root directory can be
	 * both read and written; a root that does not exist yet fails canRead and gives false.
	 */
	public static boolean isSdCardAvailable() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			String dirpath = StoragePaths
					.getPortalDir(IpApplication.getInstance());
			File file = new File(dirpath);
			if (file.canRead() && file.canWrite()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// 可以用单例模式
	static AppFileUtils instance;

	/**
	 * Lazily creates one shared instance; every field and method of this class is static, so the
	 * instance holds no state of its own.
	 */
	public static AppFileUtils getInstance() {
		if (instance == null) {
			instance = new AppFileUtils();
		}
		return instance;
	}

	/**
	 * These derive from registerImageDir, not getIxlavikDir. They are clustered under
	 * registerImageDir, not underlineDir, despite similar names.
	 */
	public final static String underlineDir = registerImageDir + "/underline";
	/**
	 * Static initializers run in textual order, so fields built from underlineDir or
	 * registerImageDir must stay below those declarations to see their values.
	 */
	public final static String underlineZipFile = registerImageDir
			+ "/underline/underLine.zip";
	public final static String underlineTxtFile = underlineDir
			+ "/underLine.txt";
	public final static String underlineIdentifyImage = registerImageDir
			+ "/underlineidentify.jpg";

	/**
	 * Each family path calls getIxlavikDir() again at class load; with root /r this is
	 * /r/intelligenceportal/ixlavik/family/police/a.html.
	 */
	public final static String familyPoliceHtml = getIxlavikDir()
			+ "/family/police/a.html";
	public final static String familyPropertyHtml = getIxlavikDir()
			+ "/family/property/a.html";
	public final static String familyServiceCenterHtml = getIxlavikDir()
			+ "/family/servicecenter/a.html";

	public final static String addGuardHeadImage = getIxlavikDir()
			+ "/family/addguard/star_head.jpg";
	public final static String addGuardImageZip = getIxlavikDir()
			+ "/family/addguard/img.zip";
	public final static String addGuardDir = getIxlavikDir()
			+ "/family/addguard";

	public final static String homeMemberHeadImage = getIxlavikDir()
			+ "/family/homememberadd/homecare_headimg.jpg";
	public final static String homeMemberAddDir = getIxlavikDir()
			+ "/family/homememberadd";

	public final static String underlineRegisterImage = underlineDir
			+ "/underlineregister.jpg";
	public final static String underlineRegisterUploadImage = underlineDir
			+ "/underlineregisterUpload.jpg";

	public final static String voiceRecordFile = AppFileUtils.getIxlavikDir()
			+ "/record/voice.amr";
	/**
	 * This field and toolApkDir end with a slash, unlike the other directory fields, so a bare
	 * file name can be appended to them directly.
	 */
	public final static String videoRecordDir = AppFileUtils.getIxlavikDir()
			+ "/videorecord/";
	public final static String videoRecordFile = AppFileUtils.getIxlavikDir()
			+ "/videorecord/video.mp4";
	public final static String toolApkDir = AppFileUtils.getIxlavikDir()
			+ "/tool/apk/";
	public final static String toolImagesDir = AppFileUtils.getIxlavikDir()
			+ "/tool/images";

	public final static String carAndMeImage = registerImageDir
			+ "/carAndMe.jpg";
	public final static String gynkImage = registerImageDir + "/gynk.jpg";
	public final static String jltpsbImage = registerImageDir + "/jltpsb.jpg";
	public final static String registerVideoFile = registerImageDir
			+ "/video.mp4";

	public final static String faceTempImage = registerImageDir
			+ "/facetemp.jpg";
	public final static String jltpsbTempZip = registerImageDir
			+ "/jltpsb_temp.zip";
	public final static String ixlavikRegisterImageDir = getIxlavikDir()
			+ "/register/images";
	public final static String ixlavikCityPlugDir = getIxlavikDir() + "/city/plug";
	
	public final static String ixlavikScreenShotDir = getIxlavikDir() + "/ScreenShot";
	public final static String ixlavikScreenShotImage = getIxlavikDir()
			+ "/ScreenShot/screenshot.jpg";
	
	public final static String adImageDir = getIxlavikDir()
			+ "/intel_image/adimage";
	public final static String gifDir = getIxlavikDir()
	+ "/intel_image/gifs";
	/**
	 * Deletes registerImageDir/common/<fileName> when that file exists and silently ignores a
	 * missing one; when storage is unavailable it only shows the toast and logs, touching nothing.
	 */
	public static void deleteCommonFile(Context context, String fileName) {
		boolean sdCardExist = isSdCardAvailable();
		if (!sdCardExist) {
			Toast.makeText(context, "SD卡不能用", Toast.LENGTH_SHORT).show();
			LogUtil.verbose("TestFile",
					"SD card is not avaiable/writeable right now.");
			return;
		}
		String path = registerImageDir + "/common/" + fileName;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Creates registerImageDir/<current user id>, but writes the image to bitPath. bitPath's
	 * parent is created if missing; if the file still cannot be opened, the error is logged and a
	 * toast is shown. A null bitmap returns after the storage check.
	 */
	public static void saveBitmap(Context context, Bitmap b, String bitPath) {
		boolean sdCardExist = isSdCardAvailable();
		if (!sdCardExist) {
			Toast.makeText(context, "SD卡不能用", Toast.LENGTH_SHORT).show();
			LogUtil.verbose("TestFile",
					"SD card is not avaiable/writeable right now.");
			return;
		}
		if (b == null)
			return;
		FileOutputStream fout = null;
		File file = new File(registerImageDir + "/"
				+ IpApplication.getInstance().getCurrentUserId());
		file.mkdirs();
		// getParentFile is null for a bare name with no directory part, and in that case no
		// directory is created.
		File parent = new File(bitPath).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			fout = new FileOutputStream(bitPath);
			// Always writes JPEG at quality 100, whatever extension bitPath carries.
			b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (fout != null) {
				try {
					fout.flush();
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		decodeBitmap(bitPath);
	}

	/**
	 * Decodes at full size (inSampleSize 1) with a 32 × 1024 = 32,768-byte scratch buffer;
	 * BitmapFactory returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String imgPath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false; // Disable Dithering mode
		opt.inPurgeable = true; // Tell to gc that whether it needs free
								// memory, the Bitmap can be cleared
		opt.inInputShareable = true; // Which kind of reference will be used to
										// recover the Bitmap data after being
										// clear,like byte[] (will need recover
										// time)
		opt.inTempStorage = new byte[32 * 1024];
		opt.inSampleSize = 1;// 缩放
		return BitmapFactory.decodeFile(imgPath, opt);

	}

}
