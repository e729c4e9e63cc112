package com.ixlavik.intelligenceportal.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package from the "url" extra, shows the progress in
 * DownloadProgressDialog, then closes it and hands the package to the installer.
 */
public class DownLoadNewAppSer extends Service {

	private final Handler main = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || url.length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			public void run() {
				File apk = new File(getCacheDir(), "update.apk");
				boolean done = download(url, apk);
				main.post(new Runnable() {
					public void run() {
						DownloadProgressDialog dialog = DownloadProgressDialog.getInstance();
						if (dialog != null) {
							dialog.closseProgressDialog();
						}
					}
				});
				if (done) {
					Uri uri = FileProvider.getUriForFile(DownLoadNewAppSer.this,
							getPackageName() + ".znmhfileprovider", apk);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(uri, "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try {
						startActivity(install);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean download(String url, File target) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			final int maxKb = Math.max(conn.getContentLength() / 1024, 0);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				long total = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					total += n;
					final int doneKb = (int) (total / 1024);
					main.post(new Runnable() {
						public void run() {
							DownloadProgressDialog dialog = DownloadProgressDialog.getInstance();
							if (dialog != null && dialog.isOnFront()) {
								dialog.updateProgress(doneKb, maxKb);
							}
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
