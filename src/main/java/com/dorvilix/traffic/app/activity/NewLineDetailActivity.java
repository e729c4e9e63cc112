package com.dorvilix.traffic.app.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.api.ApiClient;
import com.dorvilix.traffic.app.model.LineInfo;
import com.dorvilix.traffic.app.model.LineStatRealInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The buses of one line and direction (extras "lineId", "direct"), the followed one ("equId")
 * marked.
 */
public class NewLineDetailActivity extends BaseActivity implements View.OnClickListener,
		Callback<LineStatRealInfo> {
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected int getId() {
		return R.layout.st_activity_list;
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("lineId"));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		showProgressDialog("正在加载数据", false);
		ApiClient.getStApiClient().getLineStatReal(getIntent().getStringExtra("lineId"),
				getIntent().getStringExtra("direct"), this);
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
	public void success(LineStatRealInfo info, Response response) {
		closeProgressDialog();
		rows.clear();
		String equId = getIntent().getStringExtra("equId");
		if (info != null && info.getBusPredicts() != null) {
			for (LineInfo bus : info.getBusPredicts()) {
				rows.add(bus.getEquId().equals(equId) ? bus.getEquId() + " ★" : bus.getEquId());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void failure(RetrofitError error) {
		closeProgressDialog();
		showToast(error.getMessage());
	}
}
