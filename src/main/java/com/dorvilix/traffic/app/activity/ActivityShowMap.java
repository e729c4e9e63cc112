package com.dorvilix.traffic.app.activity;

import android.view.View;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.fragment.FragmentShowMap;
import com.dorvilix.traffic.app.vo.Station;

/**
 * A station on the map (extras "st" and "lineId"), shown by FragmentShowMap.
 */
public class ActivityShowMap extends BaseActivity implements View.OnClickListener {

	@Override
	protected int getId() {
		return R.layout.st_activity_traffic_search;
	}

	@Override
	protected void initView() {
		Station station = (Station) getIntent().getSerializableExtra("st");
		((TextView) findViewById(R.id.title)).setText(station == null ? "" : station.getStatName());
		findViewById(R.id.btn_overflow).setVisibility(View.INVISIBLE);
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_content, FragmentShowMap.newInstance(getIntent().getExtras())).commit();
		}
	}

	@Override
	protected void addListener() {
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
