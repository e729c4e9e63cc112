/*
 * Shows a group's members as a pinyin-sorted list with an alphabet side bar, and lets the user
 * filter them locally or search the server, opening a member's card on tap. onCreate wires the
 * views and an empty SortAdapter, and each onResume reloads the members from GroupDao, sorts them,
 * rebuilds the side bar letters and resizes the bar. Row 0 of the adapter is a search box that
 * opens the search panel. Typing in et1 filters userList into mySearchedAdapter, and tv_cancel
 * either sends a server search or closes the panel, depending on hasText. getfrist supplies the
 * letter used by the side bar, the row headers and the section indexer.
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
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_SearchMemberInGroup_TaskWrapper;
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

public class Gp_memberlistActivity extends RtxBaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{
	private SeqNumberDao seqNumberDao;
	private TextView tvNoresult;
	private TextView titleName;
	private EditText et1;
	private RelativeLayout llAdd;
	private Button btAdd;
	private TextView tvCancel;
	private ListView lvSearched;
	private MyJoinGroupSearchAdapter mySearchedAdapter;
	/**
	 * True while et1 holds text; it switches tv_cancel between closing the search panel and
	 * sending a server search.
	 */
	private boolean hasText = false;
	private GroupDao groupDao;
	private List<UserInfo> userList;
	private UserInfo self;
	private Group group;
	private UserInfoDao userInfoDao;
	private CharacterParser characterParser;
	private SortAdapter adapter;
	private ImageView backIcon;
	private TextView dialog;
	private SideBar sideBar;
	private MyProgressDialog progressDialog;
	private ListView sortListView;
	private PinyinComparator pinyinComparator;
	/**
	 * Distinct first letters of the sorted members, in order of first appearance, handed to the
	 * side bar.
	 */
	private ArrayList<Character> sectionLetters=new ArrayList<Character>();
	/**
	 * Closes the screen with result 1 only when message 2017 carries this group's session name;
	 * every other message is ignored.
	 */
	@Override
	public void processMessage(Message message) {
		switch (message.what) {
			case 2017:
				String sessionName = message.obj.toString();
				if (sessionName.equals(group.getSessionName())) {
					setResult(1);
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Members are reloaded on every resume, so changes made on other screens show up when the user
	 * returns here.
	 */
	@Override
	protected void onResume()
	{
		sectionLetters.clear();
		userList = groupDao.findGroupMem(group.getId(), self.getId());
		// If sorting throws, the error is only logged and the list keeps the order GroupDao
		// returned.
		try {
			Collections.sort(userList, pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.updateListView(userList);
		// A name whose getfrist result is null or empty throws inside the try, is logged, and adds
		// no letter.
		for (int i = 0; i < userList.size(); i++) {
			try {
				char f = getfrist(userList.get(i).getName()).toUpperCase().charAt(0);
				if (!sectionLetters.contains(f))
				{
					sectionLetters.add(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sideBar.setLetters(sectionLetters);
		sideBar.invalidate();
		DisplayMetrics DM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		int h=DM.heightPixels;  //计算当前分辨率高度，按80%算
		ViewGroup.LayoutParams params=sideBar.getLayoutParams();
		// The bar gets 80% of screen height scaled by the letter count over 24. For example, a
		// height of 2000 px with 12 letters gives 2000*0.8*0.5 = 800 px.
		params.height=(int)((h*0.8)*((sectionLetters.size()*1.0)/24));
		sideBar.setLayoutParams(params);
		super.onResume();
	}

	/**
	 * Only fields are set up here; the list stays empty until onResume fills it, which relies on
	 * group, self and adapter being set first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_creategroup);
		findView();
		addListener();
		progressDialog = new MyProgressDialog(this);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		seqNumberDao = SeqNumberDao.getInstance(this);
		groupDao = GroupDao.getDBProxy(mContext);
		userInfoDao = UserInfoDao.getDBProxy(mContext);
		// The group comes from the launching intent's "GroupInfo" extra; processMessage, onResume
		// and the search all read it.
		group = (Group) getIntent().getSerializableExtra("GroupInfo");
		self = GpApplication.getInstance().selfInfo;

		userList =new ArrayList<>();
		adapter =new  SortAdapter(userList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
	}

	/**
	 * Looks up and configures the views, including the side bar's touch handling, the text watcher
	 * and the width split of the search row.
	 */
	private void findView() {
		llAdd = (RelativeLayout)findViewById(R.id.ll_Add);
		btAdd = (Button)findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);
		tvCancel = (TextView)findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		lvSearched = (ListView)findViewById(R.id.lv_searched);
		lvSearched.setOnItemClickListener(this);
		mySearchedAdapter = new MyJoinGroupSearchAdapter(this, null);
		mySearchedAdapter.setCkVisible(false);
		mySearchedAdapter.setTextViewType(true);
		lvSearched.setAdapter(mySearchedAdapter);
		backIcon = (ImageView)findViewById(R.id.backIcon);
		tvNoresult = (TextView)findViewById(R.id.tv_noresult);
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText("全部群成员");
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		dialog = (TextView)findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns an index into the member list, and the +1 skips
				// the search header row at list position 0. A letter with no member returns -1 and
				// is ignored.
				if (position != -1) {
					sortListView.setSelection(position + 1);
				}
			}
		});
		sortListView = (ListView)findViewById(R.id.lv_group);
		FrameLayout.LayoutParams viewParm = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		viewParm.setMargins(0, 0, 0, 0);
		sortListView.setLayoutParams(viewParm);
		lvSearched = (ListView) findViewById(R.id.lv_searched);
		et1 = (EditText)findViewById(R.id.gp_group_name_search);
		et1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Local filtering runs on every keystroke, and the button below then changes role
				// according to whether any text remains.
				filterData(s.toString());
				if (s.length() == 0) {
					hasText = false;
					tvCancel.setText("取消");
					lvSearched.setVisibility(View.GONE);
					btAdd.setVisibility(View.VISIBLE);
				} else if (s.length() > 0) {
					hasText = true;
					tvCancel.setText("搜索");
					if (btAdd.getVisibility() == View.VISIBLE) {
						btAdd.setVisibility(View.GONE);
						lvSearched.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		DisplayMetrics DM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		int w=DM.widthPixels;  //计算当前分辨率宽度
		int h=DM.heightPixels;
		ViewGroup.LayoutParams lp = et1.getLayoutParams();
		// Splits the screen width 81.25% / 18.75% between the field and the button. On a 1080 px
		// screen that gives 877 px and 202 px after truncation.
		lp.width = (int) (w * 0.8125);
		et1.setLayoutParams(lp);
		lp = tvCancel.getLayoutParams();
		lp.width = (int) (w * 0.1875);
		tvCancel.setLayoutParams(lp);
	}

	private void addListener() {
		backIcon.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.bt_add:
				KeyBoardUtil.closeKeyboard(et1, this);
				llAdd.setVisibility(View.GONE);
				break;
			case R.id.tv_cancel:
				if (hasText) {
					// The server search reads et1's current text. On success the returned users
					// replace the local filter results, and a null user list leaves them as they
					// were.
					MarsServiceProxy.send(new CMD_SearchMemberInGroup_TaskWrapper(group.getId(), et1.getText().toString()) {
						@Override
						public void onOK() {
							if (users !=null) {
								mySearchedAdapter.updateListView(users);
							}
							progressDialog.dismiss();
						}

						@Override
						public void onError() {
							makeTextShort("搜索失败");
						}
					});
				} else {
					// With no text the button acts as cancel: it clears the field, hides the
					// no-result label, closes the keyboard and hides the panel.
					et1.setText("");
					tvNoresult.setVisibility(View.GONE);
					KeyBoardUtil.closeKeyboard(et1, this);
					llAdd.setVisibility(View.GONE);
				}
				break;
			case R.id.backIcon:
				KeyBoardUtil.closeKeyboard(et1, this);
				finish();
			default:
				break;
		}
	}
	/**
	 * Serves both the member list and the search results. The member list's header row yields a
	 * null item, so taps on it open nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tracker.onItemClick(parent, view, position, id);
		if (parent.getAdapter().getItem(position) != null)
		{

			UserInfo temp = (UserInfo) parent.getAdapter().getItem(position);

			Intent intent = new Intent(this, RtxPersonCardsActivity.class);

			intent.putExtra("info", temp);
			intent.putExtra("isFromGroup",true);
			// Members in group state "2" are shown in the list as not yet agreed to join, so the
			// card also gets the group id and an invite-again flag.
			if("2".equals(temp.getGroupState())){
				intent.putExtra("invitegroup",group.getId());
				intent.putExtra("inviteagain",true);
			}
			startActivity(intent);
		}
	}

	/**
	 * Builds a session name from a mode and two ids. Mode 8 puts the "P"-prefixed id second, or
	 * else orders the ids by string comparison. Mode 12 prefixes "G" unless the id already starts
	 * with D, Z, P or N. Any other mode returns null. For example, mode 8 with "A1" and "B2" gives
	 * "F2F_A1_B2". The first-character checks need non-empty ids.
	 */
	public static String MessageSessionName(byte sessionMode, String self,
											String destId)
	{
		String sessionName = null;
		if (sessionMode == 8)
		{
			if (destId.substring(0, 1).equals("P"))
			{
				sessionName = "F2P_" + self + "_" + destId;
			} else if (self.substring(0, 1).equals("P"))
			{
				sessionName = "F2P_" + destId + "_" + self;
			} else
			{
				if (self.compareTo(destId) < 0)
				{
					sessionName = "F2F_" + self + "_" + destId;
				} else
					sessionName = "F2F_" + destId + "_" + self;
			}
		} else if (sessionMode == 12)
		{
			if (!destId.substring(0, 1).equals("D")
					&& !destId.substring(0, 1).equals("Z")
					&& !destId.substring(0, 1).equals("P")
					&& !destId.substring(0, 1).equals("N"))
			{
				sessionName = "G" + destId;
			} else
				sessionName = destId;
		}
		return sessionName;
	}

	/**
	 * Converts the first character of str through getSelling and returns the first letter in upper
	 * case, or "#" when it is not A-Z. When getSelling gives null or empty, the result is null. An
	 * empty str throws from substring.
	 */
	public String getfrist(String str) throws Exception {
		//取首字拼音的首字母
		String getFst = null;
		CharacterParser characterParser = new CharacterParser();
		String fst = characterParser.getSelling(str.substring(0, 1));
		if (fst != null && !("").equals(fst)) {
			getFst = fst.substring(0, 1).toUpperCase();


			if (getFst.matches("[A-Z]")) {

				getFst = getFst.toUpperCase();

			} else {

				getFst = "#";
			}
		}
		return getFst;
	}

	/**
	 * An empty filter hides the results and restores the add button. Otherwise a member matches
	 * when its name contains the text or its getSelling spelling starts with it.
	 */
	private void filterData(String filterStr) {
		List<UserInfo> filterList = new ArrayList<UserInfo>();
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
			filterList.clear();
			for (UserInfo sortModel : userList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterList.add(sortModel);
				}
			}
		}
		/**
		 * 根据拼音进行排序
		 */
		try {
			Collections.sort(filterList, pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (int i = 0; i < filterList.size(); i++) {
			list.add(filterList.get(i));
		}
		// A search with no matches shows the no-result label while the empty list still replaces
		// the old results.
		if (list.size() == 0) {
			tvNoresult.setVisibility(View.VISIBLE);
		} else {
			tvNoresult.setVisibility(View.GONE);
		}
		mySearchedAdapter.updateListView(list);
	}
	/**
	 * Caches the member row's child views in the row's tag, so recycled rows skip the findViewById
	 * calls.
	 */
	static class ViewHolder {
		TextView tvLetter;
		ImageView ivHead;
		TextView tvName;
		TextView tvCome;
		CheckBox ck;
	}
	/**
	 * Row 0 is a search header and member i sits at row i + 1. Section numbers are the char codes
	 * of getfrist letters.
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer {

		private List<UserInfo> list = null;
		LayoutInflater mInflater = LayoutInflater.from(Gp_memberlistActivity.this);
		/**
		 * Taken from the list size at construction and never updated by updateListView.
		 */
		private int totalSize;
		public SortAdapter(List<UserInfo> list) {

			this.list = list;
			totalSize = list.size();
		}

		public void updateListView(List<UserInfo> list) {

			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			if (list == null) {
				return 0;
			}
			// The extra row is the search header; a null list shows no rows at all, not even the
			// header.
			return list.size()+1;
		}

		public Object getItem(int position) {
			if (position == 0) {
				return null;
			}
			return list.get(position - 1);
		}


		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (position==0)
			{
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (getItemViewType(position) == 0) {
				// The header is inflated fresh each time rather than recycled. Tapping its field
				// opens the real search panel, focuses et1 and shows the keyboard.
				convertView = mInflater.inflate(R.layout.gp_item_search,null);
				final EditText pttexitText = (EditText) convertView.findViewById(R.id.gp_group_name_search);
				pttexitText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						if (llAdd.getVisibility() == View.GONE) {
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1, Gp_memberlistActivity.this);
						}
					}
				});
			}
			if (getItemViewType(position)==1) {
				ViewHolder viewHolder=null;
				// Converts the row position to a member index by removing the header row.
				final int pos =position-1;
				if (null == convertView) {
					viewHolder =new ViewHolder();
					convertView = LayoutInflater.from(Gp_memberlistActivity.this).inflate(R.layout.gp_item_contactlist_listview_checkbox, null);
					viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_avatar);
					viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.tvCome = (TextView) convertView.findViewById(R.id.tv_come);
					viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.header);
					viewHolder.ck = (CheckBox)convertView.findViewById(R.id.checkbox);
					viewHolder.ck.setClickable(false);
					viewHolder.ck.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				//根据position获取分类的首字母的Char ascii值
				int section = getSectionForPosition(pos);
				//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
				if (pos == getPositionForSection(section)) {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					try {
						viewHolder.tvLetter.setText(getfrist(list.get(pos).getName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					viewHolder.tvLetter.setVisibility(View.GONE);
				}
				final String PortaitUrl = list.get(pos).getHeadID();
				ImageLoader.getInstance().displayImage(PortaitUrl, viewHolder.ivHead, CommonUtil.UserInfooptions, null);
				viewHolder.tvName.setText(list.get(pos).getName());
				// Role "1" is labelled admin, role "2" owner, and anything else, including "0",
				// member.
				if (!list.get(pos).getRole().equals("0")) {
					if (list.get(pos).getRole().equals("1")) {
						viewHolder.tvCome.setText("管理员");
					} else if (list.get(pos).getRole().equals("2")) {
						viewHolder.tvCome.setText("群主");
					} else {
						viewHolder.tvCome.setText("成员");
					}
				} else {
					viewHolder.tvCome.setText("成员");
				}
				// Group state "2" overrides the role label with the not-yet-agreed text.
				if (userList.get(pos).getGroupState().equals("2")) {
					viewHolder.tvCome.setText("未同意加入");
				}
			}
			return convertView;
		}

		/**
		 * Returns the char code of the member's getfrist letter, or 0 when the letter cannot be
		 * computed.
		 */
		@Override
		public int getSectionForPosition(int position) {
			try {
				return getfrist(list.get(position).getName()).charAt(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Scans linearly for the first member whose letter equals section. Because getView calls
		 * this for every row, each row costs a pass over the list.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < list.size(); i++) {
				String sortStr;
				try {
					sortStr = getfrist((list.get(i).getName())).toUpperCase();
					char firstChar = sortStr.charAt(0);//获取首字母
					if (firstChar == section)
						return i;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return -1;
		}


		/**
		 * Upper-cases the first character of the trimmed string and keeps it only if it is A-Z,
		 * otherwise returns "#". An empty or blank string throws from substring.
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}
		/**
		 * No section array is supplied; the side bar gets its letters from sectionLetters instead.
		 */
		@Override
		public Object[] getSections() {
			return null;
		}
	}
}
