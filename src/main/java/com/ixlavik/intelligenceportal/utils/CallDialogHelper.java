/*
 * Dialog helpers for an activity: a minute-of-day parser, a two-button confirm popup that calls
 * the number in the service_call_num string resource once CALL_PHONE is granted, and a click
 * binding that opens a HelperPopu. The call dialog keeps its window in a static field so its click
 * listeners can dismiss it, so showCallDialog must assign that field before the window is shown or
 * clicked.
 */
package com.ixlavik.intelligenceportal.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.helper.HelperPopu;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Action;

public final class CallDialogHelper {
	/**
	 * Each showCallDialog call overwrites this, and the listeners read it at click time, so they
	 * dismiss the window stored by the latest call.
	 */
	static PopupWindow popupWindow;

	/**
	 * Calculates the number of minutes from 00:00 to the time specified by the
	 * string parameter.
	 * 
	 * @param time
	 *            time in "HH:mm" format.
	 * @return number of minutes from 00:00 to the "time".
	 * @throws NumberFormatException
	 *             if the time hours segment or minutes segment cannot be parsed
	 *             to a number.
	 */
	public static int parseTimeToMinutes(final String time) {
		// Splits on ':' and adds the minutes to hours times 60, e.g. "08:30" gives 8*60+30 = 510;
		// a string without ':' has no second segment and fails on strSplit[1].
		final String[] strSplit = time.split(":");
		int timeMinutes = Integer.parseInt(strSplit[0]) * 60
				+ Integer.parseInt(strSplit[1]);
		return timeMinutes;
	}

	/**
	 * 显示确定拨打电话对话框
	 */
	public static void showCallDialog(final BaseActivity activity,
			final String content, final View view) {
		popupWindow = PopupDialogs.getInstance().showTwoButtonDialog(activity, content,
				"确定", " 取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// 拨打电话
						popupWindow.dismiss();
						// The dialog is dismissed first, then the permission request runs; the
						// rationale step just continues the request, so no explanation is shown
						// before the system prompt.
						AndPermission.with(activity)
								.permission(Manifest.permission.CALL_PHONE)
								.rationale(new Rationale() {

									@Override
									public void showRationale(Context context,
											List<String> permissions, RequestExecutor executor) {
										executor.execute();
									}
								})

								.onGranted(new Action() {
									@Override
									public void onAction(List<String> data) {
										try {
											// Set before the call intent starts, so it stays true
											// even if startActivity then throws.
											RegisterPrefs.flagB = true;
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:"
															+ activity
																	.getResources()
																	.getString(
																			R.string.service_call_num)));
											activity.startActivity(intent);

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).onDenied(new Action() {
									@Override
									public void onAction(List<String> data) {
										AndPermission.hasAlwaysDeniedPermission(activity, data);
										// On denial no call is made, and the denied permission
										// list is passed on for display.
										PermissionHelper.showDeniedPermissions(
												activity, data);
									}
								}).start();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						popupWindow.dismiss();
					}
				});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 绑定布点员弹窗
	 */
	public static void bindHelperPopup(final View v,
			final BaseActivity activity, final View view) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// A new HelperPopu is built on every click, anchored at the bottom centre of view
				// rather than of the clicked v.
				HelperPopu helperPopu = new HelperPopu(activity, view);
				helperPopu.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
}
