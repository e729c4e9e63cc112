/*
 * Shows a Baidu map and searches points of interest, drawing the results as markers on the map.
 * Pressing the search button runs a city keyword search built from the three text fields. When the
 * intent carries a query, the fields are filled in and a search runs at once: a nearby search if
 * the location extra parses, otherwise the same city search. One listener handles every search. It
 * draws matches, or shows a toast for no result or an error. Lifecycle calls are forwarded to the
 * MapView.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

public class MapPoiSearchActivity extends BaseActivity {

	private PoiSearch mPoiSearch = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap = null;
	private EditText edtCity;
	private EditText edtPosition;
	private EditText edtName;
	private Button butSearch;
	private String query;
	private String city;
	private String region;
	private int radius;
	RelativeLayout butBack;
	TextView textTitle;
	String location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search);
		city = this.getIntent().getStringExtra("city");
		region = this.getIntent().getStringExtra("region");
		query = this.getIntent().getStringExtra("query");
		// When the intent has no radius extra, 2000 is used, and only the nearby search reads it.
		radius = this.getIntent().getIntExtra("radius", 2000);
		location = this.getIntent().getStringExtra("location");
		edtCity = (EditText) findViewById(R.id.poi_city);
		edtPosition = (EditText) findViewById(R.id.poi_position);
		edtName = (EditText) findViewById(R.id.poi_name);
		butSearch = (Button) findViewById(R.id.poi_search);

		mMapView = (MapView) findViewById(R.id.bmapView);
		butBack = (RelativeLayout) findViewById(R.id.btn_left);
		butBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Tracker.onClick(view);
				finish();

			}
		});

		mPoiSearch = PoiSearch.newInstance();
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("智能语音");
		mBaiduMap = mMapView.getMap();
		// Starting camera at fixed coordinates and zoom 18. It stays there until a successful
		// search calls zoomToSpan.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				32.046089784496, 118.79578179689), 18));

		butSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Tracker.onClick(view);
				// The keyword is the position and the name joined by one space: position "A" and
				// name "B" give "A B".
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(edtCity.getText().toString()).keyword(
								edtPosition.getText().toString() + " "
										+ edtName.getText().toString()));

			}
		});

		// This listener is registered before the automatic search below, so that search's result
		// also reaches it.
		mPoiSearch
				.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
					@Override
					public void onGetPoiResult(PoiResult result) {
						// A null result or RESULT_NOT_FOUND shows the "not found" toast. Any other
						// error code that is not NO_ERROR falls through to the generic error
						// toast.
						if (result == null
								|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
							Toast.makeText(MapPoiSearchActivity.this, "抱歉，未找到结果",
									Toast.LENGTH_LONG).show();
							return;
						}

						if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							// Old markers are cleared before the new overlay is added. The overlay
							// also becomes the marker click listener, so taps reach onPoiClick.
							mBaiduMap.clear();
							MyPoiOverlay ppov = new MyPoiOverlay(mBaiduMap);
							mBaiduMap.setOnMarkerClickListener(ppov);
							ppov.setData(result);
							ppov.addToMap();
							ppov.zoomToSpan();
							return;
						}

						Toast.makeText(MapPoiSearchActivity.this, "搜索出错",
								Toast.LENGTH_LONG).show();
					}

					// Detail and indoor results are received but not acted on.
					@Override
					public void onGetPoiDetailResult(PoiDetailResult result) {
					}

					@Override
					public void onGetPoiDetailResult(
							PoiDetailSearchResult poiResult) {

					}

					@Override
					public void onGetPoiIndoorResult(
							PoiIndoorResult poiIndoorResult) {

					}

				});
		if (query != null) {

			// The city is set to a fixed value, overwriting whatever the "city" extra held.
			city = "南京";
			edtCity.setText(city);
			edtPosition.setText(region);
			edtName.setText(query);
			// The nearby search uses only the name as keyword, without the region, within the
			// given radius around the parsed point.
			if (PortalInfoUtils.parseLatLng(location) != null) {
				LatLng latLng = PortalInfoUtils.parseLatLng(location);
				mPoiSearch
						.searchNearby((new PoiNearbySearchOption()
								.location(new LatLng(latLng.latitude,
										latLng.longitude))).keyword(
								edtName.getText().toString()).radius(radius));
			} else {
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(edtCity.getText().toString()).keyword(
								edtPosition.getText().toString() + " "
										+ edtName.getText().toString()));
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}


	@Override
	public void onDestroy() {
		// The search instance is released first. mMapView is set to null afterwards, so nothing
		// may touch it after this call.
		mPoiSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			// Returning true reports the marker click as handled.
			super.onPoiClick(index);
			getPoiResult().getAllPoi().get(index);
			return true;
		}
	}

}
