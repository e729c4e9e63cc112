/*
 * Starts an ID-card scan screen once camera permission is granted, asking with AndPermission;
 * below API 29 it also asks for storage read and write. On grant, it loads the scan activity by
 * name and starts it for a result, passing cardType and requestCode, so the outcome arrives in the
 * caller's onActivityResult. On denial, PermissionHelper shows which permissions were refused.
 */
package com.ixlavik.intelligenceportal_extends;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class ScanInterface {

	public static final int SCANTYPE_FRONT = 0;
	public static final int SCANTYPE_BACK = 1;
	public static final int SCANTYPE_ALL = 3;

	public static final String APP_KEY_IDC = "YOUR_IDC_APP_KEY";

	public static void startIdcardScan(Activity context, final int cardType,
			final int requestCode) {

		// On API 29 and above only CAMERA is requested; older levels also ask for external storage
		// read and write.
		String[] permissions = Build.VERSION.SDK_INT >= 29 ? new String[] { Manifest.permission.CAMERA }
				: new String[] { Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };

		AndPermission.with(context).permission(permissions).rationale(new Rationale() {
			@Override
			public void showRationale(Context context, List<String> data,
					RequestExecutor executor) {
				// The rationale step continues the request at once without showing any explanation
				// to the user.
				executor.execute();
			}
		}).onGranted(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				try {
					Intent intent = new Intent(context, Class.forName("com.gardetia.hhscan.IdcPreviewActivity"));
					intent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY_IDC);
					intent.putExtra("cardtype", cardType);
					// If the scan activity class cannot be found, the exception is caught, only
					// the stack trace is printed and no scan starts.
					context.startActivityForResult(intent, requestCode);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).onDenied(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				AndPermission.hasAlwaysDeniedPermission(context, permissions);
				PermissionHelper.showDeniedPermissions(context, permissions);
			}
		}).start();

	}

}
