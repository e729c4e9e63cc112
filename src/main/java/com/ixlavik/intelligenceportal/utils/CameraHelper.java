package com.ixlavik.intelligenceportal.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;

/**
 * <p>
 * camera工具类
 * 
 */
public final class CameraHelper {

	/** The screen rect. */
	public static Rect screenRect;

	/** The frame rect. */
	public static Rect frameRect;

	public static double scaleX;

	public static double scaleY;

	private static Rect cropRect;
	/**
	 * Find best preview size.
	 * 
	 * @param sizes
	 *            the sizes
	 * @param screenWidth
	 *            the screen width
	 * @param screenHeight
	 *            the screen height
	 * @return the size
	 */
	public static Camera.Size findBestPreviewSize(final List<Camera.Size> sizes,
			int screenWidth, int screenHeight) {

		if (screenHeight < 320) {
			screenHeight = 320;
		}

		if (screenWidth < 480) {
			screenWidth = 480;
		}
		final double ASPECT_TOLERANCE = 0.05;
		final double targetRatio = (double) (int) (1.5 * screenWidth)
				/ (int) (1.5 * screenHeight);

		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (final Camera.Size size : sizes) {
			final double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - (int) (1.5 * screenHeight)) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - (int) (1.5 * screenHeight));
			}
		}

		// Cannot find the one match the aspect ratio, ignore the
		// requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (final Camera.Size size : sizes) {
				if (Math.abs(size.height - (int) (1.5 * screenHeight)) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - (int) (1.5 * screenHeight));
				}
			}
		}
		return optimalSize;
	}
	/**
	 * Rotate bitmap right.
	 * 
	 * @param bitmap
	 *            the bitmap
	 * @return the bitmap
	 */
	public static Bitmap rotateBitmapRight(Bitmap bitmap) {
		final int width = bitmap.getWidth(), height = bitmap
				.getHeight();
		cropRect = new Rect();
		cropRect.left = 0;
		cropRect.top = 0;
		cropRect.right = width;
		cropRect.bottom = height;
		final int w = frameRect.width();
		final int h = frameRect.height();
		final int posX = screenRect.width() - frameRect.width()
				- frameRect.left;
		final int posY = frameRect.top;
		bitmap = Bitmap.createScaledBitmap(bitmap, screenRect.height(),
				screenRect.width(), true);
		final int newWidth = w;
		final int newHeight = h;
		Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		final int[] pix = new int[newWidth * newHeight];
		final int[] pix2 = new int[pix.length];
		bitmap.getPixels(pix, 0, newHeight, posY, posX, newHeight, newWidth);
		for (int i = 0; i < newWidth; i++) {
			for (int j = newHeight - 1; j >= 0; j--) {
				final int clr = pix[i * newHeight + j];
				final int x = newWidth - i - 1 + (newHeight - j - 1) * newWidth;
				try {
					pix2[x] = clr;
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		return Bitmap.createBitmap(pix2, newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Rotate bitmap left.
	 * 
	 * @param bitmap
	 *            the bitmap
	 * @return the bitmap
	 */
	public static Bitmap rotateBitmapLeft(Bitmap bitmap) {
		final int width = bitmap.getWidth(), height = bitmap
				.getHeight();
		cropRect = new Rect();
		cropRect.left = 0;
		cropRect.top = 0;
		cropRect.right = width;
		cropRect.bottom = height;
		final int w = frameRect.width();
		final int h = frameRect.height();
		final int posX = screenRect.width() - frameRect.width()
				- frameRect.left;
		final int posY = frameRect.top;
		bitmap = Bitmap.createScaledBitmap(bitmap, screenRect.height(),
				screenRect.width(), true);

		final int newWidth = w;
		final int newHeight = h;
		Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		final int[] pix = new int[newWidth * newHeight];
		final int[] pix2 = new int[pix.length];
		bitmap.getPixels(pix, 0, newHeight, posY, posX, newHeight, newWidth);
		for (int i = 0; i < newWidth; i++) {
			for (int j = 0; j < newHeight; j++) {
				final int clr = pix[i * newHeight + j];
				final int x = newWidth - i - 1 + j * newWidth;
				try {
					pix2[x] = clr;
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		return Bitmap.createBitmap(pix2, newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
	}
}
