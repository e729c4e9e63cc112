/*
 * Plays one camera's live stream in its own screen. onCreate reads the "id" and "cameraName"
 * extras, and getCameraDetail fetches the camera's details on a worker thread. The reply reaches
 * cameraDetailHandler on the main thread, which parses it with getJSONCameraDetail and passes the
 * stream address to showVideo; failures go to errMsgHandler as string resource ids. showVideo arms
 * the runnable watchdog on handler, and only the start of rendering or onDestroy cancels it. Most
 * failures end in finish, either directly or through the showError dialog's button, and a touch no
 * view consumes also closes the screen.
 */
package com.dalravia.fangxun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.operation.Operaton;
import com.dalravia.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity {
	private VedioView vv;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalravia_fangxun_realtime_roadstatus_vedio_dialog);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The views must be looked up before anything else, because getCameraDetail, onPause and
		// onResume all use them; vv is non-null from here on.
		initVideoUI();// 视频播放器ui
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String id = extras.getString("id");
			String cameraName = extras.getString("cameraName");
			// Both extras must be present and differ from the literal text "null". If either check
			// fails, no request is made and the screen neither shows a message nor closes, unlike
			// the missing-bundle case below.
			if (id != null && !id.equals("null") && cameraName != null
					&& !cameraName.equals("null")) {
				getCameraDetail(id, cameraName);
			}
		} else {
			Toast.makeText(this, R.string.err_msg_get_camera_id,
					Toast.LENGTH_SHORT).show();
			VideoPlayerActivity.this.finish();
		}
		StatusBarUtils.setWindowStatusBarColor(VideoPlayerActivity.this,
				R.color.colorAccent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static final String TAG = "VideoPlayer";
	@Override
	public void onPause() {
		vv.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		vv.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the watchdog first keeps its timeout dialog from being built for a destroyed
		// activity.
		handler.removeCallbacks(runnable);
		closeVideo();
		super.onDestroy();
	}

	private ProgressBar pb_vedio;
	private TextView tv_vedio_error, tv_vedio_showinfo;
	private RelativeLayout ll_vedio;
	/**
	 * Pixel sizes read from dimension resources; width and height are handed to setVideoScale once
	 * the stream is prepared.
	 */
	private int vv_init_width, vv_init_height, vv_init_padding;

	private void initVideoUI() {
		pb_vedio = (ProgressBar) findViewById(R.id.pb_vedio);
		tv_vedio_error = (TextView) findViewById(R.id.tv_vedio_error);
		ll_vedio = (RelativeLayout) findViewById(R.id.rl_video);
		tv_vedio_showinfo = (TextView) findViewById(R.id.tv_vedio_showinfo);
		vv = (VedioView) findViewById(R.id.vv);
		vv_init_width = getResources().getDimensionPixelSize(R.dimen.vedio_w);
		vv_init_height = getResources().getDimensionPixelSize(R.dimen.vedio_h);
		vv_init_padding = getResources().getDimensionPixelSize(
				R.dimen.vedio_padding);
		vv.setZOrderOnTop(true);
	}

	public void closeVideo() {
		if (vv != null) {
			vv.stopPlayback();
		}
	}

	protected static final long TIME = 20000;
	/**
	 * Plays uri and arms a watchdog: if rendering has not begun in time, runnable shows a timeout
	 * dialog. Addresses ending in "sdp" get 60000 ms, all others TIME (20000 ms). An address
	 * string shorter than three characters makes substring throw; cameraDetailHandler catches that
	 * and closes the screen.
	 */
	public void showVideo(Uri uri) {
		String temp = uri.toString();
		if (temp.substring(temp.length() - 3, temp.length()).equals("sdp")) {
			handler.postDelayed(runnable, 60000);
		} else {
			handler.postDelayed(runnable, TIME);
		}
		ll_vedio.setVisibility(View.VISIBLE);
		vv.setVisibility(View.VISIBLE);
		vv.setVideoURI(uri);
		// This listener does not cancel the watchdog, so after a playback error the timeout dialog
		// still appears once its delay runs out.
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
		// Only a release string of exactly "5.1.1" picks the alternate loading text; "5.1" or
		// "5.1.2" get the default one.
		if (Build.VERSION.RELEASE.equals("5.1.1")) {
			tv_vedio_showinfo.setText(R.string.showinfo_load_video_2);
		} else {
			tv_vedio_showinfo.setText(R.string.showinfo_load_video_1);
		}
		// Scaling and starting happen only once the stream reports that it is prepared.
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				vv.setVideoScale(vv_init_width, vv_init_height);
				vv.start();
			}
		});
		// Apart from onDestroy, rendering start is the only event that cancels the watchdog, so a
		// stream that prepares but never draws a frame still times out.
		vv.setOnRenderingStartListener(new VedioView.OnRenderingStartListener() {
			@Override
			public void OnRenderingStart() {
				pb_vedio.setVisibility(View.GONE);
				tv_vedio_showinfo.setVisibility(View.GONE);
				handler.removeCallbacks(runnable);
			}
		});
	}

	/**
	 * Created during construction on the main thread, so the watchdog also runs there and may
	 * touch views and dialogs.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Any exception from building or showing the dialog is dropped, leaving the screen as
			// it is.
			try {
				if (Build.VERSION.RELEASE.equals("5.1.1")) {
					showError(getResources().getString(
							R.string.err_dialog_timeout_2));
					return;
				}
				showError(getResources().getString(R.string.err_dialog_timeout_1));
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Receives string resource ids in arg1 from the worker thread. Only the four ids tested below
	 * produce output; any other id is ignored.
	 */
	private final Handler errMsgHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(msg.arg1 == R.string.err_msg_not_network){
				Toast.makeText(VideoPlayerActivity.this.getApplicationContext(), getResources().getString(
						R.string.err_msg_not_network), Toast.LENGTH_SHORT).show();
			}
			else if(msg.arg1 == R.string.err_msg_get_camera_detail_out){
				Toast.makeText(VideoPlayerActivity.this.getApplicationContext(), getResources().getString(
						R.string.err_msg_get_camera_detail_out), Toast.LENGTH_SHORT).show();
			}
			else if(msg.arg1 == R.string.err_msg_get_camera_detail_timeout){
				// The timeout case alone uses a modal dialog, whose button closes the screen. The
				// no-network and signed-out toasts leave the screen open with the loading text
				// still showing.
				showError(getResources().getString(R.string.err_msg_get_camera_detail_timeout));
			}
			else if(msg.arg1 == R.string.err_msg_get_camera_detail){
				Toast.makeText(VideoPlayerActivity.this.getApplicationContext(), getResources().getString(
						R.string.err_msg_get_camera_detail), Toast.LENGTH_SHORT).show();
				VideoPlayerActivity.this.finish();
			}
		};
	};
	/**
	 * Needs a network connection; without one it toasts and finishes without a request. The
	 * request runs off the UI thread and reports back through errMsgHandler or cameraDetailHandler.
	 */
	private void getCameraDetail(final String strId, final String cameraName) {
		if (!Operaton.checkNetWorkStatus(VideoPlayerActivity.this)) {
			Toast.makeText(VideoPlayerActivity.this,
					R.string.err_msg_get_camera_detail, Toast.LENGTH_LONG)
					.show();
			VideoPlayerActivity.this.finish();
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
					// A user id that is null, empty, blank or the text "null" ends the thread
					// before any request, sending err_msg_get_camera_detail_out.
					if (TextUtils.isEmpty(AllData.userId)
							|| AllData.userId.trim().equals("")
							|| AllData.userId.trim().equals("null")) {
						Message msg = errMsgHandler.obtainMessage();
						msg.arg1 = R.string.err_msg_get_camera_detail_out;
						errMsgHandler.sendMessage(msg);
						return;
					}
					String cameraInfo = Operaton.requestByHttpGetCameraDetailNew(Id, cameraName, 
							AllData.userId);
					Message msg = new Message();
					// Id must parse as an int. For an id such as "A12" the request still runs, but
					// valueOf throws NumberFormatException, the generic catch reports
					// err_msg_get_camera_detail, and the fetched details are dropped.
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

	Handler cameraDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, String> map = null;
			int requestCode = msg.arg1;
			// A null reply, as when the request returns null, ends the screen before any parsing.
			if (msg.obj == null) {
				Toast.makeText(VideoPlayerActivity.this,
						R.string.err_msg_get_camera_detail, Toast.LENGTH_SHORT)
						.show();
				VideoPlayerActivity.this.finish();
				return;
			}
			String jsonstr = msg.obj.toString();
			if (jsonstr != null) {
				try {
					// Invalid JSON throws here. After the toast and finish, execution goes on with
					// map still null, so the final else branch toasts and finishes as well.
					map = getJSONCameraDetail(jsonstr);
				} catch (Exception e) {
					Toast.makeText(VideoPlayerActivity.this,
							R.string.err_msg_get_camera_info,
							Toast.LENGTH_SHORT).show();
					VideoPlayerActivity.this.finish();
				}
			}
			// getJSONCameraDetail returns null when any of its three keys is missing, which lands
			// in the final else branch.
			if (map != null && map.size() > 0) {
				String errorCode = map.get("errorCode");
				String address = map.get("address");
				boolean ok;
				try {
					// An errorCode of "0" or "00" counts as success. "1" counts as failure, and so
					// do "abc" and "null" (the text getString gives for a JSON null), the last two
					// through NumberFormatException.
					ok = Integer.valueOf(errorCode).intValue() == 0;
				} catch (NumberFormatException e) {
					ok = false;
				}
				if (ok) {
					// Addresses equal to "null" in any letter case are rejected, since a JSON null
					// arrives as that text.
					if (address == null || address.equalsIgnoreCase("null")) {
						Toast.makeText(VideoPlayerActivity.this,
								R.string.err_msg_get_camera_detail,
								Toast.LENGTH_SHORT).show();
						VideoPlayerActivity.this.finish();
					} else {
						try {
							// Uri.parse does little validation, so this catch mainly serves
							// exceptions thrown from showVideo.
							Uri uri = Uri.parse(address);
							showVideo(uri);
						} catch (Exception e) {
							Toast.makeText(VideoPlayerActivity.this,
									R.string.err_msg_get_camera_info,
									Toast.LENGTH_SHORT).show();
							VideoPlayerActivity.this.finish();
						}
					}
				} else {
					Toast.makeText(VideoPlayerActivity.this,
							R.string.err_msg_get_camera_detail,
							Toast.LENGTH_SHORT).show();
					VideoPlayerActivity.this.finish();
				}
			} else {
				Toast.makeText(VideoPlayerActivity.this,
						R.string.err_msg_get_camera_info, Toast.LENGTH_SHORT)
						.show();
				VideoPlayerActivity.this.finish();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog cannot be cancelled by back or outside taps, so its button is the only way out,
	 * and that button always finishes the activity.
	 */
	protected void showError(String err_msg) {
		new AlertDialog.Builder(this).setTitle("播放器").setMessage(err_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Tracker.onClick(dialog, which);
						VideoPlayerActivity.this.finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * 解析监控点信息
	 */
	public Map<String, String> getJSONCameraDetail(String json) throws Exception {
		Map<String, String> map = null;
		// Text that is not a JSON object throws out of this method, and the caller catches it.
		JSONObject mapJson = new JSONObject(json);
		String errorCode, address, cameraName;
		// getString coerces non-string values, so a numeric returnCode of 0 arrives as "0"; any
		// missing key makes the method return null instead of a partial map.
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
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch is recorded by Tracker before normal dispatch, including a touch that
		// onTouchEvent turns into a close.
		Tracker.dispatchTouchEvent(ev);
		
		return super.dispatchTouchEvent(ev);
	}
}
