/*
 * Captures the current window into a bitmap, paints black rectangles over chosen views, crops off
 * the top visible-frame offset and anything larger than the display, then saves the result through
 * AppFileUtils and returns it. The two methods differ only in how they mask: one covers each
 * view's own bounds, the other extends each mask to the bottom and adds one region bounded by two
 * interval views. Both save under the same imageName.
 */
package com.ixlavik.intelligenceportal.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;

/**
 * 截屏助手
 */
public final class ScreenshotHelper {

	/**
	 * The directory is created before saving when it does not exist yet.
	 */
	static String imageDir = AppFileUtils.ixlavikScreenShotDir;
	/**
	 * ShareHelper's upload reads the same AppFileUtils name, so it sends whichever capture was
	 * saved last.
	 */
	static String imageName = AppFileUtils.ixlavikScreenShotImage;

	/**
	 * 获取屏幕截图
	 * 此方法可用于不存在垂直滚动条的Activity。
	 * 
	 * @param activity
	 *            绘制屏幕快照的Activity
	 * @param targetView
	 *            截图中需要用黑色遮盖的View
	 * @return 屏幕快照截图
	 */
	public static Bitmap captureScreen(Activity activity, View[] targetView) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();

		// Masks are drawn straight onto the drawing-cache bitmap before it is cropped, so the crop
		// and the returned bitmap already contain them.
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);

		for (int i = 0; i < targetView.length; i++) {
			int[] location = new int[2];
			// Screen coordinates are drawn directly into the decor-view bitmap, so the masks line
			// up only while the decor view starts at the screen origin.
			targetView[i].getLocationOnScreen(location);
			canvas.drawRect(location[0], location[1],
					location[0] + targetView[i].getWidth(),
					location[1] + targetView[i].getHeight(), paint);
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The crop starts at the visible frame's top. For example, a 1080x2340 cache on a
		// 1080x2220 display with top 72 gives a 1080x2148 bitmap starting at y 72.
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		int bmpWidth = bmp.getWidth();
		if (bmpWidth > width) { // 不超过屏幕尺寸
			bmpWidth = width;
		}
		int bmpHeight = bmp.getHeight();
		if (bmpHeight > height) {
			bmpHeight = height;
		}
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, bmpWidth,
				bmpHeight - statusBarHeight);
		// The cache is released only after the cropped bitmap has been made from it.
		view.destroyDrawingCache();
		// 保存图片
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		AppFileUtils.getInstance();
		AppFileUtils.saveBitmap(activity, bitmap, imageName);
		return bitmap;
	}

	/**
	 * 获取屏幕截图
	 * 此方法可用于存在垂直滚动条的Activity。
	 * 
	 * @param activity
	 *            绘制屏幕快照的Activity
	 * @param targetView
	 *            截图中需要用黑色遮盖的View，遮盖区域延伸至截图底部
	 * @param intervalView
	 *            用于确定额外遮盖区域的两个View
	 * @return 屏幕快照截图
	 */
	public static Bitmap captureScreenWithExtras(Activity activity,
			View[] targetView, View[] intervalView) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();

		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);

		for (int i = 0; i < targetView.length; i++) {
			int[] location = new int[2];
			targetView[i].getLocationOnScreen(location);
			// Each mask keeps the view's left edge and width but runs from its top to the bottom
			// of the whole bitmap.
			canvas.drawRect(location[0], location[1], location[0]
					+ targetView[i].getWidth(), bmp.getHeight(), paint);
		}
		int[] location1 = new int[2];
		int[] location2 = new int[2];
		// Both entries are read, so intervalView must hold at least two views.
		intervalView[0].getLocationOnScreen(location1);
		intervalView[1].getLocationOnScreen(location2);
		// The extra mask starts at the second view's left edge and spans its width, from the
		// bottom of the first view down to the bitmap's bottom. For example, a first view at y 300
		// with height 100 and a second view at x 40 with width 500 cover x 40 to 540 from y 400
		// down.
		canvas.drawRect(location2[0], location1[1] + intervalView[0].getHeight(),
				location2[0] + intervalView[1].getWidth(), bmp.getHeight(),
				paint);

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		int bmpWidth = bmp.getWidth();
		if (bmpWidth > width) { // 不超过屏幕尺寸
			bmpWidth = width;
		}
		int bmpHeight = bmp.getHeight();
		if (bmpHeight > height) {
			bmpHeight = height;
		}
		// Cropped the same way as in captureScreen.
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, bmpWidth,
				bmpHeight - statusBarHeight);
		view.destroyDrawingCache();
		// 保存图片
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		AppFileUtils.getInstance();
		AppFileUtils.saveBitmap(activity, bitmap, imageName);
		return bitmap;
	}
}
