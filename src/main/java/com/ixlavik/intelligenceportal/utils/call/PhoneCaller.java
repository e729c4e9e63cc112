/*
 * Places a phone call to the given number after obtaining CALL_PHONE through AndPermission. When
 * granted, it starts an ACTION_CALL intent; a failure resets RegisterPrefs.flagB and shows a
 * toast. When denied, PermissionHelper shows the denied permissions.
 */
package com.ixlavik.intelligenceportal.utils.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class PhoneCaller {

	public final void callPhone(final String tel, final Activity activity) {
		// The number is appended as given, with no trimming or escaping.
		final Uri uri = Uri.parse("tel:" + tel);
		// 先检查权限
		AndPermission.with(activity).permission(Manifest.permission.CALL_PHONE).rationale(new Rationale() {
			@Override
			public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
				// The request continues immediately, with no explanation shown to the user.
				executor.execute();
			}
		}).onGranted(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				try {
					// The flag is set before startActivity and cleared again when starting the
					// call throws.
					RegisterPrefs.flagB = true;
					Intent call = new Intent(Intent.ACTION_CALL, uri);
					activity.startActivity(call);
				} catch (Exception e) {
					e.printStackTrace();
					RegisterPrefs.flagB = false;
					// The toast text means the call could not be made.
					Toast.makeText(activity, "无法拨打电话", Toast.LENGTH_SHORT).show();
				}
			}
		}).onDenied(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				AndPermission.hasAlwaysDeniedPermission(activity, permissions);
				// Receives the denied list from AndPermission so the user can see what was
				// refused.
				PermissionHelper.showDeniedPermissions(activity, permissions);
			}
		}).start();
	}
}
