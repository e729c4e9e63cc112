/*
 * Runs a whole file download inside the constructor. It opens a GET stream through GPBUtils,
 * copies it into the given file chunk by chunk, and reports through the abstract reProgress and
 * reSuccess callbacks. Between chunks it follows shared flags in MelridexContext.mSystemNotify to
 * pause or stop. At the end reSuccess gets true only when the copy finished and the status was
 * 200.
 */
package com.galnovik.android.melridex.http;

import android.content.Context;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public abstract class MelridexDownload implements DownloadInterface {

	public MelridexDownload(Context context, String url, File file) {

		MLog.d(this.getClass().getSimpleName(), "## start startDownLoad url: " + url + " name: " + file);

		boolean isSuc = false;

		long start = new Date().getTime();

		Utils.isExitParent(file);

		GPBUtils getUrlThread = new GPBUtils(url);

		FileOutputStream fos = null;
		InputStream i = null;
		try {
			fos = new FileOutputStream(file);

			Thread.sleep(10);

			i = getUrlThread.getInputResult();

				int connLen = getUrlThread.getConnLength();
				int done = 0;
				byte[] buf = new byte[102400];
				int byteread = 0;

				String connlenStr = Utils.replace(context.getString(R.string.ls_download_info), Utils.getSize(connLen));
				long currTime;
				long allSec;
				float rate;
				float stanRate = 40;
				while ((byteread = i.read(buf)) > 0) {
					// Polls once a second while the pause flag stays set. The stop flag is cleared
					// before throwing so the next transfer is not stopped as well, and the
					// interrupt path deletes the partial file.
					while (MelridexContext.mSystemNotify.isNotifyThreadWait()) {
						Thread.sleep(1000);
					}

					if (MelridexContext.mSystemNotify.isNotifyUploadStop()) {
						MelridexContext.mSystemNotify.setNotifyUploadStop(false);
						throw new InterruptedException("## Download getUrlThread is Force stop");

					}

					fos.write(buf, 0, byteread);
					done += byteread;

					currTime = (new Date().getTime() - start) / 1000;

					// Speed in KB/s, falling back to a fixed rate during the first second
					allSec = (currTime > 0) ? (done / (currTime * 1024)) : ((long) stanRate);
					// For example, 3,145,728 bytes after 6 s gives 3145728 / (6 * 1024) = 512
					// KB/s; the division is integral, so fractions are dropped.
					rate = allSec;
					reProgress(done, connLen, connlenStr + Utils.replace(context.getString(R.string.ls_speed_info), rate));
					// Sleeps a full second after every chunk of up to 100 KB.
					Thread.sleep(1000);

				}

				fos.close();
				i.close();
				// Asks the same open connection for its status after reading; any code other than
				// 200 leaves isSuc false.
				if (getUrlThread.getResponseCode() == 200) {
					isSuc = true;
					reProgress(connLen, connLen, context.getString(R.string.ls_download_suc));
				}

		}

		catch (InterruptedException e) {
			e.printStackTrace();
			Utils.toDelFile(file.getPath());
			MLog.d(this.getClass().getSimpleName(), "## Download getUrlThread is Force stop");
		}

		catch (Exception e) {
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## Download error for : " + (e.getMessage() == null ? "none error message" : e.getMessage()));
		}

		finally {
			try { if (fos != null) fos.close(); } catch (Exception ignored) { }
			try { if (i != null) i.close(); } catch (Exception ignored) { }
		}

		getUrlThread.close();
		reSuccess(isSuc);

	}

}
