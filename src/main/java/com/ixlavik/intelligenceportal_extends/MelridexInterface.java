/*
 * Static entry points into a separate module: one opens its entry screen and passes the current
 * user and session values from the application object as intent extras; the other asks the
 * module's own application instance to close the screens it tracks.
 */
package com.ixlavik.intelligenceportal_extends;

import android.content.Context;
import android.content.Intent;

import com.ixlavik.intelligenceportal.IpApplication;

public class MelridexInterface {
	public static void openMelriDex(Context context) {
		try {
			// The target class is resolved by name at run time, and the application object is cast
			// to IpApplication. If either step fails, the catch block only prints the stack trace
			// and no screen opens.
			Intent intent = new Intent(context, Class.forName("com.galnovik.android.melridex.activity.EntryActivity"));
			IpApplication application = (IpApplication) context.getApplicationContext();
			intent.putExtra("userid", application.getUserId_2());
			intent.putExtra("deviceid", application.getDeviceId_2());
			intent.putExtra("userType", application.getRealNameState());
			intent.putExtra("sessionToken", application.getSessionToken());
			intent.putExtra("sessionRandom", application.getSessionRandom());
			intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the cloud drive's open screens (they register with the module's own activity list).
	 */
	public static void removeAllActivity() {
		com.common.app.IpApplication.getInstance().removeALLActivity();
	}
}
