/*
 * Fills a share panel view with a configured title, an optional remote image and a clickable web
 * link, and wires up its buttons. A caller passes the panel view, a share key and a main view to
 * ShareApp. That call must come before any click handling, because it stores the views the other
 * methods use, and the main view anchors the service-call popup. Tapping the share row hands the
 * key to ShareHelper, the feedback text opens a web module, and the service row asks for
 * confirmation and then the call permission before dialing. Values in IpApplication.configMap
 * override resource strings when present and non-empty.
 */
package com.ixlavik.intelligenceportal.activity.sharebottom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewMynjActivity;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class ShareBottom implements OnClickListener {
	/**
	 * Cached instance filled by getInstance; once it is set, later getInstance calls return it
	 * bound to the first activity, and their argument is not used.
	 */
	private static ShareBottom shareBottom;
	private RelativeLayout relateApp;
	private TextView share_title;
	private ImageView imgShareActivity;
	private LinearLayout linearService;
	private View mView;
	private TextView textFeedBack;
	/**
	 * Path fragment appended to AppConstants.fileDownloadPath in showPic; it stays empty unless
	 * config supplies mynj_share_img_url.
	 */
	private String shareBackUrl = "";
	private TextView textMyNjWeb;
	private final BaseActivity baseActivity;
	/**
	 * Held in a field so the dialog's own button listeners can dismiss it after PopupDialogs
	 * creates it.
	 */
	private PopupWindow serviceTipWindow;

	/**
	 * Lazy creation with no synchronization; because the constructor is public, other instances
	 * can exist beside the cached one.
	 */
	public static ShareBottom getInstance(BaseActivity baseActivity) {
		if (shareBottom == null) {
			shareBottom = new ShareBottom(baseActivity);
		}
		return shareBottom;
	}

	public ShareBottom(BaseActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
	}

	public void ShareApp(View vw, final String key, View mainView) {
		mView = mainView;
		relateApp = (RelativeLayout) vw.findViewById(R.id.reservation_share);
		share_title = (TextView) vw.findViewById(R.id.share_title);
		textMyNjWeb = (TextView) vw.findViewById(R.id.textMyNjWeb);
		imgShareActivity = (ImageView) vw.findViewById(R.id.imgShareActivity);
		// showName must run after textMyNjWeb is found, since it sets that view's visibility;
		// showLine later fills its text.
		showName();
		relateApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				// The rapid-click filter drops repeated taps, so a quick double tap shares once.
				if (ClickFilter.isRapidClick()) {
					return;
				}
				ShareHelper.getInstance().shareWithKey(baseActivity, key);
			}
		});
		linearService = (LinearLayout) vw.findViewById(R.id.linearService);
		// The resource string is the default link text; a non-empty config value under
		// key_mynj_web replaces it.
		String mynjWeb = baseActivity.getResources()
				.getString(R.string.mynj_web);
		if (IpApplication.configMap.containsKey("key_mynj_web")
				&& !"".equals(IpApplication.configMap.get("key_mynj_web")
						.getValue())) {
			mynjWeb = IpApplication.configMap.get("key_mynj_web").getValue();
		}
		showLine(mynjWeb, textMyNjWeb);
		textFeedBack = (TextView) vw.findViewById(R.id.textFeedBack);
		// Both rows route to this class's onClick, which tells them apart by view id.
		linearService.setOnClickListener(this);
		textFeedBack.setOnClickListener(this);
	}

	/**
	 * Picks the title by district: a GaoChun or PuKou build gets its own title and hides the web
	 * link, and any other build gets share_title and shows the link. A non-empty mynj_share_word
	 * from config then replaces whichever title was chosen.
	 */
	private void showName() {
		String title = "";
		if (IpApplication.getInstance().isGaoChun()) {
			title = baseActivity.getResources()
					.getString(R.string.share_title_gaochun);
			textMyNjWeb.setVisibility(View.GONE);
		} else if (IpApplication.getInstance().isPuKou()) {
			title = baseActivity.getResources()
					.getString(R.string.share_title_pukou);
			textMyNjWeb.setVisibility(View.GONE);
		} else {
			title = baseActivity.getResources().getString(R.string.share_title);
			textMyNjWeb.setVisibility(View.VISIBLE);
		}
		String shareTitle = title;
		if (IpApplication.configMap != null
				&& IpApplication.configMap.containsKey("mynj_share_word")
				&& !"".equals(IpApplication.configMap.get("mynj_share_word")
						.getValue())) {
			shareTitle = IpApplication.configMap.get("mynj_share_word")
					.getValue();
		}
		share_title.setText(shareTitle);
		// 分享图片
		if (IpApplication.configMap != null
				&& IpApplication.configMap.containsKey("mynj_share_img_url")
				&& IpApplication.configMap.get("mynj_share_img_url")
						.getValue() != null
				&& !"".equals(IpApplication.configMap.get("mynj_share_img_url")
						.getValue())) {
			// The image view is shown only when the configured URL fragment is non-null and
			// non-empty; showPic then fills it asynchronously.
			shareBackUrl = IpApplication.configMap.get("mynj_share_img_url")
					.getValue();
			imgShareActivity.setVisibility(View.VISIBLE);
			showPic();
		} else {
			imgShareActivity.setVisibility(View.GONE);
		}
	}

	private void showLine(final String text, TextView textView) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new IntentSpan(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent = new Intent(baseActivity,
						WebViewMynjActivity.class);
				intent.putExtra("WEBVIEW_TITLE", "我的南京");
				intent.putExtra("WEBVIEW_KEY", "key_mynj_web");
				String url;
				if (text.contains("http://")) {
					url = text;
				} else {
					url = "http://" + text;
				}
				intent.putExtra("WEBVIEW_URL", url);
				baseActivity.startActivity(intent);
			}
		}), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(
				new ForegroundColorSpan(baseActivity.getResources().getColor(
						R.color.color_9)), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spannable);
	}

	/**
	 * Confirming dismisses the popup and requests CALL_PHONE. Once the permission is granted, it
	 * dials service_call_num through ACTION_CALL. Cancel only dismisses.
	 */
	private void showConfirmDialog(String mesg) {
		serviceTipWindow = PopupDialogs.getInstance().showTwoButtonDialog(
				baseActivity, mesg, "确定", " 取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						serviceTipWindow.dismiss();
						AndPermission
								.with(baseActivity)
								.permission(Manifest.permission.CALL_PHONE)
								.rationale(new Rationale() {
									@Override
									public void showRationale(Context context,
											List<String> permissions, RequestExecutor executor) {
										// Continues the permission request at once, without
										// showing the user any rationale.
										executor.execute();
									}
								}).onGranted(new Action() {
									@Override
									public void onAction(List<String> permissions) {
										Intent intent;
										try {
											// flagB is set before the call starts and reset to
											// false, with a toast, if starting the call throws.
											RegisterPrefs.flagB = true;
											intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:"
															+ baseActivity
																	.getResources()
																	.getString(
																			R.string.service_call_num)));
											baseActivity.startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
											RegisterPrefs.flagB = false;
											Toast.makeText(baseActivity, "无法拨打电话", Toast.LENGTH_SHORT).show();
										}

									}
								}).onDenied(new Action() {
									@Override
									public void onAction(List<String> permissions) {
										AndPermission.hasAlwaysDeniedPermission(baseActivity, permissions);
										// Tells the user which permissions were denied, so the
										// call is not attempted.
										PermissionHelper
												.showDeniedPermissions(
														baseActivity,
														permissions);

									}
								}).start();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						serviceTipWindow.dismiss();
					}
				});

		// Anchored to the mView that ShareApp stored, so ShareApp must have run first.
		serviceTipWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);

	}

	/**
	 * Adapts a plain OnClickListener to a ClickableSpan so showLine can attach click handling to a
	 * text range.
	 */
	public class IntentSpan extends ClickableSpan {
		private final View.OnClickListener listener;

		public IntentSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
	}

	@Override
	public void onClick(View vw) {
		Tracker.onClick(vw);
		if (ClickFilter.isRapidClick()) {
			return;
		}
		// Only the two registered ids are handled; any other id does nothing.
		switch (vw.getId()) {
		case R.id.textFeedBack:
			ModuleDispatcher.create(baseActivity).openModuleWeb("set_advice");
			break;
		case R.id.linearService:
			showConfirmDialog(baseActivity.getResources().getString(
					R.string.service_call_dial));
			break;
		}
	}

	// 初始化分享图片
	private void showPic() {
		// Volley's ImageLoader can call onResponse first with no bitmap and again when the
		// download finishes, so the null check waits for the real image. Errors are ignored and
		// leave the view unchanged.
		ImageLoader imageLoader = IpApplication.getInstance()
				.getAutoFitImageLoader();
		imageLoader.get(AppConstants.fileDownloadPath + shareBackUrl,
				new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(ImageContainer response, boolean arg1) {
						if (response.getBitmap() != null) {
							// 下载图片成功
							imgShareActivity.setImageBitmap(response
									.getBitmap());
						}
					}
				});
	}
}
