/*
 * Builds Bitmaps for display: thumbnails decoded directly from image or video files, thumbnails
 * looked up in MediaStore by file path, and QR codes drawn with ZXing. Each lookup method queries
 * the external content URI for rows whose DATA column equals the given path. It then walks every
 * matching row, so the last row's id or path wins, and closes the cursor before returning. The two
 * public thumbnail methods query through the context's resolver but fetch the bitmap through the
 * cr argument. No state is kept between calls.
 */
package com.galnovik.android.melridex.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ThumbnailUtil {
	/**
	 * 获取缩略图
	 * @param filePath
	 * @param width
	 * @param height
	 * @return
	 */
	@SuppressLint("NewApi")
	private Bitmap getImageThumbnail(String filePath, int width, int height) {
		// 获取图片的宽和高，并不把图片加载到内存中
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight without allocating pixels. The flag
		// is then cleared so that the second decode returns a real Bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		// Integer ratios of source to target size. A 4000x3000 file with a 200x200 target gives
		// wRatio 20 and hRatio 15. The smaller one, 15, becomes inSampleSize, so neither side is
		// sampled below the target. A ratio of 0 (source smaller than target) falls back to 1.
		int wRatio = options.outWidth / width;
		int hRatio = h / height;

		// 取宽高缩放比中较小的一个作为采样率
		if (wRatio < hRatio) {
			options.inSampleSize = wRatio > 0 ? wRatio : 1;
		} else {
			options.inSampleSize = hRatio > 0 ? hRatio: 1;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// extractThumbnail center-crops and scales to exactly width x height, and recycles the
		// sampled bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	/**
	 * 视频缩略图，用来在客户端显示
	 * @param context
	 * @param cr
	 * @param filePath
	 * @return 视频的缩略图
	 */
	public static Bitmap getVideoThumbnail(Context context,ContentResolver cr, String filePath) {
		ContentResolver testcr = context.getContentResolver();
		String[] projection={MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID};
		String where = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = testcr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { filePath }, null);
		if (cursor != null) {
			
			// When no row matches, the cursor is closed and null is returned.
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				// Holds the _ID of the last matching row. It stays 0 if moveToFirst fails.
				int ids = 0;
				// 遍历找到的数据块
				if (cursor.moveToFirst()) {
					
					int idColumn = cursor.getColumnIndex(projection[1]);
					int dataColumn = cursor.getColumnIndex(projection[0]);
					do {
						ids = cursor.getInt(idColumn);
						cursor.getString(dataColumn);
					} while (cursor.moveToNext());
					
				}
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				// RGB_565 uses two bytes per pixel and has no alpha channel.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// MINI_KIND requests MediaStore's smaller stored thumbnail for that id.
				Bitmap videoThumbnail = MediaStore.Video.Thumbnails.getThumbnail(cr, ids, MediaStore.Video.Thumbnails.MINI_KIND, options);
				return videoThumbnail;
				
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取视频缩略图
	 * @param filePath 文件路径
	 * @param width 缩略图的宽
	 * @param height 缩略图的高
	 * @param kind 缩略图的种类
	 * @return 视频的缩略图
	 */
	@SuppressLint("NewApi")
	private Bitmap getVideoThumbnail(String filePath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	/**
	 * 用来在客户端显示的---------------------------------
	 * 
	 * 图片缩略图，用来在客户端显示
	 * @param context
	 * @param cr
	 * @param filePath
	 * @return 图片的缩略图
	 */
	public static Bitmap getImageThumbnail(Context context,
			ContentResolver cr, String filePath) {
		ContentResolver testcr = context.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		String where = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { filePath }, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				// As in the video lookup, this keeps the last matching _ID, or 0 if moveToFirst
				// fails.
				int ids = 0;
				// 遍历找到的数据块
				if (cursor.moveToFirst()) {
					int idColumn = cursor.getColumnIndex(projection[1]);
					int dataColumn = cursor.getColumnIndex(projection[0]);
					do {
						ids = cursor.getInt(idColumn);
						cursor.getString(dataColumn);
					} while (cursor.moveToNext());
					
				}
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bitmap imageThumbnail = MediaStore.Images.Thumbnails.getThumbnail(
						cr, ids, MediaStore.Images.Thumbnails.MINI_KIND, options);
				return imageThumbnail;
			}
		} else {
			return null;
		}	
	}
	
	/**
	 * 存在数据库里面的-----------------------
	 * 获取图片缩略图的id
	 * @param context
	 * @param cr
	 * @param filePath
	 * @return 未找到时返回-1
	 */
	public static int getImageThumbnailId(Context context,
			ContentResolver cr, String filePath) {
		// Starts at 0. An exception during the walk is caught, so the method returns 0 or the last
		// id read before the failure, not -1.
		int id = 0;
		ContentResolver testcr = context.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		String where = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { filePath }, null);
		try {
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					// These early returns still pass through finally, which closes the cursor.
					return -1;
				} else {
					// 遍历找到的数据块
					if (cursor.moveToFirst()) {
						int idColumn = cursor.getColumnIndex(projection[1]);
						cursor.getColumnIndex(projection[0]);
						do {
							id = cursor.getInt(idColumn);
						} while (cursor.moveToNext());
						
					}
				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return id;
	}
	
	/**
	 * 获取图片缩略图的保存路径
	 * @param context
	 * @param cr
	 * @param filePath
	 * @return
	 */
	public static String getImageThumbnailPath(Context context,
			ContentResolver cr, String filePath) {
		ContentResolver testcr = context.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		String where = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { filePath }, null);
		// Stays empty if the cursor has rows but moveToFirst fails. Otherwise it becomes the DATA
		// value of the last matching row. A null cursor or no match returns null instead.
		String pathString = "";
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				String data = "";
				if (cursor.moveToFirst()) {
					int idColumn = cursor.getColumnIndex(projection[1]);
					int dataColumn = cursor.getColumnIndex(projection[0]);
					do {
						cursor.getInt(idColumn);
						data = cursor.getString(dataColumn);
						pathString = data;
					} while (cursor.moveToNext());
					
				}
				cursor.close();

			}
		} else {
			return null;
		}	
		
		return pathString;
	}
	
	public static Bitmap createQRImage(String url, Integer qrImageWidth, Integer qrImageHigh) {
        try {

            // 判断URL合法性
        	if (url == null || "".equals(url) || url.length() < 1) {
        		// Null or empty content returns null before any encoding work.
        		return null;
        	}
           Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The text is encoded into the symbol as UTF-8.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            // 生成二维码
    		QRCodeWriter writer = new QRCodeWriter();
    		// The matrix is requested at the final pixel size so the image needs no later scaling.
    		// A null width or height unboxes to a NullPointerException, which the catch below does
    		// not handle.
    		BitMatrix m = writer.encode(url, BarcodeFormat.QR_CODE, qrImageWidth, qrImageHigh, hst);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[qrImageWidth * qrImageHigh];
            for (int y = 0; y < qrImageHigh; y++) {
                for (int x = 0; x < qrImageWidth; x++) {
                    if (m.get(x, y))
                        pixels[y * qrImageWidth + x] = 0xff000000;
                    else
                        pixels[y * qrImageWidth + x] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qrImageWidth, qrImageHigh, Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap
            bitmap.setPixels(pixels, 0, qrImageWidth, 0, 0, qrImageWidth, qrImageHigh);
            return bitmap;
          } catch (WriterException e) {
            // An encoding failure is logged and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
      }
}
