/*
 * Lists the scan records for the qrId passed in the launch intent, loading them 30 at a time
 * through request 2933. curIndex holds how many records are already shown. sendQueryQrUse asks for
 * the next batch, onPostHandle routes the reply to showData, and showData appends the batch,
 * rebuilds the adapter and sets the footer text. The footer is removed while a request is pending
 * and put back on success or on a failed later page, so it cannot be tapped again until a reply
 * arrives.
 */
package com.ixlavik.intelligenceportal.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.scanrecord.ScanRecordAdapter;
import com.ixlavik.intelligenceportal.model.personalcenter.ScanRecord;
import com.ixlavik.intelligenceportal.model.personalcenter.ScanRecordList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private TextView footerHintText;
	private TextView text_title;
	private RelativeLayout btn_left;
	private View moreView;
	private RequestSender httpManger;
	private ScanRecordAdapter scanRecordAdapter;
	/**
	 * Count of records loaded so far, which is also the 0-based list position of the first row of
	 * the next batch.
	 */
	private int curIndex;
	private List<ScanRecord> listRecord;
	private String qrId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_scan_record);
		qrId = getIntent().getStringExtra("qrId");
		httpManger = new RequestSender(this, this.mHandler, this);
		listRecord = new ArrayList<ScanRecord>();
		initRes();
		sendQueryQrUse();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		listView = (ListView) findViewById(R.id.listViewRecord);
		text_title.setText("扫码记录");
		btn_left.setOnClickListener(this);
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		footerHintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		footerHintText.setTextColor(getResources().getColor(R.color.mecolor));
		footerHintText.setOnClickListener(this);
		curIndex = 0;
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.xlistview_footer_hint_textview:
			// Once the footer shows the all-loaded text, a tap does nothing and the footer stays
			// in place.
			if (!footerHintText.getText().equals(getResources().getString(R.string.more_load_all))) {
				listView.removeFooterView(moreView);
				sendQueryQrUse();
			}
			break;
		default:
			break;
		}
	}

	private void sendQueryQrUse() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("qrId", qrId == null ? "" : qrId);
		paramsMap.put("size", "30");
		// index is one past the records already held: 1 on the first call, and 31 after a full
		// first batch of 30.
		paramsMap.put("index", String.valueOf(curIndex+1));
		paramsMap.put("userId", IpApplication.getInstance().getUserId_2());
		httpManger.sendEncryptedRequest(2933, paramsMap);
	}

	@Override
	public void onPostHandle(int actionId, Object result, boolean isRequestSuc,
			int flag, String message) {
		super.onPostHandle(actionId, result, isRequestSuc, flag, message);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (isRequestSuc) {
			switch (actionId) {
			case 2933: //扫码记录
				showData(result);
				break;
			default:
				break;
			}
		} else {
			// A failed later page puts the footer back, so "load more" can be tapped again.
			if (actionId == 2933 && listView.getAdapter() != null) {
				listView.addFooterView(moreView);
			}
			if (message != null && !"".equals(message)) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showData(Object result) {
		ScanRecordList scanList = (ScanRecordList) result;
		List<ScanRecord> listScanRecord = scanList.getResp();
		listRecord.addAll(listScanRecord);
		// A batch of fewer than 30 is treated as the last one, so the footer switches to the
		// all-loaded text instead of the load-more hint.
		if (listScanRecord.size() >= 30) {
			listView.addFooterView(moreView);
			footerHintText.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
		} else {
			listView.addFooterView(moreView);
			footerHintText.setText(getResources().getString(R.string.more_load_all));
		}
		// A new adapter over the whole accumulated list replaces the old one. setSelection with
		// the old count then scrolls to the first new row, for example position 30 when the second
		// batch arrives, and only after that is curIndex advanced.
		scanRecordAdapter = new ScanRecordAdapter(this, listRecord);
		listView.setAdapter(scanRecordAdapter);
		listView.setSelection(curIndex);
		curIndex = listRecord.size();
	}
}
