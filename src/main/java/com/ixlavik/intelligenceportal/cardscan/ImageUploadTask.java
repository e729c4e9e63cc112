/*
 * Uploads an image file in the background while a dialog shows progress. uploadImage reads the
 * file, Base64-encodes it, GZIP-compresses that text and Base64-encodes the result, then postForm
 * POSTs it as a URL-encoded form through a ProgressOutputStream whose byte counts become
 * percentages for ProgressDialogHelper. The caller's handler gets message 2 with the response body
 * on success or message 3 on failure. The dialog's cancel area sends message 10 to cancelHandler,
 * which cancels the task.
 */
package com.ixlavik.intelligenceportal.cardscan;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.utils.Base64Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public final class ImageUploadTask extends AsyncTask {

	String result;
	private long totalBytes;
	private String imagePath;
	private String uploadUrl = "";
	private Context context;
	private int imageNum;
	private Dialog progressDialog;
	private ProgressDialogHelper dialogHelper;

	Handler handler;

	/**
	 * Bound to the Looper of the thread that constructs the task; what 10 comes from the dialog's
	 * cancel area, and the isCancelled check ignores repeat taps.
	 */
	private Handler cancelHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 10) {
				if (!isCancelled()) {
					ImageUploadTask.this.cancel(true);
					dismissDialog();
				}
			}
		}
	};

	@Override
	protected final Object doInBackground(Object[] params) {
		return uploadImage();
	}

	// 更新进度条的值
	@Override
	protected final void onProgressUpdate(Object[] values) {
		// publishProgress received a single Integer[] as its varargs array, so the cast holds;
		// element 0 is the percent.
		Integer[] percents = (Integer[]) values;
		dialogHelper.setProgress(percents[0]);
	}

	public ImageUploadTask(Context context, String imagePath, String url,
			Handler handler, int imageNum) {
		this.context = context;
		this.imagePath = imagePath;
		this.uploadUrl = url;
		this.handler = handler;
		this.imageNum = imageNum;
	}

	private String uploadImage() {
		InputStream is = null;
		String param = null;
		byte[] data = null;
		try {
			is = new FileInputStream(this.imagePath);
			int size = is.available();
			data = new byte[size];
			is.read(data);
			is.close();
		} catch (IOException exception) {
			exception.printStackTrace();
			Message msg = handler.obtainMessage();
			// A file read failure is reported as message 3 and nothing is sent to the server.
			msg.what = 3;
			msg.sendToTarget();
			return result;
		}
		String image = Base64Util.encode(data);

		String imageBase64 = compressBase64(image);

		System.out.print(image);
		try {
			// Base64 text can contain '+', '/' and '=', so URL encoding keeps the form body
			// intact; imgNum travels as a second field.
			param = "imgBase64=" + URLEncoder.encode(imageBase64, "UTF-8") + "&imgNum=" + imageNum;

			System.out.print(postForm(uploadUrl, param));
		} catch (final Exception e) {
		}
		return result;
	}

	private String postForm(final String path, final String postData) {

		OutputStream out = null;
		PrintWriter pw = null;
		BufferedReader in = null;
		String content = "";
		try {
			URL url = new URL(path);
			URLConnection con = url.openConnection();
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			con.setDoOutput(true);
			con.setDoInput(true);
			out = con.getOutputStream();
			ProgressOutputStream outputStream = new ProgressOutputStream(out,
					new ProgressListener() {

						@Override
						public void onProgress(long writeNum) {
							// For example, 512 bytes written of a totalBytes of 2048 gives (512 /
							// 2048) * 100 = 25.
							publishProgress(new Integer[] { (int) ((writeNum / (float) totalBytes) * 100) });
						}
					});

			// Assigned before the first write because the listener divides by it; the URL-encoded
			// body is ASCII, so its character count equals the bytes written and the last callback
			// reports 100.
			totalBytes = postData.length();
			pw = new PrintWriter(outputStream);
			// 加载参数
			pw.print(postData);
			pw.flush();

			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = null;

			while ((line = in.readLine()) != null) {
				content += line;
			}

			// The response has already been read here; a cancelled task only closes the dialog and
			// returns null, so no message 2 is sent.
			if (isCancelled()) {
				dismissDialog();
				return null;
			} else {
				dismissDialog();
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = content;
				msg.sendToTarget();
			}

		} catch (Exception ex) {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();

			ex.printStackTrace();
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}// finish postForm

	// 将字符串 GZIP 压缩后再做 Base64 编码
	private static String compressBase64(String body) {
		// Null or empty input comes back unchanged, without compression.
		if (null == body || body.length() == 0) {
			return body;
		}
		ByteArrayOutputStream outBeforeBse64 = new ByteArrayOutputStream();
		GZIPOutputStream out = null;

		try {
			// 压缩前
			out = new GZIPOutputStream(outBeforeBse64);
			out.write(body.getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					// Closing writes the GZIP trailer, so it must come before toByteArray or the
					// compressed output would be incomplete.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String base64 = Base64Util.encode(outBeforeBse64.toByteArray());

		return base64;
	}

	@Override
	protected final void onPreExecute() {

		// The helper gets cancelHandler so that its cancel area can reach this task.
		dialogHelper = new ProgressDialogHelper(context, cancelHandler);
		progressDialog = dialogHelper.createDialog();
		progressDialog.show();
	}

	@Override
	protected final void onCancelled() {
		dismissDialog();
	}

	public final void dismissDialog() {
		// The isShowing check makes the repeated calls from postForm, onCancelled and
		// onPostExecute harmless.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		dismissDialog();
	}
}
