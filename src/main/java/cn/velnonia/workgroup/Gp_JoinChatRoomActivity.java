/*
 * Lets the user tick contacts (friends plus members of the user's groups) in an alphabetized list
 * and sends a create-discussion-group command for them. onCreate loads users from UserInfoDao and
 * GroupDao, removes duplicates with mySort, clears their checks, sorts them, and hands them to
 * SortAdapter. SortAdapter puts five fixed rows before the users, so list row = user index + 5.
 * The checked state lives on the UserInfo objects in userList, which the adapter, the search
 * overlay and the bottom avatar strip all share. SortAdapter.getCount recomputes the selection
 * count and syncs the strip and the finish button on every refresh.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyJoinGroupSearchAdapter;
import cn.velnonia.custom.ui.HorizontalListView;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_CreateDiscussionGroup_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the title-bar and overlay buttons through onClick, and row taps on sortListView through
 * onItemClick.
 */
public class Gp_JoinChatRoomActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backIcon;

	private TextView titleName;
	private TextView rightTv;

	private Button btAdd;
	private EditText et1;
	private ListView lvSearched;
	private TextView tvCancel;
	private RelativeLayout llAdd;
	private LinearLayout llAddStranger;

	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;
	private SortAdapter adapter;

	/**
	 * Master list of candidates; SortAdapter holds this same reference. Its first strangerNum
	 * entries are strangers returned from the phone search, inserted at the front.
	 */
	private List<UserInfo> userList;
	/**
	 * Distinct first letters shown on the SideBar, rebuilt in onResume.
	 */
	private ArrayList<Character> sectionLetters = new ArrayList<Character>();
	/**
	 * Number of checked users, recounted in SortAdapter.getCount. A value of 0 makes the finish
	 * button show a toast instead of creating a group.
	 */
	private int num = 0;
	/**
	 * Users sent to the create task, rebuilt from userList on each finish click.
	 */
	private List<UserInfo> infos = new ArrayList<UserInfo>();
	private HorizontalListView hsListView;
	private MyHsAdapter hsAdapter;
	/**
	 * Used by MyHsAdapter to post the strip's scroll-to-end so it runs after the current
	 * main-thread work.
	 */
	public Handler mHandler = new Handler();
	private MyProgressDialog progressDialog;
	private CharacterParser characterParser;
	private GroupPinyinComparator pinyinComparator;
	private UserInfoDao userInfoDao;
	private GroupDao groupDao;
	private UserInfo self;
	private MyJoinGroupSearchAdapter mySearchedAdapter;
	private SeqNumberDao seqNumberDao;
	private SwipeHelper mSwipeHelper;
	/**
	 * Count of strangers at the front of userList; letter indexing starts at this index so
	 * strangers get no letter header.
	 */
	private int strangerNum = 0;
	@Override
	public void processMessage(Message msg) {

		// No message cases are handled, so incoming messages are ignored.
		switch (msg.what) {

		}

	}

	@Override
	protected void onResume() {
		// Rebuilds the side-bar letters from the non-stranger users. A user whose getfrist call
		// throws (empty name, or a null result) is caught and skipped.
		sectionLetters.clear();
		for (int i = strangerNum; i < userList.size(); i++) {
			try{
				char s=getfrist(userList.get(i).getName()).toUpperCase().charAt(0);
				if (!sectionLetters.contains(s)) {
					sectionLetters.add(s);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		sideBar.setLetters(sectionLetters);
		sideBar.invalidate();
		// 适配不同型号
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		ViewGroup.LayoutParams layoutParams = sideBar.getLayoutParams();
		// Scales the bar to the letter count against 24 slots. For example, heightPixels 2000 with
		// 12 letters gives 2000*0.8*12/24 = 800 px.
		layoutParams.height = (int) (height * 0.8 * (sectionLetters.size() * 1.0 / 24));
		sideBar.setLayoutParams(layoutParams);

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_creategroup);
		mSwipeHelper = new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();
		mSwipeHelper.setSwipeEdge(1);
		userInfoDao = UserInfoDao.getDBProxy(this);
		groupDao = GroupDao.getDBProxy(this);

		self = GpApplication.getInstance().selfInfo;
		progressDialog = new MyProgressDialog(this);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		// initViews must run first: it assigns sortListView and creates hsAdapter, which
		// SortAdapter.getCount calls into.
		initViews();
		List<UserInfo> list=userInfoDao.findFriend(self.getId());
		// Friends come before group members, and mySort keeps the first entry per id, so a
		// friend's own record wins over a group copy.
		list.addAll(groupDao.findAllUser(self.getId()));
		userList = new ArrayList<UserInfo>();
		userList = mySort(list);
		// Every user starts unchecked, so the first getCount yields num 0 and a disabled finish
		// button.
		for (int i = 0; i < userList.size(); i++) {
			userList.get(i).setChecked(false);
		}
		try{
			// mySort returns entries in HashMap order, so the list is put into pinyin order here.
			// Sort failures are only logged, leaving the list unsorted.
			if (userList.size() > 1) {
				Collections.sort(userList, new PinyinComparator() {
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		adapter = new SortAdapter(userList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();
	}


	/**
	 * Keeps one UserInfo per id, dropping empty names and the user's own id. For example, [A(id1),
	 * B(id2), A'(id1)] gives A and B. Output order follows HashMap iteration and is not sorted.
	 */
	public List<UserInfo> mySort(List<UserInfo> list) {
		Map<String, UserInfo> resulMap = new HashMap<String, UserInfo>();
		for (UserInfo userInfo : list) {
			if(userInfo.getName().length()==0){
				Log.i("Gp_JoinChatRoomActivity:name null:", userInfo.getName());
				continue;
			}
			String id = userInfo.getId();
			if (resulMap.containsKey(id)) {
				continue;
			}
			// 如果是自己不添加
			if (id.equals(self.getId())) {
				continue;
			}
			resulMap.put(id, userInfo);
		}
		List<UserInfo> userlist = new ArrayList<UserInfo>();
		Iterator it = resulMap.keySet().iterator();
		while (it.hasNext()) {
			String temp = (String) it.next();
			userlist.add(resulMap.get(temp));
		}
		return userlist;
	}

	private void initViews() {
		findViewById(R.id.line).setVisibility(View.VISIBLE);

		hsListView = (HorizontalListView) findViewById(R.id.hs_head);
		hsListView.setVisibility(View.VISIBLE);
		// Tapping an avatar in the bottom strip unchecks the matching user, removes it from the
		// strip and refreshes the main list, whose getCount then recounts num.
		hsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				Log.i("position: ", String.valueOf(position));
				if (hsAdapter.getItem(position) != null) {
					UserInfo info = (UserInfo) hsAdapter.getItem(position);
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getId().equals(info.getId())) {
							userList.get(i).setChecked(false);
							hsAdapter.UpdateItem(userList.get(i));
							adapter.updateList(userList);
							break;
						}
					}
				}
			}
		});
		hsAdapter = new MyHsAdapter();
		hsListView.setAdapter(hsAdapter);

		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setOnClickListener(this);
		// Finish starts gray and unclickable; getCount later switches its color and clickability
		// as the selection changes.
		rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
		rightTv.setText("完成");
		rightTv.setClickable(false);

		llAdd = (RelativeLayout)findViewById(R.id.ll_Add);
		btAdd = (Button)findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);
		tvCancel = (TextView)findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);

		lvSearched = (ListView)findViewById(R.id.lv_searched);
		// A search hit toggles its own check in the search adapter, then copies that state onto
		// every userList entry with the same id before closing the overlay.
		lvSearched.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				if (mySearchedAdapter.getItem(position) != null) {
					mySearchedAdapter.setCheckBox(position);//完成点击Item check的选择，但是list未能很好更新
					UserInfo searchedFriend = (UserInfo) mySearchedAdapter.getItem(position);
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getId().equals(searchedFriend.getId())) {
							userList.get(i).setChecked(searchedFriend.isChecked());
						}
					}
					//隐藏键盘，本界面对EditText设置了点击事件，在后面我们可以知道，该EditText其中一种状态为打开键盘
					KeyBoardUtil.closeKeyboard(et1, Gp_JoinChatRoomActivity.this);
					llAdd.setVisibility(View.GONE);
					adapter.updateList(userList);//完成点击Item Icon的更新
				}
			}
		});
		// Starts with no results; filterData supplies lists as the user types.
		mySearchedAdapter = new MyJoinGroupSearchAdapter(Gp_JoinChatRoomActivity.this, null);
		lvSearched.setAdapter(mySearchedAdapter);

		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);

		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("发起群聊");
		/**
		 * 右边的字母+键盘
		 */
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns a user index, or -1 when no user has that letter.
				// Adding 5 skips the fixed rows, so a first 'B' at index 3 scrolls to row 8.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + 5);
				}

			}
		});

		// Assigned after the side-bar listener is set, which is fine because the listener reads
		// the field only when touched.
		sortListView = (ListView) findViewById(R.id.lv_group);
		et1 = (EditText) findViewById(R.id.gp_group_name_search);
		// Each edit re-runs filterData, which swaps between the add button and the search results.
		et1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表

				filterData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 适配不同型号
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		ViewGroup.LayoutParams layoutParams = et1.getLayoutParams();
		// The two widths split the screen 0.8125/0.1875. On a 1080 px screen that is 877 px for
		// the field and 202 px for Cancel.
		layoutParams.width = (int) (width * 0.8125);
		et1.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams layoutParams2 = tvCancel.getLayoutParams();
		layoutParams2.width = (int) (width * 0.1875);
		tvCancel.setLayoutParams(layoutParams2);

		llAddStranger = (LinearLayout)findViewById(R.id.ll_addstranger);
		// Shown when a search finds no local match. Opens the phone search with the typed text
		// under request code 0; the chosen user comes back through onActivityResult.
		llAddStranger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				//跳转到查找手机好友
				Intent i = new Intent(Gp_JoinChatRoomActivity.this,SearchFriendByPhoneActivity.class);
				i.putExtra("isFromAddStranger",true);
				i.putExtra("name",et1.getText().toString());
				Log.d("Gp_JoinChatRoomActivity", "et1.getText():" + et1.getText());
				startActivityForResult(i,0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.rightTv:
			// num reflects the last getCount pass, which runs on every notifyDataSetChanged.
			if (num == 0) {
				Toast.makeText(Gp_JoinChatRoomActivity.this, "请选择用户", Toast.LENGTH_LONG).show();
			} else {
				progressDialog.setMessage("正在创建讨论组...");
				progressDialog.show();
				// Collects every checked user, strangers included, in userList order.
				infos.clear();
				for (int i = 0; i < userList.size(); i++) {
					if (userList.get(i).isChecked()) {
						infos.add(userList.get(i));
						Log.i("Gp_JoinChatRoomActivity: selectedId:", userList.get(i).getId());
					}
				}

				// On success, opens the group screen with the wrapper's group and closes this
				// screen. On error, only the dialog closes and a toast is shown, so the user can
				// retry.
				MarsServiceProxy.send(new CMD_CreateDiscussionGroup_TaskWrapper(infos) {

					@Override
					public void onOK() {
						progressDialog.dismiss();
						Intent i = new Intent(Gp_JoinChatRoomActivity.this.mContext, RtxGroupActivity.class);
						i.putExtra("needzhuan", "no");
						i.putExtra("Bean", group);
						startActivity(i);
						finish();
					}

					@Override
					public void onError() {
						progressDialog.dismiss();
						Toast.makeText(Gp_JoinChatRoomActivity.this,"创建讨论组失败",Toast.LENGTH_LONG).show();
					}
				});

			}
			break;
		case R.id.bt_add:
			KeyBoardUtil.closeKeyboard(et1,Gp_JoinChatRoomActivity.this);
			// Only closes the overlay. The typed text and any search state stay as they were.
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.tv_cancel:
			// Clearing the text fires filterData with an empty string, which hides the search
			// results and restores the add button.
			et1.setText("");
			llAddStranger.setVisibility(View.GONE);
			KeyBoardUtil.closeKeyboard(et1,Gp_JoinChatRoomActivity.this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.backIcon:
			KeyBoardUtil.closeKeyboard(et1,Gp_JoinChatRoomActivity.this);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Rows 0–4 are fixed entries: search box, face-to-face, select group, create group and
	 * stranger search. Rows from 5 on show list entries at index row−5.
	 */
	public class SortAdapter extends BaseAdapter {
		private List<UserInfo> list = null;
		LayoutInflater mInflater = LayoutInflater.from(Gp_JoinChatRoomActivity.this);

		public SortAdapter(List<UserInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list == null) {
				// With no list, only the five fixed rows are shown.
				return 5;
			} else {
				// getCount has side effects: it recounts num, pushes each user's check state into
				// the bottom strip, and sets the finish button. Any notifyDataSetChanged therefore
				// keeps all three in sync.
				num = 0;
				for (int i = 0; i < list.size(); i++) {
					hsAdapter.UpdateItem(list.get(i));
					if (list.get(i).isChecked()) {
						num++;
					}
				}
				if (num == 0) {
					rightTv.setTextColor(getResources().getColor(R.color.gp_color_zuiqianhui));
					rightTv.setText("完成");
					rightTv.setClickable(false);
				} else {
					rightTv.setTextColor(getResources().getColor(R.color.gp_black));
					rightTv.setText("完成");
					rightTv.setClickable(true);
				}
				// For example, 20 users give 25 rows.
				return list.size() + 5;

			}
		}

		@Override
		public Object getItem(int position) {
			// Fixed rows return null, which the click handlers use to ignore them.
			if (position <= 4) {
				return null;
			}
			return list.get(position - 5);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateList(List<UserInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		/*
		 * 只是创建讨论组用checkbox选择，不需要转不转发等
		 */
		public void setCheckBox(int position) {
			// Takes a list row, not a user index, hence the −5. Toggles the check and refreshes so
			// that getCount recounts.
			if (list.get(position - 5).isChecked()) {
				list.get(position - 5).setChecked(false);
			} else {
				list.get(position - 5).setChecked(true);
			}
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			// Fixed rows are inflated anew on every call and ignore convertView. Tapping the
			// inline search box opens the overlay and focuses et1 there.
			if (getItemViewType(position) == 0) {
				// 第一行的搜索框
				view = mInflater.inflate(R.layout.gp_item_search, null);
				EditText et=(EditText)view.findViewById(R.id.gp_group_name_search);
				et.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Tracker.onClick(view);
						if(llAdd.getVisibility()==View.GONE){
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1,Gp_JoinChatRoomActivity.this);
						}

					}
				});

			} else if (getItemViewType(position) == 1) {
				if (position == 1) {
					view = mInflater.inflate(R.layout.gp_item_facetoface, null);
					RelativeLayout tv1 = (RelativeLayout) view.findViewById(R.id.gp_ftofcreate);
					tv1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(Gp_JoinChatRoomActivity.this, Gp_FaceToFace_CreGro.class);
							startActivity(intent);
						}
					});

				} else if (position == 2) {
					view = mInflater.inflate(R.layout.gp_item_selectgroup, null);
					RelativeLayout tv1 = (RelativeLayout) view.findViewById(R.id.rl_selectgroup);
					tv1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(Gp_JoinChatRoomActivity.this, CreateGroupActivity.class);
							startActivity(intent);
						}
					});
				} else if (position == 3) {
					view = mInflater.inflate(R.layout.gp_item_create_group, null);
					view.findViewById(R.id.line_createGroup).setVisibility(View.INVISIBLE);
					RelativeLayout gp_createGroup = (RelativeLayout)view.findViewById(R.id.gp_creatgroups);
					gp_createGroup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(Gp_JoinChatRoomActivity.this, CreateGroupNameActivity.class);
							startActivity(intent);
						}
					});
				}else if (position==4){
					view = mInflater.inflate(R.layout.gp_searchstranger_fromjoingroup,null);
					view.findViewById(R.id.line_addStranger).setVisibility(View.INVISIBLE);
					RelativeLayout gp_searchStranger_fromJoinGroup = (RelativeLayout)view.findViewById(R.id.gp_searchfriend);
					view.findViewById(R.id.header).setVisibility(View.VISIBLE);
					gp_searchStranger_fromJoinGroup.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(Gp_JoinChatRoomActivity.this, SearchFriendByPhoneActivity.class);
							intent.putExtra("isFromAddStranger", true);
							startActivityForResult(intent, 0);
						}
					});
				}
			} else {
                // From here position is an index into list.
                position=position-5;
				// getViewTypeCount returns 3, so any convertView reaching this branch comes from a
				// user row and carries a ViewHolder tag.
				if (view == null) {
					holder = new ViewHolder();
					view = mInflater.inflate(R.layout.gp_item_contactlist_listview_checkbox, null);
					holder.ivHead = (ImageView) view.findViewById(R.id.iv_avatar);
					holder.tvName = (TextView) view.findViewById(R.id.tv_name);
					holder.tvCome = (TextView) view.findViewById(R.id.tv_come);
					holder.tvLetter = (TextView) view.findViewById(R.id.header);
					holder.ck = (CheckBox) view.findViewById(R.id.checkbox);
					holder.ck.setVisibility(View.VISIBLE);
					holder.ck.setClickable(false);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// Strangers at the front are labelled as coming from stranger search and get no
				// letter header.
				if(strangerNum!=0&&position<strangerNum){//搜索好友（有缓存）
					holder.tvLetter.setVisibility(View.GONE);
					holder.tvCome.setText("来自于:"+"陌生人搜索");
				}else{
					// 根据position获取首字母的ascii码
					int section = getSectionForPosition(position);
					// 如果position和该首字母中较小的position相等，则需要显示首字母
					if (position == getPositionForSection(section)) {
						holder.tvLetter.setVisibility(View.VISIBLE);
						try{
							holder.tvLetter.setText(getfrist(list.get(position).getName()));
						}catch(Exception e){
							e.printStackTrace();
						}

					} else {
						holder.tvLetter.setVisibility(View.GONE);
					}
					// The group name is set first. If the user is also a friend, the label is then
					// overwritten with the friend label.
					String groupName=groupDao.findGroupName(self.getId(),list.get(position).getId());
					if(groupName!=null){
						holder.tvCome.setText("来自于:"+groupName);
					}
					UserInfo userInfo=userInfoDao.find(self.getId(),userList.get(position).getId());
					if(userInfo!=null){
						holder.tvCome.setText("来自于:"+"好友");
					}
				}

				if (list.get(position).isChecked()) {
					holder.ck.setChecked(true);
				} else {
					holder.ck.setChecked(false);
				}

				UserInfo member = list.get(position);
				// Avatar loading runs through Universal Image Loader using the shared CommonUtil
				// display options.
				ImageLoader.getInstance().displayImage(member.getHeadID(), holder.ivHead, CommonUtil.UserInfooptions);

				holder.tvName.setText(list.get(position).getName());
			}

			return view;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的ASCII码值
		 */
		public int getSectionForPosition(int position) {
			char a = 0;
			try {
				a = getfrist(list.get(position).getName()).charAt(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return a;
		}

		/**
		 * 根据分类的首字母值的ascii的ASCII码获取首次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Starts after the strangers and returns the first matching list index, not a row, or
			// −1 when none matches.
			for (int i = strangerNum; i < list.size(); i++) {
				char firstChar;
				try {
					firstChar = getfrist(list.get(i).getName()).toUpperCase()
							.charAt(0);
					if (firstChar == section) {
						return i;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}


		@Override
		public int getItemViewType(final int position) {
			if (position == 0) {
				return 0;
			} else if (position > 0 && position <= 4) {
				return 1;
			} else {
				return 2;
			}

		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvLetter;
		TextView tvCome;
		CheckBox ck;
	}

	/**
	 * 获取字符串首字的拼音首字母（大写），非字母用#代替
	 *
	 * @param chinesesString 汉字串
	 * @return 汉语拼音首字母
	 * @throws Exception
	 */
	@SuppressWarnings("null")
	public String getfrist(String chinesesString) throws Exception {

		String pinyinName = "";

		pinyinName = new CharacterParser().getSelling(chinesesString.substring(0, 1));

		if (pinyinName != null && !("").equals(pinyinName)) {
			String strChar = pinyinName.substring(0, 1).toUpperCase();
			if (strChar.matches("[A-Z]")) {
				pinyinName = strChar.toUpperCase();
			} else {
				pinyinName = "#";
			}
			return pinyinName;
		}

		return null;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 */
	private void filterData(String filterStr) {
		// Empty text resets the overlay: it hides the results and the stranger entry and shows the
		// add button again.
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			llAddStranger.setVisibility(View.GONE);
			lvSearched.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
			mySearchedAdapter.updateListView(null);
			return;
		}
		// The first non-empty keystroke swaps the add button for the results list.
		if(btAdd.getVisibility()==View.VISIBLE){
			btAdd.setVisibility(View.GONE);
			lvSearched.setVisibility(View.VISIBLE);
		}

		filterDateList.clear();
		for (UserInfo userInfo : userList) {
			String name = userInfo.getName();
			// A user matches if the name contains the text or the name's spelling starts with it.
			// Both tests are case-sensitive, so "zh" matches a spelling that starts with "zh".
			if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
				filterDateList.add(userInfo);
			}
		}
		// 根据a-z进行排序
		try{
			Collections.sort(filterDateList, new PinyinComparator());
		}catch(Exception e){
			e.printStackTrace();
		}

		// No local match reveals the entry for searching strangers by phone.
		if(filterDateList.size()==0){//无法搜索到本地好友
			llAddStranger.setVisibility(View.VISIBLE);
		}else{
			llAddStranger.setVisibility(View.GONE);
		}
		mySearchedAdapter.updateListView(filterDateList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1&&data!=null&&data.getSerializableExtra("strangerInfo")!=null) {
			if(llAdd.getVisibility()==View.VISIBLE) {
				et1.setText("");
				llAddStranger.setVisibility(View.GONE);
				KeyBoardUtil.closeKeyboard(et1, Gp_JoinChatRoomActivity.this);
				llAdd.setVisibility(View.GONE);
			}

			UserInfo selectedFriend = (UserInfo)data.getSerializableExtra("strangerInfo");
			Log.i("Gp_JoinChatRoomActivity", selectedFriend.getId());
			// Scans for the user already in the list so no duplicate is added; an unchecked entry
			// is checked and the list refreshed.
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i).getId().equals(selectedFriend.getId())) {
					Log.i("Gp_JoinChatRoomActivity", i + " " + selectedFriend.getName() + " " + selectedFriend.getId());
					if (!userList.get(i).isChecked()) {
						userList.get(i).setChecked(true);
						adapter.updateList(userList);
					}
					sortListView.setSelection(i + 5);
					return;
				}
			}
			//添加新好友
			selectedFriend.setChecked(true);
			// Inserting at index 0 keeps strangers contiguous at the front, which strangerNum
			// relies on. The list is not re-sorted.
			userList.add(0, selectedFriend);
			// 更新
			strangerNum++;
			adapter.updateList(userList);

			// 添加后滑动到指定位置
			sortListView.setSelection(2);
		}
	}


	// 底部横向scrollview适配器
	class MyHsAdapter extends BaseAdapter {
		/**
		 * Holds the same UserInfo objects as userList, in the order they were checked. contains
		 * and remove depend on UserInfo equality.
		 */
		private List<UserInfo> list = new ArrayList<UserInfo>();

		@Override
		public int getCount() {
			if (list == null)
				return 0;
			else {
				return list.size();
			}
		}

		/**
		 * 设置是否显示和 头像昵称的显示
		 */
		public void UpdateItem(UserInfo info) {
			// Adds a newly checked user and scrolls the strip to its end; removes a user that is
			// no longer checked. A user already in the strip, or an unchecked user that is absent,
			// changes nothing.
			if (info.isChecked()) {
				if (!list.contains(info)) {
					list.add(info);
					notifyDataSetChanged();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The scroll is posted through mHandler so it runs after the data
							// change has been handled.
							hsListView.setSelection(list.size() - 1);
						}
					});

					return;
				} else {
					return;
				}
			} else {
				if (list.contains(info)) {
					list.remove(info);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HsViewHolder holder = null;
			if (convertView == null) {
				holder = new HsViewHolder();
				convertView = LayoutInflater.from(Gp_JoinChatRoomActivity.this).inflate(R.layout.gp_item_hsimage, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (HsViewHolder) convertView.getTag();
			}
			UserInfo userAccount = list.get(position);
			ImageLoader.getInstance().displayImage(userAccount.getHeadID(), holder.ivHead, CommonUtil.UserInfooptions);
			return convertView;
		}
	}

	static class HsViewHolder {
		ImageView ivHead;
	}

	/**
	 * Header rows return null and are ignored. setCheckBox toggles the object inside userList
	 * itself, so the loop rewrites the same value and stops at the first id match.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tracker.onItemClick(parent, view, position, id);
		if (adapter.getItem(position) != null) {
			UserInfo userAccount = (UserInfo) adapter.getItem(position);
			adapter.setCheckBox(position);
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i).getId().equals(userAccount.getId())) {
					userList.get(i).setChecked(userAccount.isChecked());
					return;
				}
			}
		}
	}

}
