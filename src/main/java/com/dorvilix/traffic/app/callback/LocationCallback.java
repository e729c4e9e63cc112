package com.dorvilix.traffic.app.callback;

public interface LocationCallback {
	void onLocation(String latitude, String lontitude);
}
