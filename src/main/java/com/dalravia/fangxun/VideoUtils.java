/*
 * Plays one camera's live stream inside a map info window anchored at a marker, using the same
 * request, parse and playback steps as the full-screen player. Calling the VideoUtils method
 * inflates the player layout, builds the window at the marker's position and starts the request on
 * a worker thread. Results reach cameraDetailHandler or errMsgHandler on the thread that created
 * the instance. isOpen gates most toasts and the showError dialog, and most failure paths end in
 * stopInfoWindow, which through closeVideo clears isOpen, cancels the watchdog, stops playback and
 * hides the window. Calling VideoUtils again reopens the window with fresh views.
 */
package com.dalravia.fangxun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.dalravia.operation.Operaton;
import com.dalravia.utils.TispToastFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class VideoUtils {
	public static final String TAG = "VideoPlayer";
	private VedioView vv;
	private InfoWindow infoWindow;
	/**
	 * Set true at each VideoUtils call and false only in closeVideo; replies from the worker
	 * thread and the watchdog read it so they stay quiet after closing.
	 */
	private boolean isOpen = true;
	private Context mContext;
	private String cameraName;
	private BaiduMap mBaiduMap;

	/**
	 * Because it has a return type, this is an ordinary method, not a constructor: creating the
	 * object starts nothing until this is called, and it returns false on every path.
	 */
	public boolean VideoUtils(Marker marker, Activity context,
			BaiduMap mBaiduMap, String id, String cameraName) {
		isOpen = true;
		// mContext must be set before initVideoUI, which reads dimension resources through it.
		this.mContext = context;
		this.cameraName = cameraName;
		View view = context.getLayoutInflater().inflate(
				R.layout.dalravia_fangxun_realtime_roadstatus_vedio_dialog, null,
				false);
		context.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		LatLng ll = marker.getPosition();
		infoWindow = new InfoWindow(view, ll, -47);
		this.mBaiduMap = mBaiduMap;
		initVideoUI(view);// 视频播放器ui
		if (id != null && !id.equals("null") && cameraName != null
				&& !cameraName.equals("null")) {
			// The window goes up before the request, so the loading state shows while the request
			// runs.
			mBaiduMap.showInfoWindow(infoWindow);
			getCameraDetail(id, cameraName);// 获取监控点具体信息
		} else {
			// isOpen was set true at the top of this method, so this toast always appears.
			if (isOpen) {
				TispToastFactory.getToast(mContext,
						mContext.getString(R.string.err_msg_get_camera_id))
						.show();
			}
			stopInfoWindow();
		}

		return false;
	}

	private ProgressBar pb_vedio;
	private TextView tv_vedio_error, tv_vedio_showinfo;
	private RelativeLayout ll_vedio;
	private int vv_init_width, vv_init_height, vv_init_padding;

	private void initVideoUI(View view) {
		pb_vedio = (ProgressBar) view.findViewById(R.id.pb_vedio);
		tv_vedio_error = (TextView) view.findViewById(R.id.tv_vedio_error);
		ll_vedio = (RelativeLayout) view.findViewById(R.id.rl_video);
		tv_vedio_showinfo = (TextView) view
				.findViewById(R.id.tv_vedio_showinfo);
		vv = (VedioView) view.findViewById(R.id.vv);
		vv_init_width = mContext.getResources().getDimensionPixelSize(R.dimen.vedio_w);
		vv_init_height = mContext.getResources().getDimensionPixelSize(R.dimen.vedio_h);
		vv_init_padding = mContext.getResources().getDimensionPixelSize(R.dimen.vedio_padding);
		vv.setZOrderOnTop(true);
	}

	private void getCameraDetail(final String strId, final String cameraName) {
		// Without a network connection the window closes here and no thread is started.
		if (!Operaton.checkNetWorkStatus(mContext)) {
			if (isOpen) {
				TispToastFactory.getToast(mContext,
						mContext.getString(R.string.err_msg_get_camera_detail))
						.show();

			}
			stopInfoWindow();
			return;
		}
		tv_vedio_showinfo.setText(R.string.showinfo_get_address);
		tv_vedio_showinfo.setVisibility(View.VISIBLE);
		pb_vedio.setVisibility(View.VISIBLE);
		tv_vedio_error.setVisibility(View.GONE);
		new Thread(new Runnable() {
			private String Id = strId;

			@Override
			public void run() {
				try {
					if (TextUtils.isEmpty(AllData.userId)
							|| AllData.userId.trim().equals("")
							|| AllData.userId.trim().equals("null")) {
						Message msg = errMsgHandler.obtainMessage();
						msg.arg1 = R.string.err_msg_get_camera_detail_out;
						errMsgHandler.sendMessage(msg);
						return;
					}
					String cameraInfo = Operaton.requestByHttpGetCameraDetailNew(
							Id, cameraName, AllData.userId);
					Message msg = new Message();
					// A non-numeric Id such as "A12" makes valueOf throw after the request has
					// already run; the generic catch then reports err_msg_get_camera_detail and
					// the details are dropped.
					msg.arg1 = Integer.valueOf(Id);
					msg.obj = cameraInfo;
					cameraDetailHandler.sendMessage(msg);
				} catch (ConnectTimeoutException e1) {
					Message msg = errMsgHandler.obtainMessage();
					msg.arg1 = R.string.err_msg_get_camera_detail_timeout;
					errMsgHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = errMsgHandler.obtainMessage();
					msg.arg1 = R.string.err_msg_get_camera_detail;
					errMsgHandler.sendMessage(msg);
				}
			};
		}).start();
	}

	/**
	 * 用来提示错误信息
	 */
	private final Handler errMsgHandler = new Handler() {
		// Only these four ids act. The err_msg_get_camera_detail_out toast does not check isOpen,
		// so it appears even after closing. The timeout branch goes through showError, which
		// checks isOpen itself.
		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == R.string.err_msg_not_network) {
				if (isOpen) {
					TispToastFactory.getToast(mContext,
							mContext.getString(R.string.err_msg_not_network))
							.show();
				}
			} else if (msg.arg1 == R.string.err_msg_get_camera_detail_out) {
				TispToastFactory
						.getToast(
								mContext,
								mContext.getResources().getString(
										R.string.err_msg_get_camera_detail_out))
						.show();
				stopInfoWindow();
			} else if (msg.arg1 == R.string.err_msg_get_camera_detail) {
				if (isOpen) {
					TispToastFactory.getToast(mContext,
							mContext.getString(R.string.err_msg_get_camera_detail))
							.show();
				}
				stopInfoWindow();
			} else if (msg.arg1 == R.string.err_msg_get_camera_detail_timeout) {
				// The timeout case keeps the window open until the dialog's button is pressed, and
				// the no-network case never closes it.
				showError(mContext.getResources().getString(
						R.string.err_msg_get_camera_detail_timeout));
			}
		};
	};

	Handler cameraDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, String> map = null;
			int requestCode = msg.arg1;
			if (msg.obj == null) {
				if (isOpen) {
					TispToastFactory
							.getToast(
									mContext,
									mContext.getString(R.string.err_msg_get_camera_detail))
							.show();
				}
				stopInfoWindow();
				return;
			}
			String jsonstr = msg.obj.toString();
			if (jsonstr != null) {
				try {
					// If parsing throws, stopInfoWindow clears isOpen, so the final else branch
					// below still runs, but its toast is suppressed and it only hides the window
					// again.
					map = getJSONCameraDetail(jsonstr);
				} catch (Exception e) {
					if (isOpen) {
						TispToastFactory.getToast(mContext,
								mContext.getString(R.string.err_msg_get_camera_info))
								.show();
					}
					stopInfoWindow();
				}
			}
			if (map != null && map.size() > 0) {
				String errorCode = map.get("errorCode");
				String address = map.get("address");
				boolean ok;
				try {
					// "0" counts as success; "1", "abc" or "null" count as failure, the last two
					// through NumberFormatException.
					ok = Integer.valueOf(errorCode).intValue() == 0;
				} catch (NumberFormatException e) {
					ok = false;
				}
				if (ok) {
					// A JSON null arrives from getString as the text "null", so that text is
					// rejected in any letter case.
					if (address == null || address.equalsIgnoreCase("null")) {
						if (isOpen) {
							TispToastFactory
									.getToast(
											mContext,
											mContext.getString(R.string.err_msg_get_camera_detail))
									.show();
						}
						stopInfoWindow();
					} else {
						try {
							Uri uri = Uri.parse(address);
							showVideo(uri);
						} catch (Exception e) {
							if (isOpen) {
								TispToastFactory
										.getToast(
												mContext,
												mContext.getString(R.string.err_msg_get_camera_info))
										.show();
							}
							stopInfoWindow();
						}
					}
				} else {
					if (isOpen) {
						TispToastFactory
								.getToast(
										mContext,
										mContext.getString(R.string.err_msg_get_camera_detail))
								.show();
					}
					stopInfoWindow();
				}
			} else {
				if (isOpen) {
					TispToastFactory
							.getToast(
									mContext,
									mContext.getString(R.string.err_msg_get_camera_info))
							.show();
				}
				stopInfoWindow();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Bound to the looper of the thread that creates the instance, which is where the watchdog
	 * runs.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Any exception from building or showing the dialog is dropped.
			try {
				if (Build.VERSION.RELEASE.equals("5.1.1")) {
					showError(mContext.getResources().getString(
							R.string.err_dialog_timeout_2));
					return;
				}
				showError(mContext.getResources().getString(
						R.string.err_dialog_timeout_1));
			} catch (Exception e) {
			}
		}
	};

	protected void showError(String err_msg) {
		// With isOpen false nothing is shown, so a watchdog that fires after closing stays silent.
		// The dialog cannot be cancelled, so its button is the only way to close the window from
		// here.
		if (isOpen) {
			new AlertDialog.Builder(mContext).setTitle("播放器")
					.setMessage(err_msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Tracker.onClick(dialog, which);
							dialog.dismiss();
							stopInfoWindow();
						}
					}).setCancelable(false).show();
		}
	}

	private void stopInfoWindow() {
		// closeVideo runs first, so isOpen is already false and the watchdog is cancelled before
		// the window is hidden.
		closeVideo();
		if (mBaiduMap != null) {
			mBaiduMap.hideInfoWindow();
		}
	}

	public void closeVideo() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		// Clearing isOpen silences the toasts and dialogs of replies still on their way from the
		// worker thread.
		isOpen = false;
		if (vv != null) {
			vv.stopPlayback();
		}
	}

	/**
	 * 解析监控点信息
	 */
	public Map<String, String> getJSONCameraDetail(String json)
			throws Exception {
		Map<String, String> map = null;
		JSONObject mapJson = new JSONObject(json);
		String errorCode, address, cameraName;
		try {
			errorCode = mapJson.getString("returnCode");
			cameraName = mapJson.getString("camera");
			address = mapJson.getString("outputAddress");
		} catch (Exception e) {
			map = null;
			return map;
		}
		map = new HashMap<String, String>();
		map.put("errorCode", errorCode);
		map.put("address", address);
		map.put("cameraName", cameraName);
		return map;
	}

	protected static final long TIME = 20000;

	public void showVideo(Uri uri) {
		// Nothing here reads isOpen. If the window was closed while the request ran, a successful
		// reply still starts playback in the hidden view and re-arms the watchdog, whose dialog
		// showError then suppresses.
		String temp = uri.toString();
		// Addresses ending in "sdp" get 60000 ms before the timeout dialog, others TIME (20000
		// ms). An address shorter than three characters throws here; cameraDetailHandler catches that
		// and hides the window.
		if (temp.substring(temp.length() - 3, temp.length()).equals("sdp")) {
			handler.postDelayed(runnable, 60000);
		} else {
			handler.postDelayed(runnable, TIME);
		}
		ll_vedio.setVisibility(View.VISIBLE);
		vv.setVisibility(View.VISIBLE);
		vv.setVideoURI(uri);

		// This listener leaves the watchdog armed, so the timeout dialog can still follow a
		// playback error.
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				vv.stopPlayback();
				tv_vedio_error.setVisibility(View.VISIBLE);
				pb_vedio.setVisibility(View.GONE);
				tv_vedio_showinfo.setVisibility(View.GONE);
				return false;
			}
		});
		// Only a release string of exactly "5.1.1" picks the alternate loading text.
		if (Build.VERSION.RELEASE.equals("5.1.1")) {
			tv_vedio_showinfo.setText(R.string.showinfo_load_video_2);
		} else {
			tv_vedio_showinfo.setText(R.string.showinfo_load_video_1);
		}
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				vv.setVideoScale(vv_init_width, vv_init_height);
				vv.start();
			}
		});
		vv.setOnRenderingStartListener(new VedioView.OnRenderingStartListener() {
			@Override
			public void OnRenderingStart() {
				pb_vedio.setVisibility(View.GONE);
				tv_vedio_showinfo.setVisibility(View.GONE);
				// Apart from closeVideo, this is the only place the watchdog is cancelled.
				handler.removeCallbacks(runnable);
			}
		});
	}
}
