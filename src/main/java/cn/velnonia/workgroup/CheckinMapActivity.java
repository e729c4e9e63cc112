/*
 * Shows where a check-in happened on a Baidu map. onCreate reads CheckinNotes from the intent and
 * starts GetContent, which fetches the check-in's content over HTTP. On a success result the
 * content string is sent as a GET_CONTENT_CODE message, and processMessage splits it for
 * initOverlay. initOverlay places a marker with an info window showing the address and check-in
 * day, then centers the map on it. The lifecycle overrides forward to the MapView, and onDestroy
 * also recycles the marker bitmap.
 */
package cn.velnonia.workgroup;

import cn.velnonia.app.GpApplication;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import cn.velnonia.data.infos.CheckinNotes;
import cn.velnonia.tools.HttpURLConnTool;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinMapActivity extends RtxBaseActivity {
	
	private CheckinNotes notes;
	private MapView mapView;
	/**
	 * The only message kind processMessage acts on; GetContent tags its result with it.
	 */
	private final int GET_CONTENT_CODE = 0;
	/**
	 * Created along with the activity and recycled in onDestroy.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.gp_icon_marka);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_activity_checkin_map);
		
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.showZoomControls(true);
		
		notes = (CheckinNotes) getIntent().getSerializableExtra("CheckinNotes");
		// Without notes nothing is requested, and the map stays at its default view.
		if(notes != null){
			// Query string for the GET; a check id of 42 gives content_id=42&content_type=CHECKIN.
			String params = "content_id=" + notes.getCheckId() + "&content_type=CHECKIN";
			new GetContent().execute(GpApplication.getInstance().context.getString(R.string.gp_boc_base) + "/BOC/GetContent",
					params);
		}
		
	}
	

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
        case GET_CONTENT_CODE:
        	// With limit -1, split keeps a trailing empty address, so "116.4\t39.9\t" still gives
        	// three fields. Content with fewer than three fields would throw on the index reads.
        	String contents = msg.obj.toString();
        	
        	// 经度\t纬度\t位置
        	String[] locAddr = contents.split("\t", -1);
        	
        	// 定义Maker坐标点
            initOverlay(locAddr[0], locAddr[1], locAddr[2]);
        	
			break;

		default:
			break;
		}
	}
	
	/**
	 * 添加Marker覆盖物
	 */
	private void initOverlay(String longitude, String latitude, String locAddr) {
		BaiduMap mBaiduMap = mapView.getMap();
		
		// LatLng takes latitude first, which is the reverse of the order the content uses.
		LatLng point = new LatLng(Double.parseDouble(latitude), 
				Double.parseDouble(longitude));
		// 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
            .position(point)
            .icon(markerIcon)
            .zIndex(9)
            .draggable(true);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        
        //创建InfoWindow展示的view
        TextView tvInfo = new TextView(this);
        tvInfo.setBackgroundColor(getResources().getColor(R.color.gp_white));
        tvInfo.setPadding(10, 10, 10, 10);
        tvInfo.setTextColor(getResources().getColor(R.color.gp_black));
        tvInfo.setTextSize(16);
        // checkTime holds seconds, so it is multiplied by 1000 to get Date's milliseconds, and
        // only the day is shown.
        tvInfo.setText(locAddr + "  " + "签到时间:"
        		+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(
						Long.parseLong(notes.getCheckTime()) * 1000)));
        // Anchors the info window at the marker position with a -60 pixel vertical offset.
        InfoWindow mInfoWindow = new InfoWindow(tvInfo, point, -60);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
    
        //设置地图中心，不缩放
        MapStatusUpdate ms = MapStatusUpdateFactory.newLatLng(
        		new LatLngBounds.Builder().include(point).build().getCenter());
        // Bounds built from one point have that point as their center, so the map only pans to the
        // marker and keeps its zoom.
        mBaiduMap.setMapStatus(ms);
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
		// The marker bitmap is recycled after the map view that drew it has been destroyed.
		markerIcon.recycle();
	}

	class GetContent extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the endpoint and params[1] the query string; this runs off the main
			// thread.
			return HttpURLConnTool.getInstance().HttpURLConnByGet(params[0],
					params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Invalid JSON or a missing result key throws JSONException, which is only
				// printed, so the user sees nothing.
				JSONObject json = new JSONObject(result);
				if (json.getString("result").equals("success")) {
					String content = json.optString("content");
					Message message = Message.obtain();
					message.what = GET_CONTENT_CODE;
					message.obj = content;
					// Hands the content on as a message instead of drawing the map directly from
					// this callback.
					sendMessage(message);
				} else {
					// Any other result shows the server's reason through makeTextLong.
					String reason = json.optString("reason");
					makeTextLong("失败原因：" + reason);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
