/*
 * Handles the reply to the nearby-stations query by replacing the fragment's station list and
 * count, or by showing the error message, and closes the progress dialog either way.
 */
package com.dorvilix.traffic.app.fragment;

import com.dorvilix.traffic.app.vo.Station;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class NearStationCallback implements Callback<List<Station>> {

	final FragmentTrafficSeaerch fragment;

	NearStationCallback(FragmentTrafficSeaerch fragmenttrafficseaerch) {
		fragment = fragmenttrafficseaerch;
	}

	@Override
	public void success(List<Station> list, Response response) {
		// The old results and a count of 0 are shown first, so a null or empty reply leaves an
		// empty list; five stations give "5".
		fragment.stations.clear();
		fragment.mTxtLineCount.setText("0");
		fragment.adapter.notifyDataSetChanged();
		if (list != null && !list.isEmpty()) {
			fragment.mTxtLineCount.setText((new StringBuilder()).append(
					list.size()).toString());
			fragment.stations.addAll(list);
			fragment.adapter.notifyDataSetChanged();
		}
		fragment.closeProgressDialog();
	}

	@Override
	public void failure(RetrofitError retrofiterror) {
		fragment.closeProgressDialog();
		fragment.showToast(retrofiterror.getMessage());
	}
}
