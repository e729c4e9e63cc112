/*
 * Shows every module grouped by category, with a "我的应用" group first that the user can reorder and
 * trim in an edit mode, plus a top bar that fades in as the list scrolls. The user's module keys
 * are kept as a comma-separated string under "more_my": refreshGridAdapter loads it into
 * myModuleKeys, the group builders read those keys, and saveMyModules writes them back and sends
 * request 2992. onResume asks for the server copy with request 2991. The menuSavePending flag
 * links the save and fetch replies so an unsent local edit is not overwritten. Every rebuild of
 * MoreAdapter must be followed by setupTopGrid, which reads that adapter.
 */
package com.ixlavik.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.search.ModuleSearchActivity;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal_demo.model.CityGroup;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.more.view.DragGrid;
import com.ixlavik.more.view.MoreTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** All this module display.
 * Function:
 * Edit my modules.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key; its value becomes moduleFlag and is matched against group titles to pick
	 * the starting group or a template menu.
	 */
	public static final String MODULE_FLAG = "moduelFlag";
	public static final String MODULEFLAG_TRAFFIC = "1";
	public static final String MODULEFLAG_CULTURE = "2";
	public static final String MODULEFLAG_WEALTH = "3";
	public static final String MODULEFLAG_HEALTH = "4";
	public static final String MODULEFLAG_PUBLICINTEREST = "5";
	public static final String MODULEFLAG_GOVER = "6";

	private Intent launchIntent;
	private String moduleFlag;
	/**
	 * Index of the group whose title equals moduleFlag, passed to setSelectionFromTop; it keeps
	 * its previous value when no title matches.
	 */
	private int topVisiblePosition = 0;

	ListView moreListView;
	private ImageView imgClose;
	private TextView textTitle;
	private TextView textManger;
	private RequestSender requestSender;

	/**
	 * Ordered module keys split from the stored "more_my" string; refilled on every
	 * refreshGridAdapter and read by isInMyModules and both group builders.
	 */
	private List<String> myModuleKeys;
	/**
	 * Module key to module for each module in the user's list; recreated by every group build.
	 */
	private Map<String, CityMainName> myModuleMap;

	private MoreAdapter gridAdapter;
	private RelativeLayout moreSearchLayout;
	/**
	 * Label put back on the edit button when edit mode ends.
	 */
	private String editText;
	// 本地保存的我的应用尚未同步到服务器
	private boolean menuSavePending = false;

	MoreTopView mTopView;
	DragGrid mMoreTopDragGridView;
	RelativeLayout mTopLayout;
	RelativeLayout mTopLayout_expaneded;
	GridView mMoreTopGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_more_new);
		launchIntent = this.getIntent();
		moduleFlag = launchIntent.getStringExtra(MODULE_FLAG);
		requestSender = new RequestSender(this, mHandler, this);

		textTitle = (TextView)findViewById(R.id.textTitle);
		imgClose = (ImageView)findViewById(R.id.imgClose);
		moreListView = (ListView)findViewById(R.id.moreListView);
		textManger = (TextView)findViewById(R.id.textManger);
		myModuleKeys = new ArrayList<String>();
		editText = getResources().getString(R.string.more_edit);
		mTopView = (MoreTopView)findViewById(R.id.moreTopView);
		mTopLayout = (RelativeLayout)findViewById(R.id.moreTopLayout);
		mTopLayout_expaneded = (RelativeLayout)findViewById(R.id.moreTopLayout_expaneded);
		mMoreTopDragGridView = (DragGrid)findViewById(R.id.moreTopDragGridView);
		mMoreTopGridView = (GridView)findViewById(R.id.moreTopGridView);
		moreSearchLayout = (RelativeLayout)findViewById(R.id.moreSearchLayout);
		
		moreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Estimates scroll distance in pixels as first position times first-row height
				// plus how far that row has moved above the top, e.g. position 2, height 300, top
				// -50 gives 650. Rows are assumed to be as tall as the first child.
				int itemPaddingTop = moreListView.getFirstVisiblePosition();   
				View item = moreListView.getChildAt(0);  
				int itemPaddingBottom = 0;  
				int itemHeight = 0;  
				if (item != null) {  
					itemPaddingBottom = - item.getTop();  
					itemHeight = item.getHeight();  
				}  
				int distance = itemPaddingTop * itemHeight + itemPaddingBottom;  
				int topLayoutHeight = mTopLayout.getHeight();  
				int itemHeight_top = 0;  
				if (item != null) {  
					itemHeight_top = item.getHeight();  
				}  
				// Fade range, e.g. row 300 and top bar 120 give x = 180, so a distance of 90
				// yields alpha 0.5.
				int x = Math.abs(itemHeight_top - topLayoutHeight) ;  
				// Both heights are 0 before the first layout pass, so nothing is faded until the
				// views have been measured.
				if (topLayoutHeight != 0 && itemHeight_top != 0) {
					if(distance < x){
						float alpha = (float)distance/(float)x;
						// Alpha is snapped near its ends so the exact alpha == 0 test below can be
						// reached.
						if(alpha > 0.99){
							alpha = 1;
						}
						if(alpha < 0.01){
							alpha = 0;
						}
						mTopLayout.setAlpha(alpha);
						
						// A fully transparent top bar is hidden and the row animation stopped.
						if (alpha == 0) {
							if(mTopLayout.getVisibility() != View.INVISIBLE){
								mTopLayout.setVisibility(View.INVISIBLE);
							}
							cancelAnimation();
						}else {
							//--------------------------------------------animation-------------------------
							if(mTopLayout.getVisibility() != View.VISIBLE){
								mTopLayout.setVisibility(View.VISIBLE);
							}
							// The animation is created once and reused until cancelAnimation drops
							// it.
							if(scrollAnimation == null){
								// Plays the animation at the point given by the current scroll alpha
								AnimationSet set = new AnimationSet(true){

									// Ignores the clock and maps scrollAlpha onto the set's time
									// span, so the scroll position drives the frame: with
									// scrollAlpha 0.5 and duration 5000 the frame is taken at
									// start + 2500. Note that the local named duration holds the
									// end time.
									@Override
									public boolean getTransformation(
											long currentTime,
											Transformation outTransformation) {
										long startOffset = getStartTime();
										long duration = getStartTime() + getDuration();
										int firstItemPaddingTop = moreListView.getFirstVisiblePosition();
										View firstItem = moreListView.getChildAt(0);
										int firstItemPaddingBottom = 0;
										if(firstItem != null){
											firstItemPaddingBottom = firstItem.getTop();
											int height = firstItem.getHeight();
										}
										long transTime = (long) (startOffset+(duration - startOffset)*scrollAlpha);
										lastAlpha = scrollAlpha;
										return super.getTransformation(transTime, outTransformation);
									}
								};
								// Moves the target down by up to 0.2 of the parent's height while
								// AlphaAnimation fades it from 1.0 to 0.3.
								TranslateAnimation translateAnimation = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, 0,
										Animation.RELATIVE_TO_PARENT, 0.2f);
								set.addAnimation(translateAnimation);
								set.addAnimation(new AlphaAnimation(1.0f, 0.3f));
								set.setFillAfter(false);
								set.setFillBefore(false);
								set.setDuration(5000);//时间随意，只要足够长就行
								scrollAnimation = set;
							}
							// Started on the first child view of the first visible row, which the
							// cast assumes is a ViewGroup.
							if(!scrollAnimation.hasStarted()){
								View child = moreListView.getChildAt(0);
								if(child != null){
									ViewGroup v = (ViewGroup)child;
									View image = v.getChildAt(0);
									image.startAnimation(scrollAnimation);
								}
							}
							
							//--------------------------------------------animation-------------------------
							scrollAlpha = alpha;
						}
					}else{
						if(mTopLayout.getVisibility() != View.VISIBLE){
							mTopLayout.setVisibility(View.VISIBLE);
						}
						cancelAnimation();
						mTopLayout.setAlpha(1);
					}
				}  
			}
		});
		mTopLayout.getAlpha();
		// The expanded top area is shown only while editing.
		mTopLayout_expaneded.setVisibility(View.GONE);
		moreSearchLayout.setOnClickListener(this);
		imgClose.setOnClickListener(this);
		textManger.setOnClickListener(this);

		// Must run after every findViewById above, since it fills the list, the top grid and the
		// top view.
		refreshGridAdapter();

		// Real-name state "2" hides the edit button; onResume and saveMyModules skip server sync
		// in the same state.
		if("2".equals(IpApplication.getInstance().getRealNameState())){
			textManger.setVisibility(View.GONE);
		}else{
			textManger.setVisibility(View.VISIBLE);
		}

		textTitle.setText("全部");

		updateStatusBar(findViewById(R.id.pop_layout), getResources().getColor(R.color.titlebar_bgcolor),	true);
	}
	
	AnimationSet scrollAnimation;
	float lastAlpha = 0;
	float scrollAlpha;

	@Override
	public void onResume() {
		super.onResume();
		// Request 2991 fetches the user's module keys; the reply is handled in the five-argument
		// onPostHandle.
		if(!"2".equals(IpApplication.getInstance().getRealNameState())){
			HashMap params = new HashMap();
			requestSender.sendEncryptedRequest(2991, params);
		}
	}

	/**
	 * Clears the animation only when a first row exists; with an empty list scrollAnimation is
	 * kept.
	 */
	final void cancelAnimation(){
		View v = moreListView.getChildAt(0);
		if(v != null){
			ViewGroup vg = (ViewGroup)v;
			View image = vg.getChildAt(0);
			image.clearAnimation();
			scrollAnimation = null;
		}
	}

	/**
	 * Builds groups from the JSON menu types: group 0 is "我的应用", then one group per entry titled
	 * by moduleName. A module joins each group whose title equals its class id. When moduleFlag
	 * matches no moduleName, a template group built from the city template's keys is appended last
	 * if it has modules. Any exception is logged and the groups built so far are returned.
	 */
	private List<CityGroup> getAllData(){
		List<CityGroup> groups = new ArrayList<CityGroup>();
		List<String> menuKeyList = null;
		List<CityMainName> menuNameList = null;
		CityGridDataProvider.getInstance();
		List<CityMainName> allModuleList = CityGridDataProvider.getAllModules(this);
		try{
			CityGroup group = new CityGroup();
			group.title = "我的应用";
			group.cities = new ArrayList<CityMainName>();

			boolean isTemplate = true;

			groups.add(group);
			
			String jsons = IpApplication.getInstance().getMenuTypes();
			JSONArray json = new JSONArray(jsons);
			for(int i=0;i<json.length();i++){
				JSONObject data = json.optJSONObject(i);
				String moduleName = data.optString("moduleName");
				String key = data.optString("moduleKey");
				CityGroup typeGroup = new CityGroup();
				typeGroup.title = moduleName;
				typeGroup.cities = new ArrayList<CityMainName>();
				groups.add(typeGroup);
				// A flag naming a real menu type disables the template group.
				if(moduleFlag != null && !"".equals(moduleFlag)){
					if(moduleName.equals(moduleFlag)){
						isTemplate = false;
					}
				}
			}
			CityGroup templateGroup = null;
			if(isTemplate){
				templateGroup = new CityGroup();//custom menu
				templateGroup.title = ""+moduleFlag;
				templateGroup.cities = new ArrayList<CityMainName>();
				menuKeyList = IpApplication.getInstance().getCityTempalte().getMenuKeys(""+moduleFlag);
				CityGridDataProvider.getInstance();
				menuNameList = CityGridDataProvider.getModulesByKeys(this,menuKeyList);
				// Template modules follow the order of the template's key list.
				for(int i=0;i<menuKeyList.size();i++){
					for(int j=0;j<menuNameList.size();j++){
						if(menuKeyList.get(i).equals(menuNameList.get(j).getKey())){
							templateGroup.cities.add(menuNameList.get(j));
						}
					}
				}
				if(menuNameList == null || menuNameList.size() <= 0){
					isTemplate = false;
				}
			}
			
			myModuleMap =new HashMap<String, CityMainName>();
			for(int i=0;i<allModuleList.size();i++){
				CityMainName cityName = allModuleList.get(i);
				String cityType = cityName.getCityClassid();
				if(isInMyModules(cityName.getKey())){
					myModuleMap.put(cityName.getKey(), allModuleList.get(i));
				}
				// Starts at 1 so the user's group is not filled by class id; modules whose class
				// id matches no title are left out of every category.
				for(int j=1;j<groups.size();j++){
					if(groups.get(j).title.equals(cityType)){			
						groups.get(j).cities.add(cityName);
					}
				}
			}
			
			//*****************************************************************更改我的应用的内容*******************************************************
			//查找myModuleList中的模块名称
			CityGridDataProvider.getInstance();
			// Fills the user's group in stored key order; removing each match means one fetched
			// module serves one key, e.g. keys [a,b,a] with modules [a,b] give [a,b].
			List<CityMainName> myModuleList = CityGridDataProvider.getModulesByKeys(this,myModuleKeys);
			for(int j=0;j<myModuleKeys.size();j++){
				for(int i=0;i<myModuleList.size();i++){
					if(myModuleKeys.get(j).equals(myModuleList.get(i).getKey())){
						group.cities.add(myModuleList.get(i));
						myModuleList.remove(i);
						break;
					}
				}
			}
			// Drops empty category groups, stepping i back to recheck the shifted index; group 0
			// stays even when empty.
			for(int i=1;i<groups.size();i++){
				if(groups.get(i).cities.size() == 0){
					groups.remove(i);
					i--;
				}
			}
			if(isTemplate){
				CityGridDataProvider.getInstance();
				List<CityMainName> moduleList =  CityGridDataProvider.getModuleList(this);
				for(int i=0;i<IpApplication.moduleList.size();i++){
					for(int j=0;j<moduleList.size();j++){
						CityModuleEntity cm = IpApplication.moduleList.get(i);
						"1".equals(cm.getMOUDLETYPE());
					}
				}
				
			}
			// Appended after the empty-group pass, so it is never removed there.
			if(isTemplate && templateGroup != null && templateGroup.cities.size() > 0){
				groups.add(templateGroup);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return groups;
	}

	/**
	 * With no menu types it uses eight fixed groups; class ids outside the known six titles fall
	 * into "其他". The user's group follows myModuleKeys order and skips keys without a module, e.g.
	 * "a,x,b" with x unknown gives [a,b].
	 */
	private List<CityGroup> buildGroups() {
		String menuTypes = IpApplication.getInstance().getMenuTypes();
		if (menuTypes != null && !menuTypes.equals("")) {
			return getAllData();
		}
		List<CityGroup> groups = new ArrayList<CityGroup>();
		CityGridDataProvider.getInstance();
		List<CityMainName> allModuleList = CityGridDataProvider.getAllModules(this);

		CityGroup myGroup = new CityGroup();
		myGroup.title = "我的应用";
		myGroup.cities = new ArrayList<CityMainName>();
		groups.add(myGroup);
		CityGroup trafficGroup = new CityGroup();
		trafficGroup.title = "交通";
		trafficGroup.cities = new ArrayList<CityMainName>();
		groups.add(trafficGroup);
		CityGroup cultureGroup = new CityGroup();
		cultureGroup.title = "文化";
		cultureGroup.cities = new ArrayList<CityMainName>();
		groups.add(cultureGroup);
		CityGroup wealthGroup = new CityGroup();
		wealthGroup.title = "财富";
		wealthGroup.cities = new ArrayList<CityMainName>();
		groups.add(wealthGroup);
		CityGroup healthGroup = new CityGroup();
		healthGroup.title = "健康";
		healthGroup.cities = new ArrayList<CityMainName>();
		groups.add(healthGroup);
		CityGroup publicInterestGroup = new CityGroup();
		publicInterestGroup.title = "公益";
		publicInterestGroup.cities = new ArrayList<CityMainName>();
		groups.add(publicInterestGroup);
		CityGroup goverGroup = new CityGroup();
		goverGroup.title = "政务";
		goverGroup.cities = new ArrayList<CityMainName>();
		groups.add(goverGroup);
		CityGroup otherGroup = new CityGroup();
		otherGroup.title = "其他";
		otherGroup.cities = new ArrayList<CityMainName>();
		groups.add(otherGroup);

		myModuleMap = new HashMap<String, CityMainName>();
		for(int i=0;i<allModuleList.size();i++){
			String cityType = allModuleList.get(i).getCityClassid();
			if(isInMyModules(allModuleList.get(i).getKey())){
				myModuleMap.put(allModuleList.get(i).getKey(), allModuleList.get(i));
			}
			if("财富".equals(cityType)){
				wealthGroup.cities.add(allModuleList.get(i));
			}else if("公益".equals(cityType)){
				publicInterestGroup.cities.add(allModuleList.get(i));
			}else if("健康".equals(cityType)){
				healthGroup.cities.add(allModuleList.get(i));
			}else if("交通".equals(cityType)){
				trafficGroup.cities.add(allModuleList.get(i));
			}else if("其他".equals(cityType)){
				otherGroup.cities.add(allModuleList.get(i));
			}else if("文化".equals(cityType)){
				cultureGroup.cities.add(allModuleList.get(i));
			}else if("政务".equals(cityType)){
				goverGroup.cities.add(allModuleList.get(i));
			}else{
				otherGroup.cities.add(allModuleList.get(i));
			}
		}
		for(int i=0;i<myModuleKeys.size();i++){
			if(myModuleMap.containsKey(myModuleKeys.get(i)) && myModuleMap.get(myModuleKeys.get(i)) != null){
				myGroup.cities.add(myModuleMap.get(myModuleKeys.get(i)));
			}
		}
		return groups;
	}

	/**
	 * Builds the groups and remembers the position of the group matching the module flag.
	 */
	private List<CityGroup> loadGroups() {
		if (moduleFlag != null && !"".equals(moduleFlag)) {
			List<CityGroup> groups = buildGroups();
			for (int i = 0; i < groups.size(); i++) {
				if (moduleFlag.equals(groups.get(i).title)) {
					topVisiblePosition = i;
				}
			}
			return buildGroups();
		}
		return buildGroups();
	}

	/**
	 * Linear scan of the stored keys; key must be non-null because equals is called on it.
	 */
	private boolean isInMyModules(String key){
		for(int i=0;i<myModuleKeys.size();i++){
			if(key.equals(myModuleKeys.get(i))){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		switch (id) {
			case R.id.moreSearchLayout:
				Intent search = new Intent(this,ModuleSearchActivity.class);
				startActivity(search);
				break;
			// Closing while editing first ends edit mode through closeOrExit instead of leaving.
			case R.id.imgClose:
			case R.id.blank:
				closeOrExit();
				break;
			case R.id.textManger:
				toggleEditMode();
				break;
			default:
				break;
		}
	}

	/**
	 * 我的应用编辑按钮的动作
	 */
	private void toggleEditMode() {
		// Does nothing until refreshGridAdapter has created the adapter.
		if(gridAdapter!=null&&textManger!=null){
			boolean editing = gridAdapter.editMode;

			if (editing) {
				mTopLayout_expaneded.setVisibility(View.GONE);
				textManger.setText(editText);
				// Leaving edit mode is what saves the list.
				saveMyModules();
			} else {
				mTopLayout_expaneded.setVisibility(View.VISIBLE);
				textManger.setText("完成");
			}

			 editing = !editing;
			gridAdapter.editMode = editing;
			gridAdapter.notifyDataSetChanged();
			// Rebuilds the top grid so its adapter picks up the new edit flag.
			setupTopGrid();
		}
	}

	@Override
	public void onBackPressed() {
		closeOrExit();
	}

	private void closeOrExit() {
		// Relies on gridAdapter being set in onCreate.
		if (gridAdapter.editMode) {
			saveMyModules();
			toggleEditMode();
		} else {
			// Outside edit mode the cell cache is emptied and the screen slides out to the right.
			CellCache.getInstance().clearAll();
			finish();
			overridePendingTransition(0, R.anim.new_base_slide_right_out);
		}
	}

	// The save's reply (2992) comes through this overload.
	@Override
	protected void onPostHandle(int type, Object result, boolean handleResult, int code) {
		super.onPostHandle(type, result, handleResult, code);
		// Only a successful save clears the flag; after a failure it stays set, so the next 2991
		// reply sends the stored list again.
		if (handleResult && type == 2992) {
			menuSavePending = false;
		}
	}

	@Override
	public void onPostHandle(int type, Object result,
								boolean handleResult, int code, String msg) {
		super.onPostHandle(type, result, handleResult, code, msg);
		// Any open popup dialog is closed when a reply arrives, whatever its outcome.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (handleResult) {
			switch (type) {
				case 2623:
					// Successful 2623 reply: saves the menu version, indexes each module by its
					// KEY in IpApplication.moduleMap, replaces IpApplication.moduleList and
					// rebuilds the screen.
					CityModuleList data = (CityModuleList)result;
					if(data != null && data.getModuleList() != null){
						if(data.getMenuVersion() != null){
							PreferenceStore.getInstance(this).putString("menuVersion", data.getMenuVersion());
						}
						List<CityModuleEntity> cmList = data.getModuleList();
						for(int i=0;i<cmList.size();i++){
							IpApplication.moduleMap.put(cmList.get(i).getKEY(), cmList.get(i));
						}
						IpApplication.moduleList = cmList;
						refreshGridAdapter();
					}
					break;
				case 2991:
					JSONObject json = (JSONObject)result;
					String data1 = json.optString("menuKey");
					// While a local save has not reached the server, the stored list is sent again.
					// Otherwise, if the response has no menuKey, optString yields "", which still replaces a
					// non-empty stored list. The value must be stored before refreshGridAdapter,
					// because that method reads it back from storage.
					if(menuSavePending){
						// The flag stays set until a 2992 reply succeeds.
						HashMap<String, String> hashParam = new HashMap<String, String>();
						hashParam.put("menuKey", IpApplication.getInstance().getSPData("more_my"));
						requestSender.sendEncryptedRequest(2992, hashParam);
					}else if(!data1.equals(IpApplication.getInstance().getSPData("more_my"))){
						myModuleKeys.clear();
						IpApplication.getInstance().setSPData("more_my", data1);
						refreshGridAdapter();
					}
					break;
			}
		}
	}


	/**
	 * Replaces the list adapter with one built from the stored keys, and re-runs toggleEditMode
	 * when the old adapter was editing so the screen stays in edit mode.
	 */
	private void refreshGridAdapter() {
		boolean wasEditing = gridAdapter != null ? gridAdapter.editMode : false;
		String myModules = IpApplication.getInstance().getSPData("more_my");
		// "a,b" gives [a,b]; an empty stored string gives one empty key, which matches no module.
		String[] myModuleArray = myModules.split(",");
		myModuleKeys.clear();
		for (int i = 0; i < myModuleArray.length; i++) {
			myModuleKeys.add(myModuleArray[i]);
		}
		gridAdapter = new MoreAdapter(this, this,loadGroups(), mHandler, textManger);
		moreListView.setAdapter(gridAdapter);
		// Scrolls to the chosen group, placed 182 pixels below the list top.
		moreListView.setSelectionFromTop(topVisiblePosition, 182);
		// Publishes the current adapter app-wide; onDestroy withdraws it.
		IpApplication.getInstance().setMoreAdapter(gridAdapter);
		setupTopGrid();
		if(wasEditing)
			toggleEditMode();
	}

	/**
	 * Builds the drag grid over the adapter's myAppsGroup, registers that grid with the list
	 * adapter and copies its edit flag. A tap removes that item through removeItem, passing the
	 * view's tag. The top view gets a MoreTopAdapter over the same cities list. Must run after
	 * every adapter rebuild and edit toggle.
	 */
	private void setupTopGrid(){
		CityGroup cityGroup = gridAdapter.myAppsGroup;
		MoreGridAdapter mGridAdapter = new MoreGridAdapter(this, this,cityGroup,cityGroup,gridAdapter);
		mMoreTopDragGridView.setAdapter(mGridAdapter);
		gridAdapter.setMyDragGrid(mMoreTopDragGridView, mGridAdapter);
		gridAdapter.initDragGridItem(mMoreTopDragGridView, mGridAdapter);
		mGridAdapter.editMode = gridAdapter.editMode;
		MoreTopAdapter topAdapter = new MoreTopAdapter(this,cityGroup.cities);
			mMoreTopDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Tracker.onItemClick(parent, view, position, id);
					gridAdapter.removeItem(position,cityGroup.cities,view.getTag());
				}
			});

		mTopView.setAdapter(topAdapter);
	}

	@Override
	public void onDestroy() {
		// Clears the app-wide reference only if it still points at this screen's adapter.
		if (gridAdapter.equals(IpApplication.getInstance().getMoreAdapter())) {
			IpApplication.getInstance().setMoreAdapter(null);
		}
		super.onDestroy();
	}

	/**
	 * save my module, send request
	 */
	private void saveMyModules() {
		// Skipped in real-name state "2", before an adapter exists, or when nothing was changed.
		if (!"2".equals(IpApplication.getInstance().getRealNameState())){
			if (gridAdapter != null) {
				if(gridAdapter.itemChanged){
					String myModules = "";

					// Joins group 0's keys with commas, e.g. [a,b,c] gives "a,b,c" and an empty
					// group gives "".
					List<CityMainName> cityList = gridAdapter.groups.get(0).cities;
					for(int i=0;i<cityList.size();i++){
						if(i == cityList.size() - 1){
							myModules += (cityList.get(i).getKey());
						}else{
							myModules += (cityList.get(i).getKey()+",");
						}
					}

					// Stored locally first so refreshGridAdapter and the 2991 resend read the new
					// list.
					IpApplication.getInstance().setSPData("more_my", myModules);
					HashMap<String, String> hashParam = new HashMap<String, String>();
					hashParam.put("menuKey", myModules);
					// Set before sending, so a 2991 reply that arrives before this save succeeds
					// resends this list instead of replacing it.
					menuSavePending = true;
					requestSender.sendEncryptedRequest(2992, hashParam);
				}

			}
		}
	}
}
