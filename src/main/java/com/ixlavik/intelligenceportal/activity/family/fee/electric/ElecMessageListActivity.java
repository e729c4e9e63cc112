/*
 * Shows a paged list of electricity fee messages and opens one in a detail screen when tapped.
 * onCreate wires the views, then sends request 2924 for the first page (cache allowed, empty send
 * time) and request 2934. Results come back through onPostHandle, which hands page data to
 * setDataMessageList. That method keeps msgList and the adapter in step, decides from the page
 * size whether more pages exist, and shows or hides the footer row. Tapping the footer asks for
 * the next page, keyed by the send time of the last loaded message.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMessage;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMessageList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电费消息
 */
public class ElecMessageListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A response holding exactly this many messages is taken to mean more pages may follow.
	 */
	private static final int PAGESIZE = 20;
	private ListView listMessage;
	private RelativeLayout btnLeft;
	private TextView textTitle;
	private List<PowerMessage> msgList;
	private boolean hasNextPage = false;
	private View moreView;
	private ElecMsgAdapter mAdapter;
	private RequestSender http;
	/**
	 * The last page received; its isDataFromNet flag decides whether the next result is appended
	 * or replaces the list.
	 */
	private PowerMessageList powerMessageList;
	private String sendtime;
	private RelativeLayout layoutNoTip;
	private TextView textNoTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_messagelist);
		http = new RequestSender(this, mHandler);
		listMessage = (ListView) findViewById(R.id.elecmsg_list);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		layoutNoTip = (RelativeLayout) findViewById(R.id.no_tip);
		textNoTip = (TextView) findViewById(R.id.text_no_tip);
		btnLeft.setOnClickListener(this);

		textTitle.setText("电费查询");
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		listMessage.addFooterView(moreView);

		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// hasNextPage becomes true only after a full page, so msgList has a last element
				// here; its send time is the cursor for the next page, fetched without cache.
				if (hasNextPage) {
					PowerMessage power = msgList.get(msgList.size() - 1);
					requestMsgList(false, power.getSendTime());
				}
			}
		});

		listMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// The footer counts as a list position after the messages, so positions at or past
				// the message count are ignored.
				if (position >= msgList.size()) {
					return;
				}
				PowerMessage msg = msgList.get(position);
				Intent intent = new Intent(ElecMessageListActivity.this, ElecMessageDetailActivity.class);
				intent.putExtra("msg", msg);
				startActivity(intent);
			}
		});

		// 网络请求消息列表
		requestMsgList(true, "");
		sendPowerMsgCount();
	}

	/**
	 * 网络请求消息列表
	 */
	private void requestMsgList(boolean needCache, String sendtime) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageSize", "20");
		param.put("sendtime", String.valueOf(sendtime));

		http.sendRequest(2924, param, needCache);

		if ((mPopupDialog != null) && !(mPopupDialog.isShowing())) {
			mPopupDialog.show();
		}
	}

	private void sendPowerMsgCount() {
		HashMap<String, String> param = new HashMap<String, String>();
		http.sendRequest(2934, param, true);
	}

	@Override
	public void onPostHandle(int id, Object result, boolean isOk, int nRet) {
		super.onPostHandle(id, result, isOk, nRet);
		// Only the isOk path reads results; every other callback is handled as a network
		// failure.
		if (isOk) {
			// 消息列表请求的结果
			if (id == 2924) {
				if (mPopupDialog != null && mPopupDialog.isShowing()) {
					mPopupDialog.dismiss();
				}
				setDataMessageList(result);
			}
		} else {
			if (null != mPopupDialog && mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			// The failure tip is shown only when nothing has loaded yet; a failed next-page load
			// keeps the messages already shown.
			if (msgList == null || msgList.size() == 0) {
				layoutNoTip.setVisibility(View.VISIBLE);
				textNoTip.setText("数据加载失败，请检查网络");
			}
			ReservationUtil.showNetWorkError(ElecMessageListActivity.this, nRet);
		}

	}

	private void setDataMessageList(Object result) {
		if (result == null) {
			return;
		}

		// Appending needs the previous result to be from the network. With caching, the cached
		// first page and the network page after it both replace the list, because the cached one
		// is not from the network; later network pages are appended.
		if (powerMessageList != null && powerMessageList.isDataFromNet()) {
			powerMessageList = (PowerMessageList) result;
			msgList.addAll(powerMessageList.getPowerMessageList());
		} else {

			// 初始进入时从本地获取的缓存
			powerMessageList = (PowerMessageList) result;
			msgList = powerMessageList.getPowerMessageList();
		}

		if (powerMessageList.getPowerMessageList().size() == PAGESIZE) {
			hasNextPage = true;
		} else {
			hasNextPage = false;
		}

		// After an append the adapter already holds this same list object, so a refresh is enough;
		// a replaced list needs a new adapter.
		if (mAdapter == null || mAdapter.msgList != msgList) {
			mAdapter = new ElecMsgAdapter(this, msgList);
			listMessage.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		// Empty cached data shows no tip, since a network answer may still fill the list.
		if (powerMessageList.isDataFromNet() && msgList.size() == 0) {
			layoutNoTip.setVisibility(View.VISIBLE);
			textNoTip.setText("暂无消息");
		}
		// The footer is shown only for network data, so a full cached page offers no "load more"
		// before the network result arrives.
		if (hasNextPage) {
			if (powerMessageList.isDataFromNet()) {
				moreView.setVisibility(View.VISIBLE);
			}
		} else {
			moreView.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders title, body and send time from the list it is given, which is the activity's msgList
	 * itself; clicks look messages up in the activity by position, not through getItem.
	 */
	class ElecMsgAdapter extends BaseAdapter {
		private List<PowerMessage> msgList;
		private Context mContext;

		public ElecMsgAdapter(Context c, List<PowerMessage> msgList) {
			this.mContext = c;
			this.msgList = msgList;
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			ViewHolder holder = new ViewHolder();
			// Rows are inflated once and their text views kept in a ViewHolder tag, so recycled
			// rows only get new text.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.electric_messageitem, null);
				holder.textTitle = (TextView) convertView.findViewById(R.id.elecmsgitem_title);
				holder.textContent = (TextView) convertView.findViewById(R.id.elecmsgitem_content);
				holder.textTime = (TextView) convertView.findViewById(R.id.elecmsgitem_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PowerMessage msg = msgList.get(position);
			holder.textTitle.setText(msg.getTitle());
			holder.textContent.setText(msg.getBody());
			holder.textTime.setText(msg.getSendTime());

			return convertView;
		}

		class ViewHolder {
			private TextView textTitle;
			private TextView textContent;
			private TextView textTime;
		}

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		// The left title-bar button closes the screen.
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
