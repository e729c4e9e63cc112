package cn.velnonia.webrtc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_VideoCallOper_TaskWrapper;
import cn.velnonia.service.VideoMeetingMusicService;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.BlurImage;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.workgroup.Gp_ZegoPhoneActivity;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Incoming-invitation screen: plays a ring through VideoMeetingMusicService, shows the inviter and
 * up to four receivers, and lets the user join or refuse. It handles two kinds of invitation, a
 * one-to-one video call (isVideoCall) and a voice meeting.
 */
public class SelectWebRtcToJoinActivity extends RtxBaseActivity implements View.OnClickListener{

	private TextView tvNamePublisher,tvName1,tvName2,tvName3,tvName5,tvInfo,tvMembers,tvMore;

	private ImageView ivHeadPublisher,ivHead1,ivHead2,ivHead3,ivHead5,ivBackground;

	private WebRtcInviteInfo inviteInfo;

	private Button btJoin , btRefuse;
	
	ArrayList<String> memberIds;
	
	/**
	 * Exit animation used by finish(). It stays exit1 unless the user refuses, which switches it
	 * to exit.
	 */
	private int animStyle=R.anim.gp_webrtc_activity_exit1;
	
	
	private boolean isBJM;
	
	private boolean isVideoCall;
	
	private String roomIdOfVideoCall;
	
	private UserInfo otherInfo;

	private UserInfo self;

	private final Timer refuseTimer = new Timer();

	private Intent musictIntent;

	private boolean isVideoOn = true;

	private boolean isAudioOn = true;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			musictIntent = new Intent();
			musictIntent.putExtra("play", true);
			musictIntent.setClass(this,
					VideoMeetingMusicService.class);
			// Ringing starts before the layout is set. A failure to start the service is only
			// logged, so the screen still opens.
			this.startService(musictIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.gp_activity_select_web_rtc_to_join);
		isBJM = this.getIntent().getBooleanExtra("isBJM", false);
		isVideoCall = this.getIntent().getBooleanExtra("isVideoCall", false);
		// isVideoCall must be read before initViews(), which hides the member rows for video
		// calls.
		initViews();
		if (isVideoCall) {
			// There is no try here, unlike the meeting branch, so a missing "message" extra or a
			// malformed room id aborts onCreate.
			String message = this.getIntent().getStringExtra("message").trim();
			dealVideoCallData(message);
		}else {
			try {
				String message = this.getIntent().getStringExtra("message").trim();
				dealData(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// refuse automatically when the invitation is not answered within a minute
		refuseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This goes through the refuse path, so the record is marked unread, a
						// video call is sent END, and the screen closes.
						btRefuse.performClick();
					}
				});
			}
		}, 1000*60);
	}
	
	@Override
	public void finish() {
		refuseTimer.cancel();
		super.finish();
		this.stopService(musictIntent);
		// finish() is called from refuse, join, hang-up and permission-cancel alike, so the ring
		// is always stopped here.
		this.overridePendingTransition(R.anim.gp_webrtc_activity_enter, animStyle);
		GpApplication.isSWTJCreated = false;
	}

	@Override
	protected void onDestroy() {
		refuseTimer.cancel();
		super.onDestroy();
	}

	private void dealVideoCallData(String message) {
		// The -1 limit keeps trailing empty fields, so the indexes stay fixed even when the last
		// values are blank.
		String[] infos=message.split("\t",-1);
		roomIdOfVideoCall = infos[1];
		otherInfo=new UserInfo();
		// The peer id is the room id with its first five characters removed, up to "_" plus the
		// own id. For example "abcdePEER_SELF" gives "PEER" when the own id is SELF. Without that
		// suffix, indexOf returns -1 and substring throws.
		otherInfo.setId(
				infos[1].substring(
						5, infos[1].indexOf("_" + GpApplication.getInstance().selfInfo.getId())));
		otherInfo.setHeadID(infos[2]);
		otherInfo.setName(infos[3]);
		otherInfo.setBJM(isBJM);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		Bitmap bm=((BitmapDrawable) getResources().getDrawable(R.drawable.gp_default_useravatar)).getBitmap();
		ImageLoader.getInstance().displayImage(
				infos[2],
				ivBackground,
				options,
				new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						try {
							ivBackground.setImageBitmap(BlurImage.blurImage(loadedImage, 10));
							ivBackground.setVisibility(View.VISIBLE);
							ivHeadPublisher.setImageBitmap(loadedImage);
							ivHeadPublisher.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						ivHeadPublisher.setImageBitmap(bm);
						ivHeadPublisher.setVisibility(View.VISIBLE);
					}
				});				
		tvNamePublisher.setText(infos[3]);
	}

	private void dealData(String string) {
		String[] infos = string.split("\t",-1);
		String receiver1 = null;
		String receiver1Name = null;
		String receiver2 = null;
		String receiver2Name = null;
		String receiver3 = null;
		String receiver3Name = null;
		String receiver4 = null;
		String receiver4Name = null;
		// fields after the first eight come in pairs, one pair per receiver
		if ((infos.length-8)/2==1) {
			receiver1 = infos[8];
			receiver1Name = infos[9];
		}else if ((infos.length-8)/2==2) {
			receiver1 = infos[8];
			receiver1Name = infos[9];
			receiver2 = infos[10];
			receiver2Name = infos[11];
		}else if ((infos.length-8)/2==3) {
			receiver1 = infos[8];
			receiver1Name = infos[9];
			receiver2 = infos[10];
			receiver2Name = infos[11];
			receiver3 = infos[12];
			receiver3Name = infos[13];
		}else if ((infos.length-8)/2==4) {
			receiver1 = infos[8];
			receiver1Name = infos[9];
			receiver2 = infos[10];
			receiver2Name = infos[11];
			receiver3 = infos[12];
			receiver3Name = infos[13];
			receiver4 = infos[14];
			receiver4Name = infos[15];
		}
		inviteInfo = new WebRtcInviteInfo(
				GpApplication.getInstance().selfInfo.getId(),
				infos[0],
				infos[1],
				infos[2],
				infos[3],
				infos[4],
				infos[5],
				infos[6],
				infos[7],
				receiver1,
				receiver1Name,
				receiver2,
				receiver2Name,
				receiver3,
				receiver3Name,
				receiver4,
				receiver4Name);
		initDatas();
	}

	private void initDatas() {
		memberIds=new ArrayList<String>();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		Bitmap bm=((BitmapDrawable) getResources().getDrawable(R.drawable.gp_default_useravatar)).getBitmap();
		ImageLoader.getInstance().displayImage(
				inviteInfo.getTargetHead(),
				ivBackground,
				options,
				new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						try {
							ivBackground.setImageBitmap(BlurImage.blurImage(loadedImage, 10));
							ivBackground.setVisibility(View.VISIBLE);
							ivHeadPublisher.setImageBitmap(loadedImage);
							ivHeadPublisher.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ivHeadPublisher.setImageBitmap(bm);
						ivHeadPublisher.setVisibility(View.VISIBLE);					
					}
				});				
		tvNamePublisher.setText(inviteInfo.getTargetName());
		tvInfo.setText("邀请您加入语音会议...");
		tvMembers.setText("会议成员("+inviteInfo.getGroupName()+")");
		// Each receiver row is shown only when its head is non-null, so rows for absent receivers
		// stay hidden.
		if (inviteInfo.getReceiver1Head()!=null) {
			ImageLoader.getInstance().displayImage(inviteInfo.getReceiver1Head(),
					ivHead1, CommonUtil.Headoptions);
			ivHead1.setVisibility(View.VISIBLE);
			tvName1.setText(inviteInfo.getReceiver1Name());
			tvName1.setVisibility(View.VISIBLE);
		}
		if (inviteInfo.getReceiver2Head()!=null) {
			ImageLoader.getInstance().displayImage(inviteInfo.getReceiver2Head(),
					ivHead2, CommonUtil.Headoptions);
			ivHead2.setVisibility(View.VISIBLE);
			tvName2.setText(inviteInfo.getReceiver2Name());
			tvName2.setVisibility(View.VISIBLE);
		}
		if (inviteInfo.getReceiver3Head()!=null) {
			ImageLoader.getInstance().displayImage(inviteInfo.getReceiver3Head(),
					ivHead3, CommonUtil.Headoptions);
			ivHead3.setVisibility(View.VISIBLE);
			tvName3.setText(inviteInfo.getReceiver3Name());
			tvName3.setVisibility(View.VISIBLE);
		}
		// The fourth receiver goes into the head5/name5 views and also reveals the "more" marker.
		if (inviteInfo.getReceiver4Head()!=null) {
			ImageLoader.getInstance().displayImage(inviteInfo.getReceiver4Head(),
					ivHead5, CommonUtil.Headoptions);
			ivHead5.setVisibility(View.VISIBLE);
			tvName5.setText(inviteInfo.getReceiver4Name());
			tvName5.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.VISIBLE);
		}			
		
	}

	private void initViews() {
		ivBackground=(ImageView) findViewById(R.id.iv_background);
		
		ivHeadPublisher=(ImageView) findViewById(R.id.iv_head_publisher_webrtc_to_join);
		ivHead1=(ImageView) findViewById(R.id.iv_head1_webrtc_to_join);
		ivHead2=(ImageView) findViewById(R.id.iv_head2_webrtc_to_join);
		ivHead3=(ImageView) findViewById(R.id.iv_head3_webrtc_to_join);
		ivHead5=(ImageView) findViewById(R.id.iv_head5_webrtc_to_join);
		
		tvMore=(TextView) findViewById(R.id.tv_more);
		
		btJoin=(Button) findViewById(R.id.bt_ensure_webrtc_to_join);
		btRefuse=(Button) findViewById(R.id.bt_stop_webrtc_to_join);
		
		tvNamePublisher=(TextView) findViewById(R.id.tv_name_publisher_webrtc_to_join);
		tvName1=(TextView) findViewById(R.id.tv_name1_webrtc_to_join);
		tvName2=(TextView) findViewById(R.id.tv_name2_webrtc_to_join);
		tvName3=(TextView) findViewById(R.id.tv_name3_webrtc_to_join);
		tvName5=(TextView) findViewById(R.id.tv_name5_webrtc_to_join);
		
		tvInfo=(TextView) findViewById(R.id.tv_info_webrtc_to_join);
		tvMembers=(TextView) findViewById(R.id.tv_member);

		btJoin.setOnClickListener(this);
		btRefuse.setOnClickListener(this);
		if (isVideoCall) {
			findViewById(R.id.tv_member).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_infos).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_infonames).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.bt_stop_webrtc_to_join:
			animStyle= R.anim.gp_webrtc_activity_exit;

			WebRtcRecordData webrtcData = null;
			if (isVideoCall) {
				webrtcData = WebRtcDao.getDBProxy(this).findData(GpApplication.getInstance().selfInfo.getId(), roomIdOfVideoCall);
			}else {
				webrtcData = WebRtcDao.getDBProxy(this).
						findData(GpApplication.getInstance().selfInfo.getId(), inviteInfo.getRoomId());
			}
			if (webrtcData!=null) {
				// Refusing marks the record unread ("0"), and joining marks it "1". Video calls
				// also get state "1" below. Nothing is written when no record exists for this
				// room.
				webrtcData.setHasRead("0");	
			}
			if (isVideoCall) {
				// The END result is ignored, and the screen closes right away either way.
				MarsServiceProxy.send(new CMD_VideoCallOper_TaskWrapper("END",roomIdOfVideoCall) {
					
					@Override
					public void onOK() {
						
					}
					
					@Override
					public void onError() {
						
					}
				});
				if (webrtcData!=null) {
					webrtcData.setState("1");	
				}
			}
			if (webrtcData!=null) {
				WebRtcDao.getDBProxy(this).updateData(webrtcData);	
			}
			finish();
			break;
		case R.id.bt_ensure_webrtc_to_join:
			// Joining proceeds only when this returns false. Otherwise the outcome arrives in
			// onRequestPermissionsResult.
			if (!PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, true)) {
				// On mobile-only data the user must confirm first. Cancel just closes the dialog
				// and leaves the invitation open.
				if (NetWorkUtil.isNetworkConnOnlyMobile(mContext)){
					new AlertDialog(mContext).builder().setTitle("提醒").setMsg("在移动网络环境下会影响音频质量，并产生手机流量")
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Tracker.onClick(v);
									joinVideo();
								}

							}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
						}
					}).show();
				}else {
					joinVideo();
				}

			}
			break;
		default:
			break;
		}
	}

	private void joinVideo()
	{
		WebRtcRecordData webrtcData = null;
		if (isVideoCall) {
			webrtcData = WebRtcDao.getDBProxy(this).
					findData(GpApplication.getInstance().selfInfo.getId(), roomIdOfVideoCall);
		}else {
			webrtcData = WebRtcDao.getDBProxy(this).
					findData(GpApplication.getInstance().selfInfo.getId(), inviteInfo.getRoomId());
		}
		if (isVideoCall) {
			// A video call stays on this screen with Join disabled and waits for the call to
			// connect. Only the meeting case finishes below.
			btJoin.setEnabled(false);
			btJoin.setClickable(false);
			tvInfo.setText("正在接听...");
			startActivity(new Intent(this, VideoCallActivity.class).putExtra("other", otherInfo)
					.putExtra("roomId", roomIdOfVideoCall).putExtra("isAnswer", true)
					.putExtra("isVideoOn", isVideoOn).putExtra("isAudioOn", isAudioOn));
			finish();
		}else {
			Intent intent=new Intent(this,Gp_ZegoPhoneActivity.class);
			intent.putExtra("roomUri", inviteInfo.getRoomUri());
			intent.putExtra("roomId", inviteInfo.getRoomId());
			intent.putExtra("discussionId", inviteInfo.getDiscussionId());
			intent.putExtra("groupId", inviteInfo.getGroupId());
			// Role "2" is passed to the phone screen for someone joining an existing room.
			intent.putExtra("role", "2");
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.gp_webrtcchat_enter, 0);
		}
		if (webrtcData!=null) {
			webrtcData.setHasRead("1");	
			WebRtcDao.getDBProxy(SelectWebRtcToJoinActivity.this).updateData(webrtcData);
		}
		if (!isVideoCall) {
			finish();
		}

	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// A dissolved meeting closes the screen whatever the invitation type.
		case 1316:
			Toast.makeText(getApplicationContext(), "会议已解散", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 3012:
			// Hang-up notices matter only for video calls, and only when msg.obj matches this
			// room. A null obj never matches.
			if (!isVideoCall) {
				break;
			}
			Object roomId=msg.obj;
			if (roomIdOfVideoCall.equals(roomId)) {
				Toast.makeText(SelectWebRtcToJoinActivity.this, "对方挂断了电话", Toast.LENGTH_SHORT).show();
				WebRtcRecordData webrtcData = WebRtcDao.getDBProxy(this).
						findData(GpApplication.getInstance().selfInfo.getId(), roomIdOfVideoCall);
				if (webrtcData!=null) {
					webrtcData.setState("1");	
					WebRtcDao.getDBProxy(SelectWebRtcToJoinActivity.this).updateData(webrtcData);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode== PermissionUtils.PERMISSION_REQUEST_VIDEOMEETING) {
			// An empty result means the request was interrupted, and nothing is done.
			if (grantResults.length>0) {
				if (PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, false)) {
					// The dialog cannot be dismissed. Confirm asks again, and cancel closes the
					// invitation.
					new AlertDialog(this).builder().setTitle("提醒").setMsg("请开启权限")
					.setCancelable(false)
							.setPositiveButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Tracker.onClick(v);
									PermissionUtils.shouldRequestPermissionVIDEOMEETING(SelectWebRtcToJoinActivity.this, true);
								}

							}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							finish();
						}
					}).show();
				}
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);				
		}
	}


}
