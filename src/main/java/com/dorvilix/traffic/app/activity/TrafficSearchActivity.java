package com.dorvilix.traffic.app.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvilix.traffic.app.App;
import com.dorvilix.traffic.app.BasePreference;
import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.api.ApiClient;
import com.dorvilix.traffic.app.fragment.FragmentTrafficSeaerch;
import com.dorvilix.traffic.app.model.EvaInfo;
import com.dorvilix.traffic.app.model.LineStatRealInfo;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.util.gps.GPSUtil;
import com.dorvilix.traffic.app.view.HomeMenuPopupWindow;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Entry of the bus module, started by the portal with the extras "userId" and "token": the station
 * and line search (FragmentTrafficSeaerch), fed by the device location. The overflow menu rates
 * the last followed bus (LineStatRealCallback) or opens the route search.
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
				new LineStatRealCallback(this));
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

	/**
	 * Retrofit callback for the line's real-time status. Both outcomes close the progress dialog
	 * first, so it never stays open.
	 */
	private static class LineStatRealCallback
			implements Callback<LineStatRealInfo>
	{
		final TrafficSearchActivity activity;

		LineStatRealCallback(TrafficSearchActivity activity)
		{
			this.activity = activity;
		}

		public void failure(RetrofitError error)
		{
			this.activity.closeProgressDialog();
		}

		public void success(LineStatRealInfo info, Response response)
		{
			this.activity.closeProgressDialog();
			EvaInfo evaInfo = null;
			if (info != null && info.getBusPredicts() != null)
			{
				int evaMaxDis = info.getEvaMaxDis();
				// Find the evaluation belonging to the stored equipment
				for (int index = 0; index < info.getBusPredicts().size(); index++)
				{
					// Only the first prediction whose equipment id matches the stored one is used. If
					// none matches, evaInfo stays null and nothing opens.
					if (info.getBusPredicts().get(index).getEquId().equals(BasePreference.getInstance(this.activity).getEquId()))
					{
						evaInfo = info.getBusPredicts().get(index).getEvaluate();
						break;
					}
				}
				// An empty latitude string means there is no current position, so the distance check
				// and the detail screen are both skipped.
				if ((evaInfo != null) && (evaInfo.getLocation() != null) && (!App.getInstance().getLatitude().equals("")))
				{
					double distance = GPSUtil.getDistance(evaInfo.getLocation().getLat(), evaInfo.getLocation().getLon(), Double.valueOf(App.getInstance().getLatitude()), Double.valueOf(App.getInstance().getLontitude()));
					// Too far away to evaluate: hide the button instead of opening the detail
					if (distance > evaMaxDis)
					{
						// Invisible rather than gone, so the button keeps its layout space.
						this.activity.btn_overflow.setVisibility(View.INVISIBLE);
						return;
					}
					// The detail screen takes line, direction and equipment id from stored
					// preferences, not from this response.
					Intent intent = new Intent(this.activity, NewLineDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("lineId", BasePreference.getInstance(this.activity).getLastLineId());
					bundle.putString("direct", BasePreference.getInstance(this.activity).getDirection());
					bundle.putString("equId", BasePreference.getInstance(this.activity).getEquId());
					intent.putExtras(bundle);
					this.activity.startActivity(intent);
				}
			}
		}
	}
}
