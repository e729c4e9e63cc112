/*
 * Shows the account's login history in pages of twenty, in a list whose height is set to fit all
 * of its rows. initView adds the footer and requests the first page, starting from LATEST_TIME.
 * Each reply with id 2908 is appended to historyList, and setData then shows or hides the footer,
 * refreshes the adapter and resizes the list. Tapping the footer requests the next page from the
 * last record's login time. Leaving through the back button or the system back key records an exit
 * event for the loginHistory module before finishing.
 */
package com.ixlavik.intelligenceportal.activity.setting.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.setting.LoginHistoryItem;
import com.ixlavik.intelligenceportal.model.setting.LoginHistoryList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingLoginHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout btnBack;
	private TextView bt;
	private TextView textTitle;
	private ListView listLoginHistory;
	private SettingLoginHistoryAdapter mAdapter;

	/** listview的下方 **/
	private View moreView;
	/**
	 * The page size sent as currNum, and also the count that marks a full page, meaning a next
	 * page may exist.
	 */
	private static final int PAGE_NUM = 20;

	/**
	 * The starting login time for the first page, set far in the future so that it lies after any
	 * real login time.
	 */
	private static final String LATEST_TIME = "2199-12-31 00:00:00";

	private RequestSender http;

	private List<LoginHistoryItem> historyList = new ArrayList<LoginHistoryItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_loginhistory);
		initView();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	private void initView() {
		listLoginHistory = (ListView) findViewById(R.id.history_list);
		moreView = getLayoutInflater().inflate(
				R.layout.xlistview_footer_loginhistory, null);
		// The footer is added once, before any adapter is set; setData later only shows or hides
		// it and never removes it.
		listLoginHistory.addFooterView(moreView);

		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		btnBack.setOnClickListener(this);
		bt = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);

		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("登录历史");

		bt.setOnClickListener(this);

		http = new RequestSender(this, mHandler);
		// The first page is requested as soon as the views exist, so the list stays empty until
		// onPostHandle runs.
		requestGetLoginHistory(LATEST_TIME);
	}

	/**
	 * Set by each response and read by setData to decide whether the footer is visible.
	 */
	boolean hasNextPage = false;

	private void requestGetLoginHistory(String loginTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("currNum", String.valueOf(PAGE_NUM));
		params.put("loginTime", loginTime);
		http.sendEncryptedRequest(2908, params);

		// The loading dialog is shown after the request is sent, and onPostHandle dismisses it.
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * Sums a fixed row height plus the divider height for each of itemSize rows, and adds the
	 * footer height only when the footer is visible. For example, 20 rows with a 60px row and a
	 * 1px divider give 1220px, plus the footer height.
	 */
	private void setListViewHeight(ListView listView, BaseAdapter adapter,
			int itemSize) {
		int height = 0;
		for (int i = 0; i < itemSize; i++) {
			View item = adapter.getView(i, null, listView);
			height += (getResources().getDimensionPixelSize(
					R.dimen.loginhistory_item_height) + listView
					.getDividerHeight());
		}
		if (moreView.getVisibility() == View.VISIBLE) {
			height += getResources().getDimensionPixelSize(
					R.dimen.loginhistory_more_height);
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	private void setData() {
		if (historyList == null) {
			return;
		} else {
			if (hasNextPage) {
				moreView.setVisibility(View.VISIBLE);
			} else {
				moreView.setVisibility(View.GONE);
			}
			// The adapter is created once; later pages pass the same grown list and notify the
			// adapter of the change.
			if (mAdapter == null) {
				mAdapter = new SettingLoginHistoryAdapter(this, historyList);
				listLoginHistory.setAdapter(mAdapter);
			} else {
				mAdapter.setHistoryList(historyList);
				mAdapter.notifyDataSetChanged();
			}
		}
		// Runs after the footer visibility is set, because the height includes the footer only
		// while it is visible.
		setListViewHeight(listLoginHistory, mAdapter, historyList.size());
	}

	@Override
	public void onPostHandle(int requestid, Object response, boolean status,
			int errorCode) {
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		super.onPostHandle(requestid, response, status, errorCode);
		if (status && requestid == 2908) {
			LoginHistoryList data = (LoginHistoryList) response;
			// 返回满一页时认为还有下一页
			if (data.getHistorys().size() == PAGE_NUM) {
				// Exactly twenty records mark a full page, and fewer, including zero, end paging.
				// With 45 records in all, replies of 20, 20 and 5 leave the footer visible, still
				// visible, then gone.
				hasNextPage = true;
			} else {
				hasNextPage = false;
			}
			// Pages are appended and never replaced, so historyList grows with each request.
			historyList.addAll(data.getHistorys());
			setData();
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			// Records leaving the module before finishing; onBackPressed makes the same call, so
			// both ways out are logged.
			RecordManager.getInstance(this).addModuleInOrOut(false, "",
					"loginHistory", "退出登录历史");
			finish();
			break;
		case R.id.xlistview_footer_hint_textview:
			// 以当前最后一条的登录时间为起点加载下一页
			if (historyList.size() > 1) {
				// The next page starts at the last shown record's login time; with fewer than two
				// records, no request is sent.
				requestGetLoginHistory(historyList.get(historyList.size() - 1)
						.getLoginTime());
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		RecordManager.getInstance(this).addModuleInOrOut(false, "",
				"loginHistory", "退出登录历史");
		finish();
	}

	/**
	 * Binds each record's device model and login time into a row, reusing rows through the
	 * ViewHolder stored as the view's tag.
	 */
	class SettingLoginHistoryAdapter extends BaseAdapter {
		private List<LoginHistoryItem> historyList;
		private Context mContext;

		public SettingLoginHistoryAdapter(Context mContext,
				List<LoginHistoryItem> historyList) {
			this.historyList = historyList;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		public void setHistoryList(List<LoginHistoryItem> historyList) {
			// Replaces only the list reference; the caller must then call notifyDataSetChanged, as
			// setData does.
			this.historyList = historyList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.setting_loginhistory_item, null);
				holder = new ViewHolder();
				holder.textDevice = (TextView) convertView
						.findViewById(R.id.loginhistory_device);
				holder.textTime = (TextView) convertView
						.findViewById(R.id.loginhistory_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LoginHistoryItem item = historyList.get(position);
			holder.textDevice.setText(item.getDeviceModel());
			holder.textTime.setText(item.getLoginTime());
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			private TextView textDevice;
			private TextView textTime;
		}
	}
}
