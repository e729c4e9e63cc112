/*
 * Shows a pinyin-sorted list of people drawn from friend and group-member records, keeping only
 * those for whom a per-user DAO lookup finds nothing. onCreate builds and sorts userList. onResume
 * then derives the side-bar letter index from that same list, so the list must exist before
 * resume. SortAdapter puts a search-box row at position 0, which shifts every person down by one.
 * Tapping that box reveals an overlay whose EditText drives filterData, and filterData fills a
 * second list. Choosing a person in either list opens RtxPersonCardsActivity with the UserInfo
 * passed as the "info" extra.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyJoinGroupSearchAdapter;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gp_friendsIngroupsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CharacterParser characterParser;
    private List<UserInfo> userList;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    private SortAdapter adapter;
    private EditText et1;
    private UserInfoDao userInfoDao;
    private GroupDao groupDao;
    private SwipeHelper mSwipeHelper;

    private MyJoinGroupSearchAdapter mySearchedAdapter;
    private TextView titleName,tvCancel;
    private ImageView backIcon;

    private UserInfo self;
    private Button btAdd;
    private TextView tvNoresult;
    private ListView lvSearched;
    private RelativeLayout llAdd;
    /**
     * Distinct uppercase initials in order of first appearance in userList, rebuilt on every
     * resume and handed to the side bar.
     */
    private ArrayList<Character> sectionLetters =new ArrayList<Character>();

    /**
     * Runs after onCreate, so userList is already loaded and sorted. The side-bar height scales
     * with the number of initials so that each letter keeps a similar share of space.
     */
    @Override
    protected void onResume() {
        //组装联系人索引
        sectionLetters.clear();
        for (int i = 0; i < userList.size(); i++) {
            // Per-user try/catch means a name whose initial cannot be computed (getfrist returning
            // null, for example) is skipped without stopping the index.
            try {
                char firstLetter = getfrist(userList.get(i).getName()).toUpperCase().charAt(0);
                if (!sectionLetters.contains(firstLetter)) {
                    sectionLetters.add(firstLetter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sideBar.setLetters(sectionLetters);
		sideBar.invalidate();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = sideBar.getLayoutParams();
        // Twenty-four letters would fill 80% of the screen height. For example, with a screen
        // height of 1920 and 6 letters, the height is 1920*0.8*(6/24) = 384 px. With no letters
        // the height is 0.
        layoutParams.height = (int) (screenHeight*0.8*(sectionLetters.size()*1.0/24d));
        sideBar.setLayoutParams(layoutParams);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_gp_friends_ingroups);
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        userInfoDao = UserInfoDao.getDBProxy(Gp_friendsIngroupsActivity.this);
        groupDao = GroupDao.getDBProxy(Gp_friendsIngroupsActivity.this);
        self = GpApplication.getInstance().selfInfo;
        characterParser = CharacterParser.getInstance();
        initViews();

        //获取联系人列表数据和群成员列表，以备筛选过滤。
        List<UserInfo> tempList = new ArrayList<>();
        // Friend records and group-member records are merged into one list and may overlap. mySort
        // removes the duplicates.
        List<UserInfo> fList = userInfoDao.findFriend(self.getId());
        fList.addAll(groupDao.findAllUser(self.getId()));
        userList = new ArrayList<>();

        userList = mySort(fList);

        // Sorting is guarded by a size check and a catch, so a comparator failure leaves the
        // unsorted order in place instead of crashing the screen.
        try {
            //排序
            if (userList.size() > 1) {
                Collections.sort(userList, new PinyinComparator() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter keeps this same list instance, and onResume later reads userList for the
        // index, so both views stay consistent.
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
     * Binds every view and listener. sortListView is assigned here, so onCreate may only attach
     * the adapter after this call returns.
     */
    private void initViews() {
        llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        tvNoresult = (TextView) findViewById(R.id.tv_noresult);
        tvCancel=(TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        lvSearched =(ListView) findViewById(R.id.lv_searched) ;
        lvSearched.setOnItemClickListener(new lvSearchedItemListener());
        mySearchedAdapter = new MyJoinGroupSearchAdapter(this, null);
        mySearchedAdapter.setCkVisible(false);
        lvSearched.setAdapter(mySearchedAdapter);
        backIcon = (ImageView)findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        titleName = (TextView)findViewById(R.id.titleName);
        titleName.setText("发现好友");

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // The +1 skips the search-box row that SortAdapter places at position 0.
                    sortListView.setSelection(position + 1);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.lv_group);
        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, including the clearing done by tv_cancel,
                // which resets the search views.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) Gp_friendsIngroupsActivity.this).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = et1.getLayoutParams();
        // The search field and the cancel label split the full screen width. On a 1080 px screen
        // they get 877 px and 202 px after truncation.
        layoutParams.width = (int) (screenWidth*0.8125);
        et1.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = tvCancel.getLayoutParams();
        layoutParams1.width =  (int) (screenWidth*0.1875);
        tvCancel.setLayoutParams(layoutParams1);

    }

	/**
	 * bt_add hides the overlay but keeps the typed text. tv_cancel first clears the text, which
	 * triggers filterData("") to reset the search list, and then hides the overlay. backIcon
	 * closes the screen.
	 */
	@Override
    public void onClick(View v) {
		Tracker.onClick(v);
        switch (v.getId()){
			case R.id.bt_add:{
			    KeyBoardUtil.closeKeyboard(et1, Gp_friendsIngroupsActivity.this);
                llAdd.setVisibility(View.GONE);
			}
			break;
			case R.id.tv_cancel:
                et1.setText("");
                KeyBoardUtil.closeKeyboard(et1, Gp_friendsIngroupsActivity.this);
                llAdd.setVisibility(View.GONE);
                break;
            case R.id.backIcon:
                KeyBoardUtil.closeKeyboard(et1, Gp_friendsIngroupsActivity.this);
                finish();
                break;
        }
    }

	/**
	 * Position 0 is the search-box row, and getItem returns null for it, so tapping the header
	 * opens nothing.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tracker.onItemClick(parent,view,position,id);
        if (parent.getAdapter().getItem(position) != null) {
            Intent intent = new Intent(Gp_friendsIngroupsActivity.this, RtxPersonCardsActivity.class);
			intent.putExtra("info",((UserInfo)parent.getAdapter().getItem(position)));
            startActivity(intent);
        }
    }

    /**
     * Drops entries with empty names, which also keeps getfrist from receiving an empty string. It
     * then drops duplicate ids, keeping the first seen, and drops the logged-in user. Finally it
     * keeps only users for whom userInfoDao.find(selfId, id) returns null. HashMap iteration makes
     * the result order arbitrary, so callers sort it afterwards.
     */
    public List<UserInfo> mySort(List<UserInfo> fList) {
        Map<String, UserInfo> map = new HashMap<String, UserInfo>();
        for (UserInfo u : fList) {
            if (u.getName().length() == 0) {
                u.getName();
                continue;
            }
            String key = u.getId();
            if (map.containsKey(key) || key.equals(self.getId())) {//去重复和去掉当前登录的用户
                continue;
            }
            map.put(key, u);
        }
        List<UserInfo> hList = new ArrayList<>();
        for (String k : map.keySet()) {
            UserInfo friend = userInfoDao.find(self.getId(),map.get(k).getId());
            if (friend ==null){
                hList.add(map.get(k));
            }
        }
        return hList;
    }

    /**
     * 获取文字首字的拼音首字母，非英文字母返回#
     */
    public String getfrist(String text) throws Exception {
        // Only the first character is converted to pinyin. An empty text makes substring throw,
        // which the declared Exception passes on to callers.
        String pinyin = new CharacterParser().getSelling(text.substring(0,1));
        String sortString =null;
        // If getSelling yields null or an empty string, the method returns null. Callers that call
        // charAt or toUpperCase on the result then throw, and they catch that exception.
        if (pinyin !=null && !"".equals(pinyin)){
            sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString.toUpperCase();
            } else {
                sortString ="#";
            }
        }

        return sortString;

    }

    /**
     * Caches a person row's child views so recycled rows skip repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView ivHead;
        TextView tvName, tvCome;
        TextView tvLetter;
        CheckBox ck;
    }

    /**
     * Wraps the list with one extra leading row. List index i is shown at adapter position i+1,
     * and every position-to-data mapping subtracts 1.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<UserInfo> list = null;
        LayoutInflater mInflater;

        public SortAdapter(List<UserInfo> list) {
            mInflater = LayoutInflater.from(Gp_friendsIngroupsActivity.this);
            this.list = list;
        }

		/**
		 * Two view types keep the recycler from handing a person row's view to the header, or the
		 * header's view to a person row.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return 0;
			}else{
				return 1;
			}
		}

        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (list ==null){
                return 0;
            }
            // The +1 accounts for the search-box row. A null list yields no rows at all, not even
            // the header.
            return this.list.size()+1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return null;
            }
            return list.get(position-1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
			int tp = getItemViewType(position);
			if(tp == 0){
				// The header is inflated fresh on each call rather than reused. Its EditText acts
				// only as a tap target that opens the real search overlay.
				final View v = mInflater.inflate(R.layout.gp_item_search, null);
				EditText mSearchET = (EditText) v.findViewById(R.id.gp_group_name_search);
				mSearchET.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// The overlay opens only when it is hidden. It hides any previous results,
						// shows bt_add, and moves focus and the keyboard to et1.
						if (llAdd.getVisibility()==View.GONE){
							llAdd.setVisibility(View.VISIBLE);
							btAdd.setVisibility(View.VISIBLE);
							lvSearched.setVisibility(View.GONE);
							et1.requestFocus();
							KeyBoardUtil.openKeyboard(et1, Gp_friendsIngroupsActivity.this);
						}
					}
				});
				return v;
            }else if(tp == 1){
    			View ve;
                // pp converts the adapter position back to a list index, because of the header row
                // at position 0.
                int pp = position-1;
    			final ViewHolder viewHolder;
    			if (view == null) {
    				viewHolder = new ViewHolder();
    				ve = mInflater.inflate(R.layout.gp_item_contactlist_listview_checkbox, null);
    				viewHolder.ivHead = (ImageView) ve.findViewById(R.id.iv_avatar);
    				viewHolder.tvName = (TextView) ve.findViewById(R.id.tv_name);
    				viewHolder.tvCome = (TextView) ve.findViewById(R.id.tv_come);
    				viewHolder.tvLetter = (TextView) ve.findViewById(R.id.header);
    				viewHolder.ck = (CheckBox) ve.findViewById(R.id.checkbox);
    				viewHolder.ck.setClickable(false);
                    viewHolder.ck.setVisibility(View.GONE);
    				ve.setTag(viewHolder);
    			}else {
    				ve = view;
    				viewHolder = (ViewHolder) ve.getTag();
    			}
    			//获取首字母的显示
    			int section = getSectionForPosition(pp);
    			// The letter header is shown only on the first row of each initial. For example,
    			// if list indexes 3 to 5 all start with 'L', then getPositionForSection('L')
    			// returns 3, so only index 3 shows "L".
    			if (pp == getPositionForSection(section)) {
    				viewHolder.tvLetter.setVisibility(View.VISIBLE);
    	            try {
    					viewHolder.tvLetter.setText(getfrist(list.get(pp).getName()));
    	            } catch (Exception e) {
    	    			e.printStackTrace();
    	    		}
    			} else {
    				viewHolder.tvLetter.setVisibility(View.GONE);
    			}

    			// The checkbox is hidden and not clickable, but its state is still set so that a
    			// recycled row never shows a stale value.
    			if (list.get(pp).isChecked()) {
    				viewHolder.ck.setChecked(true);
    			} else {
    				viewHolder.ck.setChecked(false);
    			}
    		   // 头像的显示
    			ImageLoader.getInstance().displayImage(list.get(pp).getHeadID(), viewHolder.ivHead, CommonUtil.UserInfooptions);
    			viewHolder.tvName.setText(list.get(pp).getName());
    			// The group name is looked up from the database each time a row binds. A null
    			// result leaves the origin text empty.
    			String belongGroup = groupDao.findGroupName(self.getId(), list.get(pp).getId());//获取该好友所在的群组
    			if (belongGroup != null){
    			viewHolder.tvCome.setText("来自于:"+belongGroup);
    			} else {
    			viewHolder.tvCome.setText("");
    			}
    			return ve;
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Returns the initial's char code, such as 65 for 'A' or 35 for '#'. It returns 0 when the
         * initial cannot be computed, and 0 then matches no row, so no letter header appears.
         */
        @Override
        public int getSectionForPosition(int position) {
            //获取该item首字拼音对应的ASCII值
            try {
                return getfrist(list.get(position).getName()).charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Performs a linear scan, returning the first list index whose uppercase initial equals
         * sectionIndex, or -1 when none does. The result is a list index, not an adapter position.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            int size = list.size();
            //查找每个item首字
            for (int i = 0; i < size; i++) {
                try {
                    char firstChar = getfrist(list.get(i).getName()).toUpperCase().charAt(0);
                    //如果找到，返回当前索引
                    if (firstChar == sectionIndex) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return -1;

        }

        //获取首字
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
     * 筛选联系人
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();

        // An empty query restores the idle state: results and the no-result note are hidden,
        // bt_add is shown again, and the search adapter is emptied.
        if (TextUtils.isEmpty(filterStr)) {
            tvNoresult.setVisibility(View.GONE);
            lvSearched.setVisibility(View.GONE);
			btAdd.setVisibility(View.VISIBLE);
			mySearchedAdapter.updateListView(null);
            return;
        }

		// On the first non-empty keystroke, the add button gives way to the results list.
		if(btAdd.getVisibility() ==View.VISIBLE){
			btAdd.setVisibility(View.GONE);
			lvSearched.setVisibility(View.VISIBLE);
		}

        filterDateList.clear();
        for (UserInfo sortModel : userList) {
            String name = sortModel.getName();
            // A user matches if the name contains the query, or if the name's pinyin starts with
            // it. Both checks are case-sensitive. For example, if getSelling returns "zhangsan",
            // the query "zhang" matches but "san" matches only if it appears in the name itself.
            if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                filterDateList.add(sortModel);
            }
        }
        try {
            //排序
            Collections.sort(filterDateList, new PinyinComparator());

        } catch (Exception e) {
            e.printStackTrace();

        }
        // The no-result note reflects only this query's outcome and is shown while the empty
        // results list stays visible.
        if (filterDateList.size() == 0) {
            tvNoresult.setVisibility(View.VISIBLE);
        }else {
            tvNoresult.setVisibility(View.GONE);
        }

        mySearchedAdapter.updateListView(filterDateList);

    }

	/**
	 * Every touch is first reported to Tracker, then dispatched normally, so touch handling is
	 * unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Handles clicks on the search-results list the same way as the main list, opening the person
	 * card only when the adapter returns a non-null item.
	 */
	private class lvSearchedItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Tracker.onItemClick(parent,view,position,id);
			if (parent.getAdapter().getItem(position) != null) {
				Intent intent = new Intent(Gp_friendsIngroupsActivity.this, RtxPersonCardsActivity.class);
				intent.putExtra("info",((UserInfo)parent.getAdapter().getItem(position)));
				startActivity(intent);
			}
		}
	}
}
