/*
 * Lists the user's feedback entries in pages of ten, with a footer row that loads the next page
 * and a tip view shown when there is nothing to list. Each onResume clears the list and requests
 * the first page with request id 2048. onPostHandle appends the returned entries to feedbackList,
 * which is handed to the adapter, and decides whether the footer is shown. Tapping a row opens the
 * detail screen with that entry's title, time and reply, while tapping the footer asks for the
 * next page from the last entry's create time.
 */
package com.ixlavik.intelligenceportal.activity.setting.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.setting.SettingFeedbackActivity;
import com.ixlavik.intelligenceportal.model.setting.FeedbackEntity;
import com.ixlavik.intelligenceportal.model.setting.FeedbackList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.setting.adapter.FeedbackAdapter;
import com.ixlavik.intelligenceportal.utils.ClickFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：反馈列表界面   FeedBackListActivity
 */
public class SettingFeedbackListActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题栏的返回按钮
	private RelativeLayout btn_left;
	// 点击按钮可以进行意见反馈的添加
	private Button btn_add_feedback;
	// 意见反馈列表提示
	private TextView text_tip;
	// 意见反馈标题
	private TextView titleName;
	// 意见反馈的listview
	private ListView list_feedback;
	// 意见反馈的listview的适配器
	private FeedbackAdapter feedbackAdapter;
	// 网络请求的收发管理
	private RequestSender http;
	// 意见反馈的集合网络请求返回的
	private List<FeedbackEntity> feedbackList;
	// 每次的请求的个数
	private static final int MAX_NUMBER = 10;
	private TextView bt;
	// 加载更多的视图
	private View moreView;
	// 未查询到数据时的提示界面
	private RelativeLayout no_tip;
	/**
	 * Set true only when a load failed while the list was empty; the tip view retries only while
	 * it is true.
	 */
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback_list);
		// 初始化为不点击
		isClick = false;

		initView();
		setListener();
		// list集合初始化，网络请求返回时会往里添加数据
		this.feedbackList = new ArrayList<FeedbackEntity>();
		// 初始化moreView
		this.moreView = getLayoutInflater().inflate(R.layout.xlistview_footer,
				null);
		// 加载更多的文字
		this.bt = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
		// 暂时隐藏
		bt.setVisibility(View.GONE);
		// 设置适配器
		this.list_feedback.setAdapter(this.feedbackAdapter);
		// 初始化RequestSender，设置监听器，处理网络请求的返回事件
		http = new RequestSender(this, mHandler);
		// Once the footer is attached it sits at position feedbackList.size(), one past the last
		// entry. A tap there loads more, and a tap on any lower position opens that entry. For
		// example, with 10 entries position 10 is the footer, and the next page starts from entry
		// 9's create time.
		this.list_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				Map<String, String> params = new HashMap<String, String>();
				// Nothing happens while the list is empty, which also covers taps before the first
				// response.
				if (null != feedbackList && feedbackList.size() > 0) {
					if (position == feedbackList.size()) {
						// 如果弹出提示框不为空并且是非显现状态，显示提示框
						if (null != mPopupDialog && !mPopupDialog.isShowing()) {
							mPopupDialog.show();
						}
						sendFeedBackList(
								feedbackList.get(position - 1).getCreateTime(),
								false);
					} else {
						FeedbackEntity feedback = feedbackList.get(position);
						Intent intent = new Intent(
								SettingFeedbackListActivity.this,
								SettingFeedbackDetailActivity.class);
						intent.putExtra("title", feedback.getUserSuggest());
						intent.putExtra("time", feedback.getCreateTime());
						String content = feedback.getReplyContent();
						if (TextUtils.isEmpty(content)) {
							// Entries without a reply show a placeholder instead of a blank detail
							// screen.
							content = "暂无回复";
						}
						intent.putExtra("content", content);
						startActivity(intent);
					}
				}
			}
		});

		updateStatusBar(findViewById(R.id.whole), getResources().getColor(
				R.color.titlebar_bgcolor), true);
	}

	/**
	 * 每次界面创建和当已经存在的界面获取到焦点的时候进行网络的重新加载
	 * */
	@Override
	public void onResume() {
		super.onResume();
		// 如果弹出提示框不为空并且是非显现状态，显示提示框
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();

		}
		// Each return to the screen rebuilds the list from the first page, dropping any pages
		// loaded earlier.
		feedbackList.clear();
		if (null != feedbackAdapter && null != list_feedback) {
			// Setting the adapter again after the clear makes the list redraw from the now empty
			// data.
			list_feedback.setAdapter(feedbackAdapter);
		}

		// 异步获取意见反馈的信息,手动刷新的
		sendFeedBackList("", true);
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		// 标题栏的返回按钮
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		// 标题栏的标题
		titleName = (TextView) findViewById(R.id.text_title);
		// 增加新的意见反馈的按钮
		btn_add_feedback = (Button) findViewById(R.id.btn_add_feedback);
		// 无数据提示时的隐藏显示图
		no_tip = (RelativeLayout) findViewById(R.id.no_tip);
		// 意见反馈列表
		list_feedback = (ListView) findViewById(R.id.list_feedback);
		/** 意见反馈列表提示 */
		text_tip = (TextView) findViewById(R.id.text_tip);
		// 将标题改为意见反馈
		titleName.setText(R.string.setting_fb_title);
		titleName.setTextColor(getResources().getColor(
				R.color.color_first_title));
	}

	@Override
	public void onPostHandle(int requestid, Object response, boolean status,
			int errorCode) {
		super.onPostHandle(requestid, response, status, errorCode);
		// The dialog opened by onResume or sendFeedBackList is closed before the result is
		// handled, on success and failure alike.
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		// 如果网络请求的结果返回是成功的话
		if (status) {
			// 根据requestid进行相应处理
			switch (requestid) {
			case 2048:
				FeedbackList data = (FeedbackList) response;
				List<FeedbackEntity> oldFeedbackList = data.getUserSuggestList();
				// Cache types 1 and 2 replace the current entries; any other type is appended as a
				// further page.
				if (data.getCacheDataType() == 1
						|| data.getCacheDataType() == 2) {
					feedbackList.clear();
				}
				// 如果数据长度大于0
				if (oldFeedbackList.size() > 0) {
					this.feedbackList.addAll(oldFeedbackList);
					// 如果意见反馈的适配器为空，创建适配器，并提供好listView的数据
					if (null == this.feedbackAdapter) {
						// The footer is attached before the new adapter is set and removed again
						// just below, so only the page-size check decides whether it stays.
						list_feedback.addFooterView(moreView);
						this.feedbackAdapter = new FeedbackAdapter(this,
								feedbackList);
						list_feedback.setAdapter(this.feedbackAdapter);
					} else {
						this.feedbackAdapter.notifyDataSetChanged();
					}
					// Removing the footer first keeps it from being added twice when a later page
					// arrives.
					list_feedback.removeFooterView(moreView);
					// 如果网络请求查询到的返回数据集合的长度不少于10的话
					if (oldFeedbackList.size() >= MAX_NUMBER
							&& data.getCacheDataType() != 1) {
						// A full page of ten, outside cache type 1, may have more after it, so the
						// footer comes back; for example, 10 entries bring back the footer and 7
						// do not.
						bt.setVisibility(View.VISIBLE);
						list_feedback.addFooterView(moreView);
					} else {
						// 隐藏加载更多
						bt.setVisibility(View.GONE);
					}
				} else {
					// 如果意见反馈的适配器为空，创建适配器，并提供好listView的数据
					if (null == this.feedbackAdapter) {
						list_feedback.addFooterView(moreView);
						this.feedbackAdapter = new FeedbackAdapter(this,
								feedbackList);
						list_feedback.setAdapter(this.feedbackAdapter);
					} else {
						this.feedbackAdapter.notifyDataSetChanged();
					}
					bt.setVisibility(View.GONE);
					// An empty response drops the footer, so no further page can be requested from
					// the list.
					list_feedback.removeFooterView(moreView);
				}
				// 如果listView的数量已经为0的话
				if (null == this.feedbackList || feedbackList.size() == 0) {
					// 无法点击
					isClick = false;
					// 提示用户没有数据
					text_tip.setText(getResources().getString(
							R.string.nodata_noclick));
					// 显现无数据的提示界面
					no_tip.setVisibility(View.VISIBLE);
					// 隐去意见反馈列表
					list_feedback.setVisibility(View.GONE);
				} else {
					// 隐去无数据的提示图
					no_tip.setVisibility(View.GONE);
					// 显现意见反馈列表
					list_feedback.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		} else {
			// 如果网络请求的结果返回是失败的话
			if (requestid == 2048) {
				// 如果listView的数量已经为0的话
				if (feedbackList.size() == 0) {
					// 可以点击
					isClick = true;
					// 提示用户
					text_tip.setText(getResources().getString(
							R.string.nodata_click));
					// 显现无数据的提示界面
					no_tip.setVisibility(View.VISIBLE);
					// 隐去意见反馈列表
					list_feedback.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setListener() {
		btn_left.setOnClickListener(this);
		btn_add_feedback.setOnClickListener(this);
		no_tip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// Taps that the filter counts as too fast are dropped before any action, so a quick second
		// tap opens no second screen and sends no second request.
		if(ClickFilter.isFastClick()){
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_add_feedback:
			// 意见反馈的填写界面
			startActivity(new Intent(this, SettingFeedbackActivity.class));
			break;
		// The tip view retries the first page only after a failed load; when the list is simply
		// empty, tapping it does nothing.
		case R.id.no_tip:
			// 可以点击的时候
			if (isClick) {
				// 异步获取意见反馈的信息是手动刷新
				sendFeedBackList("", true);
			}
			break;
		}
	}
	
	/**
	 * 获取意见反馈信息
	 * 
	 * @param startTime
	 *            查询起点的创建时间，为空时从头查询
	 * @param isManualRefresh
	 *            是否是手动刷新
	 */
	private void sendFeedBackList(String startTime, boolean isManualRefresh) {
		// 如果弹出提示框不为空并且是非显现状态，显示提示框
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		// 具体用户的信息
		params.put("userId", IpApplication.getInstance().getCurrentUserId());
		// Asks for MAX_NUMBER entries, the same count onPostHandle uses to decide whether to show
		// the footer.
		params.put("currRecNum", String.valueOf(MAX_NUMBER));
		// An empty createTime asks from the start; paging passes the last entry's create time.
		params.put("createTime", startTime);
		//如果是手动刷新的
		if (isManualRefresh) {
			// Refreshes from onResume and the tip view go through sendRequest with true, while
			// footer paging goes through sendEncryptedRequest.
			http.sendRequest(2048, params, true);
		} else {
			http.sendEncryptedRequest(2048,
					params);
		}
	}

}
