/*
 * Shows a swipeable, auto-advancing gallery of the photos for one traffic violation. onCreate
 * reads a photo count and a path prefix from the launching intent, builds one path per photo, and
 * hands them to a CarPhotoImageAdapter shown in a ViewFlow. When the adapter finds no saved file
 * for a photo, it calls sendImageRequeset. The encrypted reply comes back in onPostHandle, which
 * passes it to the adapter's setImage. The peccancy and vehicle extras are read before any request
 * can be sent, and they supply the request fields.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.components.taptwo.CircleFlowIndicator;
import com.ixlavik.intelligenceportal.components.taptwo.ViewFlow;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.PeccancyEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.TrafficImage;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 违章图片展示页面
 * 
 */
public class CarPhotoActivity extends BaseActivity {

	private TextView page_title;
	private RelativeLayout btn_left;
	private String tempPath;
	private String picNum;
	private PeccancyEntity peccancyEntity;
	private DriverCarEntity myVehicleEntity;
	private CarPhotoImageAdapter myImageAdapter;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private int len;
	private RequestSender http;
	/**
	 * One path per photo, numbered from 1: with tempPath "p" and picNum "3" the list holds p1.jpg,
	 * p2.jpg and p3.jpg.
	 */
	private List<String> picid_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongjiale_photo);

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		http = new RequestSender(this, mHandler);

		tempPath = this.getIntent().getStringExtra("tempPath");
		picNum = this.getIntent().getStringExtra("picNum");
		peccancyEntity = (PeccancyEntity) this.getIntent()
				.getSerializableExtra("peccancy");
		myVehicleEntity = (DriverCarEntity) this.getIntent()
				.getSerializableExtra("vehicle");
		// The gallery and adapter are only created when both extras are non-empty; otherwise the
		// page shows just the title bar.
		if (!TextUtils.isEmpty(tempPath) && !TextUtils.isEmpty(picNum)) {
			// parseInt throws NumberFormatException when picNum is not a whole number.
			len = Integer.parseInt(picNum);
			picid_list = new ArrayList<String>();
			for (int k = 0; k < len; k++) {
				picid_list.add(tempPath + (k + 1) + ".jpg");
			}
			showBitmapList();
		}
		page_title = (TextView) findViewById(R.id.text_title);
		page_title.setText("预览");
		page_title.setTextColor(getResources().getColor(R.color.color_new_my));
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});
	}

	/**
	 * 获取图片
	 * 
	 */
	public void sendImageRequeset(String PhotoNum) {
		String img = peccancyEntity.getCaremaid() + "_" + picNum + ".jpg";
		File file = new File(img);
		if (file.exists()) {
		}
		// The vehicle extra supplies FDJH and HPZL, and the violation extra supplies HPHM and
		// PhotoID; PhotoNum is the 1-based photo number the adapter asked for.
		Map<String, String> params = new HashMap<String, String>();
		params.put("FDJH",
				myVehicleEntity.getFdjh());
		params.put("HPHM", "" + peccancyEntity.getCarnum());
		params.put("HPZL",
				myVehicleEntity.getDriverCarType());
		params.put("PhotoID", ""
				+ peccancyEntity.getCaremaid());
		params.put("PhotoNum", PhotoNum);
		params.put("Length", "0");
		params.put("isURL", "0");

		// The adapter remembers each photo number it has asked for, so a page rebound while its
		// reply is pending sends no second request.
		if (!myImageAdapter.isInRequest(PhotoNum)) {
			http.sendEncryptedRequest(2942, params);
			myImageAdapter.setInRequest(PhotoNum);
		}
	}

	private void showBitmapList() {
		myImageAdapter = new CarPhotoImageAdapter(this, picid_list,
				peccancyEntity.getCaremaid());
		viewFlow.getSelectedItemPosition();
		viewFlow.setAdapter(myImageAdapter);
		// The photo count is passed as the ViewFlow's side buffer.
		viewFlow.setmSideBuffer(len);
		viewFlow.setFlowIndicator(indic);
		viewFlow.startAutoFlowTimer();
	}

	@Override
	public void onPostHandle(int id, Object obj, boolean isSucess,
			int requesttype) {
		super.onPostHandle(id, obj, isSucess, requesttype);
		// Only successful replies with request id 2942 reach the adapter; any failed request shows
		// the shared network error instead.
		if (isSucess == true) {
			if (id == 2942) {
				TrafficImage image = (TrafficImage) obj;
				myImageAdapter.setImage(image);
			}
		} else {
			ReservationUtil.showNetWorkError(this, requesttype);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the ViewFlow can adjust its pages to the new configuration.
		viewFlow.onConfigurationChanged(newConfig);
	}

}
