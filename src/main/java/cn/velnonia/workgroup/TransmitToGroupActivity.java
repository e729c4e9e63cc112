/*
 * Lets the user pick a group chat to forward a message to. onCreate binds the views and reads the
 * message and a source id from the intent. Each onResume reloads the user's groups from GroupDao,
 * drops the group named by that id, pins a type "C" group to the top, sorts the rest by pinyin and
 * rebuilds the side bar letters. SortAdapter shows a search header row and then the groups, while
 * typing in the search box runs filterData to fill a second list. Tapping a group in either list
 * sends the message through MarsServiceProxy, stores a local copy marked as sending, and finishes
 * with result code 1.
 */
package cn.velnonia.workgroup;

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
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MySearchedAdapter;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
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
 * Both list views send item taps to onItemClick, and the search button, cancel text and back icon
 * send clicks to onClick.
 */
public class TransmitToGroupActivity extends RtxBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private GroupDao groupDao;
	private SortAdapter adapter;
	private ListView sortListView;
	private ListView lvSearched;
	private UserInfoDao userInfoDao;
	private CharacterParser characterParser;
	private GroupPinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private TextView tvNoresult;
	private TextView tvHaveNoGroup;
	private RelativeLayout llAdd;
	private TextView tvCancel;
	private Button btAdd;
	/**
	 * Intent extra "id". When it starts with "G", the rest is a group id that onResume leaves out
	 * of the list, and that also keeps a "C" group with the same id from being re-added.
	 */
	private String id_2;
	private MySearchedAdapter mySearchedAdapter;
	private EditText et1;
	/**
	 * Rows shown by SortAdapter after onResume: an optional "C" group at index 0, then the other
	 * groups in pinyin order. filterData searches this same list.
	 */
	private ArrayList<Group> groupList;
	private UserInfo self;
	/**
	 * Message being forwarded, read from the intent extra "messageInfo". onItemClick does nothing
	 * when its text is empty, and it overwrites its type.
	 */
	private MessageInfo info;
	private ImageView backIcon;
	private TextView titleName;
	private UserInfo selfInfo;
	private SeqNumberDao seqNumberDao;
	/**
	 * Distinct side bar letters in list order, rebuilt on each onResume.
	 */
	private ArrayList<Character> sectionLetters=new ArrayList<Character>();;
	/**
	 * Both flags are reset on each onResume. getView sets isfrist to false on the row after a "C"
	 * row, and sets hasCommend to true when it draws a "C" row.
	 */
	private boolean isfrist;
	private boolean hasCommend;

	@Override
	protected void onResume() {
		// Flags and side bar letters are reset because onResume runs again each time the screen
		// returns to the front.
		hasCommend=false;
		isfrist=true;
		sectionLetters.clear();
		// Groups are reloaded each time so the list shows database changes made while the screen
		// was hidden.
		groupList = (ArrayList<Group>) groupDao.findGroup0(self.getId());
		// Placeholder with a null id. It is replaced by the last "C" group found, and a null id
		// later means no such group was found.
		Group group=new Group();
		List<Group> remmove = new ArrayList<>();
		// Removals are collected first and deleted after the loop, so indexes stay valid during
		// the scan. A "C" group is removed here to keep it out of the pinyin sort, while the group
		// matching id_2 (without its leading G) is dropped for good.
		for (int i = 0; i < groupList.size(); i++) {
			if (groupList.get(i).getG_type().equals("C")){
				group=groupList.get(i);
				remmove.add(groupList.get(i));
			}
			if (id_2.startsWith("G") && groupList.get(i).getId().equals(id_2.substring(1))){
				remmove.add(groupList.get(i));
			}
		}
		for (Group group1 : remmove) {
			groupList.remove(group1);
		}
		// tvHaveNoGroup is only hidden here; nothing in this class shows it.
		if (!(groupList.size()==0)){
			tvHaveNoGroup.setVisibility(View.GONE);
		}
		// A comparator exception is only logged, and the list is used as it stands.
		try {
			Collections.sort(groupList, pinyinComparator);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The "C" group goes back at index 0 only when one was found and it is not the group named
		// by id_2, so it comes before the sorted groups.
		if (group.getId()!=null && !group.getId().equals(id_2.substring(1))) {
			groupList.add(0, group);
		}
		// Reapplies the current search text so the search results match the freshly loaded list.
		filterData(et1.getText().toString());
		adapter.updateListView(groupList);
		// Collects one letter per row: '*' for the "C" row, otherwise the first letter from
		// getfrist. If getfrist returns null or throws, the exception is caught and that row adds
		// no letter.
		for (int i=0;i<groupList.size();i++){
			try {
				char letterString;
				if (groupList.get(i).getG_type().equals("C")){
					letterString='*';
				}else {
					letterString=getfrist(groupList.get(i).getName()).toUpperCase().charAt(0);
				}
				if (!sectionLetters.contains(letterString)){
					sectionLetters.add(letterString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sideBar.setLetters(sectionLetters);
		sideBar.invalidate();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		ViewGroup.LayoutParams layoutParams = sideBar.getLayoutParams();
		// Side bar height scales with the letter count, with 24 letters filling 80% of the screen.
		// For example, a 2000 px screen with 6 letters gives 1600 * 0.25 = 400 px.
		layoutParams.height = (int) ((height*0.8) * (sectionLetters.size()*1.0/24));
		sideBar.setLayoutParams(layoutParams);
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners come first; findView also creates sortListView, which the adapter is
		// attached to below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_creategroup);
		this.findView();
		this.addListener();
		 // 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new GroupPinyinComparator();
		seqNumberDao=SeqNumberDao.getInstance(this);
		groupDao = GroupDao.getDBProxy(mContext);
		userInfoDao =UserInfoDao.getDBProxy(mContext);
		self = GpApplication.getInstance().selfInfo;
		 
		 
		// Starts empty; onResume, which follows onCreate, fills the adapter with the loaded
		// groups.
		groupList = new ArrayList<Group>();
		adapter = new SortAdapter(groupList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
		// onResume calls startsWith and substring on id_2, so it depends on this extra being set.
		info=(MessageInfo) getIntent().getSerializableExtra("messageInfo");
		id_2=getIntent().getStringExtra("id");
		selfInfo = GpApplication.getInstance().selfInfo;


	}
	/**
	 * Looks up the views, wires the click, touch and text listeners, and sizes the search box and
	 * cancel text to share the screen width.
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
		// The search result list shares onItemClick with the main list, so picking a search hit
		// forwards the message the same way.
		lvSearched.setOnItemClickListener(this);
		mySearchedAdapter = new MySearchedAdapter(this, null);
		mySearchedAdapter.setType(10);
		lvSearched.setAdapter(mySearchedAdapter);
		 
		backIcon = (ImageView) findViewById(R.id.backIcon);
		 
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("选择群聊");
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// The returned index points into the group list, but adapter row 0 is the search
				// header, so the selection is shifted by one. A result of -1 means no group has
				// that letter, and the list stays where it is.
				if(position != -1){
					sortListView.setSelection(position + 1);
				}
				 
			}
		});
		
		// Assigned after the side bar listener is set; the listener reads this field only when a
		// letter is touched.
		sortListView = (ListView) findViewById(R.id.lv_group);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		sortListView.setLayoutParams(lp);
		// Same view as found earlier in this method; the item click listener set there stays
		// attached.
		lvSearched =(ListView) findViewById(R.id.lv_searched);
		et1 = (EditText) findViewById(R.id.gp_group_name_search);
		// Every edit reruns filterData, including the clear done by the cancel action.
		et1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		ViewGroup.LayoutParams layoutParams = et1.getLayoutParams();
		// Search box and cancel text split the screen width 81.25% to 18.75%. On a 1080 px screen
		// that gives 877 and 202 px after truncation.
		layoutParams.width=(int) (width*0.8125);
		et1.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams layoutParams1 = tvCancel.getLayoutParams();
		layoutParams1.width=(int) (width*0.1875);
		tvCancel.setLayoutParams(layoutParams1);
	}
	 
	private void addListener() {
		backIcon.setOnClickListener(this);
	} 


	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add:
			// Only closes the keyboard and hides the search overlay; the search text is kept.
			KeyBoardUtil.closeKeyboard(et1, this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.tv_cancel:
			// Clearing the text fires the text watcher, which runs filterData with an empty string
			// and hides the search results.
			et1.setText("");
			tvNoresult.setVisibility(View.GONE);
			KeyBoardUtil.closeKeyboard(et1, this);
			llAdd.setVisibility(View.GONE);
			break;
		case R.id.backIcon:
			KeyBoardUtil.closeKeyboard(et1, this);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tracker.onItemClick(parent, view, position, id);
		 // A message with empty text is not forwarded, and the screen stays open. info must be
		 // non-null here, since getMsg is called without a check.
		 if(!"".equals(info.getMsg())){
			//转发的类型sessionName,赋值
			 
			Bean target = (Bean) parent.getAdapter().getItem(position);
			// the search header row has no item
			if (target == null) {
				return;
			}
			//转发的接收者id
			target.setSessionName("G" + target.getId());
			// The Bean is the adapter's own object, so these setters change the listed group
			// itself. The id gets a G prefix, which the check below relies on.
			target.setId("G" + target.getId());
			byte mb=0;
			 
			// Because the id was just prefixed, this branch runs: message type 10, command byte
			// 12, and the prefix is stripped so the id is the plain group id again.
			if(target.getId().startsWith("G")){
				info.setMsgType(10);
				target.setId(target.getId().substring(1));
				mb=12;
			}else{
				info.setMsgType(9);
				mb=8;
			}
			Log.i("TransmitActivity", "info.getSubType():"+info.getSubType());
			// The forwarded copy goes from the current user to the chosen group, reusing the
			// original text and sub-type, with a fresh time from getTime.
			final MessageInfo info1 = new MessageInfo(selfInfo.getId(), selfInfo.getName(), target.getId(), target.getName(), info.getMsg(), getTime(),
                    selfInfo.getId(), true, info.getSubType());
			info1.setMsgType(info.getMsgType());
			info1.setSelfInfo(true);
			info1.setUin(target.getId());
			info1.setSessionName(target.getSessionName());
			info1.setSendHeadid(selfInfo.getHeadID());
			// The random number links the locally stored copy to the send command, which receives
			// the same value.
			info1.setRandomNum(CommonUtil.createRandom());
			info1.setSendState(MessageInfo.SENDSTATE.SENDING);

			// The command takes the type byte, the plain group id, the random number, the sender's
			// nickname in that group, the text, and the sub-type narrowed to a byte. Both
			// callbacks are empty, so the send result never reaches this screen.
			MarsServiceProxy.send(new CMD_SendText_TaskWrapper(
					mb,
					target.getId(),
					info1.getRandomNum(),
					nickname(target),
					info.getMsg(),
					(byte) info.getSubType()
			) {
				@Override
				public void onError() {
				}

				@Override
				public void onOK() {
				}
			});

			// Stored with state SENDING right away; the toast and finish below happen without
			// waiting for the send to complete.
			GpApplication.getInstance().getMessageSaver().addPacket(info1);

            KeyBoardUtil.closeKeyboard(et1, this);
			// The caller gets result code 1 along with the original intent.
			setResult(1, getIntent());
			Toast.makeText(this, "转发成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	//sessionName的生成的规则 一对一：F2F_ID1_ID2， 群：G（群）ID
	public static String MessageSessionName(byte mesType, String id0, String id1) {
		// Type 8 is one-to-one. An id starting with P is placed second after "F2P_"; otherwise the
		// two ids are ordered by String.compareTo, so "200" and "105" give "F2F_105_200" in either
		// order. Type 12 returns id1 unchanged when it starts with D, Z, P or N, and adds a G
		// otherwise. Any other type returns null, and an empty id makes substring throw.
		String sName=null;
		if(mesType==8){
			if(id1.substring(0, 1).equals("P")){
				sName="F2P_"+id0+"_"+id1;
			}else if(id0.substring(0, 1).equals("P")){
				sName="F2P_"+id1+"_"+id0;
			}else {
				if(id0.compareTo(id1)<0){
					sName="F2F_"+id0+"_"+id1;
				}else{
					sName="F2F_"+id1+"_"+id0;
				}
			}
		}else if(mesType==12){
			if(id1.substring(0, 1).equals("D") || id1.substring(0, 1).equals("Z") || id1.substring(0, 1).equals("P") || id1.substring(0, 1).equals("N")){
				sName=id1;
			}else{
				sName="G"+id1;
			}
		}
		return sName;
	}

	/**
	 * Returns the upper-case first pinyin letter of the name's first character. It gives "#" when
	 * that letter is not A–Z or the name is null or empty, and null when getSelling returns null
	 * or empty text. For example, if getSelling yields "zhang", the result is "Z". Callers call
	 * toUpperCase or charAt on the result, so a null becomes an exception that they catch.
	 */
	public String getfrist(String name) throws Exception{
		// 第一个字符，默认跟随第一个字符,
		if(!"".equals(name) && name!=null){
        	String letterString=null;
        	String select ="";
        	// Creates a new parser on each call instead of using the shared characterParser field.
        	CharacterParser parser = new CharacterParser();
        	select = parser.getSelling(name.substring(0, 1));
			if(!(select==null || "".equals(select))){
				String firstLetter = select.substring(0, 1).toUpperCase();
				
				if (firstLetter.matches("[A-Z]")) {
					letterString= firstLetter.toUpperCase();
				}else {
					letterString="#";
				}
			}
			return letterString;
        }
		return "#";
	}
	 
	/**
	 * Fills the search result list from groupList; an empty query hides that list and shows the
	 * search button instead.
	 */
	private void filterData(String filterStr) {
		List<Group> filterDateList = new ArrayList<Group>();

		if (TextUtils.isEmpty(filterStr)) {
			tvNoresult.setVisibility(View.GONE);
			lvSearched.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
			List<Group> results=null;
			// Passing a null list clears the search adapter.
			mySearchedAdapter.updateListView((List) results);
			return;
        } else {
        	//更新搜索的maAdapter
        	if(btAdd.getVisibility()==View.VISIBLE){
        		btAdd.setVisibility(View.GONE);
        		lvSearched.setVisibility(View.VISIBLE);
        	}
            filterDateList.clear();
            for (Group sortModel : groupList) {
                String name = sortModel.getName();
                // Matching is case-sensitive: a group matches when its name contains the query or
                // the pinyin of its whole name starts with it. The "C" group at index 0 can match
                // too.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                	filterDateList.add(sortModel);
                }
            }

        }
        // 根据a-z进行排序
		try {
			Collections.sort(filterDateList,pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
        List<Group> aList=new ArrayList<Group>();
    	for(int i=0;i<filterDateList.size();i++){
    		aList.add(filterDateList.get(i));
    	}
    	// An empty result shows the no-result text while the empty result list stays visible.
    	if (aList.size()==0) {
			tvNoresult.setVisibility(View.VISIBLE);
		}else {
			tvNoresult.setVisibility(View.GONE);
		}
        // Groups are passed as Bean, the type onItemClick casts them back to.
        mySearchedAdapter.updateListView(new ArrayList<Bean>(aList));
	}
	 
	/**
	 * This screen handles no incoming messages.
	 */
	@Override
	public void processMessage(Message msg) {
		 
		
	}

	/**
	 * Caches the subviews of recycled group rows; the search header row never uses it.
	 */
	static class ViewHolder {
		TextView tvName;
		ImageView ivHead;
		TextView tvLetter;
		RelativeLayout rlRecommend;
		ImageView ivHead1;
		TextView tvName1;
		LinearLayout ll;
	}

	/**
	 * Adapter row 0 is a search header and row n shows list entry n - 1. getItem returns null for
	 * row 0, which onItemClick checks.
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer{
		private List<Group> list = null;
		LayoutInflater mInflater;
		private DisplayImageOptions options;
		private int totalSize;


		public SortAdapter(List<Group> list) {
			mInflater = LayoutInflater.from(TransmitToGroupActivity.this);
			this.list = list;
			// Set once from the constructor's list; updateListView does not change it.
			totalSize = list.size();
			// Group heads load with a rounded-corner displayer of radius 10, and show gp_grouphead
			// while loading, for an empty URI and on failure.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.gp_grouphead)
					.showImageForEmptyUri(R.drawable.gp_grouphead).showImageOnFail(R.drawable.gp_grouphead)
					.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}


		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * @param list
		 */
		public void updateListView(List<Group> list) {
			// Keeps the caller's list by reference, so later changes to it show on the next
			// refresh.
			this.list = list;
			notifyDataSetChanged();
		}


		public int getCount() {
			// The count includes the header row: a null or empty list still gives one row, and 5
			// groups give 6 rows.
			if (this.list == null) {
				 
				return 1;
			} else {
				 
				return this.list.size()+1;
			}
		}

		public Object getItem(int position) {
			if(position==0){
				return null;
			}
			return list.get(position-1);
		}

		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the header and type 1 a group row, so ListView recycles the two kinds
			// separately.
			if(position==0){
				return 0;
			}else{
				return 1;
			}
		}
		/**
		 * Loads urlArray one URL at a time from index deep, with each callback starting the next
		 * load, so bitmaps arrive in order in imageArray. After the last URL the bitmaps are
		 * merged into one head and cached under imageKey in memory and on disk. The head is shown
		 * only if the ImageView's tag is still imageKey. urlArray must be non-empty.
		 */
		public void getArrayImage(final List<String> urlArray, final ImageView icon, final int deep, final ArrayList<Bitmap> imageArray, final String imageKey){
			ImageLoader.getInstance().loadImage(urlArray.get(deep), CommonUtil.Groupop, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// A null bitmap ends the chain here: no later URL is loaded and nothing is
					// merged or cached.
					if (loadedImage==null) {
						return;
					}
					imageArray.add(loadedImage);
					if(deep==urlArray.size()-1){
		    			Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
		    			try {
		    				ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
		    				ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}
						// The tag check stops a recycled row that now shows another group from
						// getting this group's head.
						if (imageKey.equals(icon.getTag())) {
							icon.setImageBitmap(bitmap);
						}
		    		}else{
						getArrayImage(urlArray, icon, deep+1,imageArray, imageKey);
		    		}
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason){
					super.onLoadingFailed(imageUri, view, failReason);
					// A failed URL is skipped, and at the last URL whatever has loaded is merged.
					// For example, with 3 URLs where the second fails, two bitmaps are merged.
					if(deep==urlArray.size()-1){
						Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
						// A null merge result shows the default group drawable and caches nothing.
						if(bitmap==null){
							if (imageKey.equals(icon.getTag())) {
								icon.setImageResource(R.drawable.gp_groups);
							}
						}else{
							try {
								ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
								ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
			    			if (imageKey.equals(icon.getTag())) {
			    				icon.setImageBitmap(bitmap);
			    			}
						}
		    		}else{
						getArrayImage(urlArray, icon, deep+1,imageArray,imageKey);
		    		}
					}
			
		});
			
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View vv = null;
			if(getItemViewType(position)==0){
				// The header is inflated anew each time instead of reusing convertView.
				vv = mInflater.inflate(R.layout.gp_item_search, null);
				EditText et=(EditText) vv.findViewById(R.id.gp_group_name_search);
				et.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// Tapping the header's search field opens the search overlay with et1
						// focused and the keyboard up. If the overlay is already showing, nothing
						// happens.
						if (llAdd.getVisibility() == View.GONE) {
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1, TransmitToGroupActivity.this);
						}
					}
				});
			}else if(getItemViewType(position)==1){
				// Index into list, one less than the adapter row.
				int realposition=position-1;
				if(convertView == null){
					holder = new ViewHolder();
					vv = LayoutInflater.from(TransmitToGroupActivity.this).inflate(R.layout.gp_item_contacts_listview, null);
					holder.ivHead =(ImageView) vv.findViewById(R.id.iv_head);
					holder.tvName = (TextView) vv.findViewById(R.id.tv_name_contacts);
					holder.tvLetter =(TextView) vv.findViewById(R.id.catalog);
					holder.rlRecommend = (RelativeLayout) vv.findViewById(R.id.rl_recommend);
					holder.ivHead1 = (ImageView) vv.findViewById(R.id.iv_head1);
					holder.tvName1 = (TextView) vv.findViewById(R.id.tv_name_contacts1);
					holder.ll = (LinearLayout) vv.findViewById(R.id.ll);
					vv.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
					vv = convertView;
				}

				//根据position获取分类的首字母的Char ascii值
				if (this.list.get(realposition).getG_type().equals("C")){
					// A "C" row shows '*' as its header, the same letter onResume adds to the side
					// bar for it.
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText("智能建群");
					holder.tvLetter.setText("*");
					hasCommend =true;

				}
				else {
					// The section is the char code of getfrist's letter, so 'Z' gives 90; it is 0
					// when getfrist fails.
					int section = getSectionForPosition(realposition);
					Log.i("TransmitToGroupActivity: getview:", list.get(realposition).getName() + " " + String.valueOf(realposition) + " " + String.valueOf(getPositionForSection(section)));
					// The C row sits at position 0, and getPositionForSection also scans it, so it
					// can claim the same first letter as the row after it. The first regular row
					// after a C row always gets the header, on every render.
					if (realposition == 1 && list.get(0).getG_type().equals("C")) {

						isfrist = false;
						holder.tvLetter.setVisibility(View.VISIBLE);
						try {
							holder.tvLetter.setText(getfrist(list.get(realposition).getName()));
						} catch (Exception e) {
							e.printStackTrace();

						}
					} else {
						//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
						if (realposition == getPositionForSection(section)) {
							holder.tvLetter.setVisibility(View.VISIBLE);
							try {
								holder.tvLetter.setText(getfrist(list.get(realposition).getName()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							holder.tvLetter.setVisibility(View.GONE);
						}
					}
				}
				// Clearing the tag first makes async loads started for this view's previous group
				// fail their tag check. A composite row then sets its own key below.
				holder.ivHead.setTag(null);
				String portrait =  list.get(realposition).getHeadID();
				if (this.list.get(realposition).getG_type().equals("C")){
					// A null URI makes ImageLoader show the options' empty-URI image for the "C"
					// row.
					ImageLoader.getInstance().displayImage(null, holder.ivHead, CommonUtil.Cropoptions);
				}
				else {
					String targetId = list.get(realposition).getId();

					// A head containing "http" is a single URL; otherwise the head is built from
					// the members' images through BitmapUtil.
					if (portrait.contains("http")){
						ImageLoader.getInstance().displayImage(portrait, holder.ivHead, CommonUtil.Groupoptions);
					}
					else {
						// The default drawable shows at once while the lookups below run.
						holder.ivHead.setImageBitmap(BitmapFactory.decodeResource(TransmitToGroupActivity.this.getResources(), R.drawable.gp_groups));
						String imageKey=BitmapUtil.imagekey(TransmitToGroupActivity.this, targetId);
						holder.ivHead.setTag(imageKey);
						// Lookup order is memory cache, then disk cache, then a fresh merge.
						// getArrayImage writes both caches, so later renders stop at an earlier
						// step.
						Bitmap bitmap1=ImageLoader.getInstance().getMemoryCache().get(imageKey);
						if (bitmap1!=null) {
							holder.ivHead.setImageBitmap(bitmap1);
						}else{
							File file=ImageLoader.getInstance().getDiskCache().get(imageKey);
							if(file!=null && file.exists() && file.length()>0){
								Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
								holder.ivHead.setImageBitmap(bitmap);
							}else{
								List<String> listHead = BitmapUtil.getlistHead(TransmitToGroupActivity.this,targetId);
								// With no member heads, the default drawable stays.
								if (listHead.size()==0) {
									holder.ivHead.setImageBitmap(BitmapFactory.decodeResource(TransmitToGroupActivity.this.getResources(), R.drawable.gp_groups));

								}else{
									ArrayList<Bitmap> arrayList=new ArrayList<Bitmap>();
									getArrayImage(listHead, holder.ivHead, 0,arrayList,imageKey);
								}
							}
						}
					}

				}
				// position - 1 is the same index as realposition.
				holder.tvName.setText(this.list.get(position - 1).getName());
				// Temporary groups hide the normal row layout and show the recommend layout with
				// the group name.
				if (this.list.get(realposition).isTemp()) {
					holder.ll.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(null, holder.ivHead1, CommonUtil.Cropoptions);
					holder.tvName1.setText(this.list.get(realposition).getName());
					holder.rlRecommend.setVisibility(View.VISIBLE);
				}else {
					holder.rlRecommend.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
				}
			}
			return vv;
		}

		//得到该位置应该显示哪个字母
		public int getSectionForPosition(int position) {
				try {
					// getfrist already upper-cases letters, so the result is the char code of
					// 'A'–'Z' or '#'. A null from getfrist throws here and gives 0.
					return getfrist(list.get(position).getName()).charAt(0);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
			}
		}

		//根据字母的Char ascii值获取其第一次出现该首字母的位置
		public int getPositionForSection(int section) {
			int length = list.size();
			// Linear scan that logs each row and returns the first index whose letter equals
			// section, or -1. getView calls this for each row, and each call runs getfrist on
			// every row up to the match.
			for (int i = 0; i < length; i++) {
				Log.i("getPositionForSection",list.get(i).getName() + " " + String.valueOf(i));
				try {
					if (getfrist(list.get(i).getName()).toUpperCase().charAt(0) == section) {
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
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			// A blank string, after trimming, makes substring(0, 1) throw.
			String  sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			// No section array is supplied; the side bar finds rows by calling
			// getPositionForSection with a letter's char code.
			return null;
		}
		 
	}
	/**
	 * Called after onItemClick sets sessionName to "G" plus the group id, so dropping the first
	 * character gives the group id. The current user's id fills both remaining arguments, and the
	 * user's own name is the fallback when no nickname is found.
	 */
	private String nickname(Bean target){
		GroupDao groupDao =GroupDao.getDBProxy(this);
		String name =groupDao.findNickName(target.getSessionName().substring(1, target.getSessionName().length()), selfInfo.getId(), selfInfo.getId());
		if (name == null){
			name = selfInfo.getName();
		}
		return name;
	}
}
