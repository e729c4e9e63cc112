/*
 * Process-wide singleton for the bus module's shared state: open activities, one user record and
 * the latest location fix, all held as strings. setLocation writes a fix to the fields, persists
 * it to SharedPreferences and then notifies each registered LocationCallback. addLocationEvent
 * replays the current fix to a new callback once one exists.
 */
package com.dorvilix.traffic.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvilix.traffic.app.callback.LocationCallback;
import com.dorvilix.traffic.app.util.MyConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the bus module inside the portal app: the open screens, the current user and the last
 * location, which it hands to the registered listeners and stores under MyConstants.PREF_TAG.
 */
public class App {
	private static App instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private final List<LocationCallback> locationEvents = new ArrayList<LocationCallback>();
	private final UserBean currentUser = new UserBean();
	private String latitude = "";
	private String lontitude = "";
	private String address = "";

	/**
	 * Created lazily on first call, and synchronized so concurrent first calls still get one
	 * instance.
	 */
	public static synchronized App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Walks backwards so that removing a finishing activity does not shift indices still to be
		// visited; the new activity is added even if it is already listed.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		activities.add(activity);
	}

	public UserBean getCurrentUserBean() {
		return currentUser;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLontitude() {
		return lontitude;
	}

	public String getAddress() {
		return address;
	}

	public void addLocationEvent(LocationCallback callback) {
		locationEvents.add(callback);
		// An empty latitude means no fix has been set yet, so the callback waits for the next
		// setLocation.
		if (latitude.length() > 0) {
			callback.onLocation(latitude, lontitude);
		}
	}

	public void removeLocationEvent(LocationCallback callback) {
		locationEvents.remove(callback);
	}

	/**
	 * A new fix: kept, stored for later starts, and handed to each listener.
	 */
	public void setLocation(Context context, String latitude, String lontitude, String address) {
		this.latitude = latitude;
		this.lontitude = lontitude;
		// A null address is kept as empty, so getAddress and the saved preference are never null.
		this.address = address == null ? "" : address;
		SharedPreferences sp = context.getSharedPreferences(MyConstants.PREF_TAG, Context.MODE_PRIVATE);
		sp.edit().putString(MyConstants.PREF_LATITUDE, latitude).putString(MyConstants.PREF_LONTITUDE, lontitude)
				.putString(MyConstants.PREF_ADDRESS, this.address).apply();
		// Notifies over a copy, so a callback may add or remove listeners without disturbing this
		// loop.
		for (LocationCallback callback : new ArrayList<LocationCallback>(locationEvents)) {
			callback.onLocation(latitude, lontitude);
		}
	}

	public static class UserBean {
		private String userId = "";

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
