/*
 * Plays a camera's video stream chosen by the id and type in the launching intent. onCreate binds
 * the views, then getCameraDetail checks the network and fetches the camera detail on a worker
 * thread. The reply reaches cameraDetailHandler, or errMsgHandler on failure, and both run on the
 * main thread. cameraDetailHandler parses the reply with getJSONCameraDetail and passes the
 * address to showVideo, which arms the timeout runnable on handler and wires the player listeners.
 * Rendering start cancels the timeout; a timeout, a player error or a failed lookup ends in an
 * error text, a dialog, or a toast followed by finish.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.operation.HttpsOperaton;
import com.dalravia.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 播放器
 * 
 */
public class FangxunVideoPlayerActivity extends Activity {

	public static final String TAG = "VideoPlayer";

	private VedioView vv;
	
	private ProgressBar pb_vedio;
	private ImageView imageView1;
	private RelativeLayout ll_vedio;
	private TextView tv_vedio_showinfo;
	private TextView tv_vedio_error;
	
	/**
	 * Pixel sizes read once in initVideoUI from dimension resources; onPrepared passes the width
	 * and height to setVideoScale.
	 */
	private int vv_init_width;
	private int vv_init_height;
	private int vv_init_padding;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dalravia_fangxun_realtime_roadstatus_vedio_dialog);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		initVideoUI();
		
		Bundle bundle = getIntent().getExtras();
		
		// Without extras the activity shows a toast and finishes; initVideoUI has already run by
		// then.
		if(bundle != null){
			//获取摄像机ID
			String id = bundle.getString("id"); 
			
			//摄像机类型
			int type = bundle.getInt("type");
			// getInt returns 0 when the extra is absent, so only an explicit type of 2 hides
			// imageView1.
			if(type == 2){
				imageView1.setVisibility(View.GONE);
			}else{
				imageView1.setVisibility(View.VISIBLE);
			}
			
			// The literal text "null" skips the lookup, so nothing is requested or played and the
			// loading views stay as the layout defines them.
			if(!id.equals("null")){
				//获取摄像机详细信息，包括摄像机名称、视频地址等
				getCameraDetail(id);
			}
		}else{
			//无法获取摄像机ID
			Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_id, Toast.LENGTH_SHORT).show();	
			finish();
		}
		
		//状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);
	}
	
	/**
	 * Reached only by touches that no child view consumed; such a touch closes the player at once.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		finish();
    	return super.onTouchEvent(event);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		// Pausing happens before super, mirroring onResume, which calls start after super. On the
		// first resume no address has been set yet, because the detail reply is handled later on
		// the main thread.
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
		// Removing the pending timeout keeps it from opening its dialog after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	/**
	 * 初始化视频控件及相关变量
	 */
	private void initVideoUI(){
		// Must run after setContentView, and before getCameraDetail or showVideo, because both use
		// these views.
		pb_vedio = (ProgressBar) findViewById(R.id.pb_vedio);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_vedio_error = (TextView) findViewById(R.id.tv_vedio_error);
		ll_vedio = (RelativeLayout) findViewById(R.id.rl_video);
		tv_vedio_showinfo = (TextView) findViewById(R.id.tv_vedio_showinfo);
		
		vv = (VedioView) findViewById(R.id.vv);
		vv.requestFocus();
		
		//视频框原始大小
		vv_init_width = this.getResources().getDimensionPixelSize(R.dimen.vedio_w);
		vv_init_height = this.getResources().getDimensionPixelSize(R.dimen.vedio_h);
		vv_init_padding = this.getResources().getDimensionPixelSize(R.dimen.vedio_padding);
		vv.setZOrderOnTop(true);
	}

    /**
     * 关闭视频
     */
	public void closeVideo(){
		// Guarded because vv is assigned only in initVideoUI.
		if(vv!=null){
			vv.stopPlayback();
		}
	}
	
	/**
	 * 视频播放控件加载控制管理器
	 */
	Handler handler = new Handler(); 
	/**
	 * Timeout task. showVideo posts it with a 15 s or 45 s delay, and only the rendering-start
	 * listener or onDestroy removes it. When it fires, it opens the blocking error dialog,
	 * choosing the text by an exact match of the release string "5.1.1"; any exception is
	 * swallowed.
	 */
	Runnable runnable = new Runnable() { 
	    public void run() { 
	        //handler自带方法实现定时器  
	        try {  
	        	if(Build.VERSION.RELEASE.equals("5.1.1")){
					showError(getResources().getString(R.string.err_dialog_timeout_2));
				}else{
					showError(getResources().getString(R.string.err_dialog_timeout_1));
				}
	        } catch (Exception e) {  
	        }  
	    } 
	};

  	/**
  	 * In milliseconds: 15000 is 15 s, and an address ending in "sdp" waits 3 × 15000 = 45000 ms.
  	 */
  	protected static final long TIME = 15000;	//超时时间
  	public void showVideo(Uri uri){
  		// 设置加载超时时长，超过时长后提示视频存在问题；sdp地址为3倍时长。
  		String href = uri.toString();
  		String subs = href.substring(href.length()-3, href.length());
  		if (subs.equals("sdp")) {
  			handler.postDelayed(runnable, 3*TIME);
  		}else {
  			handler.postDelayed(runnable, TIME);
  		}
  		ll_vedio.setVisibility(View.VISIBLE);	//显示视频区域
  		vv.setVisibility(View.VISIBLE);			//显示视频播放框
  		
  		vv.setVideoURI(uri);

  		// On a player error, playback stops, the progress and info views are hidden and the error
  		// text is shown.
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
  		
  		// Exact comparison with "5.1.1": a release such as "5.1" or "5.1.0" gets the default
  		// loading text.
  		if(Build.VERSION.RELEASE.equals("5.1.1")){
  			tv_vedio_showinfo.setText(R.string.showinfo_load_video_2);
  		}else{
  			tv_vedio_showinfo.setText(R.string.showinfo_load_video_1);
  		}
  		
  		//添加准备事件的侦听
  		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
  			@Override
  			public void onPrepared(MediaPlayer mp) {

  				//设置视频控件的大小（拉伸到容器大小）
  				vv.setVideoScale(vv_init_width, vv_init_height);
  				// Playback starts only once the source is prepared, right after scaling to the
  				// sizes read in initVideoUI.
  				vv.start();
  			}
  		});
  		
  		//视频开始渲染图片
  		vv.setOnRenderingStartListener(new VedioView.OnRenderingStartListener(){
  			@Override
  			public void OnRenderingStart() {
  				// Rendering start is the success signal. It clears the loading views and cancels
  				// the timeout, so the dialog appears only if no frame renders within the delay.
  				pb_vedio.setVisibility(View.GONE);		
  				tv_vedio_showinfo.setVisibility(View.GONE);
  				handler.removeCallbacks(runnable);	//取消播放超时判断
  			}        	
  		});
  	}

  	/**
  	 * The field initializer runs on the main thread while the activity is built, so this Handler
  	 * uses the main looper and may touch views. msg.obj holds the raw response text from the
  	 * worker thread.
  	 */
  	Handler cameraDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int positions=msg.arg1;
			Map<String, String> cameraInfo = null;
			
			if(msg.obj == null){
	    		Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_detail, Toast.LENGTH_SHORT).show();		
		    	finish();
	    		return;
			}
			String returnDeatil = msg.obj.toString();
			if(returnDeatil != null){
				try {
					cameraInfo = getJSONCameraDetail(returnDeatil);
			
				} catch (Exception e) {	
		    		Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_info, Toast.LENGTH_SHORT).show();		
		    		finish();
				}
			}
			
			if(cameraInfo != null && cameraInfo.size() > 0){
				String errCode = cameraInfo.get("errorCode");
				String videoPath = cameraInfo.get("address");
			
				boolean ok;
				try {
					// Integer.valueOf parses the code, so "0" and "00" both pass and "1" fails. A
					// missing code (null) or text such as "abc" throws NumberFormatException and
					// counts as a failure.
					ok = Integer.valueOf(errCode) == 0;
				} catch (NumberFormatException e) {
					ok = false;
				}
				//获取摄像机ID出错
				if(!ok){
		    		Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_detail, Toast.LENGTH_SHORT).show();		
			    	finish();
				}else{
					// Android's getString renders a JSON null as the text "null", so that value is
					// rejected here in any letter case.
					if(videoPath == null || videoPath.equalsIgnoreCase("null")){
			    		Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_detail, Toast.LENGTH_SHORT).show();		
				    	finish();
					}else{
						try {
							// Uri.parse and showVideo share this try, so a failure inside
							// showVideo, such as a too-short address, also ends in a toast and
							// finish.
							Uri uri = Uri.parse( videoPath);
							showVideo(uri);
						} catch (Exception e) {
							Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_info, Toast.LENGTH_SHORT).show();		
							finish();
						}
					}
				}
			}else{
				//获取摄像机详细信息出错
	    		Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_info, Toast.LENGTH_SHORT).show();		
		    	finish();
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * arg1 carries a string resource id. Only the no-network, timeout and camera-detail ids are
	 * acted on; any other id is ignored here.
	 */
	private final Handler errMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int positions=msg.arg1;

			// 网络请求是否正常
			if(positions == R.string.err_msg_not_network){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_msg_not_network), Toast.LENGTH_SHORT).show();
			}else if(positions == R.string.err_msg_get_camera_detail_timeout){
				// A timeout opens the dialog, which finishes the activity only when the user
				// confirms; a general failure shows a toast and finishes at once.
				showError(getResources().getString(R.string.err_msg_get_camera_detail_timeout));
			}else if(positions == R.string.err_msg_get_camera_detail){
				Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_detail, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	
	/**
	 * 获取摄像机详细信息
	 */
	private void getCameraDetail(String strId){

		// When offline, the activity closes at once with a long toast and no thread is started.
		if(!HttpsOperaton.checkNetWorkStatus(FangxunVideoPlayerActivity.this)){
			Toast.makeText(FangxunVideoPlayerActivity.this, R.string.err_msg_get_camera_detail, Toast.LENGTH_LONG).show();	
			finish();
		}else{
			// Loading views are shown before the thread starts, so progress is visible while the
			// request runs.
			tv_vedio_showinfo.setText(R.string.showinfo_get_address);
			tv_vedio_showinfo.setVisibility(View.VISIBLE);		
			pb_vedio.setVisibility(View.VISIBLE);		
			tv_vedio_error.setVisibility(View.GONE);	
			// The request runs off the main thread. Results come back through cameraDetailHandler or
			// errMsgHandler, so all UI work stays on the main thread.
			new Thread(new Runnable() {
				private String Id = strId;
				@Override
				public void run() {
					try {
						String  returnDetail = 
								HttpsOperaton.requestByHttpGetCameraDetail(Id, FangxunVideoPlayerActivity.this);						 
						
						Message msg = new Message();
						// Integer.valueOf needs a numeric id. One like "cam7" throws here even
						// after a successful request, and the general catch reports it as a detail
						// failure.
						msg.arg1 = Integer.valueOf(Id);
						msg.obj = returnDetail;
						
						cameraDetailHandler.sendMessage(msg);
						
					}catch (ConnectTimeoutException e) {
				    	final Message msg = errMsgHandler.obtainMessage();
				    	msg.arg1 = R.string.err_msg_get_camera_detail_timeout;
				    	errMsgHandler.sendMessage(msg);
					}catch (Exception e) {
						final Message msg = errMsgHandler.obtainMessage();
				    	msg.arg1 = R.string.err_msg_get_camera_detail;
				    	errMsgHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 弹出对话框
	 * @param message
	 */
	protected void showError(String message) {
		// The dialog cannot be cancelled, so its OK button is the only way out, and pressing it
		// finishes the activity; Tracker.onClick records the click first.
		new AlertDialog.Builder(this).setTitle("播放器").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tracker.onClick(dialog, which);
						finish();
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * 根据服务器JSON获取摄像机详细
	 * @param json:json格式-返回值中包含的摄像机详细信息
	 * 
	 * @return 返回值中包括key-errorCode和address信息
	 */
	public  Map<String, String> getJSONCameraDetail(String json) throws Exception {
		JSONObject better = new JSONObject(json);
		
		String errorCode;
		String cameraName;
		String address;
		
		// All three fields are required. If any is missing, getString throws and null is returned,
		// which cameraDetailHandler treats as a failed lookup. A JSON syntax error is thrown to the
		// caller instead.
		try {
			errorCode = better.getString("returnCode");
			cameraName = better.getString("camera");
			address = better.getString("outputAddress");
		} catch (Exception e) {
			return null;
		}
		
		// errorCode and address are the keys cameraDetailHandler reads back.
		Map<String, String> cameraInfo = new HashMap<String,String>();
		cameraInfo.put("errorCode", errorCode);
		cameraInfo.put("address", address);
		cameraInfo.put("cameraName", cameraName);
		
		return cameraInfo;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to Tracker before normal dispatch, including touches that then reach
		// onTouchEvent and close the activity.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
