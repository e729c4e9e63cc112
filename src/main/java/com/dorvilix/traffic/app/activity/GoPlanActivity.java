package com.dorvilix.traffic.app.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.model.LineTransitChilds;
import com.dorvilix.traffic.app.model.LineTransitItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One transit plan (extra "DATA") from "START" to "EMD", leg by leg.
 */
public class GoPlanActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int getId() {
		return R.layout.st_activity_list;
	}

	@Override
	protected void initView() {
		LineTransitItem item = (LineTransitItem) getIntent().getSerializableExtra("DATA");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("START") + " → "
				+ getIntent().getStringExtra("EMD"));
		List<String> rows = new ArrayList<String>();
		if (item != null && item.getSteps() != null) {
			for (LineTransitChilds leg : item.getSteps()) {
				if (leg.getLineName() == null) {
					rows.add("步行" + leg.getDis() + "米到" + leg.getEndStat());
				} else {
					rows.add(leg.getStartStat() + "乘" + leg.getLineName() + "，坐" + leg.getStopNum() + "站到"
							+ leg.getEndStat());
				}
			}
		}
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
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
