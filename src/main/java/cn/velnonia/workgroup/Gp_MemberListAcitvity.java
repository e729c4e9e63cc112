/*
 * Shows the members of the group passed in as the "GroupInfo" extra as a pinyin-sorted list with
 * letter headers, an A–Z side bar and a search overlay, and returns the tapped member to the
 * caller. onCreate loads members through GroupDao and binds them to SortAdapter, whose row 0 is a
 * fake search box. onResume sorts the shared userList, rebuilds the side bar letters from each
 * name's first pinyin letter and sizes the bar. Tapping the fake box opens the llAdd overlay,
 * where typing into et1 runs filterData over userList and fills the second list. A tap in either
 * list finishes with result code 8 and the member's id and name.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyJoinGroupSearchAdapter;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 
 * @Description: 群成员
 *  
 */
public class Gp_MemberListAcitvity extends RtxBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Member list shared by SortAdapter, onResume and filterData; updateListView receives this
	 * same list, so sorting it in onResume also reorders the adapter's rows.
	 */
	private List<UserInfo> userList;
	private ListView sortListView;
	private GroupDao groupDao;
	private UserInfoDao userInfoDao;
	private SeqNumberDao seqNumberDao;
	private ImageView backIcon;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private EditText et1;
	private Button btAdd;// 添加
	private TextView titleName;
	/** 搜索结果列表 */
	private ListView lvSearched;
	/** 搜索 */
	private RelativeLayout llAdd;
	/** 取消(搜索) */
	private TextView tvCancel;
	/** 搜索结果为空 */
	private TextView tvNoresult;
	private MyJoinGroupSearchAdapter mySearchedAdapter;
	//搜索有内容
	private boolean hasText=false;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private UserInfo self;
	private Group group;
	/**
	 * Distinct first pinyin letters, in the order they first appear in the sorted list, rebuilt on
	 * each resume and handed to the side bar.
	 */
	private ArrayList<Character> sectionLetters = new ArrayList<Character>();
	@Override
	protected void onResume() {
		// Cleared first so that repeated resumes do not append the same letters again.
		sectionLetters.clear();

		//排序 
		try {
			// Exceptions from the comparator are only logged, and the list keeps whatever order it
			// had reached.
			Collections.sort(userList, pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.updateListView(userList);

		// 字母列表
		for (int i = 0; i < userList.size(); i++) {

			try {
				// Names whose getfrist call throws or returns null, such as an empty name or one
				// with no spelling, are logged and add no letter.
				char c = getfrist(userList.get(i).getName()).toUpperCase()
						.charAt(0);
				if (!sectionLetters.contains(c)) {
					sectionLetters.add(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		sideBar.setLetters(sectionLetters);

		sideBar.invalidate();
		// 调整字母高度
		//加这个方法是为了高度可能过大  适配下
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h=dm.heightPixels;
		ViewGroup.LayoutParams param = sideBar.getLayoutParams();
		// Gives the bar 80% of screen height for every 24 letters, so fewer letters make a shorter
		// bar; e.g. h = 1920 with 12 letters gives 1920 × 0.8 × 0.5 = 768 px.
		param.height=(int) (h*0.8*(sectionLetters.size()*1.0/24));
		sideBar.setLayoutParams(param);

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_creategroup);
		// findView must run before the adapter is set because it assigns sortListView, and
		// addListener needs the backIcon it finds.
		findView();
		addListener();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		seqNumberDao = SeqNumberDao.getInstance(this);
		groupDao = GroupDao.getDBProxy(this);
		userInfoDao = UserInfoDao.getDBProxy(this);

		// 获取窗口传过来的群信息
		Intent intent = this.getIntent();
		group = (Group) intent.getSerializableExtra("GroupInfo");
		self = GpApplication.getInstance().selfInfo;
		userList = new ArrayList<UserInfo>();
		//筛选出群内 不是待加入群的人员
		userList=GroupDao.getDBProxy(mContext).findGroupMemActive(group.getId(),self.getId());

		// onResume runs after this, sorting userList and refreshing this adapter, so the first
		// display is already sorted.
		adapter = new SortAdapter(userList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
	}

	private void findView() {
		llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
		btAdd = (Button) findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		lvSearched = (ListView) findViewById(R.id.lv_searched);
		lvSearched.setOnItemClickListener(this);
		mySearchedAdapter = new MyJoinGroupSearchAdapter(this, null);
		mySearchedAdapter.setCkVisible(false);
		mySearchedAdapter.setTextViewType(true);

		lvSearched.setAdapter(mySearchedAdapter);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		tvNoresult = (TextView) findViewById(R.id.tv_noresult);

		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("选择成员");

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// Jumps to the first member whose initial matches the touched letter; the +1 skips the
		// search header at adapter position 0, and -1 means no member has that letter, so the list
		// stays put.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + 1);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.lv_group);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		sortListView.setLayoutParams(params);

		// 搜索框
		lvSearched = (ListView) findViewById(R.id.lv_searched);

		et1 = (EditText) findViewById(R.id.gp_group_name_search);
		// Each keystroke re-filters and switches between the add button and the result list; an
		// empty box hides the results and brings the button back.
		et1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入内容变化，查找联系人
				filterData(s.toString());
				if (s.length() == 0) {
					hasText=false;
					lvSearched.setVisibility(View.GONE);
					btAdd.setVisibility(View.VISIBLE);

				} else if (s.length() > 0) {
					//变成有内容 动画
					hasText=true;
					if (btAdd.getVisibility() == View.VISIBLE) {
						btAdd.setVisibility(View.GONE);
						lvSearched.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h=dm.heightPixels;
		
		ViewGroup.LayoutParams param = et1.getLayoutParams();
		// The two fractions sum to 1, so the search field and its cancel label split the screen
		// width; e.g. w = 1080 gives 877 px and 202 px after truncation.
		param.width = (int) (w * 0.8125);
		et1.setLayoutParams(param);
		
		ViewGroup.LayoutParams param2 = tvCancel.getLayoutParams();
		param2.width = (int) (w * 0.1875);
		tvCancel.setLayoutParams(param2);

	}

	private void addListener() {
		backIcon.setOnClickListener(this);

	}

	@Override
	public void processMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {

		case R.id.bt_add:
			// Closes the keyboard and hides the overlay but keeps the typed text and the current
			// results.
			KeyBoardUtil.closeKeyboard(et1, Gp_MemberListAcitvity.this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.tv_cancel:
			// Clearing the text fires the TextWatcher, whose filterData call with an empty string
			// hides the results and empties the search adapter before the overlay closes.
			et1.setText("");
			tvNoresult.setVisibility(View.GONE);
			KeyBoardUtil.closeKeyboard(et1, Gp_MemberListAcitvity.this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.backIcon:
			KeyBoardUtil.closeKeyboard(et1, Gp_MemberListAcitvity.this);
			finish();
			break;
		}
	}

	/**
	 * Adapter for the main list: position 0 is a search-box row, and positions 1..n map to list
	 * index position − 1. Sections are keyed by the char code of each name's first pinyin letter.
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<UserInfo> list = null;
		LayoutInflater mInflater = LayoutInflater
				.from(Gp_MemberListAcitvity.this);

		public void updateListView(List<UserInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public SortAdapter(List<UserInfo> list) {
			this.list = list;
			totalSize = list.size();
		}

		public int getCount() {
			if (list == null)
				return 0;
			// One extra row for the search header.
			return this.list.size() + 1;
		}

		public Object getItem(int position) {
			if (position == 0)
				return null;
			return list.get(position - 1);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public View getView(final int position, View view, ViewGroup parent) {

			// The header row is inflated anew on every call and does not reuse the recycled view.
			if (getItemViewType(position) == 0) {// 搜索框

				view = mInflater.inflate(R.layout.gp_item_search, null);
				final EditText editText = (EditText) view.findViewById(R.id.gp_group_name_search);
				// Tapping the fake search box opens the overlay only when it is hidden, then
				// focuses the real et1 and shows the keyboard.
				editText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						if (llAdd.getVisibility() == View.GONE) {
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1, Gp_MemberListAcitvity.this);
						}
					}
				});

			}
			if (getItemViewType(position) == 1) {
				final ViewHolder viewHolder;
				int pos = position - 1;
				// Member rows reuse the recycled view through the ViewHolder tag; the checkbox is
				// hidden and not clickable on this screen.
				if (view == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(Gp_MemberListAcitvity.this)
							.inflate(
									R.layout.gp_item_contactlist_listview_checkbox,
									null);
					viewHolder.ivHead = (ImageView) view
							.findViewById(R.id.iv_avatar);
					viewHolder.tvName = (TextView) view
							.findViewById(R.id.tv_name);
					viewHolder.tvCome = (TextView) view
							.findViewById(R.id.tv_come);
					viewHolder.tvLetter = (TextView) view
							.findViewById(R.id.header);
					viewHolder.ck = (CheckBox) view.findViewById(R.id.checkbox);
					view.setTag(viewHolder);
					viewHolder.ck.setClickable(false);
					viewHolder.ck.setVisibility(View.GONE);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				// 获取首字母相对应的位置
				int section = getSectionForPosition(pos);

				// 如果当前位置和首字母相对应的位置相同,则为首字母,显示首字母项
				if (pos == getPositionForSection(section)) {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					try {
						viewHolder.tvLetter.setText(getfrist(list.get(pos)
								.getName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					viewHolder.tvLetter.setVisibility(View.GONE);
				}
				String startUrl = list.get(pos).getHeadID();
				ImageLoader.getInstance().displayImage(startUrl,
						viewHolder.ivHead, CommonUtil.UserInfooptions, null);// 加载头像

				viewHolder.tvName.setText(list.get(pos).getName());
				// Role codes map to labels: "0" member, "1" admin, "2" owner.
				if (list.get(pos).getRole().equals("0")) {
					viewHolder.tvCome.setText("成员");
				} else if (list.get(pos).getRole().equals("1")) {
					viewHolder.tvCome.setText("管理员");
				} else if (list.get(pos).getRole().equals("2")) {
					viewHolder.tvCome.setText("群主");
				}
				// A group state of "2" overrides the role label with the not-yet-agreed-to-join
				// text.
				if (userList.get(pos).getGroupState().equals("2")) {
					viewHolder.tvCome.setText("未同意加入");
				}

			}
			return view;

		}

		final class ViewHolder {
			ImageView ivHead;
			TextView tvName;
			TextView tvCome;
			TextView tvLetter;
			CheckBox ck;
		}

		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		public Object[] getSections() {
			return null;
		}

		/**
		 * Linear scan that returns the first index whose uppercased initial equals sectionIndex as
		 * a char code, or -1; names that fail in getfrist are logged and skipped.
		 */
		public int getPositionForSection(int sectionIndex) {
			int n = list.size();
			for (int i = 0; i < n; i++) {
				try {
					char firstChar = getfrist(list.get(i).getName())
							.toUpperCase().charAt(0);
					if (firstChar == sectionIndex) {
						return i;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return -1;

		}

		/**
		 * 当前可见的item位置 得到section标题的字符单位
		 */
		public int getSectionForPosition(int position) {

			try {
				// Returns the initial's char code (e.g. 'B' = 66), or 0 when getfrist throws or
				// returns null, and 0 matches no letter section.
				return getfrist(list.get(position).getName()).charAt(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;

		}

		private int totalSize = 0;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		// Position 0 of the member list is the search header, whose item is null, so taps on it
		// are ignored; taps in the search result list also come here.
		if (parent.getAdapter().getItem(position) != null) {
			UserInfo item = (UserInfo) parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("userId", item.getId());
			intent.putExtra("userName", item.getName());
			// The caller receives result code 8 with "userId" and "userName" extras.
			setResult(8, intent);
			finish();
		}
	}

	/*
	 * 查询单聊窗口名称
	 */
	public static String MessageSessionName(byte sessionType, String from,
			String to) {
		// Builds a conversation key. Type 8: an id starting with "P" is put last under "F2P_";
		// otherwise the two ids are ordered lexically under "F2F_" so both directions give one
		// key, e.g. from "b", to "a" gives "F2F_a_b". Type 12: ids starting with D, Z, P or N are
		// kept, others get a "G" prefix. Any other type returns null; an empty id throws from
		// substring.
		String msgSession = null;
		if (sessionType == 8) {

			if (to.substring(0, 1).equals("P")) {
				msgSession = "F2P_" + from + "_" + to;
			} else if (from.substring(0, 1).equals("P")) {
				msgSession = "F2P_" + to + "_" + from;
			} else {
				if (from.compareTo(to) < 0)
					msgSession = "F2F_" + from + "_" + to;

				else
					msgSession = "F2F_" + to + "_" + from;
			}

		}
		if (sessionType == 12) {

			if (to.substring(0, 1).equals("D")
					|| to.substring(0, 1).equals("Z")
					|| to.substring(0, 1).equals("P")
					|| to.substring(0, 1).equals("N")) {
				msgSession = to;
			} else {
				msgSession = "G".concat(to);
			}

		}
		return msgSession;
	}

	/**
	 * Returns the uppercase first pinyin letter of the name's first character, "#" when that
	 * letter is not A–Z, or null when getSelling gives null or empty; an empty name throws from
	 * substring, and every caller catches it.
	 */
	public String getfrist(String name) throws Exception {
		String SellingW = null;
		String SellingFrist = null;
		CharacterParser characterParser = new CharacterParser();
		SellingW = characterParser.getSelling(name.substring(0, 1));
		if (SellingW != null && !"".equals(SellingW)) {
			SellingFrist = SellingW.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			SellingFrist = SellingFrist.matches("[A-Z]") ? SellingFrist
					.toUpperCase() : "#";
		} else {
			SellingFrist = null;
		}
		return SellingFrist;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		// An empty query resets the search views and clears the search adapter's list.
		if (TextUtils.isEmpty(filterStr)) {
			tvNoresult.setVisibility(View.GONE);
			lvSearched.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
			mySearchedAdapter.updateListView(null);
			return;
		} else {
			if (btAdd.getVisibility() == View.VISIBLE) {
				btAdd.setVisibility(View.GONE);
				lvSearched.setVisibility(View.VISIBLE);
			}
			filterDateList.clear();
			for (UserInfo byJoinGroupmem : userList) {
				String name = byJoinGroupmem.getName();
				// A member matches when the query appears anywhere in the name or begins the full
				// pinyin spelling; both checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(byJoinGroupmem);
				}
			}
			// 排序
			try {
				Collections.sort(filterDateList, pinyinComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The sorted matches are copied into a new list for the search adapter, and an empty
			// result shows the no-result label.
			List<UserInfo> jgm = new ArrayList<UserInfo>();
			for (int i = 0; i < filterDateList.size(); i++) {

				jgm.add(filterDateList.get(i));

			}

			if (jgm == null || jgm.size() == 0) {
				tvNoresult.setVisibility(View.VISIBLE);
			} else {
				tvNoresult.setVisibility(View.GONE);
			}

			mySearchedAdapter.updateListView(jgm);
		}

	}

}
