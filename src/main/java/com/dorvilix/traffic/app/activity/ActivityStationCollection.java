package com.dorvilix.traffic.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.adapter.AdapterSearchStation;
import com.dorvilix.traffic.app.api.ApiClient;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.vo.Station;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The stations the logged-in user (Constant.token) collected.
 */
public class ActivityStationCollection extends BaseActivity implements View.OnClickListener,
		Callback<List<Station>> {
	private final ArrayList<Station> stations = new ArrayList<Station>();
	private AdapterSearchStation adapter;

	@Override
	protected int getId() {
		return R.layout.st_activity_list;
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.st_collect_title);
		adapter = new AdapterSearchStation(this, stations);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		showProgressDialog("正在加载数据", false);
		ApiClient.getStApiClient().getCollectStations(Constant.token, this);
	}

	@Override
	protected void addListener() {
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void success(List<Station> list, Response response) {
		closeProgressDialog();
		stations.clear();
		if (list != null) {
			stations.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void failure(RetrofitError error) {
		closeProgressDialog();
		showToast(error.getMessage());
	}
}
