/*
 * Lists the members of one group who can be handed the owner role, and sends the change to the
 * server when one is tapped. onCreate loads the group's members from the local database. It keeps
 * those whose role is not "2" and whose group state is "1", then sorts them by pinyin into
 * sortDataList. Typing in the search box refilters sortDataList into the adapter, and touching a
 * sidebar letter scrolls to that letter's first row. On a successful request the local roles are
 * swapped and the screen closes with result 1.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

/**
 * 转让群主界面
 */
public class Gp_RemoveOwnerActivity extends RtxBaseActivity implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener{
	private EditText mSearchInput;
	private ImageView backicon;
	private TextView titleName;
	// 小字母悬浮框
	private TextView mDialog;
	// 字母索引栏
	private SideBar mSideBar;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
    
	private ListView mListView;
	private Gp_GroupMemberListAdapter mAdapter;
	/**
	 * The full, sorted candidate list; filterData always filters from this list, so clearing the
	 * search text brings back every candidate.
	 */
	private List<UserInfo> sortDataList = new ArrayList<UserInfo>();
	private UserInfo addUser;
	private UserInfo self;
	private Group group;
	private GroupDao groupDao;
	private UserInfoDao userInfoDao;
	private MyProgressDialog progressDialog;
	@Override
	public void processMessage(Message msg) {
		// No message codes are handled, so every message is ignored.
		switch (msg.what) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_remove_owner);
		groupDao = GroupDao.getDBProxy(this);
		self = GpApplication.getInstance().selfInfo;
		findview();
addListener();
// The launching intent must carry a Group under "GroupInfo"; the query on the next line and the
// adapter both need its id.
group=(Group) getIntent().getSerializableExtra("GroupInfo");
List<UserInfo> data=groupDao.findGroupMem(group.getId(),self.getId());
sortDataList=new ArrayList<UserInfo>(0);
for(int i=0;i<data.size();i++){
	// A member is kept only when both tests pass: a member with role "2", or with a group state
	// other than "1", is dropped.
	if(!"2".equals(data.get(i).getRole())&&"1".equals(data.get(i).getGroupState())){

		sortDataList.add(data.get(i));
	}
}
try {
	// If the comparator throws, the error is printed and the list stays in the order the database
	// returned.
	Collections.sort(sortDataList, pinyinComparator);
} catch (Exception e) {
	e.printStackTrace();
}
		// The adapter is built on the same list object that sortDataList refers to.
		mAdapter=new Gp_GroupMemberListAdapter(this, sortDataList, group.getId());
		mListView.setAdapter(mAdapter);
		// The text listener is attached only after mAdapter exists, because filterData pushes
		// results straight into it.
		mSearchInput.addTextChangedListener(this);
	}

	private void findview() {
		// findview creates the parser and comparator, and onCreate calls it before sorting, so
		// pinyinComparator is ready when Collections.sort runs.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mListView=(ListView)findViewById(R.id.school_friend_member);
		mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
		mDialog = (TextView) findViewById(R.id.school_friend_dialog);
		mSearchInput=(EditText)findViewById(R.id.school_friend_member_search_input);
		titleName = (TextView) findViewById(R.id.titleName);
titleName.setText("转让群主");
		backicon=(ImageView) findViewById(R.id.backIcon);
		// While a letter on the sidebar is touched, mDialog shows that letter.
		mSideBar.setTextView(mDialog);  
		mSideBar.setOnTouchingLetterChangedListener(this);
	}
	private void addListener(){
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
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 根据输入框输入值的改变来过滤搜索
		filterData(s.toString(),sortDataList);
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		int position = 0;
		if(mAdapter != null){
			// The adapter returns -1 when no row starts with the touched letter, and the list then
			// stays where it is.
			position = mAdapter.getPositionForSection(s.charAt(0));	
		}
		if (position != -1) {
			mListView.setSelection(position);
		}
	}

	/**
	 * An empty filter uses the data list itself. Any other filter keeps names that contain it or
	 * whose pinyin starts with it, so "zh" matches a name whose pinyin begins with "zh". The
	 * result is sorted again and replaces the adapter's rows.
	 */
	private void filterData(String filterStr,List<UserInfo> data){
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();	
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = data;
		}else{		
			filterDateList.clear();
			for(UserInfo sortModel : data){
				String name = sortModel.getName();
				
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		try {
			Collections.sort(filterDateList, pinyinComparator);
		} catch (Exception e) {e.printStackTrace();}
		// 根据a-z进行排序
		mAdapter.updateListView(filterDateList);
	}
	private void fillData(List<UserInfo> friendList){
		for(UserInfo meminfo : friendList){
            if (meminfo == null || meminfo.getName() == null) {
                 continue;
            }
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(meminfo.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Tracker.onItemClick(parent,v,position,id);
		// The position refers to the adapter's current rows, which may be a filtered subset of
		// sortDataList.
		addUser=mAdapter.getItem(position);

		addUser.setRole("2");
		progressDialog=new MyProgressDialog(this);
		 progressDialog.setMessage("正在移交群主");
		 progressDialog.show();
		// Asks the server to set the "ROLE" field of the chosen member in this group to "2"; the
		// onOK and onError callbacks handle the reply.
		final CMD_ModifyGroupMemberInfo_TaskWrapper requestModifyGroupMem = new CMD_ModifyGroupMemberInfo_TaskWrapper("ROLE",group.getId(), addUser.getId(),"2"){
			@Override
			public void onOK() {
				progressDialog.dismiss();
				// Both rows are updated locally, the chosen member to "2" and the current user to
				// "0", so the local table matches the server's swap.
				groupDao.updateGpmsRole(group.getId(),addUser.getId(),"2");
				groupDao.updateGpmsRole(group.getId(),self.getId(),"0");
				makeTextShort("移交成功");
				// Result code 1 tells the calling screen that the transfer went through.
				setResult(1);
				finish();
			}
			@Override
			public void onError() {
				progressDialog.dismiss();
				// On failure the screen stays open, so the user can pick again.
				makeTextShort("移交失败");
			};
		};
		MarsServiceProxy.send(requestModifyGroupMem);
	}
}
