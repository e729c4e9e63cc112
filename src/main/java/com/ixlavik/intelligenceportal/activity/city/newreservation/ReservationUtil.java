package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.tool.onekeyshare.OnekeyShare;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDetailEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctorHao;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationTableVersionList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

	/**
	 * Brings the local hospital tables up to the server's: the tables' versions (2821), then each table
	 * whose version changed (2804, one table a request) into the local database (-1013, -1008). While it
	 * runs isGettingData() holds; it ends with getErrorMsg() "" (or the failure) and tells the waiting
	 * screen.
	 */
	public static void syncTables(Context context) {
		if (gettingData) {
			return;
		}
		gettingData = true;
		errorMsg = null;
		final List<String> due = new ArrayList<String>();
		final RequestSender[] http = new RequestSender[1];
		http[0] = new RequestSender(context.getApplicationContext(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Map<String, Object> params = new HashMap<String, Object>();
				try {
					switch (msg.what) {
					case 2821:
						ParseResponse1 versions = (ParseResponse1) msg.obj;
						if (versions.getHeader().getRetStatus() != 0) {
							throw new IllegalStateException(versions.getHeader().getRetMessage());
						}
						params.put("versions", ((ReservationTableVersionList) versions.getBody()).getTableList());
						http[0].sendRequestWithParams(-1006, params);
						return;
					case -1006:
						http[0].sendRequestWithParams(-1012, params);
						return;
					case -1012:
						due.addAll((List<String>) msg.obj);
						break;
					case 2804:
						params.put("sqlJson", new JSONObject((String) msg.obj).getJSONObject("body"));
						http[0].sendRequestWithParams(-1013, params);
						return;
					case -1013:
						params.put("tableName", due.remove(0));
						http[0].sendRequestWithParams(-1008, params);
						return;
					default:
						break;
					}
					if (!due.isEmpty()) {
						Map<String, String> table = new HashMap<String, String>();
						table.put("tableName", due.get(0));
						http[0].sendEncryptedRequest(2804, table);
						return;
					}
					errorMsg = "";
				} catch (Exception e) {
					errorMsg = String.valueOf(e);
				}
				gettingData = false;
				log("--updatedatafinished-- " + errorMsg, true);
				if (ReservationWaitingActivity.getInstance() != null) {
					ReservationWaitingActivity.getInstance().updateFinished();
				}
			}
		});
		http[0].sendEncryptedRequest(2821, new HashMap<String, String>());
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

	/** Identity document types of a family member: {code, name}; "0" (ID card) carries the birth date itself. */
	public static final String[][] RESERVATION_ID_TYPES = {
			{"0", "身份证"}, {"1", "护照"}, {"2", "军官证"}, {"3", "港澳居民来往内地通行证"}, {"4", "台湾居民来往大陆通行证"}};

	/** Radius of the "near by" hospital list, km. */
	private static final double NEAR_BY_KM = 5;

	private static ReservationDoctor curDoctor;
	private static LatLng curLocation;

	/** The booking account signed in to the hospital service (the 12320 account and its holder). */
	public static final class CurrentAccount {
		private static String yuyueAccount;
		private static String password;
		private static String idnumber;
		private static String name;
		private static String phone;
		private static String nick;

		private CurrentAccount() {
		}

		public static String getYuyueAccount() {
			return yuyueAccount;
		}

		public static void setYuyueAccount(String value) {
			yuyueAccount = value;
		}

		public static String getPassword() {
			return password;
		}

		public static void setPassword(String value) {
			password = value;
		}

		public static String getIdnumber() {
			return idnumber;
		}

		public static void setIdnumber(String value) {
			idnumber = value;
		}

		public static String getName() {
			return name;
		}

		public static void setName(String value) {
			name = value;
		}

		public static String getPhone() {
			return phone;
		}

		public static void setPhone(String value) {
			phone = value;
		}

		public static String getNick() {
			return nick;
		}

		public static void setNick(String value) {
			nick = value;
		}
	}

	/** The doctor a list row handed on to the doctor's detail screen. */
	public static ReservationDoctor getCurDoctor() {
		return curDoctor;
	}

	public static void setCurDoctor(ReservationDoctor doctor) {
		curDoctor = doctor;
	}

	/** The last location the hospital chooser got, null before the first fix. */
	public static LatLng getCurLocation() {
		return curLocation;
	}

	public static void setCurLocation(LatLng location) {
		curLocation = location;
	}

	/** The hospitals within NEAR_BY_KM of the last location, nearest first, each with its distance set. */
	public static List<ReservationHospital> getNearByHospital(List<ReservationHospital> hospitals) {
		List<ReservationHospital> near = new ArrayList<ReservationHospital>();
		if (curLocation == null || hospitals == null) {
			return near;
		}
		float[] meters = new float[1];
		for (ReservationHospital hospital : hospitals) {
			try {
				Location.distanceBetween(curLocation.latitude, curLocation.longitude,
						Double.parseDouble(hospital.getLatitude()), Double.parseDouble(hospital.getLongitude()), meters);
			} catch (Exception e) {
				continue; // no coordinates
			}
			if (meters[0] / 1000.0 <= NEAR_BY_KM) {
				hospital.setDistance(meters[0] / 1000.0);
				near.add(hospital);
			}
		}
		Collections.sort(near, new Comparator<ReservationHospital>() {
			@Override
			public int compare(ReservationHospital a, ReservationHospital b) {
				return Double.compare(a.getDistance(), b.getDistance());
			}
		});
		return near;
	}

	private static Calendar parseDate(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			return c;
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** "2024-05-06" as "星期一"; "" for a text that is no date. */
	public static String getWeekString(String date) {
		Calendar c = parseDate(date);
		if (c == null) {
			return "";
		}
		return "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/** "2024-05-06" as "05-06" for the clinic cells; other text as it is. */
	public static String getFormatDate(String date) {
		Calendar c = parseDate(date);
		return c == null ? date : new SimpleDateFormat("MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** A fetch time "yyyyMMddHHmm[ss]" as "yyyy-MM-dd HH:mm"; other text as it is. */
	public static String getFormatTime(String time) {
		if (time == null || !time.matches("\\d{12}(\\d{2})?")) {
			return time;
		}
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12);
	}

	/** A booking's state as shown; "" for the states the detail screen hides. */
	public static String getStateName(String state) {
		if ("0".equals(state)) {
			return "已取消";
		} else if ("1".equals(state)) {
			return "预约成功";
		} else if ("2".equals(state)) {
			return "待就诊";
		} else if ("3".equals(state)) {
			return "已就诊";
		} else if ("4".equals(state)) {
			return "已爽约";
		} else if ("5".equals(state)) {
			return "已停诊";
		} else if ("6".equals(state)) {
			return "已过期";
		}
		return "";
	}

	public static String getIdtypeCodeByIndex(int index) {
		return RESERVATION_ID_TYPES[index][0];
	}

	public static String getIdtypeNameByIndex(int index) {
		return RESERVATION_ID_TYPES[index][1];
	}

	public static String getIdtypeNameByCode(String code) {
		for (String[] type : RESERVATION_ID_TYPES) {
			if (type[0].equals(code)) {
				return type[1];
			}
		}
		return "";
	}

	/**
	 * Segmented schedules: the entries of one work date become one entry (the first of that date)
	 * holding the time slots of all of them, in the order the dates come.
	 */
	public static List<ReservationDoctorHao> groupReservationHaoByDate(List<ReservationDoctorHao> haos) {
		Map<String, ReservationDoctorHao> byDate = new LinkedHashMap<String, ReservationDoctorHao>();
		if (haos == null) {
			return new ArrayList<ReservationDoctorHao>();
		}
		for (ReservationDoctorHao hao : haos) {
			ReservationDoctorHao day = byDate.get(hao.getWorkDate());
			if (day == null) {
				day = hao;
				List<ReservationDetailEntity> slots = new ArrayList<ReservationDetailEntity>();
				if (hao.getReservtionDetailEntity() != null) {
					slots.addAll(hao.getReservtionDetailEntity());
				}
				day.setReservtionDetailEntity(slots);
				byDate.put(hao.getWorkDate(), day);
			} else if (hao.getReservtionDetailEntity() != null) {
				day.getReservtionDetailEntity().addAll(hao.getReservtionDetailEntity());
			}
		}
		return new ArrayList<ReservationDoctorHao>(byDate.values());
	}

	/** The list of work dates to pick one from; the selected one is checked. */
	public static Dialog showReservationHaoPopupDialog(Activity activity, List<ReservationDoctorHao> haos,
			AdapterView.OnItemClickListener listener, int selected) {
		List<String> dates = new ArrayList<String>();
		for (ReservationDoctorHao hao : haos) {
			dates.add(hao.getWorkDate() + " " + getWeekString(hao.getWorkDate()));
		}
		ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, dates));
		list.setItemChecked(selected, true);
		list.setOnItemClickListener(listener);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(list);
		dialog.show();
		return dialog;
	}

	/** The doctor's photo cut round, with a white border. */
	public static Bitmap getHeadIconWithBorder(Bitmap icon) {
		int size = Math.min(icon.getWidth(), icon.getHeight());
		int border = Math.max(2, size / 20);
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		Bitmap inner = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas innerCanvas = new Canvas(inner);
		innerCanvas.drawCircle(size / 2f, size / 2f, size / 2f - border, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		innerCanvas.drawBitmap(icon, (size - icon.getWidth()) / 2f, (size - icon.getHeight()) / 2f, paint);
		canvas.drawBitmap(inner, 0, 0, null);
		return out;
	}

	private static void share(Context context, String text) {
		OnekeyShare share = new OnekeyShare();
		share.setTitle(context.getString(R.string.reservation_share_title));
		share.setText(text);
		share.show(context);
	}

	/** Shares the booking service. */
	public static void showShareReservation(Activity activity) {
		share(activity, activity.getString(R.string.reservation_share_text));
	}

	/** Shares a booking made, with how many bookings the doctor has now. */
	public static void showShareReservationResult(Activity activity, String count) {
		share(activity, activity.getString(R.string.reservation_share_result, count));
	}

	/** Shares a doctor's page: the hospital and the doctor. */
	public static void shwoShareReservationDoctorDetail(Activity activity, View view, String hosName, String docName) {
		share(activity, activity.getString(R.string.reservation_share_doctor, hosName, docName));
	}
}
