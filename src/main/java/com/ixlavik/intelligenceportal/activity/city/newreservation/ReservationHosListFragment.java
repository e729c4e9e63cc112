/*
 * Shows a two-pane hospital picker: the left list holds categories ("全部" always, "附近" only when
 * ReservationUtil has a current location), and the right list holds hospitals. onCreateView calls
 * initView, which wires both click listeners and then setDataLeft, which selects "全部" and starts
 * the first load. requestHospitalList sends request -1001 and shows the loading dialog.
 * onPostHandle dismisses the dialog, stores the returned list and calls setDataRight, which shows
 * it in full or filtered to nearby hospitals depending on currentType. A tapped hospital is handed
 * to the owning ReservationSelectActivity through selectHospital.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationHospitalLeftAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationHospitalRightAdapter;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationHosListFragment extends BaseFragment{

	private View rootView;
	private ListView listHosType;
	private ListView listHosName;
	
	private ReservationHospitalLeftAdapter leftAdapter;
	private ReservationHospitalRightAdapter rightAdapter;
	private List<ReservationHospital> hospitalList;
	private List<ReservationHospital> nearList;
	
	/**
	 * Category labels for the left list; a position in this list equals the index given to
	 * leftAdapter.setSelectedIndex, so "全部" is 0 and "附近", when present, is 1.
	 */
	private List<String> types = new ArrayList<String>();
	public static final String TYPE_NEAR = "附近";
	public static final String TYPE_ALL = "全部";

	/**
	 * Static, so the value is held by the class rather than by one fragment instance; it decides
	 * which list the right pane shows and which list hospital clicks index into.
	 */
	private static String currentType;
	private RequestSender dbManager;
	private LatLng curLocation;
	/**
	 * Taken from the static ReservationSelectActivity.getInstance(); it supplies the loading
	 * dialog and receives the chosen hospital.
	 */
	private ReservationSelectActivity activity;
	
	public static ReservationHosListFragment newInstance() {
		ReservationHosListFragment f = new ReservationHosListFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reservation_hospitallist, null);
		initView();
		return rootView;
	}

	private void initView() {
		activity = ReservationSelectActivity.getInstance();
		// Uses the activity's dialog, so this fragment shows and dismisses the same loading
		// indicator as its host.
		mPopupDialog = activity.mPopupDialog;
		listHosType = (ListView) rootView.findViewById(R.id.hostypelist);
		listHosName = (ListView) rootView.findViewById(R.id.hosnamelist);
		// Reset so the first response after the view is (re)created builds a new adapter and
		// attaches it to the new listHosName.
		rightAdapter = null;
		dbManager = new RequestSender(getActivity(), mHandler);
		listHosType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// Switching category always re-fetches the full list; filtering for "附近" only
				// happens in setDataRight once the reply arrives.
				currentType = types.get(position);
				leftAdapter.setSelectedIndex(position);
				leftAdapter.notifyDataSetChanged();
				requestHospitalList();
			}
		});
		
		listHosName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// 附近模式下列表显示的是nearList
				List<ReservationHospital> shownList = TYPE_NEAR.equals(currentType) && nearList != null
						? nearList : hospitalList;
				// The position indexes whichever list was last given to rightAdapter, so this must
				// pick the same list setDataRight used.
				activity.selectHospital(shownList.get(position));
			}
		});
		setDataLeft();

	}
	
	private void requestHospitalList(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent with empty params; the reply is matched by code -1001 in onPostHandle.
		dbManager.sendRequestWithParams(-1001, params);
		// Shown only if not already visible, so repeated category taps do not reopen it.
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}
	}
	
	
	
	private void setDataLeft(){
		// A fresh list each call: one entry when no location is known, two when one is.
		types = new ArrayList<String>();
		types.add(TYPE_ALL);
		if (ReservationUtil.getCurLocation() != null) {
			types.add(TYPE_NEAR);			
		}
		// Always starts on "全部", so index 0 is selected below and the "附近" branch is not taken on
		// this path.
		currentType = TYPE_ALL;
		leftAdapter = new ReservationHospitalLeftAdapter(getActivity(), types);
		listHosType.setAdapter(leftAdapter);
		if (currentType.equals(TYPE_ALL)) {
			leftAdapter.setSelectedIndex(0);
		} else if (currentType.equals(TYPE_NEAR)) {
			leftAdapter.setSelectedIndex(1);
		}
		requestHospitalList();
	}
	
	private void setDataRight(){
        // The activity's current choice is passed on so the adapter can mark it in the list.
        ReservationHospital current = activity.getSelectedHospital();
		if (currentType.equals(TYPE_ALL)) {
			// The first reply creates and attaches the adapter; later replies reuse it, swap its
			// list and call notifyDataSetChanged.
			if (rightAdapter == null) {
				rightAdapter = new ReservationHospitalRightAdapter(
						getActivity(), hospitalList);
                rightAdapter.setCurrentHospital(current);
				rightAdapter.setNearBy(false);
				listHosName.setAdapter(rightAdapter);	
			} else {
				rightAdapter.setNearBy(false);
                rightAdapter.setCurrentHospital(current);
				rightAdapter.setHospitalList(hospitalList);
				rightAdapter.notifyDataSetChanged();
			}
		} else if(currentType.equals(TYPE_NEAR)){
			// Recomputed from the full list on every reply and kept in nearList so hospital clicks
			// resolve against the same filtered rows.
			nearList = ReservationUtil.getNearByHospital(
					hospitalList);
			if (rightAdapter == null) {
				rightAdapter = new ReservationHospitalRightAdapter(
						getActivity(), nearList);
				rightAdapter.setNearBy(true);
                rightAdapter.setCurrentHospital(current);
				listHosName.setAdapter(rightAdapter);
			} else {
				rightAdapter.setNearBy(true);
                rightAdapter.setCurrentHospital(current);
				rightAdapter.setHospitalList(nearList);
				rightAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	@Override
	public void onPostHandle(int requestCode, Object response,
			boolean success, int errorCode) {
		// Dismissed before checking success, so the dialog also closes when the request fails.
		if (mPopupDialog != null) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}

		super.onPostHandle(requestCode, response, success, errorCode);
		if (success) {
			switch (requestCode) {
			case -1001:
				// The -1001 response is taken as the full hospital list and kept for both the
				// right pane and item clicks.
				hospitalList = (List<ReservationHospital>) response;
				setDataRight();

				break;

			}
		}

	}
}
