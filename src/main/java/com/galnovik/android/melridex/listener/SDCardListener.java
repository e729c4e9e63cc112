/*
 * Watches a directory with FileObserver and starts a backup run when a file that has just finished
 * being written ends in one of the video or image endings listed in the app's resources.
 */
package com.galnovik.android.melridex.listener;

import android.os.FileObserver;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.util.Utils;

public class SDCardListener extends FileObserver {
	private static final String TAG = "FileService";

	/**
	 * Only the single-argument constructor sets this, so getPath returns null for a listener built
	 * with a mask.
	 */
	private String mAbsolutePath;

	public SDCardListener(String path, int mask) {
		super(path, mask);
	}

	public SDCardListener(String path) {
		super(path);
		mAbsolutePath = path;
	}

	public String getPath() {
		return mAbsolutePath;
	}

	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS strips the flag bits, so the switch matches the plain event
		// codes.
		switch (event & FileObserver.ALL_EVENTS) {
		case FileObserver.DELETE:
			new StringBuilder("event: 文件或目录被删除, path: ").append(mAbsolutePath).append(path);
			break; 
		case FileObserver.CLOSE_WRITE:
			// a finished video or image triggers a backup run
			if (Utils.checkEndsWithInStringArray(path, MelridexContext.cxt.getResources().getStringArray(R.array.ls_fileEndingVideo))) {
				new StringBuilder("event: 视频录制完毕, path: ").append(mAbsolutePath).append(path);
				BackUpTask.exec();
			}
			// A name found in both lists would start the backup twice, once in each branch.
			if (Utils.checkEndsWithInStringArray(path, MelridexContext.cxt.getResources().getStringArray(R.array.ls_fileEndingImage))) {
				new StringBuilder("event: 文件或目录被创建, path: ").append(mAbsolutePath).append(path);
				BackUpTask.exec();
			}
			
			break;
		} 
	}

}
