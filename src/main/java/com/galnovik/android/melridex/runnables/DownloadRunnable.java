/*
 * Downloads one remote file into app storage and reuses a verified temp copy when one exists.
 * setData takes the path, hash, version, start position and size from the bundle's Details. run
 * calls startDownload, which reports progress through the DownProListener given to setCallBack and
 * then either copies the temp file or fetches the file and moves it into place. Results go out as
 * success, not-okay or exception messages, and the Details running flag is cleared in every case.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.listener.DownProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class DownloadRunnable extends AbstractOperation {

	private String path;
	private Details detail;
	private String hash;
	private String version;
	private DownProListener pListener;
	private long fileSize;
	private long startPos;

	public DownloadRunnable(Bundle extras, OperationListener lsn) {
		super(13, extras, lsn);
		setData(extras);
	}

	/**
	 * Must be called before run: startDownload calls the listener first, and a null one fails into
	 * the generic catch.
	 */
	public void setCallBack(DownProListener cb) {
		pListener = cb;
	}

	private void setData(Bundle extras) {
		detail = (Details) extras.getSerializable("detail");
		path = detail.getPath();
		hash = detail.getHash();
		version = detail.getVersion();
		// getProValue is handed to getFile as the starting position.
		startPos = detail.getProValue();
		fileSize = detail.getSize();
	}

	public void run() {
		MLog.d(DownloadRunnable.class.getSimpleName(), "## start DownloadBuilder ");
		startDownload();
		MLog.d(DownloadRunnable.class.getSimpleName(), "end DownloadBuilder ");
		
	}

	public void handleOperation() {
	}

	private void startDownload() {
		MLog.d(UploaderRunnable.class.getSimpleName(), "## start download ");
		try {
			pListener.onMessage(1, null);
			String tmpFilePath = MelridexContext.mSystemInfo.getTmpFilePath() + localFileName(hash);
			File out = new File(tmpFilePath);
			Utils.isExitParent(out);
			// The temp file is named after the hash, so an existing file whose signature matches
			// the hash counts as complete and is copied instead of downloaded again.
			if ((out.exists()) && (hash.equals(Utils.getSignature(tmpFilePath)))) {
				Utils.toCopy(mService, out.getPath(), "/" + localFileName(detail.getName()));
				pListener.onMessage(100, null);
				this.sendSuccessMsg(null, detail);
			} else {
				// A negative size means the size is unknown. It is looked up from the server and
				// clamped, so a negative reply becomes 0.
				if (fileSize < 0) {
					long fileLength = MelridexContext.mApi.getFileLength(path, version);
					fileSize = Math.max(0, fileLength);
				}

				if (null != MelridexContext.mApi.getFile(path, version, startPos, fileSize, out, pListener)) {
					Utils.toMove(mService, out.getPath(), "/" + localFileName(detail.getName()));
					pListener.onMessage(100, null);
					this.sendSuccessMsg(null, detail);
				} else {
					this.sendNotOlayMsg(0, mService.getString(R.string.ls_download_false));
				}
			}
		} catch (InterruptedException e) {
			this.sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
			e.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## download is Force stop");
		} catch (MelridexServerException ex) {
			this.sendExceptionMsg(ex);
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## download is wrong error info "
					+ (null != ex.getMessage() ? ex.getMessage() : "none error message"));
		} catch (Exception ex) {
			this.sendExceptionMsg(ex, mService.getString(R.string.ls_net_error));
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## download is wrong error info "
					+ (null != ex.getMessage() ? ex.getMessage() : "none error message"));
		} finally {
			detail.setRunning(false);
		}
	}

	/**
	 * Keeps only the last path component and rejects names that can't name a file. For example,
	 * "docs/a.txt" gives "a.txt", while "", "." or "docs/.." throw IllegalArgumentException, which
	 * startDownload reports as a network error.
	 */
	private static String localFileName(String name) {
		String fileName = new File(name).getName();
		if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
			throw new IllegalArgumentException("invalid file name: " + name);
		}
		return fileName;
	}
}
