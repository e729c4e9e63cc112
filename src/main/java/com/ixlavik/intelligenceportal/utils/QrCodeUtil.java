/*
 * Turns a text string into a black-and-white QR Bitmap with ZXing. Each method encodes the text
 * with a UTF-8 character-set hint into a BitMatrix, copies it row by row into an ARGB pixel array
 * and builds the bitmap from that array. The 500 and 400 variants read a fixed square of that
 * size, while the 200 variant first passes the matrix through trimQrMatrix, so its bitmap is
 * smaller than 200 by the margin. Null or empty text, or an encoding failure, gives null.
 */
package com.ixlavik.intelligenceportal.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 动态二维码生成工具类
 */
public final class QrCodeUtil {

	static int blackColor = Color.BLACK;
	static int whiteColor = Color.WHITE;
	static int qrWidth = 500;
	static int qrHeight = 500;

	public static Bitmap createQrBitmap(String url) {
		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			if (url == null || "".equals(url) || url.length() <= 0) {
				return null;
			}
			// 把输入的文本转为二维码
			BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE,
					qrWidth, qrHeight);

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer1 = new QRCodeWriter();
			matrix = writer1.encode(url, BarcodeFormat.QR_CODE, qrWidth,
					qrHeight, hst);
			int[] pixels = new int[qrWidth * qrHeight];
			for (int y = 0; y < qrHeight; y++) {
				for (int x = 0; x < qrWidth; x++) {
					if (matrix.get(x, y)) {
						// Pixels are row-major at index y*qrWidth+x, so row y starts at y*500.
						pixels[y * qrWidth + x] = Color.BLACK;
					} else {
						pixels[y * qrWidth + x] = Color.WHITE;
					}

				}
			}

			bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Same steps as createQrBitmap with a fixed 400x400 size.
	 */
	public static Bitmap createQrBitmap400(String url) {
		Bitmap bitmap = null;
		int width = 400;
		int height = 400;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			if (url == null || "".equals(url) || url.length() <= 0) {
				return null;
			}
			// 把输入的文本转为二维码
			BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE,
					width, height);

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer1 = new QRCodeWriter();
			matrix = writer1.encode(url, BarcodeFormat.QR_CODE, width, height,
					hst);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = Color.BLACK;
					} else {
						pixels[y * width + x] = Color.WHITE;
					}
				}
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap createQrBitmap200(String url) {
		Bitmap bitmap = null;
		int width = 200;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			if (url == null || "".equals(url) || url.length() <= 0) {
				return null;
			}
			// 把输入的文本转为二维码
			BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE,
					width, width);

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer1 = new QRCodeWriter();
			matrix = writer1.encode(url, BarcodeFormat.QR_CODE, width, width,
					hst);
			// After trimming, the loop and bitmap take their size from the trimmed matrix, not
			// from width.
			matrix = trimQrMatrix(matrix);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (matrix.get(x, y)) {
						pixels[y * w + x] = Color.BLACK;
					} else {
						pixels[y * w + x] = Color.WHITE;
					}
				}
			}

			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 处理 二维码 白边
	 */
	@SuppressWarnings("deprecation")
	public static BitMatrix trimQrMatrix(BitMatrix matrix) {
		// Takes the first set bit from the top-left as the margin and removes the same amount from
		// the right and bottom: for a 200x200 matrix whose first set bit is at (12, 12), the
		// result is 176x176, copied from offset 12.
		int[] rec = matrix.getTopLeftOnBit();
		rec = new int[] { rec[0], rec[1],
				matrix.getWidth() - rec[0] - rec[0],
				matrix.getHeight() - rec[1] - rec[1] };
		int resWidth = rec[2];
		int resHeight = rec[3];
		BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
		resMatrix.clear();
		// Each result cell (i, j) takes the source cell shifted by the margin.
		for (int i = 0; i < resWidth; i++) {
			for (int j = 0; j < resHeight; j++) {
				if (matrix.get(i + rec[0], j + rec[1]))
					resMatrix.set(i, j);
			}
		}
		return resMatrix;
	}
}
