/*
 * Shows a group's notices in two paged lists, one for notice type "0" and one for type "1",
 * switched by the tab bar. onCreate fires a first-page HttpQueryGNList for each type. Each task
 * posts a signed, AES-wrapped form to /api/queryGroupNoticeList and appends the decoded NoticeInfo
 * rows to the list for its type. It then refreshes that list's GroupNoticeListAdapter and decides
 * whether pull-to-load stays enabled. The page counters, the two backing lists and the two
 * adapters are shared by the listeners and the tasks, all of which touch them on the main thread.
 */
package cn.velnonia.workgroup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.NoticeInfo;
import cn.velnonia.scroll.layout.XListView;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.NetWorkUtil;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryGroupNoticeListActivity extends RtxBaseActivity {
	private ImageView backIcon;
	private TextView titleName;
	private TabLayout tablayout;
	private XListView lv_notice_send;
	private XListView lv_notice_receive;

	/**
	 * A full page holds 10 rows, and pull-to-load is turned on only when a response returns
	 * exactly this many; each type keeps its own 1-based page counter.
	 */
	private int pageSize = 10;
	private int sendPage = 1;
	private int receivePage = 1;

	/**
	 * These lists are handed by reference to the adapters, so the tasks append in place and then
	 * call notifyDataSetChanged instead of replacing them.
	 */
	private List<NoticeInfo> noticeInfos_send = new ArrayList<>();
	private List<NoticeInfo> noticeInfos_receiver = new ArrayList<>();

	private GroupNoticeListAdapter adapter1;
	private GroupNoticeListAdapter adapter2;

	private String group_id = null;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_group_notice_list);
		mContext = this;
		// If the starter gives no "group_id" extra, the field stays null and the string "null" is
		// concatenated into every request.
		group_id = getIntent().getStringExtra("group_id");
		initView();

		if (NetWorkUtil.isNetworkConn(mContext)) {
			// Both first pages are requested only when a network is present; otherwise both lists
			// stay empty and nothing retries later.
			new HttpQueryGNList("0", 1).execute();
			new HttpQueryGNList("1", 1).execute();
		} else {
			makeTextShort("当前网络不可用");
		}

	}

	// 初始化view
	public void initView() {
		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});

		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("通知");

		tablayout = (TabLayout) findViewById(R.id.tablayout);

		// Deferred with post so the reflection runs after the TabLayout has built its tab strip,
		// not during onCreate.
		tablayout.post(new Runnable() {
			@Override
			public void run() {
				setIndicator(tablayout, 50, 50);
			}
		});

		lv_notice_send = (XListView) findViewById(R.id.lv_notice_send);
		lv_notice_receive = (XListView) findViewById(R.id.lv_notice_receive);

		// 通知的tab切换监听
		tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Only one of the two lists is visible at a time, tab 0 showing the type "0" list.
				if (tab.getPosition() == 0) {
					// 我发布的选项
					lv_notice_send.setVisibility(View.VISIBLE);
					lv_notice_receive.setVisibility(View.GONE);

				} else {
					// 我收到的选项
					lv_notice_send.setVisibility(View.GONE);
					lv_notice_receive.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// XListView 加载监听
		lv_notice_send.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 下拉不刷新

			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多
				sendPage++;
				// The counter is bumped before the request; onPostExecute rolls it back if the
				// response is empty, so that page is asked for again on the next pull.
				new HttpQueryGNList("0", sendPage).execute();
			}
		});
		lv_notice_receive.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 下拉不刷新
			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多
				receivePage++;
				new HttpQueryGNList("1", receivePage).execute();
			}
		});

		// 初始化适配器
		adapter1 = new GroupNoticeListAdapter(mContext, noticeInfos_send, "0");
		adapter2 = new GroupNoticeListAdapter(mContext, noticeInfos_receiver, "1");
		lv_notice_send.setAdapter(adapter1);
		lv_notice_receive.setAdapter(adapter2);

		// Both pull actions start disabled, and only onPostExecute turns loading on, after a full
		// page arrives.
		lv_notice_send.setPullRefreshEnable(false);
		lv_notice_send.setPullLoadEnable(false);
		lv_notice_receive.setPullRefreshEnable(false);
		lv_notice_receive.setPullLoadEnable(false);

		// 条目点击查看详情
		lv_notice_send.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Tracker.onItemClick(adapterView, view, i, l);
				Intent intent = new Intent(mContext, GroupNoticeDetailActivity.class);
				// The click position is shifted down by one before indexing, so position 1 opens
				// the first notice.
				intent.putExtra("noticeId", noticeInfos_send.get(i - 1).getNotice_id());
				intent.putExtra("publisherId", GpApplication.getInstance().selfInfo.getId());
				intent.putExtra("groupId", group_id);
				startActivity(intent);
			}
		});

		lv_notice_receive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Tracker.onItemClick(adapterView, view, i, l);
				Intent intent = new Intent(mContext, GroupNoticeDetailActivity.class);
				intent.putExtra("noticeId", noticeInfos_receiver.get(i - 1).getNotice_id());
				// Received notices pass the marker "noSelf" as publisher instead of the user's own
				// id, so the detail screen can tell them apart from notices the user sent.
				intent.putExtra("publisherId", "noSelf");
				intent.putExtra("groupId", group_id);
				startActivity(intent);
			}
		});
	}

	// 修改tabLayout下划线的长度
	public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
		// Reads TabLayout's private mTabStrip field by reflection and resizes every tab child so
		// the indicator is inset by the given margins. If the field is absent, nothing changes.
		Class<?> tabLayout = tabs.getClass();
		Field tabStrip = null;
		try {
			tabStrip = tabLayout.getDeclaredField("mTabStrip");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return;
		}

		tabStrip.setAccessible(true);
		LinearLayout llTab = null;
		try {
			llTab = (LinearLayout) tabStrip.get(tabs);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Dip values become pixels using the system display density, so 50 dip at density 2.0
		// gives a 100 px margin.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

		for (int i = 0; i < llTab.getChildCount(); i++) {
			View child = llTab.getChildAt(i);
			child.setPadding(0, 0, 0, 0);
			// Zero width with weight 1 splits the strip evenly among the tabs before the margins
			// are taken off each one.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = left;
			params.rightMargin = right;
			child.setLayoutParams(params);
			child.invalidate();
		}
	}

	// 处理handler消息
	@Override
	public void processMessage(Message msg) {

	}

	/**
	 * Renders NoticeInfo rows for one notice type. The list is shared with the activity, so counts
	 * and rows always reflect its current contents.
	 */
	class GroupNoticeListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<NoticeInfo> mList;
		private String notice_type;

		public GroupNoticeListAdapter(Context context, List<NoticeInfo> list, String type) {
			mList = list;
			mContext = context;
			notice_type = type;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public NoticeInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			NoticeInfo noticeInfo = mList.get(position);
			// Recycled rows reuse the ViewHolder stored in the tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gn_list_item, null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_name_and_time = (TextView) convertView.findViewById(R.id.tv_name_and_time);

				holder.ll_see_more = (LinearLayout) convertView.findViewById(R.id.ll_see_more);
				holder.tv_see_num = (TextView) convertView.findViewById(R.id.tv_see_num);
				holder.tv_reply_num = (TextView) convertView.findViewById(R.id.tv_reply_num);
				holder.tv_unsee_num = (TextView) convertView.findViewById(R.id.tv_unsee_num);
				holder.iv_see_num = (ImageView) convertView.findViewById(R.id.iv_see_num);
				holder.iv_reply_num = (ImageView) convertView.findViewById(R.id.iv_reply_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_content.setText(noticeInfo.getNotice_abstract());
			// Type "0" rows show the read count, the replies and an unread summary. Other rows
			// hide the count icons and prefix the time with the publisher's name.
			if (notice_type.equals("0")) {
				holder.ll_see_more.setVisibility(View.VISIBLE);
				// pub_time must be a numeric string of epoch time; Long.valueOf throws on anything
				// else and the row fails to render.
				holder.tv_name_and_time.setText(CommonUtil.getMsgTime2(Long.valueOf(noticeInfo.getPub_time())));
				holder.iv_see_num.setVisibility(View.VISIBLE);
				holder.iv_reply_num.setVisibility(View.VISIBLE);
				holder.tv_see_num.setText(noticeInfo.getRead_users());
				holder.tv_unsee_num.setText("未读"+noticeInfo.getUnread_users()+"人");
				holder.tv_reply_num.setText(noticeInfo.getReply_users());
			} else {
				holder.iv_see_num.setVisibility(View.GONE);
				holder.iv_reply_num.setVisibility(View.GONE);
				holder.ll_see_more.setVisibility(View.VISIBLE);
				holder.tv_name_and_time.setText(noticeInfo.getPub_userName() + " " + CommonUtil.getMsgTime2(Long.valueOf(noticeInfo.getPub_time())));
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_name_and_time;
			TextView tv_content;

			LinearLayout ll_see_more;
			TextView tv_see_num;
			TextView tv_reply_num;
			TextView tv_unsee_num;
			ImageView iv_see_num;
			ImageView iv_reply_num;
		}

	}

	/**
	 * Fetches one page of one notice type in the background and merges it into the activity's
	 * state on the main thread.
	 */
	class HttpQueryGNList extends AsyncTask<Void, Integer, String> {
		private String notice_type;
		private int page;
		private MD5 md5;
		private AES aes;

		public HttpQueryGNList(String notice_type, int page) {
			this.notice_type = notice_type;
			this.page = page;
			md5 = new MD5();
			aes = new AES();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Fields are joined in fixed order, and the signature below is computed over exactly
			// this string, so any change in field order or format changes the sign.
			String content = "group_id=" + group_id + "&notice_type=" + notice_type + "&page="
					+ page + "&request_time=" + CommonUtil.getNowStringTime() + "&request_userid="
					+ GpApplication.getInstance().selfInfo.getId() + "&user_id="
					+ GpApplication.getInstance().selfInfo.getId();
			System.out.print("content" + content);

			// 签名
			String key = "YOUR_SIGN_KEY";
			String result = "";
			// The signature is the MD5 of the content, a "|" separator and the key, appended to
			// the content as the last field.
			String sginKey = content + "|" + key;

			sginKey = MD5.Md5(sginKey);
			String sign = content + "&sign=" + sginKey;

			try {
				// If UTF-8 encoding fails, result stays empty and only the "and" prefix is posted.
				result = aes.encrypt(sign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The body is the "and" prefix followed by the encrypted payload, written raw despite
			// the form content type.
			String contents = "and" + result;
			String str = "";
			HttpURLConnection conn = null;
			try {
				URL url = new URL(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/queryGroupNoticeList");
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				// 设置文件类型:
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.connect();
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(contents);
				dos.flush();
				dos.close();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream is = conn.getInputStream();
				int b = -1;
				// The response is read one byte at a time until end of stream, then decoded with
				// the platform default charset before decryption.
				while ((b = is.read()) != -1) {
					bos.write(b);
				}
				is.close();
				str = new String(bos.toByteArray());
				str = aes.decrypt(str);

				return str;
			} catch (Exception e) {
				// On any failure, str is returned as it stood, which is empty if the error came
				// before the response was read.
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// Both lists' load-more spinners are stopped whatever the type, since only one spinner
			// can be active and this is simpler than tracking it.
			lv_notice_send.stopLoadMore();
			lv_notice_receive.stopLoadMore();
			if (str == null || "".equals(str)) {
				// An empty response undoes the counter increment for pages above 1. For example, a
				// failed page 3 sets sendPage back to 2, so the next pull requests 3 again.
				if (page > 1) {
					if (notice_type.equals("0")) {
						sendPage--;
					} else {
						receivePage--;
					}
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(str);
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						Gson gson = new Gson();
						String all_num = jsonObject.getString("all_num");
						String noticeStr = jsonObject.getJSONArray("notice_infos").toString();
						List<NoticeInfo> mList = gson.fromJson(noticeStr, new TypeToken<List<NoticeInfo>>() {
						}.getType());
						// New rows are appended after existing ones. all_num is read but does not
						// affect paging.
						if (mList.size() > 0) {
							if (notice_type.equals("0")) {
								noticeInfos_send.addAll(mList);
								adapter1.notifyDataSetChanged();
							} else {
								noticeInfos_receiver.addAll(mList);
								adapter2.notifyDataSetChanged();
							}
						}
						// Fewer than 10 rows means the last page was reached, so loading stops;
						// exactly 10 keeps it on. For example, 10, 10 and then 4 rows disable it
						// after the third page.
						if (mList.size() < pageSize) {
							if (notice_type.equals("0")) {
								lv_notice_send.setPullLoadEnable(false);
							} else {
								lv_notice_receive.setPullLoadEnable(false);
							}

						} else if (mList.size() == pageSize) {
							if (notice_type.equals("0")) {
								lv_notice_send.setPullLoadEnable(true);
							} else {
								lv_notice_receive.setPullLoadEnable(true);
							}
						}
					} else {
						// A non-success response shows the server's reason text and leaves the
						// list and counter unchanged.
						String reason = jsonObject.getString("reason");
						makeTextShort(reason);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

}
