package com.dorvilix.traffic.app.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvilix.traffic.app.App;
import com.dorvilix.traffic.app.BasePreference;
import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.api.ApiClient;
import com.dorvilix.traffic.app.fragment.FragmentTrafficSeaerch;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.view.HomeMenuPopupWindow;

/**
 * Entry of the bus module, started by the portal with the extras "userId" and "token": the station
 * and line search (FragmentTrafficSeaerch), fed by the device location. The overflow menu rates
 * the last followed bus (TrafficSearchActivity$3) or opens the route search.
 */
public class TrafficSearchActivity extends BaseActivity implements View.OnClickListener,
		HomeMenuPopupWindow.HomeMoreEvent, LocationListener {

	ImageButton btn_overflow;
	private HomeMenuPopupWindow menuPopupWindow;
	private LocationManager locationManager;

	@Override
	protected int getId() {
		return R.layout.st_activity_traffic_search;
	}

	@Override
	protected void initView() {
		App.getInstance().addActivity(this);
		String userId = getIntent().getStringExtra("userId");
		App.getInstance().getCurrentUserBean().setUserId(userId == null ? "" : userId);
		Constant.token = getIntent().getStringExtra("token");

		((TextView) findViewById(R.id.title)).setText(R.string.st_search_title);
		btn_overflow = (ImageButton) findViewById(R.id.btn_overflow);
		menuPopupWindow = new HomeMenuPopupWindow(this, this);
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_content, FragmentTrafficSeaerch.newInstance(getIntent().getExtras())).commit();
		}
		startLocation();
	}

	@Override
	protected void addListener() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		btn_overflow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v == btn_overflow) {
			menuPopupWindow.showAsDropDown(btn_overflow);
		}
	}

	@Override
	public void onClickScoreEvent() {
		menuPopupWindow.dismiss();
		showProgressDialog("正在加载数据", false);
		BasePreference pref = BasePreference.getInstance(this);
		ApiClient.getStApiClient().getLineStatReal(pref.getLastLineId(), pref.getDirection(),
				new TrafficSearchActivity$3(this));
	}

	@Override
	public void onClickChangeLineEvent() {
		menuPopupWindow.dismiss();
		Intent intent = new Intent(this, SmartTrafficMainActivity.class);
		intent.putExtra("userId", App.getInstance().getCurrentUserBean().getUserId());
		startActivity(intent);
	}

	private void startLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				onLocationChanged(last);
			}
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this);
		} catch (SecurityException e) {
			showToast("无法定位");
		} catch (IllegalArgumentException e) {
			showToast("无法定位");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		App.getInstance().setLocation(this, String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude()), null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
	}
}
