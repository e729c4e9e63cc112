/*
 * Background service that counts steps by one of three paths chosen in onCreate. Models listed in
 * configuration use a StepDetector on the accelerometer; otherwise the hardware step-counter
 * sensor is used when the platform reports one, and failing that the service runs its own
 * gravity-projection filter on the accelerometer. Both accelerometer paths feed a StepCounter,
 * whose listener writes today's total to the step database and forwards it to a single registered
 * StepCallback. The hardware path instead keeps a per-day baseline of the sensor's cumulative
 * count in HardwareStepCounter. Clients bind through StepBinder, and the last total is kept in the
 * "state" preferences across restarts.
 */
package com.ixlavik.intelligenceportal.step;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.step.stepdb.SumUtil;
import com.ixlavik.intelligenceportal.utils.ForegroundServiceHelper;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StepService extends Service implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor stepSensor;
	private StepDetector stepDetector;
	private StepCounter stepCounter;
	private boolean stepCounterSupported = false;
	/**
	 * Holds the last raw hardware counter reading seen; the first non-zero reading only sets it.
	 */
	int preRecordSteps = 0;
	private AccelerationFilter accelFilter;

	/**
	 * Cached device model, filled lazily by getDevModuleID.
	 */
	public static String devModuleID = "";

	private SharedPreferences prefs;
	private StepStore stepStore;
	private SharedPreferences stateStore;
	private SharedPreferences.Editor stateEditor;

	private int steps;
	private NotificationManager notificationManager;
	com.ixlavik.intelligenceportal.step.stepdb.StepDao mDBManager;

	private StepCallback callback;

	/**
	 * True only while reloadSettings re-notifies listeners, so that stepListener adds no step
	 * during that pass.
	 */
	private boolean reloading = false;

	private final IBinder binder = new StepBinder();

	int threeStepCount = 0;
	long threeStepTime = 0L;
	int cur = 0;

	public interface StepCallback {
		public void onStepsChanged(int count);
	}

	private boolean deviceSupported = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// From API 26 a helper starts the foreground notification. Older versions call
		// startForeground through reflection and, if it cannot be found, post a plain notification
		// with id 0.
		if (Build.VERSION.SDK_INT >= 26) {
			ForegroundServiceHelper.startForegroundNotification(this);
		} else {
			notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

			try {
				startForegroundMethod = StepService.class.getMethod("startForeground", startForegroundParams);
				stopForegroundMethod = StepService.class.getMethod("stopForeground", stopForegroundParams);
			} catch (NoSuchMethodException e) {
				startForegroundMethod = null;
				stopForegroundMethod = null;
			}

			Notification notification = new Notification();

			if (startForegroundMethod != null) {
				// The reflective startForeground call uses notification id 1, and onDestroy later
				// calls stopForeground with true.
				startForegroundArgs[0] = 0x01;
				startForegroundArgs[1] = notification;
				try {
					startForegroundMethod.invoke(this, startForegroundArgs);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} else {
				notificationManager.notify(0x00, notification);
			}
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		stepStore = new StepStore(prefs);
		stateStore = getSharedPreferences("state", 0);
		// The device-list check comes first, so a listed model uses StepDetector even if it also
		// has a hardware step counter.
		if (isStepCounterDevice()) {
			stepDetector = new StepDetector();
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(stepDetector, stepSensor, SensorManager.SENSOR_DELAY_UI);

			stepCounter = new StepCounter(this.stepStore);
			// Restores the total saved by onDestroy. setSteps runs before the listener is added,
			// so this restore writes nothing to the database.
			steps = stateStore.getInt("steps", 0);
			stepCounter.setSteps(steps);
			stepCounter.addListener(stepListener);
			// The detector reports to the counter, which then calls stepListener; this chain links
			// the sensor to the database.
			stepDetector.listeners.add(stepCounter);

			// Sets the detector threshold for this model and pushes the stored total to the
			// callback without adding a step.
			reloadSettings();
		} else {
			// 4.4及以上系统版本支持硬件计步
			PackageManager pm = getPackageManager();

			// Hardware counting is tried only on API levels above 18; below that the feature check
			// is skipped and the filter path is used.
			if (Build.VERSION.SDK_INT > 18) {
				stepCounterSupported = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);

			}
			if (!stepCounterSupported) { // 不支持硬件计步
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_GAME);
				accelFilter = new AccelerationFilter();

				stepCounter = new StepCounter(this.stepStore);
				steps = stateStore.getInt("steps", 0);
				stepCounter.setSteps(steps);
				stepCounter.addListener(stepListener);
				// The filter calls this counter directly for each step it finds in
				// filterAccelerometer.
				accelFilter.counter = stepCounter;
			} else {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// The final 0 is the maximum report latency in microseconds, which asks for events
				// without batching delay.
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
				        SensorManager.SENSOR_DELAY_UI, 0);
			}
		}
	}

	public void reloadSettings() {
		prefs = PreferenceManager.getDefaultSharedPreferences(StepService.this);

		if (stepDetector != null) {
			String DevModuleID = getDevModuleID(this).toUpperCase();

			// Models are matched by upper-cased name prefix; unlisted models and the "SC" prefix
			// both get 5.0.
			if (DevModuleID.startsWith("MI"))
				this.stepDetector.threshold = 4.9F;
			else if (DevModuleID.startsWith("HUAWEI"))
				this.stepDetector.threshold = 3.5F;
			else if (DevModuleID.startsWith("SC"))
				this.stepDetector.threshold = 5.0F;
			else if (DevModuleID.startsWith("VIVO"))
				this.stepDetector.threshold = 4.0F;
			else if (DevModuleID.startsWith("COOLPAD"))
				this.stepDetector.threshold = 4.5F;
			else {
				this.stepDetector.threshold = 5.0F;
			}
		}

		if (stepCounter != null) {
			// The flag is cleared in finally, so a failure in a listener cannot leave later
			// notifications adding zero steps.
			reloading = true;
			try {
				stepCounter.notifyListeners();
			} finally {
				reloading = false;
			}
		}
	}

	public static String getDevModuleID(Context activity) {
		// Returns the cached model once it is set; otherwise reads Build.MODEL and caches it for
		// later calls.
		if (!isEmpty(devModuleID))
			return devModuleID;
		Build build = new Build();
		devModuleID = build.MODEL;
		return devModuleID;
	}

	public static boolean isEmpty(String I) {
		// Treats null, whitespace-only text and the literal text "null" as empty.
		return (I == null) || (I.trim().length() == 0) || (I.equals("null"));
	}

	public void resetValues() {
		// Resets only the in-memory counter; this call does not clear today's database total.
		stepCounter.setSteps(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* Try to stop the foreground service. */
		if (Build.VERSION.SDK_INT < 26) {
			if (stopForegroundMethod != null) {
				stopForegroundArgs[0] = Boolean.TRUE;
				try {
					stopForegroundMethod.invoke(this, stopForegroundArgs);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} else {
				notificationManager.cancel(0x00);
			}
		}
		// Repeats the device-list check to pick which listener to unregister. Because
		// deviceSupported stays true once set, this matches onCreate's choice unless the list has
		// since come to include this model.
		if (isStepCounterDevice())
			sensorManager.unregisterListener(stepDetector);
		else {
			sensorManager.unregisterListener(this);
		}
		// Saves the last total reported by stepListener so that onCreate can restore it.
		stateEditor = stateStore.edit();
		stateEditor.putInt("steps", steps);
		stateEditor.commit();
		stopForeground(true);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			if (stepCounterSupported) {
				// TYPE_STEP_COUNTER reports a cumulative count since boot, so each reading is
				// turned into a per-day delta against a stored baseline.
				int count = (int) event.values[0];
				if (count <= 0) {
					return;
				}
				com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter stepCounter = com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter
				        .getInstance(this.getApplicationContext());
				saveSteps: try {

					// A lastSteps of -1 means no reading has arrived yet. A reading below
					// lastSteps skips saving and leaves lastSteps unchanged, so later readings are
					// skipped until they reach it again.
					if (com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.lastSteps == -1) // Init
						com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.lastSteps = count;
					else if (com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.lastSteps > count) {
						// Restart
						break saveSteps;
					}
					// The stored baseline time is reduced to a date and compared with today; a
					// different day starts a new baseline.
					Date now = Calendar.getInstance().getTime();
					boolean isChangeDate = false;
					String tmpString = stepCounter.getFirstStepsDateTime();
					if (!com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.isEmpty(tmpString)) {
						Date dbDate = stepCounter.dateTimeFormat.parse(tmpString);
						String curdatestring = stepCounter.dateFormat.format(now);
						String dbdatestring = stepCounter.dateFormat.format(dbDate);
						int cur = com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.compareStrings(curdatestring, dbdatestring);
						if (cur != 0) {
							isChangeDate = true;
						}
					}

					if (com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.isEmpty(stepCounter.getFirstStepsDateTime())
					        || isChangeDate) { // 如果当前历史步数是第一次，则直接保存步数和开机时间和当前时间
						// first time
						stepCounter.setFirstSteps(count);
						stepCounter.setFirstStepsDateTime(stepCounter.dateTimeFormat.format(now));
						stepCounter.recordSteps(0);
					} else {
						// 如果当前步数比历史第一次步数少，则表明重新开机
						if (count < stepCounter.getFirstSteps()) {
							// recalculate first time
							stepCounter.setFirstSteps(count);
							// The whole reading counts as new steps and becomes the new baseline.
							stepCounter.recordSteps(count);
							stepCounter.setFirstStepsDateTime(stepCounter.dateTimeFormat.format(now));
						} else {
							// Example: a baseline of 1000 and a reading of 1012 pass 12 to
							// recordSteps and move the baseline to 1012, so each event records
							// only new steps.
							stepCounter.recordSteps(count - stepCounter.getFirstSteps());
							stepCounter.setFirstSteps(count);
							stepCounter.setFirstStepsDateTime(stepCounter.dateTimeFormat.format(now));
						}
					}
					com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.lastSteps = count;

				} catch (Exception e) {
					// Any failure, such as a stored date that cannot be parsed, clears the
					// baseline and the stored newest-steps entries, so the next reading starts a
					// fresh day.
					stepCounter.setFirstSteps(0);
					stepCounter.setFirstStepsDateTime("");
					SharedPreferences.Editor editor = stepCounter.prefs.edit();
					editor.putString(com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.KEY_FIRST_STEPS_POWERON_DATETIME,
					        com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.encode(String.valueOf("")));
					editor.commit();
					stepCounter.stepDate = "";
					editor = stepCounter.prefs.edit();
					editor.putString(com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.KEY_NEWEST_STEPS,
					        com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.encode(String.valueOf("0")));
					editor.commit();
					stepCounter.stepCount = 0;

					editor = stepCounter.prefs.edit();
					editor.putString(com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.KEY_NEWEST_STEPS_DATETIME,
					        com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.encode(String.valueOf("")));
					editor.commit();
					stepCounter.startDateTime = "";
					editor = stepCounter.prefs.edit();
					editor.putString(com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.KEY_NEWEST_STEPS_POWERON_DATETIME,
					        com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.encode(String.valueOf("")));
					editor.commit();
					stepCounter.powerOnDateTime = "";

					com.ixlavik.intelligenceportal.step.stepdb.HardwareStepCounter.writeLog("error:" + e.getMessage());
					e.printStackTrace();
				}

				if (preRecordSteps == 0) {
					preRecordSteps = (int) event.values[0];
					return;
				}
				preRecordSteps = (int) event.values[0];
			} else {
				filterAccelerometer(event);
			}
		} catch (Exception e) {
			// Errors on either path are printed and dropped, so the listener keeps receiving
			// events.
			e.printStackTrace();
		}

	}

	/**
	 * Appends one line of thread id, time and step count to systemstep.txt in the app directory;
	 * any I/O error is ignored.
	 */
	public static void recordStep(int steps) {
		try {
			String path = AppFileUtils.getIxlavikDir() + "/systemstep.txt";
			File f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f, true);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = formatter.format(new Date());
			String bytes = Thread.currentThread().getId() + "    " + time + "    " + steps + "\n";
			fos.write(bytes.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// you should check sensor
	}

	private StepCounter.StepsChangedListener stepListener = new StepCounter.StepsChangedListener() {
		@Override
		public void onStepsChanged() {
			// Each notification, including those from setSteps, goes through getCurrentSteps(),
			// which adds one step to today's database row; those from reloadSettings add none.
			steps = reloading ? getCurrentSteps(0) : getCurrentSteps();
			if (callback != null) {
				callback.onStepsChanged(steps);
			}

		}
	};
	/**
	 * Parameter types used to look up startForeground and stopForeground by reflection.
	 */
	private static final Class[] startForegroundParams = new Class[] {
	        int.class, Notification.class
	};
	private static final Class[] stopForegroundParams = new Class[] {
		boolean.class
	};

	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		// The default implementation receives these start flags in place of the incoming flags.
		return super.onStartCommand(intent, START_FLAG_REDELIVERY | START_FLAG_RETRY, startID);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void registerCallback(StepCallback pedometerCallback) {
		// Only one callback is held; a new registration replaces the previous one.
		this.callback = pedometerCallback;
	}

	public void unRegisterCallback(StepCallback callback) {
		// Clears whatever callback is set, regardless of the argument passed.
		this.callback = null;
	}

	/**
	 * Opens a new StepDao on every call. If today has no row (-1) it inserts 0; otherwise it
	 * stores the previous value plus one, for example 120 becomes 121. It then rereads the row.
	 */
	public int getCurrentSteps() {
		mDBManager = new com.ixlavik.intelligenceportal.step.stepdb.StepDao(this);
		com.ixlavik.intelligenceportal.step.stepdb.DatabaseInit.init();
		int cur = mDBManager.readTodaySteps();
		if (cur == -1)
			mDBManager.insertSteps(0);
		else
			mDBManager.updateSteps(cur + 1);
		return mDBManager.readTodaySteps();
	}

	/**
	 * Works like getCurrentSteps but adds step instead of one. With 0, as used on reload, a value
	 * of 120 stays 120 and a missing row becomes 0.
	 */
	public int getCurrentSteps(int step) {
		mDBManager = new com.ixlavik.intelligenceportal.step.stepdb.StepDao(this);
		com.ixlavik.intelligenceportal.step.stepdb.DatabaseInit.init();
		int cur = mDBManager.readTodaySteps();
		if (cur == -1)
			mDBManager.insertSteps(step);
		else
			mDBManager.updateSteps(cur + step);
		return mDBManager.readTodaySteps();
	}

	private boolean isStepCounterDevice() {
		// The configured list holds '$'-separated model names matched exactly against the app's
		// device model. deviceSupported is never reset, so once true it stays true for this
		// service.
		String stepCounterDevice = "";
		if (IpApplication.configMap != null && IpApplication.configMap.containsKey("stepCounterDevice")) {
			stepCounterDevice = IpApplication.configMap.get("stepCounterDevice").getValue();
		}
		String deviceModel = IpApplication.getInstance().getDeviceModel();
		String[] split = stepCounterDevice.split("\\$");
		for (int i = 0; i < split.length; i++) {
			if (split[i].equals(deviceModel)) {
				deviceSupported = true;
				break;
			}
		}

		return deviceSupported;
	}

	// 加速度在重力方向上的投影计步方式
	private void filterAccelerometer(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			AccelerationFilter filter = accelFilter;
			// event.timestamp is in nanoseconds, hence the 250000000 limit below for 250 ms.
			long timestamp = event.timestamp;
			float[] sample = new float[3];
			sample[0] = event.values[0];
			sample[1] = event.values[1];
			sample[2] = event.values[2];
			// count is raised before use, so the first sample goes to slot 1. The divisor below is
			// min(count, 50): 10 after ten samples, and 50 once the window is full.
			filter.count++;
			// 最近50个采样的滑动窗口
			filter.xHistory[filter.count % 50] = sample[0];
			filter.yHistory[filter.count % 50] = sample[1];
			filter.zHistory[filter.count % 50] = sample[2];

			float[] values = new float[3];
			values[0] = SumUtil.sum(filter.xHistory) / Math.min(filter.count, 50);
			values[1] = SumUtil.sum(filter.yHistory) / Math.min(filter.count, 50);
			values[2] = SumUtil.sum(filter.zHistory) / Math.min(filter.count, 50);

			float sum = 0;
			for (int i = 0; i < 3; i++) {
				sum += values[i] * values[i];
			}
			// The window mean approximates gravity; dividing it by its length gives a unit
			// direction.
			float norm = (float) Math.sqrt(sum);
			values[0] /= norm;
			values[1] /= norm;
			values[2] /= norm;

			// Projects the current sample onto that direction and subtracts the mean's length,
			// leaving the change along gravity. The last 10 of these values are summed.
			float currentZ = sample[0] * values[0] + sample[1] * values[1] + sample[2] * values[2] - norm;
			filter.index++;
			filter.projHistory[filter.index % 10] = currentZ;
			final float magnitude = SumUtil.sum(filter.projHistory);
			// 幅值上穿阈值且距上一步超过250毫秒时记一步
			if (magnitude > 4.0F && filter.lastMagnitude <= 4.0F && timestamp - filter.lastTriggerTime > 250000000L) {
				filter.counter.onStepDetected();
				filter.lastTriggerTime = timestamp;
			}
			filter.lastMagnitude = magnitude;
		}
	}

}
