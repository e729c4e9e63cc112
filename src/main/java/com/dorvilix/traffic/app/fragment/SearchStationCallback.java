/*
 * Handles the keyword search reply by storing its line id and replacing the fragment's stations
 * and count, or by showing the error message, and closes the progress dialog in both cases.
 */
package com.dorvilix.traffic.app.fragment;

import com.dorvilix.traffic.app.model.SearchInfo;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SearchStationCallback implements Callback<SearchInfo> {

	final FragmentTrafficSeaerch fragment;

	SearchStationCallback(FragmentTrafficSeaerch fragmenttrafficseaerch) {
		fragment = fragmenttrafficseaerch;
	}

	@Override
	public void success(SearchInfo searchinfo, Response response) {
		fragment.stations.clear();
		fragment.mTxtLineCount.setText("0");
		// When the reply or its station list is null, the list stays empty, the count reads 0 and
		// the previous lineId is kept.
		if (searchinfo != null && searchinfo.getStats() != null) {
			fragment.lineId = searchinfo.getLineId();
			ArrayList arraylist = searchinfo.getStats();
			if (arraylist == null) {
				arraylist = new ArrayList();
			}
			fragment.mTxtLineCount.setText((new StringBuilder()).append(
					arraylist.size()).toString());
			fragment.stations.addAll(arraylist);
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.closeProgressDialog();
	}

	@Override
	public void failure(RetrofitError retrofiterror) {
		fragment.closeProgressDialog();
		fragment.showToast(retrofiterror.getMessage());
	}
}
