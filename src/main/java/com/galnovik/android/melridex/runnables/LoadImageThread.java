/*
 * Fetches a remote thumbnail on its own thread and caches a resized bitmap for it. run waits a
 * second, then callApi writes a 128x128 JPEG thumbnail of the remote path into the local outPath
 * file. On success, loadImageFromFile decodes and resizes that file and hands the bitmap to
 * imageLoaded. The shared imageCache is keyed by the lower-cased remote path and gets a null entry
 * when loading fails. WriteFileEx is a separate downscaling step that rewrites a local file and
 * caches the result under the same key.
 */
package com.galnovik.android.melridex.runnables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.MelridexDownload;
import com.galnovik.android.melridex.interf.LoadImageCallback;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.ProgressListener;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoadImageThread extends Thread implements LoadImageCallback {

	private boolean isShelf;
	private int position;
	private String outPath;
	private String path;
	private Context context;

	/**
	 * The first path argument becomes the remote path and the second becomes the local output
	 * file.
	 */
	public LoadImageThread(final Context activity, final String dropBoxPath, final String path,
			final boolean isShelf, final int position) {
		this.context = activity;
		this.path = dropBoxPath;
		this.outPath = path;
		this.isShelf = isShelf;
		this.position = position;
	}

	public void run() {
		MLog.d(LoadImageThread.class.getSimpleName(), "start LoadImageThread ");
		boolean isSuccess = false;
		try {
			// Any exception from the wait or the fetch is only printed, which leaves isSuccess
			// false.
			Thread.sleep(1000);
			isSuccess = callApi();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (MelridexException ex) {
			ex.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isSuccess) {
			imageLoaded(loadImageFromFile(outPath), position);
		} else{
			// On failure the partial file is deleted and null is cached under the key, so the key
			// holds a null entry rather than none.
			Utils.toDelSysFile(outPath);
			String key = path.toLowerCase();
			MelridexContext.imageCache.put(key, null);
		}
	}

	/**
	 * Returns true only when getThumbnail returns without throwing. The stream is closed either
	 * way, and getThumbnail's exceptions propagate to run.
	 */
	private boolean callApi() throws IOException, MelridexException, InterruptedException {
		File file = new File(outPath);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		ProgressListener pl = new ProgressListener() {
			@Override
			public void onProgress(long progress, long total, long totalSize) {
			}
		};
		try {
			MelridexContext.mApi.getThumbnail(path, out, MelridexAPI.ThumbSize.ICON_128x128, MelridexAPI.ThumbFormat.JPEG, pl);
		} finally {
			out.close();
		}
		return true;
	}

	private void forUrl() {
		MLog.d(LoadImageThread.class.getSimpleName(), " LoadImageThread url = " + outPath);
		// The target is <user SD path>.ebox/icon/<outPath>. The download's reSuccess loads that
		// file whatever its success flag says.
		String targetFile = MelridexContext.mSystemInfo.getUserSdPath() + ".ebox" + File.separator
				+ "icon" + File.separator + outPath;
		File mFile = new File(targetFile);
		new MelridexDownload(context, outPath, mFile) {
			@Override
			public void reSuccess(boolean success) {
				LoadImageThread.this.imageLoaded(loadImageFromFile(targetFile), position);
			}

			@Override
			public void reProgress(int code, int count, String message) {
			}
		};
	}
	private Bitmap loadImageFromFile(String urlString) {
		Bitmap bitmap = null;
		try {
			InputStream fis = new FileInputStream(urlString);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			if (bitmap != null) {
				// Decoded thumbnails are resized to 48 by 48, or 80 by 80 on HVGA displays.
				float wh = 48;
				if (MelridexContext.mSystemInfo.getDisplay() == MelridexConst.HVGA) {
					wh = 80;
				}
				bitmap = Utils.getResizeImage(bitmap, wh, wh);
			}
		} catch (FileNotFoundException e) {
			MLog.e(LoadImageThread.class.getSimpleName(), " LoadImageThread error: "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
			e.printStackTrace();
		} catch (IOException e) {
			MLog.e(LoadImageThread.class.getSimpleName(), " LoadImageThread error: "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
			e.printStackTrace();
		}
		// The decode result is cached even when it is null, and the return value is read back from
		// the cache.
		String key = path.toLowerCase();
		MelridexContext.imageCache.put(key, bitmap);
		System.gc();
		return MelridexContext.imageCache.get(key);
	}

	public Bitmap WriteFileEx(String path) {
		Bitmap newBitmap = null;
		try {
			int resId = 48;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The returned bitmap is discarded; only opts.outWidth and outHeight are used below.
			BitmapFactory.decodeFile(path, opts);
			if (MelridexContext.mSystemInfo.getDisplay() == MelridexConst.HVGA) {
				resId = 72;
			}
			double scaleW = 1.0D;
			double scaleH = 1.0D;
			// Example with resId 48 and a 480x320 image: max_WH is 480/48 = 10, so scaleW becomes
			// 320/10 = 32, scaleH becomes 48, and inSampleSize becomes 11.
			int max_WH = opts.outWidth > opts.outHeight ? opts.outWidth / resId : opts.outHeight / resId;
			// the longer side is fixed to resId, the shorter one is scaled down by the same factor
			if (opts.outWidth > opts.outHeight) {
				scaleW = (double) opts.outHeight / max_WH;
				scaleH = resId;
			} else {
				scaleW = resId;
				scaleH = (double) opts.outWidth / max_WH;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = max_WH + 1;
			opts.inJustDecodeBounds = false;
			opts.outHeight = ((int) scaleW);
			opts.outWidth = ((int) scaleH);
			// A decoded bitmap overwrites the source file as a quality-100 JPEG. Either way the
			// result, possibly null, is cached under the remote path key.
			newBitmap = BitmapFactory.decodeFile(path, opts);
			if (newBitmap != null) {
				File file = new File(path);
				OutputStream os = new FileOutputStream(file);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String key = this.path.toLowerCase();
		MelridexContext.imageCache.put(key, newBitmap);
		System.gc();
		return MelridexContext.imageCache.get(key);
	}

	@Override
	public void imageLoaded(Bitmap imageDrawable, int imageViewPosition) {
	}
}
