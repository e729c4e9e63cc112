/*
 * Shows a group's ordinary members so that one of them can be made an administrator. onCreate
 * reads the group from the intent and keeps the members with role "0" and group state "1". It
 * sorts them with PinyinComparator and builds the side bar letters from the first letter of each
 * name. The search box then refilters that list through filterData and passes each result to the
 * adapter. Tapping a member sends a role change through MarsServiceProxy: on success the local
 * database is updated and the activity finishes with result code 7, and on failure the role is put
 * back.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.Gp_GroupMemberListAdapter;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_ModifyGroupMemberInfo_TaskWrapper;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Gp_AddMenagerActivity extends RtxBaseActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		SideBar.OnTouchingLetterChangedListener {
	private String selfId;
	/**
	 * The member whose promotion is in progress; the server callbacks read it after onItemClick
	 * has returned.
	 */
	private UserInfo addUser;
	private Group group;
	private Gp_GroupMemberListAdapter mAdapter;
	private ListView mListView;
	private SideBar mSideBar;
	private TextView mDialog;
	/**
	 * The candidate members, sorted by pinyin. filterData always starts from this full list, so a
	 * shorter query gets back the members that a longer query dropped.
	 */
	private List<UserInfo> sortDataList;
	private TextView tvNoresult;
	private EditText mSearchInput;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private ImageView backicon;
	private TextView titleName;
	private UserInfoDao userInfoDao;
	private GroupDao groupDao;
	private UserInfo self;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_add_menager);
		sortDataList = new ArrayList<>();
		groupDao = GroupDao.getDBProxy(this);
		userInfoDao = UserInfoDao.getDBProxy(this);
		self = GpApplication.getInstance().selfInfo;
		// findview must run first, because it creates pinyinComparator and the views that
		// addListener and the steps below use.
		findview();
		addListener();
		group = (Group) getIntent().getSerializableExtra("GroupInfo");
		List<UserInfo> users = groupDao.findGroupMem(group.getId(), self.getId());
		sortDataList = new ArrayList<>();
		for (int i = 0; i < users.size(); i++) {
			// Members with any other role value, or any other group state, are never offered.
			if("0".equals(users.get(i).getRole()) && "1".equals(users.get(i).getGroupState()))
				sortDataList.add(users.get(i));
		}
		try {
			// If the comparator fails, the failure is only logged and the list may stay unsorted
			// or partly sorted.
			Collections.sort(sortDataList, pinyinComparator);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ArrayList<Character> list = new ArrayList<Character>();
		for (int i = 0; i < sortDataList.size(); i++) {
			try {
				// Adds each letter once, in member order. A null from getfrist, or an empty
				// name, throws here, so that member adds no letter.
				String catalog = getfrist(sortDataList.get(i).getName());
				Character letter = catalog.toUpperCase().charAt(0);
				if (!list.contains(letter))
					list.add(letter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mSideBar.setLetters(list);
		mSideBar.invalidate();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		ViewGroup.LayoutParams param = mSideBar.getLayoutParams();
		// Sizes the side bar to the letters in use: 80% of the screen height split over 24 slots.
		// For example, a 2000-pixel screen with 6 letters gives 1600 × 6/24 = 400 pixels.
		param.height = (int) ((height * 0.80) * (list.size() * 1.0 / 24));
		mSideBar.setLayoutParams(param);
		mAdapter = new Gp_GroupMemberListAdapter(Gp_AddMenagerActivity.this, sortDataList, group.getId());
		mListView.setAdapter(mAdapter);
		// The listener is added only after mAdapter exists, because each text change calls
		// mAdapter.updateListView.
		mSearchInput.addTextChangedListener(this);

	}

	private void findview() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mListView = (ListView) findViewById(R.id.school_friend_member);
		mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
		mDialog = (TextView) findViewById(R.id.school_friend_dialog);
		mSearchInput = (EditText) findViewById(R.id.school_friend_member_search_input);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("添加管理员");
		tvNoresult = (TextView) findViewById(R.id.tv_noresult);
		backicon = (ImageView) findViewById(R.id.backIcon);
		mSideBar.setTextView(mDialog);
		mSideBar.setOnTouchingLetterChangedListener(this);
	}

	private void addListener() {
		backicon.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filterData(s.toString(), sortDataList);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void filterData(String filterStr, List<UserInfo> mMemberInfos) {
		List<UserInfo> datas = new ArrayList<UserInfo>();
		// An empty query keeps the full list that was passed in, and that list is then re-sorted
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			tvNoresult.setVisibility(View.GONE);
		} else {
			datas.clear();
			for (UserInfo friendUser : mMemberInfos) {
				String name = friendUser.getName();
				// A member matches on a substring of the name or on a prefix of its pinyin, and
				// both checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name)
								.startsWith(filterStr.toString())) {
					datas.add(friendUser);
				}
			}
			mMemberInfos = datas;
		}
		try {
			Collections.sort(mMemberInfos, pinyinComparator);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mMemberInfos.size() == 0) {
			tvNoresult.setVisibility(View.VISIBLE);
		} else {
			tvNoresult.setVisibility(View.GONE);
		}
		mAdapter.updateListView(mMemberInfos);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int position = 0;
		// With no adapter the list jumps to the top. A -1 from the adapter leaves the scroll
		// position unchanged.
		if (mAdapter != null)
			position = mAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			mListView.setSelection(position);
		}
	}

	/**
	 * 获取名称首字母，非字母时返回 "#"
	 */
	public String getfrist(String name) throws Exception {
		String frist = null;
		CharacterParser parser = new CharacterParser();
		// Only the first character of the name is converted, and an empty name throws here. If the
		// pinyin comes back null or empty, the method returns null.
		String pinyin = parser.getSelling(name.substring(0, 1));
		if (pinyin != null && !"".equals(pinyin)) {
			frist = pinyin.substring(0, 1).toUpperCase();
			// If the first pinyin letter is outside A–Z after upper-casing, "#" is returned
			// instead.
			if (frist.matches("[A-Z]")) {
				frist = frist.toUpperCase();
			} else {
				frist = "#";
			}
		}
		return frist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		addUser = mAdapter.getItem(position);
		// Changes the role on the adapter's own item before the server answers. onError restores
		// it.
		addUser.setRole("1");
		progressDialog = new MyProgressDialog(this);
		progressDialog.setMessage("正在添加"+addUser.getName()+"为管理员");
		progressDialog.show();
		MarsServiceProxy.send(new CMD_ModifyGroupMemberInfo_TaskWrapper("ROLE",group.getId(), addUser.getId(), "1") {
			
			@Override
			public void onOK() {
				 progressDialog.dismiss();
				 // The local database is changed only after the server confirms.
				 groupDao.updateGpmsRole(group.getId(),addUser.getId(),"1");
				 Intent intent = new Intent();
				 // Returns result code 7 with an empty intent, then closes the activity.
				 setResult(7, intent);
				 finish();
			}
			
			@Override
			public void onError() {
				progressDialog.dismiss();
				addUser.setRole("0");
				makeTextShort("添加失败");
			}
		});
	}

}
