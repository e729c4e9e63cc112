/*
 * Shows a refreshable list of flights for one direction, arrivals or departures, fetched through
 * an encrypted request with code 4098. Every trigger goes through doRequest: first display, the
 * reload button, pull-to-refresh and the switch. doRequest shows the popup dialog, records the
 * chosen type and sends the query, and the answer comes back through onPostHandle, which passes it
 * to loadListView. The type field is shared state: it is remembered when a request is sent and
 * copied into the adapter when results arrive, so reload and refresh repeat the last chosen
 * direction.
 */
package com.ixlavik.intelligenceportal.activity.city.flight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.flight.adapter.FlightAdapter;
import com.ixlavik.intelligenceportal.model.city.flight.FlightDynamicBody;
import com.ixlavik.intelligenceportal.model.city.flight.Flights;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.view.city.refreshlistview.RefreshListView;
import com.ixlavik.intelligenceportal.view.myswitch.MySwitch;
import com.ixlavik.intelligenceportal.view.myswitch.SwitchChangedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightDynamicFragment extends BaseFragment implements
		View.OnClickListener, RefreshListView.OnRefreshListener, SwitchChangedListener {

	View rootView;
	MySwitch myswitch;
	TextView title03;
	TextView title04;
	TextView title05;
	TextView title06;
	RefreshListView contentListview;
	FlightAdapter adapter;
	RequestSender httpMan;
	Map<String, String> mapKV;
	Button reloadBtn;
	/**
	 * Last requested infotype, 1 for arrivals or 0 for departures; doRequest sets it, and the
	 * reload button and refresh reuse it.
	 */
	int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.flight_dynamic, null);
		initView();
		setEvent();
		adapter = new FlightAdapter(getActivity(), getActivity().getLayoutInflater());
		httpMan = new RequestSender(getActivity(), mHandler);
		// Holds only the infotype key, and each doRequest overwrites that key, so the map never
		// grows past one entry.
		mapKV = new HashMap<String, String>(1);
		// The screen opens on arrivals (type 1), which matches the switch's off state and the
		// header texts set just below.
		doRequest(4098, 1);
		title03.setText("始发站");
		title04.setText("计划\n降落");
		title05.setText("变更\n降落");
		title06.setText("实际\n降落");
		contentListview.setItemsCanFocus(false);
		contentListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		return rootView;
	}

	void setEvent() {
		contentListview.setonRefreshListener(this);
		reloadBtn.setOnClickListener(this);
		myswitch.setOnChangedListener(this);
	}

	void initView() {
		myswitch = (MySwitch) rootView
				.findViewById(R.id.flight_dynamic_switch_myswitch);
		title03 = (TextView) rootView
				.findViewById(R.id.f_dynamic_title03_textview);
		title04 = (TextView) rootView
				.findViewById(R.id.f_dynamic_title04_textview);
		title05 = (TextView) rootView
				.findViewById(R.id.f_dynamic_title05_textview);
		title06 = (TextView) rootView
				.findViewById(R.id.f_dynamic_title06_textview);
		contentListview = (RefreshListView) rootView
				.findViewById(R.id.flight_dynamic_content_listview);
		reloadBtn = (Button) rootView
				.findViewById(R.id.f_dynamic_item_reload_button);
	}

	/**
	 * Either shows the list or, when the body's flight list is null or empty, hides the list and
	 * offers the reload button instead; in both cases it closes the dialog that doRequest opened.
	 */
	void loadListView(FlightDynamicBody body) {
		List<Flights> flights = body.getFlights();
		if (flights != null && !flights.isEmpty()) {
			reloadBtn.setVisibility(View.GONE);
			contentListview.setVisibility(View.VISIBLE);
			adapter.flights = flights;
			// The adapter mode follows the direction of the last request, so rows are drawn for
			// arrivals or departures to match.
			adapter.mode = type;
			contentListview.setAdapter(adapter);
		} else {
			reloadBtn.setVisibility(View.VISIBLE);
			contentListview.setVisibility(View.GONE);
		}
		mPopupDialog.dismiss();
	}

	@Override
	public void onPostHandle(int requestCode, Object data, boolean success,
			int errorCode) {
		super.onPostHandle(requestCode, data, success, errorCode);
		if (requestCode == 4098) {
			// On failure an empty body is used, so loadListView takes its empty branch and shows
			// the reload button instead of stale rows.
			FlightDynamicBody body = success ? (FlightDynamicBody) data
					: new FlightDynamicBody();
			loadListView(body);
		}
	}

	// infotype 1 lists arrivals, 0 lists departures
	private void doRequest(int resCode, int type) {
		mPopupDialog.show();
		// Stored before sending so the response handler and later refreshes know which direction
		// was asked for.
		this.type = type;
		mapKV.put("infotype", type + "");
		httpMan.sendEncryptedRequest(resCode, mapKV);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.f_dynamic_item_reload_button:
			doRequest(4098, type);
			// Hidden at once; loadListView shows it again if this request also returns no flights.
			reloadBtn.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onRefresh() {
		doRequest(4098, type);
		contentListview.onRefreshComplete();
	}

	@Override
	public void changed(View view) {
		// The switch's off state requests arrivals (type 1) and its on state departures (type 0),
		// and the column headers are relabelled to match.
		switch (view.getId()) {
		case R.id.myswitch_off_button:
			doRequest(4098, 1);
			title03.setText("始发站");
			title04.setText("计划\n降落");
			title05.setText("变更\n降落");
			title06.setText("实际\n降落");
			break;
		case R.id.myswitch_on_button:
			doRequest(4098, 0);
			title03.setText("目的站");
			title04.setText("计划\n起飞");
			title05.setText("变更\n起飞");
			title06.setText("实际\n起飞");
			break;
		}
	}
}
