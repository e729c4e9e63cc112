/*
 * Lists wallet transactions for the logged-in phone number, fetched in pages of 30 records.
 * onCreate sends the first request and onPostHandle receives the reply. showData then appends that
 * page to listItem, rebuilds the adapter and attaches a footer whose text tells whether more can
 * be loaded. Tapping the footer removes it and asks for the next page. curIndex, the count of
 * records already loaded, decides both the page number sent and the row the list scrolls to.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.adapter.QueryOrderAdapter;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayTradeItem;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayTradeList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryOrderActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout btn_left;
	private TextView text_title;
	private ListView listViewOrder;
	private RelativeLayout relateNothing;
	private TextView text_tip;
	private ImageView no_data;

	private RequestSender httpManger;
	private List<EpayTradeItem> listItem;

	private QueryOrderAdapter queryAdapter;
	/**
	 * Number of records loaded so far. It sets the next page number and the row that showData
	 * scrolls to.
	 */
	private int curIndex;
	private TextView bt;
	/**
	 * Footer row, inflated once and reused. It is removed before each page request and added back
	 * when the reply arrives.
	 */
	private View moreView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet_queryorder);

		httpManger = new RequestSender(this, mHandler, this);
		listItem = new ArrayList<EpayTradeItem>();
		curIndex = 0;

		initRes();

		sendQueryEpayHistoricalRecords();
	}

	private void initRes()
	{
		btn_left = (RelativeLayout) this.findViewById(R.id.btn_left);
		text_title = (TextView) this.findViewById(R.id.text_title);
		listViewOrder = (ListView) this.findViewById(R.id.listViewOrder);
		relateNothing = (RelativeLayout) this.findViewById(R.id.relateNothing);
		text_tip = (TextView) this.findViewById(R.id.text_tip);
		no_data = (ImageView) this.findViewById(R.id.no_data);

		text_title.setText("当月交易查询");
		btn_left.setOnClickListener(this);

		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);

		bt = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
		bt.setTextColor(getResources().getColor(R.color.mecolor));
		bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Tracker.onClick(v);
		int id = v.getId();

		switch (id)
		{
		case R.id.btn_left:
			finish();
			break;
		case R.id.xlistview_footer_hint_textview:
			// Once the footer reads the all-loaded text, taps on it are ignored, so no request
			// follows the final short page.
			if (!bt.getText().equals(getResources().getString(R.string.more_load_all)))
			{
				// The footer is taken off before the request so that showData can add it back
				// without attaching it a second time.
				listViewOrder.removeFooterView(moreView);
				sendQueryEpayHistoricalRecords();
			}			
			break;
		default:
			break;
		}
	}

	private void sendQueryEpayHistoricalRecords()
	{
		if (mPopupDialog != null && !mPopupDialog.isShowing())
		{
			mPopupDialog.show();
		}
		Map<String, String> mParamsMap = new HashMap<String, String>();

		mParamsMap.put("bandingAccount", IpApplication.getInstance().getTelPhone());
		// The value sent is a 1-based page number, not a record offset. With curIndex 0 it is 1;
		// after one full page curIndex is 30, giving 30 / 30 + 1 = 2.
		mParamsMap.put("startRecord", String.valueOf(curIndex / 30 + 1));
		mParamsMap.put("maxRecord", "30");
		mParamsMap.put("formDate", "");
		mParamsMap.put("toDate", "");

		// The reply is handled in onPostHandle under this same request id.
		httpManger.sendEncryptedRequest(2952, mParamsMap);
	}

	@Override
	public void onPostHandle(int requestId, Object response,
			boolean rspSuccessful, int rspCode, String strCode)
	{
		super.onPostHandle(requestId, response, rspSuccessful, rspCode,
				strCode);
		// The progress dialog is dismissed on both success and failure, before the result is
		// examined.
		if (mPopupDialog != null && mPopupDialog.isShowing())
		{
			mPopupDialog.dismiss();
		}
		if (rspSuccessful)
		{
			switch (requestId)
			{
			case 2952:
				showData(response);
				break;
			default:
				break;
			}
		}
		else
		{
			// After a failed page request the footer, already removed by the tap, is put back so
			// the user can try again. It is not added when nothing has loaded yet, or when a
			// footer is already attached.
			if (requestId == 2952 && listItem.size() != 0
					&& listViewOrder.getFooterViewsCount() == 0)
			{
				listViewOrder.addFooterView(moreView);
			}
			// A null or empty server message falls back to a generic network-error toast;
			// otherwise the server's message is shown as is.
			if (strCode == null || "".equals(strCode))
			{
				Toast.makeText(this, "网络异常，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, strCode, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void showData(Object response)
	{
		EpayTradeList result = (EpayTradeList) response;
		List<EpayTradeItem> listTemp = result.getRecordsList();
		// Pages are appended, never replaced, so listItem holds every record loaded since
		// onCreate.
		listItem.addAll(listTemp);
		if (listItem.size() != 0)
		{
			relateNothing.setVisibility(View.GONE);
			listViewOrder.setVisibility(View.VISIBLE);

			// A full page of 30 means more may exist, so the footer shows the normal load-more
			// hint. A shorter page shows the all-loaded text, which onClick treats as the end.
			if (listTemp.size() >= 30)
			{
				listViewOrder.addFooterView(moreView);
				bt.setText(getResources().getString(
						R.string.xlistview_footer_hint_normal));
			}
			else
			{
				listViewOrder.addFooterView(moreView);
				bt.setText(getResources().getString(R.string.more_load_all));
			}
			// A new adapter over the same growing list is set on each page, so setSelection is
			// needed to move back to where the new page begins.
			queryAdapter = new QueryOrderAdapter(QueryOrderActivity.this,
					listItem);
			listViewOrder.setAdapter(queryAdapter);
			listViewOrder.setSelection(curIndex);
			// Updated only after setSelection. For example, with 30 rows loaded and a new page of
			// 12, the selection goes to row 30 and curIndex becomes 42.
			curIndex = listItem.size();
		}
		else
		{
			// When nothing at all has loaded, the empty panel is shown with its image hidden and
			// only the text tip.
			relateNothing.setVisibility(View.VISIBLE);
			listViewOrder.setVisibility(View.GONE);
			no_data.setVisibility(View.GONE);
			text_tip.setText("无历史交易内容");
		}

	}
}
