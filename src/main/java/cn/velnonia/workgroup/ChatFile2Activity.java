/*
 * Shows the files shared in one group or one-to-one conversation as a searchable list, and opens a
 * file when its row is tapped. getFilesData reads '|'-separated records for the current session
 * from DatabaseHelper and turns them into videoLiveData rows in datas. It then reverses their
 * order and refreshes MyVideoLiveAdaper, which binds avatar, sender, time, file name, type and
 * size to each row. The search box and the button share the hasText flag: typing switches the
 * button to a confirm label, a click runs the filtered query, and clearing the box reloads the
 * full list. datas is cleared before every reload because getFilesData only appends.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.scroll.layout.XListView;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class ChatFile2Activity extends RtxBaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "ChatFile2Activity";
	private UserInfo self;
	private Group group;
	private UserInfo friendInfo;
	/**
	 * True while the search box holds text; onClick uses it to choose between running a search and
	 * closing the screen.
	 */
	private boolean hasText = false;
	private Button cancel;
	private EditText searchedit;
	private XListView myListView;
	private MyVideoLiveAdaper adapter;
	/**
	 * Rows shown by the adapter. getFilesData only appends to this list, so every caller after
	 * onCreate clears it first.
	 */
	private List<videoLiveData> datas;
	private DatabaseHelper dbhelper;
	private TextView noResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_searchhistory);

		self = GpApplication.getInstance().selfInfo;
		// Either extra selects the conversation; if both are present, getFilesData ends up using
		// friendInfo's session.
		group = (Group) getIntent().getSerializableExtra("GroupInfo");
		friendInfo = (UserInfo) getIntent().getSerializableExtra("friendInfo");

		dbhelper = DatabaseHelper.getInstance(mContext);
		// initViews must run before getFilesData, which uses adapter, myListView and noResult.
		// datas is created right after, and getCount and getItem check it for null in the
		// meantime.
		initViews();
		datas = new ArrayList<ChatFile2Activity.videoLiveData>();
		// An empty term loads every file record of the session.
		getFilesData("");

		// Both callbacks only stop the list's indicators, so these calls just reset them.
		onRefresh();
		onLoadMore();
	}

	/**
	 * Queries DatabaseHelper with the session and the term, appends the parsed rows, then switches
	 * between the list and the no-result text depending on whether any row exists.
	 */
	private void getFilesData(String filename) {
		List<String> urls = null;
		if (group != null) {
			urls = dbhelper.findChatFile2(self.getId(),
					group.getSessionName(), filename);
		}
		// Checked after group, so a friend session overrides a group one. With neither extra, urls
		// stays null and the loop adds nothing.
		if (friendInfo != null) {
			urls = dbhelper.findChatFile2(self.getId(),
					friendInfo.getSessionName(), filename);
		}

		for (int i = 0; urls != null && i < urls.size(); i++) {
			Log.i(TAG, i + ": " + urls.get(i));
			// The pipe is escaped because split takes a regex. Field 0 is unused, and fields 1 to
			// 6 map to filename, size, url, sender name, sender avatar and time, so each record
			// needs at least seven fields.
			String[] split = urls.get(i).split("\\|");
			Log.i(TAG, split.toString());
			datas.add(new videoLiveData(split[1], split[2], split[3], split[4],
					split[5], split[6]));
		}

		// Reverses the whole list, which holds only the new rows because callers clear datas
		// first; records A, B, C display as C, B, A.
		Collections.reverse(datas);
		adapter.notifyDataSetChanged();
		// Ends any pull-to-refresh or load-more animation the list may be showing.
		myListView.stopRefresh();
		myListView.stopLoadMore();
		if (datas.size() == 0) {
			myListView.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
			// With an empty term the layout's existing text is kept; only a search sets the
			// not-found message naming the term.
			if (!filename.equals("")) {
				noResult.setText("没有搜索到\"" + filename + "\"相关结果");
			}
		} else {
			noResult.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		adapter = new MyVideoLiveAdaper();
		cancel = (Button) findViewById(R.id.gp_find_his);
		cancel.setOnClickListener(this);
		noResult = (TextView) findViewById(R.id.tv_noresult);
		searchedit = (EditText) findViewById(R.id.gp_name_search_his);
		searchedit.addTextChangedListener(this);
		myListView = (XListView) findViewById(R.id.gp_list_search_his);
		myListView.setAdapter(adapter);
		myListView.setXListViewListener(this);
		// Load-more is enabled, but onLoadMore fetches nothing; all rows come from the single
		// query.
		myListView.setPullLoadEnable(true);
		myListView.setOnItemClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Empty text resets the screen to the full list and cancel mode. Any other text only arms the
	 * button; the query waits for onClick.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		Log.i(TAG, "afterTextChanged");
		if (s.length() == 0) {
			hasText = false;
			cancel.setText("取消");
			datas.clear();
			getFilesData("");
			// Forces the list visible after the reload, even when getFilesData found no rows and
			// showed the no-result view.
			noResult.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
		} else {
			hasText = true;
			cancel.setText("确定");
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.gp_find_his: {
			// In confirm mode this runs the trimmed search and returns the button to cancel mode.
			// A second click without editing the text therefore closes the screen.
			if (hasText) {
				cancel.setText("取消");
				hasText = false;
				datas.clear();
				getFilesData(searchedit.getText().toString().trim());
			} else {
				finish();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		myListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		myListView.stopLoadMore();
	}

	/**
	 * Binds datas to gp_item_chatfiles rows and reuses row views through ViewHolder.
	 */
	class MyVideoLiveAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			if (datas != null) {
				return datas.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (datas != null) {
				return datas.get(position).getUrl();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up once per new row and stored in the tag, so recycled rows
			// read them back instead of searching again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChatFile2Activity.this)
						.inflate(R.layout.gp_item_chatfiles, null);
				holder.ivHead = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvFileName = (TextView) convertView
						.findViewById(R.id.tv_filename);
				holder.tvFilesize = (TextView) convertView
						.findViewById(R.id.tv_filesize);
				holder.ivFilehead = (ImageView) convertView
						.findViewById(R.id.iv_filehead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(
					datas.get(position).getSenderHead(),
					holder.ivHead,
					CommonUtil.Imageoptions);
			holder.tvName.setText(datas.get(position).getSenderName());

			// The literal string "null" is treated like a missing time and shown as empty.
			if (datas.get(position).getTime() != null
					&& !datas.get(position).getTime().equals("null")) {
				holder.tvTime.setText(datas.get(position).getTime());
			} else {
				holder.tvTime.setText("");
			}

			String fileName = datas.get(position).getFilename();
			holder.tvFileName.setText(fileName);
			// Shows the extension and the size; "plan.xlsx" with size "12KB" gives "xlsx 12KB".
			holder.tvFilesize.setText(getFileType(fileName) + " "
					+ datas.get(position).getSize());

			// Icons are chosen by case-sensitive suffix, so "REPORT.PDF" gets the default icon.
			if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
				holder.ivFilehead.setBackgroundResource(R.drawable.gp_pic_doc);
			} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
				holder.ivFilehead.setBackgroundResource(R.drawable.gp_pic_xls);
			} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
				holder.ivFilehead.setBackgroundResource(R.drawable.gp_pic_ppt);
			} else if (fileName.endsWith(".pdf")) {
				holder.ivFilehead.setBackgroundResource(R.drawable.gp_pic_pdf);
			} else {
				holder.ivFilehead
						.setBackgroundResource(R.drawable.gp_pic_default);
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView can skip findViewById on reuse.
	 */
	static class ViewHolder {
		ImageView ivHead, ivFilehead;
		TextView tvName, tvTime, tvFileName, tvFilesize;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		// List positions are one ahead of datas indexes, so a click on position 3 reads datas[2].
		int pos = position - 1;
		// getItem returns the row's file id, not the row object; the opener downloads it from the file service.
		if (adapter.getItem(pos) != null) {
			Log.i("onItemClick",
					adapter.getItem(pos).toString() + "---"
							+ datas.get(pos).getFilename());
			Intent intent = new Intent(this, Gp_Open_File_Activity.class);
			// The row's url value goes in as the md5 query parameter of the normalFile endpoint
			// under the gp_http_base string.
			intent.putExtra("file_url", getString(R.string.gp_http_base) + "/normalFile?md5=" + adapter.getItem(pos));
			try {
				// Decodes the stored name with UTF-8, so "a%20b.doc" becomes "a b.doc". If
				// decoding throws, the activity still starts, just without file_name.
				intent.putExtra(
						"file_name",
						URLDecoder
								.decode(datas.get(pos).getFilename(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
	}

	/**
	 * One file row. The constructor's argument order matches split indexes 1 to 6 in getFilesData,
	 * not the order the fields are declared.
	 */
	class videoLiveData {
		String time, url, filename, size, senderName, senderHead;

		public videoLiveData(String filename, String size, String url,
				String senderName, String senderHead, String time) {
			super();
			this.url = url;
			this.filename = filename;
			this.size = size;
			this.senderName = senderName;
			this.senderHead = senderHead;
			this.time = time;
		}

		public String getFilename() {
			return filename;
		}

		public String getSize() {
			return size;
		}

		public String getUrl() {
			return url;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getSenderHead() {
			return senderHead;
		}

		public String getTime() {
			return time;
		}

	}

	/**
	 * No message is handled; every what value falls through.
	 */
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	/**
	 * Returns the text after the last dot: "a.b.pdf" gives "pdf", and "readme", "name." or an
	 * empty name each give "".
	 */
	private String getFileType(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}

		int index = name.lastIndexOf('.');
		if (index < 0) {
			return "";
		}

		return name.substring(index + 1);
	}
}
