package com.galtaria.webserver.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

public class SdCard {

	/** DroidHtml5.handler 中“存储卡不可用”的消息 */
	public static final int MSG_SD_NOTEXIST = 7;

	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 下载前检查外部存储：可写且剩余空间够 fileSizeKb 时返回 -1；否则通知 handler 并返回 0（不可用）或 1（空间不足）
	 */
	public static int sdCardOperaThreadMsg(Context ctx, Handler handler, long fileSizeKb) {
		if (!isSdCardExist()) {
			handler.sendEmptyMessage(MSG_SD_NOTEXIST);
			return 0;
		}
		StatFs stat = new StatFs(ctx.getExternalFilesDir(null).getPath());
		if (stat.getAvailableBytes() / 1024 < fileSizeKb) {
			handler.sendEmptyMessage(MSG_SD_NOTEXIST);
			return 1;
		}
		return -1;
	}
}
