package com.dorvilix.traffic.app.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.vo.Station;

/**
 * Map page of the bus server in a web view; once a page is loaded, reload() marks the station
 * (argument "st") on it.
 */
public class FragmentShowMap extends FragmentBase {
	private WebView webView;
	private Station station;

	public static FragmentShowMap newInstance(Bundle args) {
		FragmentShowMap f = new FragmentShowMap();
		f.setArguments(args);
		return f;
	}

	@Override
	public int getFragmentId() {
		return R.layout.st_fragment_show_map;
	}

	@Override
	protected void initView() {
		station = getArguments() == null ? null : (Station) getArguments().getSerializable("st");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ShowMapWebViewClient(this));
	}

	@Override
	protected void addListener() {
		String lineId = getArguments() == null ? "" : getArguments().getString("lineId", "");
		showProgressDialog(true);
		webView.loadUrl(Constant.SERVER_URL + "/map?lineId=" + lineId);
	}

	final void reload() {
		if (station != null) {
			webView.evaluateJavascript("showStation(" + station.getLat() + "," + station.getLon() + ","
					+ org.json.JSONObject.quote(station.getStatName()) + ")", null);
		}
	}
}
