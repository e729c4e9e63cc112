/*
 * Runs one shared share flow through a single instance. Each entry method stores the activity,
 * share key and mode in instance fields, then sends request 2907 with the key; handleMessage later
 * reads those same fields. Mode 0 opens the share panel with the title, message and url from the
 * 2907 reply. Mode 1 first uploads the screenshot that ScreenshotHelper saved and opens the panel
 * in the 10000 branch with the picture url added to the link. Mode 2 builds the link from the
 * public extra fields, which must be set from outside. Because one instance serves every screen,
 * the last caller's values are the ones the reply is matched against.
 */
package com.ixlavik.intelligenceportal.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.tool.onekeyshare.OnekeyShare;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.net.ImageUploadTask;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享助手
 */
public final class ShareHelper {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static ShareHelper instance;
	public String shareKey;
	public BaseActivity activity;
	/**
	 * Stays -1 until an entry method sets a mode; the 2907 branch acts only on 0, 1 or 2, so -1
	 * shows no panel.
	 */
	public int shareType = -1;

	public static ShareHelper getInstance() {
		if (instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}

	/**
	 * 直接请求分享信息并分享，不截屏
	 * 
	 * @param baseActivity
	 * @param shareKey
	 */
	public void shareWithKey(BaseActivity baseActivity, String shareKey) {
		this.shareType = 0;
		this.shareKey = shareKey;
		this.activity = baseActivity;
		requestShareInfo(shareKey);
	}

	/**
	 * actionbar图标的分享
	 * 
	 * @param baseActivity
	 * @param shareKey
	 */
	public void bindShareButton(BaseActivity baseActivity, String shareKey) {
		this.shareType = 0;
		this.shareKey = shareKey;
		this.activity = baseActivity;
		// The activity's layout must contain R.id.imgShare, or findViewById returns null and the
		// next line throws.
		ImageView share = (ImageView) activity.findViewById(R.id.imgShare);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The fields are set again on every click, because other screens may have changed
				// the shared instance since this button was bound.
				ShareHelper.this.shareType = 0;
				ShareHelper.this.shareKey = shareKey;
				ShareHelper.this.activity = baseActivity;
				requestShareInfo(shareKey);
			}
		});
	}

	/**
	 * 带截屏的分享
	 * 
	 * @param baseActivity
	 * @param view
	 * @param shareKey
	 */
	public void bindShareButtonWithCapture(final BaseActivity baseActivity,
			final View[] view, String shareKey) {
		this.shareType = 1;
		this.shareKey = shareKey;
		this.activity = baseActivity;
		ImageView share = (ImageView) activity.findViewById(R.id.imgShare);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				ShareHelper.this.shareType = 1;
				ShareHelper.this.shareKey = shareKey;
				ShareHelper.this.activity = baseActivity;
				// The screenshot is saved before the request so that the file exists when the 2907
				// reply starts the upload.
				ScreenshotHelper.captureScreen(baseActivity, view);
				requestShareInfo(shareKey);
			}
		});
	}

	/**
	 * 带截屏的分享
	 * 
	 * @param baseActivity
	 * @param target
	 * @param shareKey
	 * @param interval
	 */
	public void bindShareButtonWithCaptures(final BaseActivity baseActivity,
			final View[] target, String shareKey, final View[] interval) {
		this.shareType = 1;
		this.shareKey = shareKey;
		this.activity = baseActivity;
		ImageView share = (ImageView) activity.findViewById(R.id.imgShare);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				ShareHelper.this.shareType = 1;
				ShareHelper.this.shareKey = shareKey;
				ShareHelper.this.activity = baseActivity;
				// Same flow as above, with the extended masking variant.
				ScreenshotHelper.captureScreenWithExtras(
						baseActivity, target, interval);
				requestShareInfo(shareKey);
			}
		});
	}

	/**
	 * 若shareKey不为空，请求分享信息并分享
	 * 
	 * @param baseActivity
	 * @param shareKey
	 */
	public void shareIfKeyPresent(BaseActivity baseActivity, String shareKey) {
		// A null or empty key returns without touching any field.
		if (shareKey == null || shareKey.equals(""))
			return;
		else {
			this.shareType = 0;
			this.shareKey = shareKey;
			this.activity = baseActivity;
			requestShareInfo(shareKey);
		}
	}

	/*
	 * 分享参数： context：Activity shareTile：分享标题 shareText:分享内容 shareUrl:分享链接
	 */
	public void showShareDialog(Context context, final String shareTile,
			final String shareText, final String shareUrl) {
		BytedanceInterface.preShareToChannelClick("我的家园");
		final OnekeyShare oks = new OnekeyShare(handler);
		oks.setNotification(R.drawable.icon, "我的南京");
		oks.setAddress("12345678901"); // 分享地址
		oks.setTitle(shareTile); // 分享标题
		oks.setText(shareText); // 分享文本
		// The attached image is always the bundled icon_share resource. In screenshot mode the
		// capture reaches recipients only through the imgURL parameter in the link.
		Bitmap pic = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_share);
		oks.setImageData(pic);
		oks.setUrl(shareUrl); // 分享链接
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.38571f);
		oks.setSilent(false);
		// Two platforms are hidden from the share panel.
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.disableSSOWhenAuthorize();
		oks.show(context);
	}

	/*
	 * 请求分享信息
	 */
	public void requestShareInfo(String shareKey) {
		RequestSender sender = new RequestSender(activity, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sharekey", shareKey);
		// The reply is parsed by the 2907 case of handler, which this sender was given.
		sender.sendEncryptedRequest(2907, params);
	}

	String shareTitle;
	String shareMsg;
	String shareUrl;
	public String shareTitleExtra;
	public String shareTextExtra;
	public String shareContentUrl;
	/**
	 * Created with the looper of the thread that first builds the singleton, so handleMessage runs
	 * on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Every message first dismisses the activity's popup dialog if it is showing; an
				// error there is only printed, so the dispatch below still runs.
				if (activity != null) {
					if (activity.mPopupDialog != null
							&& activity.mPopupDialog.isShowing()) {
						activity.mPopupDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 10003:
				Toast.makeText(activity, "亲，网络不给力，请再试一次！", Toast.LENGTH_LONG)
						.show();
				break;
			case 0:
				// Sends request 2913 with the current key only when the real-name state is "0";
				// otherwise this message does nothing more.
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					RequestSender sender = new RequestSender(activity, handler);
					Map<String, String> params = new HashMap<String, String>();
					params.put("shareKey", shareKey);
					sender.sendEncryptedRequest(2913, params);
				}
				break;
			case 2907:
				try {
					BaseParseResponse respo = new BaseParseResponse();
					ParseResponse parseResponse = respo
							.parseResponse(msg.obj);
					int resultCode = parseResponse.getHeader().getRetStatus();
					String errormsg = parseResponse.getHeader().getRetMessage();
					// Status 0 means the body holds the share fields; any other status shows the
					// server's message as a toast.
					if (resultCode == 0) {
						JSONObject json = parseResponse.getBody();
						// Stored in fields because the 10000 branch needs them again after the
						// upload finishes.
						shareTitle = json.optString("title");
						shareMsg = json.optString("sharemsg");
						shareUrl = json.optString("url");
						if (shareType == 0) {
							showShareDialog(activity, shareTitle, shareMsg,
									shareUrl);
						} else if (shareType == 1) {
							// Uploads the file at AppFileUtils.ixlavikScreenShotImage, the same
							// name ScreenshotHelper saved to.
							ImageUploadTask uploadtask = new ImageUploadTask(
									handler,
									AppConstants.uploadPicUrl,
									AppFileUtils.ixlavikScreenShotImage, "",
									"", "0", "8");
							// 上传截图，成功之后在10000分支中执行分享
							uploadtask.start();
						}else if(shareType==2){
							String picUrl = "";
							// For example shareUrl "u" with text "a b" gives
							// "u?imgURL=&text=a+b&contentURL=" followed by the encoded content
							// url. A null extra makes URLEncoder.encode throw, and the catch below
							// logs it without showing a panel.
							String shareUrlUpdate = shareUrl + "?imgURL=" +picUrl
									+ "&text=" + URLEncoder.encode(shareTextExtra, "UTF-8")+ "&contentURL="+ URLEncoder.encode(shareContentUrl, "UTF-8");
							showShareDialog(activity, shareTitleExtra,
									shareTextExtra, shareUrlUpdate);
						}
					} else {
						Toast.makeText(activity, errormsg, Toast.LENGTH_LONG)
								.show();
					}

				} catch (Exception e) {
					// Parse or encoding failures are written to the crash log under BaseActivity
					// with the message code, and no panel is shown.
					String msgWhat = "parse erro in activity request:"
							+ msg.what;
					CrashLogger.saveExceptionToFile(e, BaseActivity.class,
							msgWhat);
					e.printStackTrace();
				}

				break;
			case 10000:
				try {
					String response = (String) msg.obj;
					JSONObject json = new JSONObject(response);
					JSONObject body = json.optJSONObject("body");
					// The link gets the uploaded picture url and the message, both URL-encoded;
					// for example "a/b.png" becomes "a%2Fb.png".
					String picUrl = body.optString("sharePicUrl");
					// 分享的url为：来源url+ “?imgURL=”+截屏分享图片+ “&text=”+分享文字
					String shareUrlUpdate = shareUrl + "?imgURL=" + URLEncoder.encode(picUrl, "UTF-8")
							+ "&text="
							+ URLEncoder.encode(shareMsg, "UTF-8");
					// Uses the title and message stored from the 2907 reply, so this branch only
					// makes sense after that reply has arrived.
					showShareDialog(activity, shareTitle, shareMsg,
							shareUrlUpdate);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				break;
			case 10001:
				// Shows a network-failure toast and opens no panel.
				Toast.makeText(activity, "分享失败，请检查您的网络！", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
}
