package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;

import java.util.Arrays;
import java.util.List;

/** Shared helpers of the hospital reservation screens and of the request stack's local hospital tables. */
public final class ReservationUtil {

	private static final String TAG = "reservation";
	/** True while the hospital tables are being updated from the server. */
	static boolean gettingData = false;
	/** The last table update's failure, "" when it went through. */
	static String errorMsg = "";

	private ReservationUtil() {
	}

	public static boolean isGettingData() {
		return gettingData;
	}

	public static String getErrorMsg() {
		return errorMsg;
	}

	/** The toast for a request that failed on the network (status code of the failed request). */
	public static void showNetWorkError(Context context, int code) {
		Toast.makeText(context, context.getString(R.string.reservation_network_error, code), Toast.LENGTH_SHORT).show();
	}

	public static void log(String msg) {
		log(msg, false);
	}

	/** {@code always}: logged as a warning, so it shows in release logs too. */
	public static void log(String msg, boolean always) {
		if (always) {
			Log.w(TAG, msg);
		} else {
			Log.d(TAG, msg);
		}
	}

	public static String arrayToString(String[] array) {
		return Arrays.toString(array);
	}

	/** Sets each hospital's distance (km) from the last location; the list is returned as it is. */
	public static List fillDisntance(List list) {
		BDLocation here = IpApplication.getInstance().getCurLocation();
		if (here == null || list == null) {
			return list;
		}
		float[] meters = new float[1];
		for (Object item : list) {
			ReservationHospital hospital = (ReservationHospital) item;
			try {
				Location.distanceBetween(here.getLatitude(), here.getLongitude(),
						Double.parseDouble(hospital.getLatitude()), Double.parseDouble(hospital.getLongitude()), meters);
				hospital.setDistance(meters[0] / 1000.0);
			} catch (Exception e) {
				// a hospital without coordinates keeps distance 0
			}
		}
		return list;
	}
}
