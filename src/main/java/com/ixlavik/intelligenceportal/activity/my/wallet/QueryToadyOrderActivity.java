/*
 * Shows today's wallet transactions for the logged-in phone number and opens QueryOrderActivity
 * for the longer, paged list. The request is sent from onResume rather than onCreate, so the list
 * is fetched again each time the screen returns to the foreground. showData clears the previous
 * results before filling the list from each reply. A failed request leaves the current list
 * untouched and only shows a toast.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class QueryToadyOrderActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout btn_left;
	private TextView text_title;
	private ListView listViewOrder;
	private RelativeLayout relateNothing;
	private Button btnQuery;
	private ImageView no_data;
	private TextView text_tip;

	private RequestSender httpManger;
	/**
	 * Reused across refreshes and cleared at the start of each showData.
	 */
	private List<EpayTradeItem> listItem;

	private QueryOrderAdapter queryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet_queryorder_today);

		httpManger = new RequestSender(this, mHandler, this);
		listItem = new ArrayList<EpayTradeItem>();

		initRes();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Fetching here, after onCreate has built the views, means that returning from
		// QueryOrderActivity also triggers a fresh query.
		sendQueryEpayTodayRecords();
	}

	private void initRes()
	{
		btn_left = (RelativeLayout) this.findViewById(R.id.btn_left);
		text_title = (TextView) this.findViewById(R.id.text_title);
		listViewOrder = (ListView) this.findViewById(R.id.listViewOrder);
		relateNothing = (RelativeLayout) this.findViewById(R.id.relateNothing);
		btnQuery = (Button) this.findViewById(R.id.btnQuery);
		no_data = (ImageView) this.findViewById(R.id.no_data);
		text_tip = (TextView) this.findViewById(R.id.text_tip);

		text_title.setText("交易查询");
		btn_left.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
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
		// Opens the paged transaction list. This screen stays underneath and refetches when it is
		// resumed.
		case R.id.btnQuery:
			startActivity(new Intent(this, QueryOrderActivity.class));
			break;
		default:
			break;
		}
	}

	private void sendQueryEpayTodayRecords()
	{
		// Shows the progress dialog only if it exists and is not already up, so overlapping
		// refreshes don't call show twice.
		if (mPopupDialog != null && !mPopupDialog.isShowing())
		{
			mPopupDialog.show();
		}
		Map<String, String> mParamsMap = new HashMap<String, String>();

		// Unlike the paged query, only the bound phone number is sent, with no paging or date
		// fields, so the whole reply is shown as one list.
		mParamsMap.put("bandingAccount", IpApplication.getInstance().getTelPhone());

		httpManger.sendEncryptedRequest(2960, mParamsMap);

	}

	@Override
	public void onPostHandle(int requestId, Object response,
			boolean rspSuccessful, int rspCode, String strCode)
	{
		super.onPostHandle(requestId, response, rspSuccessful, rspCode,
				strCode);
		// Dismissed on both success and failure, before the result is examined.
		if (mPopupDialog != null && mPopupDialog.isShowing())
		{
			mPopupDialog.dismiss();
		}
		if (rspSuccessful)
		{
			switch (requestId)
			{
			case 2960:
				showData(response);
				break;
			default:
				break;
			}
		}
		else
		{
			// A null or empty server message falls back to a generic network-error toast.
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
		// Clearing first makes each reply replace the list instead of appending to it, which
		// matters because onResume runs on every return to the screen.
		listItem.clear();

		EpayTradeList result = (EpayTradeList) response;
		List<EpayTradeItem> listTemp = result.getRecordsList();
		listItem.addAll(listTemp);
		if (listItem.size() != 0)
		{
			relateNothing.setVisibility(View.GONE);
			listViewOrder.setVisibility(View.VISIBLE);

			// A fresh adapter is set on every refresh; no footer or paging is used here.
			queryAdapter = new QueryOrderAdapter(QueryToadyOrderActivity.this,
					listItem);
			listViewOrder.setAdapter(queryAdapter);
		}
		else
		{
			// An empty reply hides the list, shows the empty panel without its image and sets the
			// no-transactions-today text.
			relateNothing.setVisibility(View.VISIBLE);
			listViewOrder.setVisibility(View.GONE);
			no_data.setVisibility(View.GONE);
			text_tip.setText("今日无交易内容");
		}

	}
}
