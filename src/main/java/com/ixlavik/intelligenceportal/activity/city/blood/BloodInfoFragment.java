/*
 * Loads blood-bank stock levels and the list of donation sites for its BloodRecordMainActivity
 * host, then displays them. onCreateView binds the views, creates a RequestSender that reports
 * through mHandler, and sends request 1000004 at once. The response arrives in onPostHandle, which
 * closes the host's loading dialog and, on success, passes the entity to showData. showData fills
 * the four blood-type gauges through showStatus and lists the sites in a ListView stretched to
 * full height inside a ScrollView. It also stores the note URL in AppConstants.urlN, where
 * BloodMattersActivity reads it.
 */
package com.ixlavik.intelligenceportal.activity.city.blood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.blood.BloodAgencyAdapter;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.city.blood.BloodBankTotalEntity;
import com.ixlavik.intelligenceportal.model.city.blood.BloodStatusEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;

public class BloodInfoFragment extends BaseFragment {

	private RequestSender httpManger = null;
	/**
	 * The host must be a BloodRecordMainActivity, since onCreateView casts to it; its mPopupDialog
	 * serves as the loading indicator.
	 */
	private BloodRecordMainActivity mActivity = null;

	private TextView text_A_status;
	private TextView text_B_status;
	private TextView text_O_status;
	private TextView text_AB_status;

	private ImageView img_A;
	private ImageView img_B;
	private ImageView img_O;
	private ImageView img_AB;

	/**
	 * Stays null until the first successful load, and onPostHandle uses that to decide whether a
	 * failure shows the no-data tip.
	 */
	private BloodAgencyAdapter agencyAdapter = null;
	private ListView listagency;

	private TextView text_blood_notice;

	private ScrollView scroll;

	private RelativeLayout layoutNoInfoTip = null;

	public static BloodInfoFragment newInstance(){
		BloodInfoFragment fragment = new BloodInfoFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.bloodinfo, null);
		mActivity = (BloodRecordMainActivity) this.getActivity();
		httpManger = new RequestSender(mActivity.getApplicationContext(), mHandler, mActivity);
		this.initRes(view);
		// The query is sent each time the view is created, so returning to this fragment reloads
		// the data.
		sendQueryBloodBankTotalEntity();
		return view;
	}

	private void initRes(View view) {
		img_A = (ImageView) view.findViewById(R.id.img_A);
		text_A_status = (TextView) view.findViewById(R.id.text_A_status);
		img_B = (ImageView) view.findViewById(R.id.img_B);
		text_B_status = (TextView) view.findViewById(R.id.text_B_status);
		img_AB = (ImageView) view.findViewById(R.id.img_AB);
		text_AB_status = (TextView) view.findViewById(R.id.text_AB_status);
		img_O = (ImageView) view.findViewById(R.id.img_O);
		text_O_status = (TextView) view.findViewById(R.id.text_O_status);
		listagency = (ListView) view.findViewById(R.id.listagency);
		text_blood_notice = (TextView) view
				.findViewById(R.id.text_blood_notice);
		scroll = (ScrollView) view.findViewById(R.id.scroll);

		layoutNoInfoTip = (RelativeLayout) view.findViewById(R.id.no_tip);
		layoutNoInfoTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Tapping the no-data tip resends the same query.
				sendQueryBloodBankTotalEntity();
			}
		});
	}

	@Override
	public void onPostHandle(int serviceId, Object obj, boolean success,
			int returnCode, String errorInfo) {
		super.onPostHandle(serviceId, obj, success, returnCode, errorInfo);
		// The dialog is dismissed on every response, success or failure, balancing the show in
		// sendQueryBloodBankTotalEntity.
		if (mActivity.mPopupDialog != null && mActivity.mPopupDialog.isShowing()) {
			mActivity.mPopupDialog.dismiss();
		}
		if (success) {
			switch (serviceId) {
				case 1000004:
					BloodBankTotalEntity entity = (BloodBankTotalEntity) obj;
					showData(entity);
					layoutNoInfoTip.setVisibility(View.GONE);
					break;
			}
		} else {
			if (serviceId == 1000004) {
				// A failed reload after data has been shown keeps the old data on screen and does
				// not show the tip.
				if (agencyAdapter == null) {
					layoutNoInfoTip.setVisibility(View.VISIBLE);
				}
			}
			// An empty errorInfo suppresses the toast.
			if (!"".equals(errorInfo)) {
				Toast.makeText(mActivity, errorInfo, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void sendQueryBloodBankTotalEntity() {
		// The dialog is shown only when not already showing, so a retry during a load does not
		// show it twice.
		if (mActivity.mPopupDialog != null && !mActivity.mPopupDialog.isShowing()) {
			mActivity.mPopupDialog.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		httpManger.sendRequest(1000004,
				params, true);
	}

	private void showData(BloodBankTotalEntity entity) {

		BloodStatusEntity bloodStatusEntity = entity.getBloodStatusEntity();
		String statusA = bloodStatusEntity.getBloodA();
		String status_A = bloodStatusEntity.getAStatus();
		String statusB = bloodStatusEntity.getBloodB();
		String status_B = bloodStatusEntity.getBStatus();
		String statusO = bloodStatusEntity.getBloodO();
		String status_O = bloodStatusEntity.getOStatus();
		String statusAB = bloodStatusEntity.getBloodAB();
		String status_AB = bloodStatusEntity.getABStatus();

		// The call order differs from the field order, but each call gets the value, image and
		// text of the same blood type.
		showStatus(statusA, status_A, img_A, text_A_status);
		showStatus(statusB, status_B, img_B, text_B_status);
		showStatus(statusAB, status_AB, img_AB, text_AB_status);
		showStatus(statusO, status_O, img_O, text_O_status);

		agencyAdapter = new BloodAgencyAdapter(mActivity, entity.getBloodBankEntityList());
		listagency.setAdapter(agencyAdapter);

		ListView listView = listagency;

		// 獲取ListView對應的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {

			int totalHeight = 0;
			// measure(0, 0) asks each row for its unconstrained natural height; the rows are
			// summed and one divider is added between each pair. For example, 3 rows of 60 px with
			// a 1 px divider give 180 + 1 * 2 = 182 px, so the ListView shows every row and only
			// the outer ScrollView scrolls.
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// 計算子項View 的寬高
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// listView.getDividerHeight()獲取子項間分隔符占用的高度
			// params.height最後得到整個ListView完整顯示需要的高度
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

		// Scrolls the outer view to y = 20 once the list height has been set.
		scroll.smoothScrollTo(0, 20);

		String noticeinfo = entity.getBloodStatusEntity().getBloodMessage();
		// The note URL is stored whatever its value, including null, for BloodMattersActivity to
		// load later.
		AppConstants.urlN = entity.getBloodStatusEntity().getBloodNote();
		// The notice appears only for a non-empty message; otherwise the view keeps the visibility
		// set in the layout.
		if ((noticeinfo != null) && !"".equals(noticeinfo)) {
			text_blood_notice.setText(noticeinfo);
			text_blood_notice.setVisibility(View.VISIBLE);
		}
	}

	private void showStatus(String status, String status_text, ImageView img,
							TextView text_status) {
		// The image's existing layout params are edited in place; only the width changes, to a
		// share of blood_status_width.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
		if ("偏低".equals(status_text)) {
			img.setBackgroundResource(R.drawable.blood_status_02);
			text_status.setTextColor(mActivity.getResources().getColor(
					R.color.blood_normal));
			// The dimension is cast to int before the integer multiply and divide, so 150.7 px
			// gives 150 * 4 / 10 = 60 px; the other branches use 8/10 and 2/10.
			params.width = (int) mActivity.getResources().getDimension(
					R.dimen.blood_status_width) * 4 / 10;
		} else if ("正常".equals(status_text)) {
			img.setBackgroundResource(R.drawable.blood_status_03);
			text_status.setTextColor(mActivity.getResources().getColor(
					R.color.blood_full));
			params.width = (int) mActivity.getResources().getDimension(
					R.dimen.blood_status_width) * 8 / 10;
		} else if ("紧缺".equals(status_text)) {
			img.setBackgroundResource(R.drawable.blood_status_01);
			text_status.setTextColor(mActivity.getResources().getColor(
					R.color.blood_shortage));
			params.width = (int) mActivity.getResources().getDimension(
					R.dimen.blood_status_width) * 2 / 10;
		}
		// For any other status text, the image background and width stay as they were, but the
		// text is still set and both views are made visible.
		text_status.setText(status_text);
		img.setLayoutParams(params);
		img.setVisibility(View.VISIBLE);
		text_status.setVisibility(View.VISIBLE);
	}

}
