package cn.velnonia.videoliveplayer;

import android.content.ContentResolver;
import android.net.Uri;

public class Util {
	/**
	 * 判断地址是否为本地文件（无 scheme 或 file scheme）
	 */
	public static boolean isUrlLocalFile(String url) {
		return getPathScheme(url) == null
				|| ContentResolver.SCHEME_FILE.equals(getPathScheme(url));

	}
	/**
	 * Returns null when there is no scheme, so "/sdcard/a.mp4" counts as local.
	 */
	public static String getPathScheme(String url) {
		return Uri.parse(url).getScheme();
	}
}
