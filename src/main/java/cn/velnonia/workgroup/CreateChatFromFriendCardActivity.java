/*
 * Screen for choosing users to start a group chat, with the user passed as the "friendInfo" extra
 * preselected and locked. Friends and users from the current user's groups are merged,
 * deduplicated by id without the current user, sorted by pinyin and shown in a checkbox list under
 * two header rows. The checked flag on each `UserInfo` in `userList` is the shared selection
 * state; the main list, search overlay and avatar strip all read or write it, and
 * `SortAdapter.getCount` recounts it. Users returned by the stranger search are put at the head of
 * `userList`. "Done" sends every checked user to an invite task and opens the new group on
 * success.
 */
package cn.velnonia.workgroup;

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
import cn.velnonia.mars.cmdtask_group.CMD_InviteUserInNewGroup_TaskWrapper;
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
import java.util.List;
import java.util.Set;

public class CreateChatFromFriendCardActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CharacterParser characterParser;
	/**
	 * Merged, deduplicated users; the first `strangerNum` entries are users added from the
	 * stranger search, the rest are in pinyin order.
	 */
	private List<UserInfo> userList;
	private SideBar sideBar;
	/**
	 * Distinct first letters shown in the side bar, rebuilt on each resume.
	 */
	private ArrayList<Character> sectionLetters = new ArrayList<Character>();
	private SortAdapter adapter;
	private TextView dialog;
	private GroupDao groupDao;
	private UserInfoDao userInfoDao;
	private GroupPinyinComparator pinyinComparator;
	/**
	 * Number of checked users, recomputed on every `SortAdapter.getCount`; it includes the
	 * preselected friend, so 1 means nobody else is chosen.
	 */
	private int num = 0;
	private TextView rightTv;
	private MyProgressDialog progressDialog;
	private HorizontalListView hsListView;
	private MyHsAdapter hsAdapter;
	private ListView sortListView;
	private EditText et1;
	private ImageView backIcon;
	private TextView titleName;
	/**
	 * Filled with the checked users only when "done" is pressed, then handed to the invite task.
	 */
	private List<UserInfo> infos = new ArrayList<UserInfo>();
	/**
	 * This user is checked from the start, and taps in all three lists skip them, so they cannot
	 * be unchecked.
	 */
	private UserInfo friendInfo;
	private UserInfo self;
	private SeqNumberDao seqNumberDao;
	/**
	 * Used to scroll the avatar strip after its adapter has changed.
	 */
	public Handler mHandler = new Handler();
	private RelativeLayout llAdd;
	private Button btAdd;
	private TextView tvCancel;
	private ListView lvSearched;
	private MyJoinGroupSearchAdapter mySearchedAdapter;
	private LinearLayout llAddStranger;
	/**
	 * How many users at the head of `userList` came from the stranger search; letter headers and
	 * side bar letters are computed only from this index on.
	 */
	private int strangerNum=0;

	@Override
	public void processMessage(Message msg) {
		int what = msg.what;
	}

	@Override
	protected void onResume() {
		//排序被打乱，清空再遍历
		sectionLetters.clear();
		// Strangers are skipped because their rows never show a letter header.
		for (int i = strangerNum; i < userList.size(); i++) {
			try {
				UserInfo user=userList.get(i);
				// A null result from getfrist or an empty name throws here; the catch skips that
				// user's letter.
				String cha = getfrist(user.getName()).toUpperCase();
				char alp=cha.charAt(0);
				if (!sectionLetters.contains(alp)) {
					sectionLetters.add(alp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sideBar.setLetters(sectionLetters);
		sideBar.invalidate();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels; // 获取屏幕分辨率高度


		ViewGroup.LayoutParams params = sideBar.getLayoutParams();

		// Side bar height grows with the letter count, up to 80% of the screen at 24 letters; e.g.
		// a 2000 px screen with 12 letters gives 2000 × 0.8 × 12/24 = 800 px.
		params.height = (int) ((double) screenHeight * 0.8 * (1.0 * sectionLetters.size() / 24));
		sideBar.setLayoutParams(params);



		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_creategroup);
		userInfoDao = UserInfoDao.getDBProxy(this);
		groupDao = GroupDao.getDBProxy(this);
		self = GpApplication.getInstance().selfInfo;
		friendInfo = (UserInfo) this.getIntent().getSerializableExtra("friendInfo");
		progressDialog = new MyProgressDialog(CreateChatFromFriendCardActivity.this);
		characterParser = CharacterParser.getInstance();
		initViews();
		
		ArrayList<UserInfo>list = new ArrayList<UserInfo>();
		// Friends and group members overlap, so the merged list can hold the same id twice; mySort
		// removes the repeats.
		List<UserInfo> list1 = userInfoDao.findFriend(self.getId());
		List<UserInfo> list2 = groupDao.findAllUser(self.getId());
		list.addAll(list1);
		list.addAll(list2);

		//对返回的用户数据进行筛选
		userList= mySort(list);

		// Every user gets an explicit flag, so only the intent's friend starts out checked.
		for (int i = 0; i < userList.size(); i++) {
			if(userList.get(i).getId().equals(friendInfo.getId())){
				userList.get(i).setChecked(true);
			}else{
				userList.get(i).setChecked(false);
			}
		}
		try {
			// Restores pinyin order, since mySort returns users in hash order; if the comparator
			// throws, that order stays.
			Collections.sort(userList, new PinyinComparator() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter holds this same list instance, so toggles made through the adapter change
		// `userList` directly.
		adapter = new SortAdapter(userList);
		adapter.setCkVisible(true);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
	}

	/**
	 * Keeps the first user seen for each id and drops the current user; e.g. [A(id1), B(id2),
	 * A'(id1), self] gives A and B in unspecified order, so callers must sort afterwards.
	 */
	public List<UserInfo> mySort(List<UserInfo> list){
		HashMap<String,UserInfo> hashMap =new HashMap<String, UserInfo>();

		//遍历列表中的重复数据
		for(UserInfo info: list){
			String id=info.getId();

			Log.i("user",info.getId());
			if(!hashMap.containsKey(id)&&!id.equals(self.getId() )){//利用containsKey方法按id剔除重复用户，并排除自己
				hashMap.put(id, info);
			}
		}
		List<UserInfo> userInfoList=new ArrayList<UserInfo>();
		Set<String> set =hashMap.keySet();
		for(String id:set){
			userInfoList.add(hashMap.get(id));
		}

		return userInfoList;
	}

	private void initViews() {

		hsListView = (HorizontalListView) findViewById(R.id.hs_head);
		hsListView.setVisibility(View.VISIBLE);
		// Tapping an avatar in the strip unchecks that user, except the locked friend.
		hsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				Log.i("position: ",String.valueOf(position));
				if(hsAdapter.getItem(position)!=null){
					UserInfo info=(UserInfo)hsAdapter.getItem(position);
					if(info.getId().equals(friendInfo.getId())){
						return;
					}else{
						for(int i=0;i<userList.size();i++){
							if(userList.get(i).getId().equals(info.getId())){
								Log.i("id: id:",userList.get(i).getId()+" "+info.getId());
								userList.get(i).setChecked(false);
								// Removes the avatar, then refreshes the main list, whose getCount
								// recounts `num` and updates the done button.
								hsAdapter.UpdateItem(userList.get(i));
								adapter.updateList(userList);
								break;
							}
						}
					}
				}

			}

		});

		hsAdapter = new MyHsAdapter();
		hsListView.setAdapter(hsAdapter);

		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setOnClickListener(this);
		rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
		rightTv.setText("完成");
		rightTv.setClickable(false);


		llAdd=(RelativeLayout)findViewById(R.id.ll_Add);
		btAdd=(Button)findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);
		tvCancel=(TextView)findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		lvSearched=(ListView)findViewById(R.id.lv_searched);
		// Selecting the locked friend in the search results only closes the overlay; any other
		// result is toggled there and its flag copied to the `userList` entry with the same id.
		lvSearched.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				if(mySearchedAdapter.getItem(position)!=null){
					if(((UserInfo)mySearchedAdapter.getItem(position)).getId().equals(friendInfo.getId())){
						KeyBoardUtil.closeKeyboard(et1, CreateChatFromFriendCardActivity.this);
						llAdd.setVisibility(View.GONE);

					}else{
						mySearchedAdapter.setCheckBox(position);
						UserInfo info=(UserInfo)mySearchedAdapter.getItem(position);
						for(int i=0;i<userList.size();i++){
							if(userList.get(i).getId().equals(info.getId())){
								userList.get(i).setChecked(info.isChecked());
								break;
							}
						}
						KeyBoardUtil.closeKeyboard(et1, CreateChatFromFriendCardActivity.this);
						llAdd.setVisibility(View.GONE);
						adapter.updateList(userList);
					}


				}

			}
		});
		// Starts with no data; filterData fills it as the query changes.
		mySearchedAdapter=new MyJoinGroupSearchAdapter(this,null);
		lvSearched.setAdapter(mySearchedAdapter);



		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);

		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("加入群");

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// Jumps to the first row whose name starts with the touched letter; the +2 skips the two
		// header rows.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + 2);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.lv_group);
		et1 = (EditText) findViewById(R.id.gp_group_name_search);

		et1.addTextChangedListener(new TextWatcher() {

			// Filters on every edit, so clearing the text also resets the overlay through the
			// empty-text branch.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
		int screenHeight = dm.heightPixels; // 获取屏幕分辨率高度

		ViewGroup.LayoutParams ezyx = et1.getLayoutParams();

		// 0.8125 + 0.1875 = 1, so the search box and cancel label split the screen width, e.g.
		// 1080 px gives 877 and 202 px after truncation.
		ezyx.width = (int) ((double) screenWidth * 0.8125);
		et1.setLayoutParams(ezyx);

		ViewGroup.LayoutParams p = tvCancel.getLayoutParams();

		p.width = (int) ((double) screenWidth * 0.1875);
		tvCancel.setLayoutParams(p);

		llAddStranger=(LinearLayout)findViewById(R.id.ll_addstranger);
		llAddStranger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Passes the current query as "name"; the chosen user comes back through
				// onActivityResult with request code 0.
				Intent mIntentAddFriends = new Intent(CreateChatFromFriendCardActivity.this, SearchFriendByPhoneActivity.class);
				mIntentAddFriends.putExtra("isFromAddStranger", true);
				mIntentAddFriends.putExtra("name",et1.getText().toString());
				Log.d("Gp_JoinChatRoomActivity", "et1.getText():"+et1.getText());
				startActivityForResult(mIntentAddFriends,0);
			}
		});




	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.rightTv:
				// Only the locked friend is selected, so there is nobody to invite; a count of 0
				// falls through to the break.
				if (num == 1) {
					Toast.makeText(this, "请选择用户", Toast.LENGTH_LONG).show();
					return;
				}
				if (num > 1) {
					progressDialog.setMessage("正在创建群聊...");
					progressDialog.show();
					infos.clear();
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).isChecked()) {
							infos.add(userList.get(i));
							Log.i("Gp_JoinChatRoomActivity: selectedId:", userList.get(i).getId());
						}
					}

					// The task's `group` field supplies the created group, passed on as the "Bean"
					// extra before this screen finishes.
					CMD_InviteUserInNewGroup_TaskWrapper call = new CMD_InviteUserInNewGroup_TaskWrapper(
							infos) {
						@Override
						public void onOK() {
							progressDialog.dismiss();
							Intent intent = new Intent(CreateChatFromFriendCardActivity.this.mContext, RtxGroupActivity.class);
							intent.putExtra("needzhuan", "no");
							String groupId = group.getId();
							intent.putExtra("Bean", group);
							CreateChatFromFriendCardActivity.this.startActivity(intent);
							CreateChatFromFriendCardActivity.this.finish();


						}

						@Override
						public void onError() {
							progressDialog.dismiss();
							Toast.makeText(CreateChatFromFriendCardActivity.this, "创建群组失败", Toast.LENGTH_LONG)
									.show();
						}
					};
					// The request runs asynchronously; the progress dialog is dismissed in both
					// callbacks.
					MarsServiceProxy.send(call);
					return;
				}
				break;
			case R.id.bt_add:
				KeyBoardUtil.closeKeyboard(et1, CreateChatFromFriendCardActivity.this);
				llAdd.setVisibility(View.GONE);
				break;
			// Clearing the text runs filterData with an empty query, which hides the results and
			// empties the search adapter before the overlay closes.
			case R.id.tv_cancel:
				et1.setText("");
				llAddStranger.setVisibility(View.GONE);
				KeyBoardUtil.closeKeyboard(et1, CreateChatFromFriendCardActivity.this);
				llAdd.setVisibility(View.GONE);



				break;
			case R.id.backIcon:
				KeyBoardUtil.closeKeyboard(et1, CreateChatFromFriendCardActivity.this);
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tracker.onItemClick(parent, view, position, id);
		// The two header rows return a null item and are ignored here.
		if(adapter.getItem(position)!=null){
			UserInfo info=(UserInfo)adapter.getItem(position);
			if(info.getId().equals(friendInfo.getId())){
				return;
			}else{
				// setCheckBox flips the flag on the shared list element; the loop then writes the
				// same value back into `userList` by id.
				adapter.setCheckBox(position);
				for(int i=0;i<userList.size();i++){
					if(userList.get(i).getId().equals(info.getId())){
						userList.get(i).setChecked(info.isChecked());
						break;
					}
				}
			}
		}
	}

	/**
	 * List adapter with two fixed header rows ahead of the users, so adapter position = list index
	 * + 2.
	 */
	public class SortAdapter extends BaseAdapter {
		private List<UserInfo> list;
		LayoutInflater mInflater = LayoutInflater.from(CreateChatFromFriendCardActivity.this);
		private boolean isVisible = false;

		public SortAdapter(List<UserInfo> list) {
			this.list = list;
		}

		/**
		 * Rebuilds `num` and syncs the avatar strip for every user on each call, then updates the
		 * done button: gray and not clickable at one selection, active with the count above one.
		 * At 0 the button is left unchanged.
		 */
		public int getCount() {
			num = 0;
			for (int i = 0; i < list.size(); i++) {
				hsAdapter.UpdateItem(list.get(i));
				if (list.get(i).isChecked()) {
					num++;
				}
			}
			if(num==1){
				rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
				rightTv.setText("完成(1)");
				rightTv.setClickable(false);
			}else if(num>1){
				rightTv.setTextColor(getResources().getColor(R.color.gp_color_hei));
				rightTv.setText("完成(" + String.valueOf(num) + ")");
				rightTv.setClickable(true);
			}

			// Two extra rows: the search header at 0 and the stranger search entry at 1.
			return list.size()+2;
		}

		public void setCkVisible(boolean visible) {
			isVisible = visible;
		}

		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if(position==0){
				return 0;
			}else if(position == 1){
				return 1;
			}else{
				return 2;
			}
		}

		public Object getItem(int position) {
			// Header positions have no user; e.g. position 5 maps to list index 3.
			if(position<=1){
				return null;
			}else{
				return list.get(position-2);
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public void updateList(List<UserInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Takes a ListView position, not a list index, and changes the position to a list index
		 * before toggling.
		 */
		public void setCheckBox(int position) {
			position=position-2;
			if (list.get(position).isChecked()) {
				list.get(position).setChecked(false);
			} else {
				list.get(position).setChecked(true);
			}
			// Triggers getCount, which updates `num`, the done button and the avatar strip.
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View viewType0View = null;
			int type=getItemViewType(position);
			if(type==0){
				// Header rows are inflated again on every call and ignore convertView.
				viewType0View = mInflater.inflate(R.layout.gp_item_search, null);
				EditText et=(EditText)viewType0View.findViewById(R.id.gp_group_name_search);
				// Tapping the header's search field opens the overlay and moves focus and the
				// keyboard to `et1`.
				et.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						if(llAdd.getVisibility()==View.GONE){
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1, CreateChatFromFriendCardActivity.this);
						}
					}
				});
				return viewType0View;
			}else if(type==1){
				viewType0View = mInflater.inflate(R.layout.gp_searchstranger_fromjoingroup,null);
				RelativeLayout rlSearchFriend = (RelativeLayout) viewType0View.findViewById(R.id.gp_searchfriend);
				View head = viewType0View.findViewById(R.id.header);
				head.setVisibility(View.VISIBLE);
				rlSearchFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						Intent mIntentAddFriends = new Intent(CreateChatFromFriendCardActivity.this, SearchFriendByPhoneActivity.class);
						mIntentAddFriends.putExtra("isFromAddStranger", true);
						startActivityForResult(mIntentAddFriends,0);
					}
				});
				return viewType0View;
			} else if(type==2){
				ViewHolder holder = null;
				// From here position is an index into `list`.
				position=position-2;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.gp_item_contactlist_listview_checkbox, null);
					holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_avatar);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tvCome =(TextView)convertView.findViewById(R.id.tv_come);
					holder.tvLetter = (TextView) convertView.findViewById(R.id.header);
					holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);
					holder.ck.setClickable(false);
					convertView.setTag(holder);
					// Checkbox visibility is set only when a row is first created;
					// setCkVisible(true) is called before the adapter is attached.
					if (isVisible) {
						holder.ck.setVisibility(View.VISIBLE);
					} else {
						holder.ck.setVisibility(View.INVISIBLE);
					}
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Stranger rows get no letter header and a fixed origin label.
				if(strangerNum!=0&&position<strangerNum){
					holder.tvLetter.setVisibility(View.GONE);
					holder.tvCome.setText("来自于:陌生人搜索");
				}else{
					int section = getSectionForPosition(position);
					// The header letter shows only on the first row with that letter, e.g. the
					// first of several "L" names.
					if (position == getPositionForSection(section)) {
						holder.tvLetter.setVisibility(View.VISIBLE);
						try {
							holder.tvLetter.setText(getfrist(list.get(position).getName()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						holder.tvLetter.setVisibility(View.GONE);
					}
					// Looks up a group shared with this user on each bind; no group name means the
					// user came from the friend list.
					String name=groupDao.findGroupName(self.getId(), list.get(position).getId());
					if(name!=null&&!name.equals("")){
						holder.tvCome.setText("来自于:"+name);
					}else{
						holder.tvCome.setText("来自于:好友");
					}
					// Set on every bind because recycled rows may have shown the locked friend
					// before.
					if(list.get(position).getId().equals(friendInfo.getId())){
						holder.ck.setEnabled(false);
					}else{
						holder.ck.setEnabled(true);
					}
				}
				// Set on every bind for the same reason, since row views are reused.
				if (list.get(position).isChecked()) {
					holder.ck.setChecked(true);
				} else {
					holder.ck.setChecked(false);
				}
				ImageLoader.getInstance().displayImage(list.get(position).getHeadID(), holder.ivHead,
						CommonUtil.UserInfooptions);
				holder.tvName.setText(list.get(position).getName());
			}
			return convertView;
		}

		/**
		 * Returns 0 when getfrist fails; no name gives 0 as its letter, so getPositionForSection
		 * returns -1 and such rows show no header.
		 */
		public int getSectionForPosition(int position) {
			int section = 0;
			try {
				section = getfrist(list.get(position).getName()).charAt(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return section;
		}

		/**
		 * Linear scan from `strangerNum`, returning the first matching index or -1 when no user
		 * has that letter.
		 */
		public int getPositionForSection(int section) {
			int len = list.size();
			for (int i = strangerNum; i < len; i++) {
				try {
					String firstLetter = getfrist(list.get(i).getName()).toUpperCase();
					char firstChar = firstLetter.charAt(0);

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
		 * Empty or blank input makes substring throw; a non-letter first character gives "#".
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}

		}
	}

	/**
	 * Gets the pinyin of the first character and returns its first letter in upper case, "#" if
	 * that is not A–Z, or null when the pinyin is null or empty. An empty name makes substring
	 * throw.
	 */
	public String getfrist(String chinese) throws Exception {
		String pingyin = null;
		CharacterParser characterParser = new CharacterParser();
		String py = characterParser.getSelling(chinese.substring(0, 1));

		if (py != null && !"".equals(py)) {
			String head = py.substring(0, 1).toUpperCase();

			if (head.matches("[A-Z]")) {
				return pingyin = head.toUpperCase();
			} else {

				return "#";
			}
		} else {

			return pingyin;
		}

	}

	static class ViewHolder {
		TextView tvName;
		ImageView ivHead;
		CheckBox ck;
		TextView tvLetter;
		TextView tvCome;

		private ViewHolder() {
		}
	}

	static class HsViewHolder {
		ImageView ivHead;

		private HsViewHolder() {
		}
	}

	/**
	 * Holds the checked users in the order they were checked, shown as a horizontal avatar strip.
	 */
	class MyHsAdapter extends BaseAdapter {
		private List<UserInfo> list = new ArrayList<UserInfo>();

		public MyHsAdapter() {
		}

		@Override
		public int getCount() {
			if (list == null)
				return 0;
			return list.size();
		}

		/**
		 * Adds a checked user or removes an unchecked one, doing nothing if it is already in the
		 * right state. Membership uses list.contains, so it relies on UserInfo equality.
		 */
		public void UpdateItem(UserInfo i) {
	
			if (i.isChecked()) {
				if (!list.contains(i)) {
					list.add(i);
					notifyDataSetChanged();
					// Posted so the scroll runs after the list has taken the new item, bringing
					// the newest avatar into view.
					mHandler.post(new Runnable() {
						public void run() {
							hsListView.setSelection(list.size() - 1);
						}
					});
				} else {
					return;
				}
			} else {
				if (list.contains(i)) {
					list.remove(i);
					notifyDataSetChanged();
				} else {
					return;
				}
			}

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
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
				LayoutInflater inflater = CreateChatFromFriendCardActivity.this.getLayoutInflater();
				convertView = inflater.from(CreateChatFromFriendCardActivity.this).inflate(R.layout.gp_item_hsimage,
						null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (HsViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(list.get(position).getHeadID(), holder.ivHead,
					CommonUtil.UserInfooptions);
			return convertView;

		}

	}

	private void filterData(String text) {
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		// An empty query hides the results and the stranger entry and brings back the add button.
		if (TextUtils.isEmpty(text)) {
			llAddStranger.setVisibility(View.GONE);
			lvSearched.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
			mySearchedAdapter.updateListView(null);
			return;
		} else {
			// The switch from button to results list happens only on the first non-empty query.
			if(btAdd.getVisibility()==View.VISIBLE){
				btAdd.setVisibility(View.GONE);
				lvSearched.setVisibility(View.VISIBLE);
			}
			filterDateList.clear();
			for (UserInfo sortModel : userList) {
				String name = sortModel.getName();
				// Matches a substring of the name or a prefix of its pinyin; both are
				// case-sensitive.
				if (name.indexOf(text.toString()) != -1 || characterParser.getSelling(name).startsWith(text.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		try {
			Collections.sort(filterDateList, new PinyinComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When nothing matches, the entry for searching strangers is shown instead, and it carries
		// the query along.
		if(filterDateList.size()==0){
			llAddStranger.setVisibility(View.VISIBLE);
		}else{
			llAddStranger.setVisibility(View.GONE);
		}
		mySearchedAdapter.updateListView(filterDateList);

	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 carrying a "strangerInfo" user is handled.
		if(resultCode==1&&data!=null&&data.getSerializableExtra("strangerInfo")!=null){

			if(llAdd.getVisibility()==View.VISIBLE){
				et1.setText("");
				llAddStranger.setVisibility(View.GONE);
				KeyBoardUtil.closeKeyboard(et1, CreateChatFromFriendCardActivity.this);
				llAdd.setVisibility(View.GONE);



			}

			final UserInfo info=(UserInfo)data.getSerializableExtra("strangerInfo");
			Log.i("Gp_JoinChatRoomActivity",info.getId());
			// A user already in the list is checked and scrolled to; the +2 skips the header rows.
			for(int i=0;i<userList.size();i++){
				if(userList.get(i).getId().equals(info.getId())){
					Log.i("Gp_JoinChatRoomActivity",i+" "+info.getName()+" "+info.getId());
					if(!userList.get(i).isChecked()){
						userList.get(i).setChecked(true);
						adapter.updateList(userList);
					}
					sortListView.setSelection(i + 2);
					return;
				}
			}
			info.setChecked(true);
			// A new user goes to the top checked. Raising `strangerNum` shifts the range that
			// letter lookups scan so it skips this row, and onResume, which runs after this
			// callback, rebuilds the side bar without it.
			userList.add(0,info);
			strangerNum++;
			adapter.updateList(userList);
			sortListView.setSelection(0);


		}
	}


}
