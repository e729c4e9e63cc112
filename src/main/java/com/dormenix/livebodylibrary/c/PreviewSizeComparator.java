/*
 * Orders camera sizes widest first.
 */
package com.dormenix.livebodylibrary.c;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * 按宽度从大到小排序相机尺寸
 */

public final class PreviewSizeComparator implements Comparator {

	/**
	 * Only width is compared: 1280 against 640 gives -1, so 1280 sorts first, and equal widths tie
	 * regardless of height.
	 */
	public final int compare(Object object, Object object2) {
		Camera.Size size = (Camera.Size) object;
		Camera.Size size2 = (Camera.Size) object2;
		if (size.width == size2.width){
			return 0;
		}else if (size.width > size2.width){
			return -1;
		}else {
			return 1;
		}
	}
}
