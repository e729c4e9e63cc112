/*
 * Shows an electricity account's bill history as a chart and a paged list. onCreate reads the
 * account number zhh from the intent and sends request 2922 for the first page. Each successful
 * reply goes through setDataPowerHistory, which replaces or extends elecHistory and sets
 * hasNextPage; init then redraws the chart and every row. The load-more footer requests the next
 * page, using the last row's dfny as its starting point, and those replies come back through the
 * same path.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.activity.family.fee.GraphicsView;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.family.GrapDataEntity;
import com.ixlavik.intelligenceportal.model.family.GraphicsEntity;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailItem;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricHistoryActivity extends BaseActivity implements
		OnClickListener {
	private RequestSender http;
	private String zhh;
	private boolean hasNextPage;
	/**
	 * Sent as num. A reply with exactly this many items is taken to mean another page may exist.
	 */
	public static final int PAGE_COUNT = 20;
	private List<PowerDetailItem> elecHistory;
	private RelativeLayout btnLeft;
	private GraphicsView graphicsView;
	private LinearLayout layoutHistoryContent;
	private View loadMore;
	private TextView textTitle;
	
	/**
	 * Holds the latest reply, used to tell network data from other data and to read its cache
	 * type; elecHistory holds the rows collected across pages.
	 */
	PowerDetailList powerDetailList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_history);
		zhh = getIntent().getStringExtra("zhh");
		http = new RequestSender(this,mHandler);
		initView();
		// Runs before any data exists, so it returns at once; the views are filled when the first
		// 2922 reply arrives.
		init();
		requestHistory(true, "");
	}

	private void initView() {
		graphicsView = (GraphicsView) findViewById(R.id.electric_graphcisview);
		layoutHistoryContent = (LinearLayout) findViewById(R.id.electric_historylist);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle.setText("电费查询");
		btnLeft.setOnClickListener(this);
		// 分享统计
		ShareHelper.getInstance().bindShareButtonWithCapture(this, new View[0],
				"jiadf_detail");
	}

	/**
	 * Requests up to PAGE_COUNT rows. readate is the last shown row's dfny when loading more, and
	 * empty for the first page.
	 */
	private void requestHistory(boolean isShowPop, String readate) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("zhh", zhh);
		params.put("num", PAGE_COUNT + "");
		params.put("dfny", String.valueOf(readate));
		http.sendRequest(2922, params, isShowPop);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * Rebuilds the chart and the whole list from elecHistory on every call instead of appending,
	 * so each page load redraws all rows collected so far.
	 */
	private void init() {
		if (elecHistory == null) {
			return;
		}
		GraphicsEntity graphicsEntity = new GraphicsEntity(this);
		List<GrapDataEntity> elecData = new ArrayList<GrapDataEntity>();
		for (int i = 0; i < elecHistory.size(); i++) {
			GrapDataEntity saItem = new GrapDataEntity();
			String readDate = elecHistory.get(i).getDfny();
			// A null or empty fee is charted as 0; any other text must parse as a double.
			String readValue = (elecHistory.get(i).getDf()==null || elecHistory.get(i).getDf().equals(""))?"0":
				elecHistory.get(i).getDf();
			double value = Double.parseDouble(readValue);
			// Only the first seven characters of the date are used as the chart label, so a
			// ten-character value keeps seven.
			if (readDate.length() > 7) {
				readDate = readDate.substring(0, 7);
			}
			saItem.setDate(String.valueOf(readDate));
			saItem.setValue(value);
			elecData.add(saItem);
		}
		graphicsEntity.setElecData(elecData);
		graphicsView.setGraphicsEntity(graphicsEntity);
		graphicsView.setScrollView((HorizontalScrollView) findViewById(R.id.electric_scroll));
		layoutHistoryContent.removeAllViews();
		loadMore = getLayoutInflater().inflate(R.layout.family_history_bottom,
				null);
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Clicks do nothing once the last reply was short of a full page. Loading more
				// passes false for isShowPop.
				if (hasNextPage) {
					String readate = elecHistory.get(elecHistory.size() - 1)
							.getDfny();
					requestHistory(false, readate);
				}
			}
		});
		TextView textMore = (TextView) loadMore
				.findViewById(R.id.family_loadmoretext);
		for (int i = 0; i < elecHistory.size(); i++) {
			View historyItem = getLayoutInflater().inflate(
					R.layout.electric_historyitem, null);
			
			TextView textDate = (TextView) historyItem.findViewById(R.id.electric_readdate);
			TextView textNum = (TextView) historyItem.findViewById(R.id.electric_accwatersum);
			TextView exactWaterValues = (TextView) historyItem.findViewById(R.id.electric_feeall);
			TextView textPenalty = (TextView) historyItem.findViewById(R.id.electric_penalty);
			TextView textPayStatus = (TextView) historyItem.findViewById(R.id.electric_paystatus);
			PowerDetailItem PDItem = elecHistory.get(i);
			
			textDate.setText(PDItem.getDfny());
			textNum.setText(PDItem.getDl());
			exactWaterValues.setText(PDItem.getDf());
			// The penalty column is always left blank.
			textPenalty.setText("");
			textPayStatus.setText(PortalInfoUtils.getPaymentStatusText(PDItem.getJfzt()));
			
			// Rows alternate in background: even positions use medicine_double and odd positions
			// use medicine_single.
			if (i % 2 == 0) {
				historyItem.setBackgroundColor(getResources().getColor(
						R.color.medicine_double));
			} else {
				historyItem.setBackgroundColor(getResources().getColor(
						R.color.medicine_single));
			}
			layoutHistoryContent.addView(historyItem);
		}
		layoutHistoryContent
		.addView(
				loadMore,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(
								R.dimen.family_history_bottomheight)));
		// hasNextPage reflects only the size of the most recent reply, not of the collected list.
		if (hasNextPage) {
			//如果第一条数据是来自缓存 加载更多 不显示
			if(powerDetailList.getCacheDataType() == 1){
				loadMore.setVisibility(View.GONE);
			}else{
			textMore.setText(getResources().getString(R.string.load_more));
			}
		} else {
			textMore.setText(getResources().getString(R.string.load_finish));
			loadMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPostHandle(int responseCode, Object data,
			boolean isSaveSuccess, int code) {
		super.onPostHandle(responseCode, data, isSaveSuccess, code);
		if (isSaveSuccess) {
			switch (responseCode) {
			case 2922:
				setDataPowerHistory(data);
				break;

			default:
				break;
			}
		} else {
			// On any failed request the dialog closes and the shown rows stay as they are, since
			// setDataPowerHistory ignores null.
			if (mPopupDialog != null && mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			setDataPowerHistory(null);
			ReservationUtil.showNetWorkError(this, code);
		}
	}

	private void setDataPowerHistory(Object data) {
		if (data != null) {
			PowerDetailList mPowerDetailList = (PowerDetailList) data;
			if (mPowerDetailList.isDataFromNet()) {
				// 先执行dismiss弹框，后处理数据
				if (mPopupDialog != null && mPopupDialog.isShowing()) {
					mPopupDialog.dismiss();
				}
			}
			// Replaces the rows when nothing is loaded yet or the previous reply was not from the
			// network, so network data supersedes earlier data; otherwise the new page is
			// appended. Example: a first network page of 20 rows sets hasNextPage. A load-more
			// reply of 7 rows is appended to give 27 rows and clears hasNextPage, which hides the
			// footer.
			if (null == powerDetailList||!powerDetailList.isDataFromNet()) {
				powerDetailList = mPowerDetailList;
				// 方便加载更多时请求接口
				elecHistory = powerDetailList.getPowerDetailList();
			} else {
				powerDetailList = mPowerDetailList;
				ArrayList<PowerDetailItem> powerDetailList2 = powerDetailList
						.getPowerDetailList();
				if (powerDetailList2 != null) {
					elecHistory.addAll(powerDetailList2);
				}
			}
			if (powerDetailList.getPowerDetailList() != null
					&& powerDetailList.getPowerDetailList().size() == PAGE_COUNT) {
				hasNextPage = true;
			} else {
				hasNextPage = false;
			}
			init();
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			// 点击返回 关闭页面
			finish();
			break;
		default:
			break;
		}
	}
}
