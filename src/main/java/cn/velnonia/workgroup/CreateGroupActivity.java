/*
 * Shows the current user's groups as an alphabetical list with a letter side bar for jumping, a
 * search box that filters into a second list, and a tap handler that opens the chosen group.
 * onCreate wires the views and DAOs. Each onResume reloads the groups, pulls out the last group of
 * type "C", sorts the rest by pinyin, puts that group back at index 0, then rebuilds and resizes
 * the side bar. SortAdapter puts a search header at row 0, so adapter position equals list index
 * plus one. The fields hasCommend and isfrist are shared by onResume and getView to decide which
 * rows show a letter header.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MySearchedAdapter;
import cn.velnonia.custom.ui.PopAddCreateGroup;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DataHelper;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks for the back icon, the add and cancel buttons, and item clicks from both
 * sortListView and lvSearched.
 */
public class CreateGroupActivity extends RtxBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView dialog;
	private SideBar sideBar;
	private ListView sortListView;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private ArrayList<Group> groupList;
	/**
	 * Initials in list order with no duplicates, with '*' standing for the type "C" group; rebuilt
	 * on every onResume and handed to sideBar.
	 */
	private ArrayList<Character> sideBarLetters = new ArrayList<Character>();
	private GroupPinyinComparator pinyinComparator;
	private PopAddCreateGroup myPop;
	private EditText et1;
	private ImageView iv;
	private TextView tvNoresult;
	private ListView lvSearched;
	/**
	 * Filled only by filterData; it holds null while the search text is empty.
	 */
	private MySearchedAdapter mySearchedAdapter;
	private SeqNumberDao seqNumberDao;
	private RelativeLayout llAdd;
	private Button btAdd;
	private TextView tvCancel;
	private SwipeHelper mSwipeHelper;
	private TextView tvHaveNoGroup;
	private ImageView backIcon;
	private TextView titleName;
	private GroupDao groupDao;
	private UserInfoDao userInfoDao;
	/**
	 * Taken from GpApplication in onCreate; onResume and onItemClick dereference it without a null
	 * check.
	 */
	private UserInfo self;
	@Override
	protected void onResume() {
		// Reset before rebinding so getView can again give the first regular row a letter header
		// after the type "C" row has been bound.
		hasCommend = false;
		isfrist = true;
		sideBarLetters.clear();
		// The cast needs findGroup0 to return an ArrayList, because the list is later changed in
		// place with remove and add.
		groupList = (ArrayList<Group>) groupDao.findGroup0(self.getId());
		Group commendGroup = new Group();
		int removeIndex =-1;
		// The loop does not break, so if several groups have type "C" only the last one is pulled
		// out and moved to the top.
		for (int i = 0; i < groupList.size(); i++) {
			if (groupList.get(i).getG_type().equals("C")) {
				commendGroup = groupList.get(i);
				removeIndex = i;
			}
		}
		// The group is removed before sorting so the comparator never places it; it is re-added at
		// index 0 afterwards.
		if(removeIndex!=-1){
			groupList.remove(removeIndex);
		}
		// tvHaveNoGroup is hidden when there are groups and shown again when the list becomes
		// empty.
		if(groupList.size()!=0){
			tvHaveNoGroup.setVisibility(View.GONE);
		} else {
			tvHaveNoGroup.setVisibility(View.VISIBLE);
		}
		
		//将群聊按名称首字母排序
		try {
			// If the comparator throws, the list stays in database order and the side bar letters
			// follow that order.
			Collections.sort(groupList, pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Re-inserted at index 0 so it sits right after the header row. The id check skips the
		// empty placeholder created above when no type "C" group was found, as long as a new Group
		// has no id.
		if (commendGroup.getId() != null) {
			groupList.add(0, commendGroup);
		}
		// Re-applies the current search text, so the result list reflects the reloaded groups, now
		// including the type "C" group.
		filterData(et1.getText().toString());// 过滤数据
		adapter.updateListView(groupList);
		//取出侧边栏字母
		for (int i = 0; i < groupList.size(); i++) {
			try {
				char sectionStr;
				if(groupList.get(i).getG_type().equals("C")){
					sectionStr ='*';
				}else{
					sectionStr = getfrist(groupList.get(i).getName())
							.toUpperCase().charAt(0);
				}
				if(!sideBarLetters.contains(sectionStr)){
					sideBarLetters.add(sectionStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sideBar.setLetters(sideBarLetters);
		sideBar.invalidate();
		//侧边栏设置字母数
		DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  int screenHeight = dm.heightPixels;
		ViewGroup.LayoutParams layoutParams = sideBar.getLayoutParams();
		// The bar is 80% of screen height, scaled by how many of 24 letter slots are used. For
		// example, a 2000 px screen with 6 letters gives 2000 × 0.8 × 0.25 = 400 px.
		layoutParams.height = (int) (screenHeight*0.8*(sideBarLetters.size()*1.0/24));
		sideBar.setLayoutParams(layoutParams);
		super.onResume();
	}

	/**
	 * Set to true by getView when it binds the type "C" row; it is never cleared except in
	 * onResume.
	 */
	private boolean hasCommend;
	/**
	 * Stays true until the first regular row bound after the type "C" row has received its forced
	 * letter header.
	 */
	private boolean isfrist;

	/**
	 * findView must run before addListener, which uses backIcon. The adapter starts with an empty
	 * list, and the real data arrives in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_creategroup);
		mSwipeHelper = new SwipeHelper(this);
		// 初始化SwipeHelper
		mSwipeHelper.onActivityCreate();
		// 设置滑动返回边缘
		mSwipeHelper.setSwipeEdge(1);
		findView();
		addListener();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new GroupPinyinComparator();
		seqNumberDao = SeqNumberDao.getInstance(this);
		groupDao = GroupDao.getDBProxy(mContext);
		userInfoDao = UserInfoDao.getDBProxy(mContext);
		self = GpApplication.getInstance().selfInfo;
		groupList=new ArrayList<Group>();
		adapter=new SortAdapter(groupList);
		// 设置适配器
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();
	}

	/**
	 * Looks up the views, sizes the search box and Cancel button from the screen width, and
	 * registers the listeners for the side bar, the search text and the add popup.
	 */
	private void findView() {
		tvNoresult = (TextView) findViewById(R.id.tv_noresult);
		tvHaveNoGroup = (TextView) findViewById(R.id.tv_havenogroup);
		llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
		btAdd = (Button) findViewById(R.id.bt_add);
		btAdd.setOnClickListener(this);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		lvSearched = (ListView) findViewById(R.id.lv_searched);
		lvSearched.setOnItemClickListener(this);
		// The search adapter is created with no data and filled later by filterData. Type 10 is
		// passed through to it unchanged.
		mySearchedAdapter = new MySearchedAdapter(this, null);
		mySearchedAdapter.setType(10);
		lvSearched.setAdapter(mySearchedAdapter);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("群聊");
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = s.charAt(0) == '*' ? 0 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Row 0 of the ListView is the search header.
					sortListView.setSelection(position + 1);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.lv_group);

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameParams.setMargins(0, 0, 0, 0);
		sortListView.setLayoutParams(frameParams);

		lvSearched = (ListView) findViewById(R.id.lv_searched);

		// Every text change runs filterData, so the result list updates on each keystroke.
		et1 = (EditText) findViewById(R.id.gp_group_name_search);
		et1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());// 过滤数据
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 设置搜索框和取消按钮的宽度
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		ViewGroup.LayoutParams layoutParams = et1.getLayoutParams();
		// The two fractions add up to 1, so the box and Cancel share the full width. On a 1080 px
		// screen they get 877 px and 202 px.
		layoutParams.width = (int) (screenWidth * 0.8125);
		et1.setLayoutParams(layoutParams);

		layoutParams = tvCancel.getLayoutParams();
		layoutParams.width = (int) (screenWidth * 0.1875);
		tvCancel.setLayoutParams(layoutParams);

		myPop = new PopAddCreateGroup(this);
		iv = (ImageView) findViewById(R.id.rightIvadd);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				myPop.showPopupWindow(v);
			}
		});
	}

	private void addListener() {
		backIcon.setOnClickListener(this);
	}

	/**
	 * Clearing the text in the tv_cancel case also triggers the watcher. That runs filterData(""),
	 * which hides the result list and shows btAdd again before the overlay is hidden.
	 */
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add:
			KeyBoardUtil.closeKeyboard(et1, this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.tv_cancel:
			et1.setText("");
			tvNoresult.setVisibility(View.GONE);
			KeyBoardUtil.closeKeyboard(et1, this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.backIcon:
			KeyBoardUtil.closeKeyboard(et1, this);
			finish();
			break;
		}
	}

	@Override
	public void processMessage(Message msg) {
	}

	/**
	 * The same handler serves both lists. In sortListView, row 0 returns null from getItem, so
	 * taps on the search header are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		if (parent.getAdapter().getItem(position) != null) {
			// The cast holds because Group is a Bean; filterData adds Group objects to a
			// List<Bean>.
			Bean bean = (Bean) parent.getAdapter().getItem(position);
			if (bean.getG_type().equals("C")) {
				// A temporary group of type "C" opens the group info screen with type 27 instead
				// of the chat, using request code 5 like the other branches.
				if (bean.isTemp()) {
					Intent intentinfo = new Intent(this,
							Gp_GroupInfometionsActivity.class);
					intentinfo.putExtra("group", bean);
					intentinfo.putExtra("GP_HEADID", bean.getHeadID());
					intentinfo.putExtra("type", 27);
					intentinfo.putExtra("name", bean.getName());
					intentinfo.putExtra("time", bean.getTime());
					startActivityForResult(intentinfo, 5);
					return;
				}
			}
			String strippedId = null;
			bean.setReceiveMsgNo(0);
			bean.setUrgencyMsgNo(0);
			// The session name always carries a "G" prefix. For example, id "123" becomes "G123",
			// and "G123" stays as it is. The name is also stored under "sessionName" in
			// DataHelper.
			bean.setSessionName(bean.getId().startsWith("G") ? bean.getId() : "G" + bean.getId());
			DataHelper.getInstance(this).putString("sessionName",
					bean.getSessionName());
			int seq;
			try {
				Intent intent = new Intent(this, RtxGroupActivity.class);
				String id1 = bean.getId();
				// The bean sent to the chat carries the bare id ("G123" becomes "123"), while its
				// session name keeps the prefix.
				if (id1.startsWith("G")) {
					strippedId = id1.substring(id1.indexOf("G") + 1);
					bean.setId(strippedId);
				}
				seq = seqNumberDao.selectMax(this.self.getId(),
						bean.getSessionName());
				int maxseq = GpApplication.getInstance().dbhelper
						.selectNewSeq(this.self.getId(), bean.getSessionName());
				String[] groupinfo = new String[2];
				groupinfo[0] = bean.getSessionName();
				groupinfo[1] = String.valueOf(seq);
				// When the stored sequence equals the newest one and is not zero, a session-read
				// command is sent and the chat opens with "needzhuan" set to "no". Otherwise the
				// chat receives the stored seq.
				if (seq == maxseq && seq != 0) {
					CMD_SessionRead_TaskWrapper wrapper = new CMD_SessionRead_TaskWrapper(
							groupinfo[0]);
					MarsServiceProxy.send(wrapper);
					intent.putExtra("Bean", bean);
					intent.putExtra("needzhuan", "no");
					startActivityForResult(intent, 5);
				} else {
					intent.putExtra("Bean", bean);
					intent.putExtra("seq", seq);
					startActivityForResult(intent, 5);
				}
			} catch (Exception e) {
				Intent intent = new Intent(this, RtxGroupActivity.class);
				String id1 = bean.getId();
				if (id1.startsWith("G")) {
					strippedId = id1.substring(id1.indexOf("G") + 1);
					bean.setId(strippedId);
				}
				int findmaxseq = GpApplication.getInstance().dbhelper
						.findmaxseq(self.getId(), strippedId, 10);
				String[] groupinfo = new String[2];
				groupinfo[0] = bean.getSessionName();
				groupinfo[1] = String.valueOf(findmaxseq);
				CMD_SessionRead_TaskWrapper wrapper = new CMD_SessionRead_TaskWrapper(
						groupinfo[0]);
				MarsServiceProxy.send(wrapper);
				intent.putExtra("Bean", bean);
				intent.putExtra("needzhuan", "no");
				startActivityForResult(intent, 5);
			}
		}
	}

	/**
	 * Builds a session name from a conversation type and two ids, which must be non-empty because
	 * substring(0, 1) is taken. For type 8, an id starting with "P" goes last after "F2P_".
	 * Otherwise the ids are joined after "F2F_" in lexicographic order, so both sides get the same
	 * name; si "B7" with ri "A3" gives "F2F_A3_B7". For type 12, ri is kept when it starts with D,
	 * Z, P or N, and otherwise gets a "G" prefix. Any other type returns null.
	 */
	public static String MessageSessionName(byte convtype, String si, String ri) {
		String session_name = null;
		switch (convtype) {
		case 8:
			if (ri.substring(0, 1).equals("P"))
				session_name = "F2P_"
						+ si
						+ "_" + ri;
			else if (si.substring(0, 1).equals("P"))
				session_name = "F2P_"
						+ ri
						+ "_" + si;
			else if (si.compareTo(ri) < 0) {
				session_name = "F2F_"
						+ si
						+ "_" + ri;
			} else {
				session_name = "F2F_"
						+ ri
						+ "_" + si;
			}
			break;
		case 12:
			if (ri.substring(0, 1).equals("D")
					|| ri.substring(0, 1).equals("Z")
					|| ri.substring(0, 1).equals("P")
					|| ri.substring(0, 1).equals("N"))
				session_name = ri;
			else
				session_name = "G" + ri;
			break;
		}
		return session_name;
	}

	/**
	 * Adapter for sortListView: row 0 is a search header and rows 1 to n show list entries 0 to
	 * n-1. It also supplies first-letter positions for the side bar.
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<Group> list = null;
		private DisplayImageOptions options;
		LayoutInflater mInflater = LayoutInflater
				.from(CreateGroupActivity.this);
		private int totalSize;
		/**
		 * Initial of the type "C" group's name, recorded in getView. getPositionForSection uses it
		 * to skip the first group that has the same initial.
		 */
		private String firstCharOfCommmend;

		public SortAdapter(List<Group> list) {
			this.list = list;
			totalSize = list.size();
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.gp_grouphead) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.gp_grouphead) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.gp_grouphead) // 设置图片加载或解码过程中发生错误显示的图片
					.displayer(new RoundedBitmapDisplayer(10))
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 */
		public void updateListView(List<Group> list) {
			Log.i("SortAdapter", "updateListView");
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list still yields one row, so the header is always shown.
			if (null == this.list)
				return 1;
			return this.list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				return null;
			} else {
				return this.list.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Two view types keep recycled group rows from being reused for the header, and the
		 * reverse.
		 */
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		/**
		 * Loads member head images one URL at a time by recursing on index, and collects each
		 * loaded bitmap. After the last index, whether it loaded or failed, the collected bitmaps
		 * are merged and cached in memory and on disk under imageKey. The image is set only if the
		 * icon's tag still equals imageKey, since a recycled view may now show another group. The
		 * list must not be empty. For three URLs, the calls run at index 0, 1 and 2, and the merge
		 * happens at 2.
		 */
		public void getArrayImage(final List<String> image,
				final ImageView icon, final int index,
				final ArrayList<Bitmap> bitmaps, final String imageKey) {
			ImageLoader.getInstance().loadImage(image.get(index),
					CommonUtil.Groupop, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// A completed load with a null bitmap returns here and ends the chain,
							// so no merge or cache write happens.
							if (loadedImage == null) {
								return;
							}
							bitmaps.add(loadedImage);
							if (index == image.size() - 1) {
								Bitmap b = BitmapUtil.mergeBitmap(icon, bitmaps);
								try {
									ImageLoader.getInstance().getMemoryCache()
											.put(imageKey, b);
									ImageLoader.getInstance().getDiskCache()
											.save(imageKey, b);
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (imageKey.equals(icon.getTag())) {
									icon.setImageBitmap(b);
								}
							} else {
								// 递归
								getArrayImage(image, icon, index + 1, bitmaps,
										imageKey);
							}
						}

						public void onLoadingFailed(String imageUri,
								View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// A failure at the last index still merges whatever loaded earlier. If
							// the merge yields null, the default group icon is shown instead.
							if (index == image.size() - 1) {
								Bitmap bitmap = BitmapUtil.mergeBitmap(icon,
										bitmaps);
								if (bitmap == null) {
									if (imageKey.equals(icon.getTag())) {
										icon.setImageResource(R.drawable.gp_groups);
									}
									return;
								}
								try {
									ImageLoader.getInstance().getMemoryCache()
											.put(imageKey, bitmap);
									ImageLoader.getInstance().getDiskCache()
											.save(imageKey, bitmap);
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (imageKey.equals(icon.getTag())) {
									icon.setImageBitmap(bitmap);
								}
							} else {
								getArrayImage(image, icon, index + 1, bitmaps,
										imageKey);
							}
						}

					});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header is inflated fresh on every call. Tapping its EditText opens the llAdd
			// overlay, focuses et1 and shows the keyboard, but only while the overlay is hidden.
			if (getItemViewType(position) == 0) {
				// 第一个Item 放搜索框
				convertView = mInflater.inflate(
						R.layout.gp_item_search,null);
				EditText edit = (EditText) convertView
						.findViewById(R.id.gp_group_name_search);
				edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						if (llAdd.getVisibility() == View.GONE) {
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1,
									CreateGroupActivity.this);
						}
					}
				});
			} else {
				// 其他的Item
				position = position - 1;
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					// 根据自定义的Item布局加载布局
					convertView = LayoutInflater.from(CreateGroupActivity.this)
							.inflate(
									R.layout.gp_item_contacts_listview,
									null);
					holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_contacts);
					holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
					holder.rlRecommend = (RelativeLayout) convertView.findViewById(R.id.rl_recommend);
					holder.ivHead1 = (ImageView) convertView.findViewById(R.id.iv_head1);
					holder.tvName1 = (TextView) convertView.findViewById(R.id.tv_name_contacts1);
					holder.ll = (LinearLayout)convertView.findViewById(R.id.ll);
					holder.tvCompany = (TextView) convertView.findViewById(R.id.companygroup);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Reset on every bind because views are recycled; it is shown again below only for
				// rows of type "C".
				holder.tvCompany.setVisibility(View.GONE);
				// The type "C" row shows "*" as its header, matching the side bar's '*'. Binding
				// it records its initial and sets hasCommend.
				if (this.list.get(position).getG_type().equals("C")) {
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText("智能建群");
					holder.tvLetter.setText("*");
					//获取智能建群第一个首字母
					try {
						firstCharOfCommmend = getfrist(this.list.get(position).getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					hasCommend = true;
				} else {
					// 根据position获取分类的首字母的char ascii值
					int section = getSectionForPosition(position);
					Log.i("CreateGroupActivity: getview:", this.list
							.get(position).getName()
							+ " "
							+ String.valueOf(position)
							+ " "
							+ String.valueOf(getPositionForSection(section)));
					// The first regular row bound after the type "C" row always gets a header. For
					// example, with "C" named "Alpha" followed by "Apple" and "Bob",
					// getPositionForSection('A') skips index 0 and returns 1, so "Apple" at index
					// 1 gets the header "A". The side bar then selects row 2.
					if (hasCommend && isfrist) {
						isfrist = false;
						Log.i("SortAdapter getPositionForSection1", this.list.get(position).getName());
						holder.tvLetter.setVisibility(View.VISIBLE);
						try {
							holder.tvLetter.setText(getfrist(this.list.get(position).getName()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (position == getPositionForSection(section)) {
						Log.i("SortAdapter getPositionForSection", this.list.get(position).getName());
						// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
						holder.tvLetter.setVisibility(View.VISIBLE);
						try {
							holder.tvLetter.setText(getfrist(this.list.get(position).getName()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						holder.tvLetter.setVisibility(View.GONE);
					}
				}
				// A head URL containing "http" is loaded directly, and the tag is cleared so a
				// pending member merge cannot overwrite it. Otherwise the default icon is shown
				// first, followed by the memory cache, the disk cache or a new merge of member
				// heads.
				String groupHeadID = this.list.get(position).getHeadID();
				if (this.list.get(position).getG_type().equals("C")) {
					holder.tvCompany.setVisibility(View.VISIBLE);
				}
				String groupID = this.list.get(position).getId();
				if (groupHeadID != null && groupHeadID.contains("http")) {
					holder.ivHead.setTag(null);
					ImageLoader.getInstance().displayImage(groupHeadID, holder.ivHead, CommonUtil.Groupoptions);
				} else {
					holder.ivHead.setImageBitmap(BitmapFactory.decodeResource(
							CreateGroupActivity.this.getResources(),
							R.drawable.gp_groups));
					final String imageKey = BitmapUtil.imagekey(
							CreateGroupActivity.this, groupID);
					holder.ivHead.setTag(imageKey);
					Bitmap memoryCacheBitmap = ImageLoader.getInstance()
							.getMemoryCache().get(imageKey);
					if (memoryCacheBitmap != null) {
						holder.ivHead.setImageBitmap(memoryCacheBitmap);
					} else {
						File file = ImageLoader.getInstance().getDiskCache().get(imageKey);
						// A missing or zero-length cache file falls through to building the image
						// from member heads.
						if (file!=null && file.exists() && file.length() > 0) {
							Bitmap b = BitmapFactory.decodeFile(file.getPath());
							holder.ivHead.setImageBitmap(b);
						} else {
							// 自定义显示的图片
							final ArrayList<String> mbers = BitmapUtil
									.getlistHead(CreateGroupActivity.this,
											groupID);
							if (mbers.size() == 0) {
								holder.ivHead
										.setImageBitmap(BitmapFactory
												.decodeResource(
														CreateGroupActivity.this
																.getResources(),
														R.drawable.gp_groups));
							} else {
								final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
								getArrayImage(mbers, holder.ivHead, 0, bitmaps,
										imageKey);
							}
						}
					}
				}
				holder.tvName.setText(this.list.get(position).getName());
				//处理临时群聊
				if (this.list.get(position).isTemp()) {
					holder.ll.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(null, holder.ivHead1,
							CommonUtil.Cropoptions);
					holder.tvName1.setText(this.list.get(position).getName());
					holder.rlRecommend.setVisibility(View.VISIBLE);
				} else {
					holder.rlRecommend.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
		 class ViewHolder {
			 public TextView tvLetter;
			 public TextView tvName;
			 public ImageView ivHead;
			 public RelativeLayout rlRecommend;
			 public TextView tvCompany;
			 public TextView tvName1;
			 public ImageView ivHead1;
			 public LinearLayout ll;
		}
		
		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			try {
				return getfrist(list.get(position).getName()).charAt(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			boolean hascommendgoup = false;
			for (int i = 0; i < list.size(); i++) {
				String sortStr = null;
				try {
					sortStr = getfrist(list.get(i).getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("firstCharOfCommmend", firstCharOfCommmend+" "
						+ sortStr);
				if(firstCharOfCommmend!=null&&hascommendgoup==false&&sortStr!=null&&sortStr.equals(firstCharOfCommmend)){
					hascommendgoup = true;
				}else{
					try {
						char firstChar = getfrist(list.get(i).getName())
								.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return -1;
		}
		/**
		 * 提取英文的首字母，非英文字母用#代替。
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

		@Override
		public Object[] getSections() {
			return null;
		}
	}
	
	/**
	 * Returns "#" for a null or empty name. Otherwise it takes the spelling of the first
	 * character, upper-cases its first letter, and keeps it if it is in A to Z; for example, a
	 * spelling "li" gives "L". Anything else gives "#". It returns null when getSelling gives null
	 * or an empty string, and callers either catch the resulting exception or check for null.
	 */
	public String getfrist(String str) throws Exception{
		if("".equals(str)||str == null){
			return "#";
		}
		CharacterParser parser = new CharacterParser();
		String firstChar=parser.getSelling(str.substring(0,1));
		String first = null;
		if(firstChar!=null&&!"".equals(firstChar)){
			String sortStr = firstChar.substring(0,1).toUpperCase();
			// 正则表达式，判断首字符是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				first = sortStr.toUpperCase();
			} else {
				first = "#";
			}
		}
		return first;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr 输入框中的过滤文本
	 */
	private void filterData(String filterStr) {
		List<Group> filterDateList = new ArrayList<Group>();
		if (TextUtils.isEmpty(filterStr)) {
			tvNoresult.setVisibility(View.GONE);
			lvSearched.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
			mySearchedAdapter.updateListView(null);
		} else {
			// The switch from btAdd to the result list happens only on the first non-empty
			// keystroke. Later keystrokes leave the visibility as it is.
			if (btAdd.getVisibility() == View.VISIBLE) {
				btAdd.setVisibility(View.GONE);
				lvSearched.setVisibility(View.VISIBLE);
			}
			filterDateList.clear();
			for (Group bean : groupList) {
				String name = bean.getName();
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(bean);
					}
			}
			//将获取的数据进行排序
			try {
				Collections.sort(filterDateList, pinyinComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//创建新的数组来刷新数据
			ArrayList<Bean> list = new ArrayList<Bean>();
			for (int i = 0; i < filterDateList.size(); i++) {
				list.add(filterDateList.get(i));
			}
			if (list.size() == 0) {
				tvNoresult.setVisibility(View.VISIBLE);
			} else {
				tvNoresult.setVisibility(View.GONE);
			}
			mySearchedAdapter.updateListView(list);
		}
	}
	
}
