package com.galtaria.webserver.client;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.galtaria.webserver.utils.SdCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class UpdateClientThread implements Runnable {

	private String url;

	private Handler handler;

	/**
	 * 从网络获取的文件大小
	 */
	private long fileSize = 0;
	private volatile boolean threadRun = true;

	/**
	 * 已下载的文件大小
	 */
	private int hasLoadFileSize = 0;

	/**
	 * 临时的apk存放的路径
	 */
	private String currentTempFilePath = "";

	private String fileEx = "apk";
	private String fileNa = "bestpay";

	/**
	 * 下载完成时，向handler发送的Msg码
	 */
	public static final int MSG_OPEN_FILE = 1002;
	/**
	 * 下载过程中，向handler通知当前下载文件的大小
	 */
	public static final int MSG_UPDATE_SIZE = 1001;

	/**
	 * 下载失败时，向handler发送的Msg码
	 */
	public static final int MSG_UPDATE_FAIL = 1003;

	private Context ctx;
	private static final String TAG = "DOWNLOADAPK";

	public UpdateClientThread(Context context, Handler handler, String url) {
		this.handler = handler;
		this.url = url;
		this.ctx = context;
		fileNa = "bestpay";
		setDefaultHostnameVerifier();
	}

	public UpdateClientThread(Context context, Handler handler, String url,
			String fNa) {
		this.handler = handler;
		this.url = url;
		this.ctx = context;
		fileNa = fNa;
		setDefaultHostnameVerifier();

	}

	@Override
	public void run() {
		Message msg = new Message();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		HttpGet httpget = null;
		InputStream is = null;
		OutputStream os = null;
		try {

			HttpClient client = new DefaultHttpClient();

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30*1000);

			httpget = new HttpGet(url);

			httpget.setHeader("Range", "bytes=0-");
			httpget.setHeader("Accept-Encoding", "identity");

			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			fileSize = entity.getContentLength(); // 从接口返回的文件大小 单位：B
			long contentLength = fileSize;

			fileSize = fileSize / 1024;

			int result = SdCard.sdCardOperaThreadMsg(ctx, handler, fileSize);
			if (result >= 0) {// 有sd卡，没空间，或者外部储存未准备就绪
				is.close();
				return;// 没空间执行结束
			}

			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			File dir = new File(ctx.getExternalFilesDir("yzfpay")
					+ "/bestpay");
			if (!dir.exists()) {
				dir.mkdir();
			}
			// 自动生成一个apk的文件名
			File f = new File(ctx.getExternalFilesDir("yzfpay")
					+ "/bestpay" + "/" + fileNa + "." + fileEx);
			if (f.exists() && f.isFile()) {
				f.delete();
			}
			currentTempFilePath = f.getAbsolutePath();

			os = new FileOutputStream(f);
			byte[] buf = new byte[4 * 1024];
			int len = 0;

			while (true) {
				len = is.read(buf);
				// 向界面反馈正在下载的进度
				msg = new Message();
				msg.obj = "文件大小:" + fileSize + "k,已下载:" + hasLoadFileSize
						/ 1024 + "k";
				msg.what = MSG_UPDATE_SIZE;
				handler.sendMessage(msg);

				if (threadRun) {
					if (len > 0) {
						hasLoadFileSize += len;
						os.write(buf, 0, len);
					} else {
						break;
					}
				} else {
					break;
				}
			}
			os.close();

			// 如果下载完成
			if (contentLength > 0 && hasLoadFileSize >= contentLength) {
				// 创建文件成功
				msg = new Message();
				msg.obj = currentTempFilePath;
				msg.what = MSG_OPEN_FILE;
				handler.sendMessage(msg);
			}

			is.close();

		} catch (Exception e) {
			msg = new Message();
			msg.what = MSG_UPDATE_FAIL;
			handler.sendMessage(msg);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			httpget.abort();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void setThreadRun(boolean threadRun) {
		this.threadRun = threadRun;
	}

	public static HttpHost getProxy(Context context) {
		int netType = NetworkState.getState_Bestpay(context);
		HttpHost proxy = null;

		if (netType == NetworkState.MOBILE) {

			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (host != null) {
				proxy = new HttpHost(host, port);
			}

		}
		return proxy;
	}
	/**
     * 初始化证书认证信息
     */
    private void setDefaultHostnameVerifier() {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });
    }

}
