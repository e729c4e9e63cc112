/*
 * Shows the gas reading history of the stored account as a chart and a list, fetched in pages of
 * up to 50 rows. The account and password for request 151 come from PortalInfoUtils slots that the
 * bind screen fills. Each reply goes through onPostHandle to setData, which merges into or
 * replaces gasHistory and then rebuilds the chart and list in init. Paging sends the last row's
 * reading time as payDate for the next request, and a short page ends paging. The first request is
 * sent with flag true and later ones with false, which selects the encrypted sender outside
 * single-demo mode.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.gas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.GraphicsView;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.family.GrapDataEntity;
import com.ixlavik.intelligenceportal.model.family.GraphicsEntity;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasInfo;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasInfoList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.RegisterSuccessDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGasHistoryActivity extends BaseActivity {

	private RequestSender http, httpManager, httpUseCache;
	private LayoutInflater inflater;
	private LinearLayout historyLayout, layoutRealname;
	private RelativeLayout butBack, layoutBuilding;
	private TextView textLoadMore, textTitle, textGrapTitle, textSource;
	private View loadMore;
	/**
	 * Rows accumulated across pages in reply order; init draws everything in it.
	 */
	private List<GasInfo> gasHistory;
	private String familyId, agentCode;
	String gasAccount;
	private GraphicsView graphicsView;
	/**
	 * Last reply, kept so that init can read its cache data type.
	 */
	private GasInfoList infoList;
	/**
	 * Cleared when a reply brings fewer than PAGE_SIZE rows; both the footer text and its click
	 * handler check it.
	 */
	private boolean hasNextPage = true;
	private final boolean isBuilding = false;
	/**
	 * Must match the "count" sent in sendGasRequest, since a full page of 50 is what signals more
	 * data.
	 */
	private final int PAGE_SIZE = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_history);
		inflater = getLayoutInflater();
		butBack = (RelativeLayout) findViewById(R.id.btn_left);
		textGrapTitle = (TextView) findViewById(R.id.gas_graptitletext);
		textSource = (TextView) findViewById(R.id.family_infosource);
		textGrapTitle.setText(getResources().getString(R.string.gas_graptitle));
		http = new RequestSender(this, mHandler, this);
		butBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});
		gasHistory = new ArrayList<GasInfo>();

		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.gas_title));
		historyLayout = (LinearLayout) findViewById(R.id.gas_historylist);

		graphicsView = (GraphicsView) findViewById(R.id.gas_graphcisview);

		httpManager = new RequestSender(getApplicationContext(), mHandler, this);
		familyId = getIntent().getStringExtra("familyid");
		agentCode = getIntent().getStringExtra("agentCode");
		textSource.setText(getString(R.string.family_infosource,
				PortalInfoUtils.getUserAddress()));
		// First page: empty payDate and flag true.
		sendGasRequest("", true);
		if (mPopupDialog != null && !mPopupDialog.isShowing())
			mPopupDialog.show();
		ShareHelper.getInstance().bindShareButtonWithCapture(this, new View[0], "jiarq_detail");
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);


	}

	/**
	 * payDate is empty for the first page and otherwise the reading time of the last row shown.
	 * userName and password are read from the access-token and user-phone slots.
	 */
	private void sendGasRequest(String payDate, boolean flag) {// 码表账户
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "1");
		map.put("userName", PortalInfoUtils.getAccessToken());
		map.put("password", PortalInfoUtils.getUserPhone());
		map.put("payDate", payDate);
		map.put("count", "50");
		map.put("familyId", familyId);
		map.put("agentCode", agentCode);
		// The encrypted send is used only for later pages outside single-demo mode. The first
		// page, and every page in single-demo mode, goes through sendRequest with true as its
		// third argument.
		if (!flag && !IpApplication.getInstance().isSingleDemo())
			http.sendEncryptedRequest(151, map);
		else
			http.sendRequest(151, map, true);
	}

	/**
	 * Rebuilds the chart and the whole list from gasHistory on each call, so rows already shown
	 * are redrawn rather than added.
	 */
	private void init() {
		GraphicsEntity data = new GraphicsEntity(NewGasHistoryActivity.this);
		List<GrapDataEntity> list = new ArrayList<GrapDataEntity>();
		GrapDataEntity graph = null;
		for (int i = 0; i < gasHistory.size(); i++) {
			graph = new GrapDataEntity();
			graph.setDate(gasHistory.get(i).getReadingTime() + "");
			// A gas total that does not parse as a number, such as an empty or null value, is
			// plotted as 0.
			try {
				graph.setValue(Double
						.parseDouble(gasHistory.get(i).getGasTotal()));
			} catch (Exception e) {
				e.printStackTrace();
				graph.setValue(0);
			}
			list.add(graph);
		}
		data.setGasData(list);
		// The chart's maximum is fixed at 120 whatever the data holds.
		graphicsView.setMaxValue(120);
		graphicsView.setGraphicsEntity(data);
		graphicsView.setScrollView((HorizontalScrollView) findViewById(R.id.gas_scroll));
		historyLayout.removeAllViews();
		for (int i = 0; i < gasHistory.size(); i++) {
			GasInfo gas = gasHistory.get(i);
			View view = inflater
					.inflate(R.layout.gas_historylistitem, null);
			TextView textTime = (TextView) view
					.findViewById(R.id.gas_readingtime);
			TextView textMoney = (TextView) view.findViewById(R.id.gas_gasmoney);
			TextView textCount = (TextView) view
					.findViewById(R.id.gas_currentcount);
			TextView textStatus = (TextView) view
					.findViewById(R.id.gas_paystatus);
			// Status "未缴" is drawn in red and any other status in dark gray; a null status leaves
			// the text empty.
			if (gas.getGasStatus() != null) {
				if (gas.getGasStatus().equals("未缴")) {
					textStatus.setTextColor(getResources().getColor(
							R.color.family_graphicsred));
				} else {
					textStatus.setTextColor(getResources().getColor(
							R.color.family_darkgray));
				}
				textStatus.setText(gas.getGasStatus());
			} else {
				textStatus.setText("");
			}
			textTime.setText(gas.getReadingTime() + "");
			textMoney.setText(gas.getGasTotal() + "");
			textCount.setText(gas.getCurrentCount() + "");
			// Separator lines go only between rows, so n rows get n-1 lines.
			if (i != 0) {
				View line = getLayoutInflater().inflate(
						R.layout.family_whiteline, null);
				historyLayout.addView(line, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getResources()
								.getDimensionPixelSize(
										R.dimen.family_lineheight)));
			}
			historyLayout.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// A fresh footer is appended after the rows on every rebuild, because removeAllViews
		// cleared the old one.
		loadMore = inflater.inflate(R.layout.family_history_bottom, null);
		textLoadMore = (TextView) loadMore.findViewById(R.id.family_loadmoretext);
		// With more pages, cached data of type 1 shows the footer text only in single-demo mode,
		// and other types show the load-more label. Without more pages a finished toast appears
		// and the text is hidden.
		if (hasNextPage) {
			if (infoList.getCacheDataType() == 1) {
				if (IpApplication.getInstance().isSingleDemo()) {
					textLoadMore.setVisibility(View.VISIBLE);
				} else
					textLoadMore.setVisibility(View.GONE);
			} else
				textLoadMore.setText(getResources().getString(
						R.string.load_more));
		} else {
			Toast.makeText(NewGasHistoryActivity.this,
					getResources().getString(R.string.load_finish),
					Toast.LENGTH_SHORT).show();
			textLoadMore.setVisibility(View.GONE);
		}
		historyLayout.addView(loadMore,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(
								R.dimen.family_history_bottomheight)));
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Requests the next page from the last row's reading time; with no more pages the
				// click does nothing.
				if (hasNextPage) {
					textLoadMore.setText(getResources().getString(
							R.string.family_isloading));
					sendGasRequest(gasHistory.get(gasHistory.size() - 1)
							.getReadingTime(), false);
					if (mPopupDialog != null && !mPopupDialog.isShowing())
						mPopupDialog.show();
				}
			}
		});
	}

	@Override
	public void onPostHandle(int reqcode, Object ob, boolean success,
			int errorcode) {

		super.onPostHandle(reqcode, ob, success, errorcode);
		if (mPopupDialog != null && mPopupDialog.isShowing())
			mPopupDialog.dismiss();
		// Only a successful 151 reply is handled; a failure just closes the progress popup.
		if (success) {
			switch (reqcode) {
			case 151:
				setData(ob);
				break;

			}
		}

	}

	private void setData(Object ob) {
		infoList = (GasInfoList) ob;
		List<GasInfo> list = infoList.getGasDetails();
		// Example: a reply of 50 rows keeps paging on, while 37 rows turn it off.
		if (list.size() < PAGE_SIZE) {
			hasNextPage = false;
		} else
			hasNextPage = true;
		// In single-demo mode a reply of cache type 2 is dropped before merging, though
		// hasNextPage has already been updated from it. Outside that mode types 1 and 2 replace
		// the history, and any other type is appended to it.
		if (IpApplication.getInstance().isSingleDemo()) {
			if (infoList.getCacheDataType() == 2)
			{
				return;
			}
		} else {
			if (infoList.getCacheDataType() == 1
					|| infoList.getCacheDataType() == 2) {
				gasHistory.clear();
			}
		}

		for (int i = 0; i < list.size(); i++) {
			gasHistory.add(list.get(i));
		}
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles request 7776 only. An "isSuccess" extra equal to "true" shows the success dialog
		// and anything else shows the failure one; a null intent is ignored.
		if (data != null && requestCode == 7776) {
			boolean tag = "true".equals(data.getStringExtra("isSuccess"));
			if (tag) {
				RegisterSuccessDialog dialog = new RegisterSuccessDialog(this);
				dialog.showTips("认证提示", "认证成功！", getResources().getString(
						R.string.register_success_tips), true);
			} else {
				RegisterSuccessDialog dialog = new RegisterSuccessDialog(this);
				dialog.showTips("认证提示", "认证失败了", getResources().getString(
						R.string.register_success_tips), false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the shared PortalInfoUtils enabled flag back to true when this screen is destroyed.
		PortalInfoUtils.setEnabled(true);
	}
}
