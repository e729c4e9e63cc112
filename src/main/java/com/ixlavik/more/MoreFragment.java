/*
 * Shows every app module grouped by category under a leading "my apps" group, and lets the user
 * reorder or remove entries in an edit mode. The user's choice is kept as a comma-separated key
 * list in the "more_my" preference. refreshMyModules is the single rebuild path: it parses that
 * preference, builds the groups, and replaces both the list adapter and the drag-grid adapters.
 * Request 2991 fetches the server's key list on each resume and request 2992 uploads a local save;
 * menuSavePending links the two so an unconfirmed save is resent rather than overwritten.
 * Scrolling the list fades the top bar in and drives an animation on the first row.
 */
package com.ixlavik.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.search.ModuleSearchActivity;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.citygrid.CityGridDataProvider;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal_demo.model.CityGroup;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.more.view.DragGrid;
import com.ixlavik.more.view.MoreTopView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreateView must run before any other member is used, since it creates netClient, myModuleKeys
 * and every view field that the refresh, edit and scroll code dereference.
 */
public class MoreFragment extends BaseFragment implements
		View.OnClickListener {

	RelativeLayout expandedTopLayout;
	RelativeLayout topLayout;
	private TextView titleText;
	private TextView editButton;
	private ImageView closeImage;

	ListView listView;
	/**
	 * Replaced on every refreshMyModules call; its editMode, itemChanged, groups and myAppsGroup
	 * members are read here as the live state of the screen.
	 */
	private MoreAdapter adapter;
	private RequestSender netClient;
	private RelativeLayout searchLayout;
	/**
	 * Ordered keys of the user's apps, parsed from the "more_my" preference; the same list
	 * instance is cleared and refilled after onCreateView creates it.
	 */
	private List<String> myModuleKeys;

	GridView topGridView;

	// 记住顶部选中的分类
	private String selectedModule;
	// 选中分类在列表中的位置
	private int scrollPosition = 0;
	/**
	 * Maps each city key found in myModuleKeys to its entry; rebuilt by both group loaders and
	 * used by loadDefaultGroups to fill the my-apps group in key order.
	 */
	private Map<String, CityMainName> cityMap;
	/**
	 * Edit button label loaded from resources, restored whenever edit mode is left.
	 */
	private String editText;
	// 本地保存的我的应用尚未同步到服务器
	private boolean menuSavePending = false;

	MoreTopView topView;

	/** 列表首项的滚动动画. */
	AnimationSet scrollAnimation;
	/**
	 * Latest top-bar alpha, from 0 to 1, which the scroll animation's overridden getTransformation
	 * turns into an animation time.
	 */
	float animationProgress;

	/**
	 * Set to the progress value each time the animation computes a frame.
	 */
	float lastProgress = 0;
	
	/**
	 * Drag grid of the user's apps in the expanded top layout; its adapter is recreated in
	 * refreshTopGrid.
	 */
	DragGrid dragGrid;

	public static MoreFragment newInstance() {
		MoreFragment f = new MoreFragment();
		return f;
	}
	
	/**
	 * Stops the animation on the first child of the first visible list row and drops the set so
	 * updateTopLayout builds a fresh one; with no visible row nothing is cleared and the set is
	 * kept.
	 */
	final void cancelAnimation(){
		View groupView = listView.getChildAt(0);		
		if(groupView != null){
			View cityView = ((ViewGroup)groupView).getChildAt(0);
			cityView.clearAnimation();
			scrollAnimation = null;
		}
	}

	/**
	 * Index 0 is my apps, then comes one group per menu-type JSON entry titled by its moduleName
	 * and filled with every city whose class id equals that title. Any exception is printed and
	 * the groups built so far are returned, so a menu string that fails to parse leaves only the
	 * my-apps group.
	 */
	private List<CityGroup> loadModuleGroups() {
		List<CityGroup> groups = new ArrayList<CityGroup>();
		CityGridDataProvider.init();
		List<CityMainName> allCity = CityGridDataProvider
				.getAllCities(IpApplication.getInstance());
		try {
			CityGroup myModuleGroup = new CityGroup();
			myModuleGroup.title = "我的应用";
			myModuleGroup.cities = new ArrayList<CityMainName>();
			groups.add(myModuleGroup);
			
			String menu_types = IpApplication.getInstance().getMenuTypes();
			JSONArray jArray = new JSONArray(menu_types);
			boolean isModuleNone = true;
			for (int j = 0; j < jArray.length(); j++) {
				JSONObject jObj = jArray.optJSONObject(j);
				String moduleName = jObj.optString("moduleName");
				String moduleKey = jObj.optString("moduleKey");
				CityGroup group = new CityGroup();
				group.title = moduleName;
				group.cities = new ArrayList<CityMainName>();
				groups.add(group);
				if (this.selectedModule != null
						&& !"".equals(this.selectedModule)) {
					if (moduleName.equals(this.selectedModule)) {
						isModuleNone = false;
					}
				}
			}
			//判断是否需要添加特定分类
			boolean isSelectedModuleExits = true;
			CityGroup specialGroup = null;
			// This branch runs when selectedModule matches no moduleName, which includes a null or
			// empty selectedModule.
			if (isModuleNone) {
				specialGroup = new CityGroup();
				specialGroup.title = this.selectedModule + "";
				specialGroup.cities = new ArrayList<CityMainName>();
				List<String> moduleKeys = IpApplication.getInstance()
						.getCityTempalte().getCityKeys(selectedModule + "");
				CityGridDataProvider.init();
				List<CityMainName> citys = CityGridDataProvider
						.getCitiesByKeys(IpApplication.getInstance(),
								moduleKeys);
				// Orders the special group by the template's key order, not the provider's: keys
				// [k1, k2] with citys [k2, k1] give cities [k1, k2].
				for (int i = 0; i < moduleKeys.size(); i++) {
					for (int j = 0; j < citys.size(); j++) {
						if (moduleKeys.get(i).equals(
								citys.get(j).getKey())) {
							specialGroup.cities.add(
									citys.get(j));
						}
					}
				}
				if (citys != null && citys.size() > 0) {
					isSelectedModuleExits = true;
				} else {
					isSelectedModuleExits = false;
				}
			} else {
				isSelectedModuleExits = false;
			}
			cityMap = new HashMap<String, CityMainName>();
			for (int j = 0; j < allCity.size(); j++) {
				CityMainName city = allCity.get(j);
				String moduleName = city.getCityClassid();

				// cityMap only collects cities the user has in my apps, while every city is also
				// placed in each category group whose title equals its class id, starting at index
				// 1 so my apps is never matched by title.
				if (isInMyModules(city.getKey())) {
					cityMap.put(city.getKey(), allCity.get(j));
				}
				for (int i = 1; i < groups.size(); i++) {
					if (groups.get(i).title.equals(moduleName)) {
						groups.get(i).cities.add(city);
					}
				}
			}
			// 加载我的应用功能
			CityGridDataProvider.init();
			List<CityMainName> myModule = CityGridDataProvider
					.getCitiesByKeys(getActivity(), myModuleKeys);
			// Fills my apps in myModuleKeys order; removing each matched city means a repeated key
			// is matched once per returned city, so keys [a, a] with one city a add it once.
			for (int i = 0; i < myModuleKeys.size(); i++) {
				for (int j = 0; j < myModule.size(); j++) {
					if (myModuleKeys.get(i).equals(
							myModule.get(j).getKey())) {
						myModuleGroup.cities.add(myModule.get(j));
						myModule.remove(j);
						break;
					}
				}
			}
			// 看看那个应用是0个，需要删除
			for (int i = 1; i < groups.size(); i++) {
				if (groups.get(i).cities.size() == 0) {
					groups.remove(i);
					i --;
				}
			}
			//添加特定分组
			if(isSelectedModuleExits) {
				CityGridDataProvider.init();
				List<CityMainName> allCityMainName = CityGridDataProvider
						.getCityNames(IpApplication.getInstance());
				for (int i = 0; i < IpApplication.moduleList.size(); i++) {
					for (int j = 0; j < allCityMainName.size(); j++) {
						"1".equals(IpApplication.moduleList.get(i)
								.getMOUDLETYPE());
					}
				}
			}
			// The special group is appended last, and only when the provider returned cities for
			// the template keys and at least one of them matched a key.
			if (isSelectedModuleExits && specialGroup != null && specialGroup.cities.size() > 0) {
				groups.add(specialGroup);
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible rebuilds from the stored keys once attached; being hidden while editing
		// leaves edit mode through toggleEditMode, which also saves.
		if(isVisibleToUser) {
			if(isAdded()) {
				refreshMyModules();
			}
		} else {
			//取消编辑状态
			if(adapter != null && adapter.editMode) {
				toggleEditMode();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Map<String, String> params = new HashMap<String, String>();
		// Each resume asks the server for the stored key list; the reply is handled in the
		// five-argument onPostHandle.
		netClient.sendEncryptedRequest(2991, params);

	}
	
	/**
	 * EventBus calls this on the main thread for a sync event while the fragment is registered
	 * between onStart and onStop; exceptions from the rebuild are printed and dropped.
	 */
	public void onEventMainThread(DataSyncManager.SyncTask.SyncEvent event) {
		try {
			if(isAdded()) {
				refreshMyModules();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		EventBus.getDefault().register(this);
		
		// Puts this fragment's adapter back as the application's current one each time it starts,
		// once a refresh has created it.
		if(adapter != null) {
			IpApplication.getInstance().setMoreAdapter(adapter);
		}
		
		super.onStart();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * Without menu types, builds eight fixed category groups after my apps, and a city whose class
	 * id matches none of them goes to 其他. Unlike loadModuleGroups, empty groups are kept and my
	 * apps is filled through cityMap, so a key repeated in myModuleKeys adds its city each time.
	 */
	private List<CityGroup> loadDefaultGroups() {
		String menu_types = IpApplication.getInstance().getMenuTypes();
		if (menu_types != null && !menu_types.equals("")) {
			return loadModuleGroups();
		}
		List<CityGroup> groups = new ArrayList<CityGroup>();
		CityGridDataProvider.init();
		List<CityMainName> allCity = CityGridDataProvider
				.getAllCities(IpApplication.getInstance());
		CityGroup myModuleGroup = new CityGroup();
		myModuleGroup.title = "我的应用";
		myModuleGroup.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup);
		CityGroup myModuleGroup1 = new CityGroup();
		myModuleGroup1.title = "交通";
		myModuleGroup1.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup1);
		CityGroup myModuleGroup2 = new CityGroup();
		myModuleGroup2.title = "文化";
		myModuleGroup2.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup2);
		CityGroup myModuleGroup3 = new CityGroup();
		myModuleGroup3.title = "财富";
		myModuleGroup3.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup3);
		CityGroup myModuleGroup4 = new CityGroup();
		myModuleGroup4.title = "健康";
		myModuleGroup4.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup4);
		CityGroup myModuleGroup5 = new CityGroup();
		myModuleGroup5.title = "公益";
		myModuleGroup5.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup5);
		CityGroup myModuleGroup6 = new CityGroup();
		myModuleGroup6.title = "政务";
		myModuleGroup6.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup6);
		CityGroup myModuleGroup7 = new CityGroup();
		myModuleGroup7.title = "其他";
		myModuleGroup7.cities = new ArrayList<CityMainName>();
		groups.add(myModuleGroup7);
		cityMap = new HashMap<String, CityMainName>();
		for (int j = 0; j < allCity.size(); j++) {
			String moduleName = allCity.get(j).getCityClassid();
			if (isInMyModules(allCity.get(j).getKey())) {
				cityMap.put(allCity.get(j).getKey(), allCity.get(j));
			}
			if (("财富").equals(moduleName)) {
				myModuleGroup3.cities.add(allCity.get(j));
			} else if (("公益").equals(moduleName)) {
				myModuleGroup5.cities.add(allCity.get(j));
			} else if (("健康").equals(moduleName)) {
				myModuleGroup4.cities.add(allCity.get(j));
			} else if (("交通").equals(moduleName)) {
				myModuleGroup1.cities.add(allCity.get(j));
			} else if (("其他").equals(moduleName)) {
				myModuleGroup7.cities.add(allCity.get(j));
			} else if (("文化").equals(moduleName)) {
				myModuleGroup2.cities.add(allCity.get(j));
			} else if (("政务").equals(moduleName)) {
				myModuleGroup6.cities.add(allCity.get(j));
			} else {
				myModuleGroup7.cities.add(allCity.get(j));
			}
		}
		for (int i = 0; i < myModuleKeys.size(); i++) {
			if (cityMap.containsKey(myModuleKeys.get(i))) {
				if (cityMap.get(myModuleKeys.get(i)) != null) {
					myModuleGroup.cities.add(
							cityMap.get(myModuleKeys.get(i)));
				}
			}
		}
		return groups;
	}

	private List<CityGroup> buildGroupsForSelection() {
		// With a selected module, scrollPosition becomes the index of the last group whose title
		// equals it before a freshly built list is returned; otherwise scrollPosition keeps its
		// previous value.
		if (selectedModule != null && !"".equals(selectedModule)) {
			// 找出选中分类所在的位置
			List<CityGroup> cityGroups = loadDefaultGroups();
			for (int i = 0; i < cityGroups.size(); i++) {
				if (selectedModule.equals(cityGroups.get(i).title)) {
					scrollPosition = i;
				}
			}
			return loadDefaultGroups();
		} else {
			return loadDefaultGroups();
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.blank:
		case R.id.imgClose:
			// Tapping blank space or the close image only leaves edit mode: it restores the label,
			// notifies and saves, but unlike toggleEditMode it neither hides the expanded top
			// layout nor rebuilds the top grid.
			boolean editMode = adapter.editMode;// 记录是否编辑状态
			if (editMode) {
				editButton.setText(editText);
				editMode = !editMode;
				adapter.editMode = editMode;
				adapter.notifyDataSetChanged();
				saveMyModules();
			}
			break;
		case R.id.textManger:
			//编辑模式分组		
			toggleEditMode();
			break;
		case R.id.moreSearchLayout:
			startActivity(new Intent(getActivity(), ModuleSearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	/* 切换编辑状态 */
	private void toggleEditMode() {
		
		// Returns quietly when called before onCreateView has found the button or a refresh has
		// created the adapter.
		if(adapter == null || editButton == null) {
			return;
		}

		// Leaving edit mode saves before the flag flips, so saveMyModules still sees the edited
		// groups; refreshTopGrid runs last so the grid adapter copies the new mode.
		boolean editMode = adapter.editMode;
		if (editMode) {
			if (adapter != null) {
				
				// 退出时保存我的模块
				expandedTopLayout.setVisibility(View.GONE);
				editButton.setText(editText);
				saveMyModules();
			}
		} else {
			
			expandedTopLayout.setVisibility(View.VISIBLE);
			editButton.setText("完成");
		}
		editMode = !editMode;
		adapter.editMode = editMode;
		adapter.notifyDataSetChanged();
		refreshTopGrid();
	}

	// The save's reply (2992) comes through this overload.
	@Override
	protected void onPostHandle(int requestCode, Object resultObject, boolean result, int errorCode) {
		super.onPostHandle(requestCode, resultObject, result, errorCode);
		// Only a successful 2992 reply clears the pending flag; a failed one leaves it set, so the
		// next 2991 reply resends the stored keys.
		if (result && requestCode == 2992) {
			menuSavePending = false;
		}
	}

	@Override
	public void onPostHandle(int requestCode, Object resultObject,
			boolean result, int errorCode, String errorMessage) {
		super.onPostHandle(requestCode, resultObject, result, errorCode,
				errorMessage);
		// Any open popup dialog is dismissed for every reply, success or failure.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		
		// Failed replies end here without further handling.
		if (!result) {
			switch (requestCode) {
			case 2991:
				break;
			default:
				getActivity();
				break;
			}
			return;
		}
		switch (requestCode) {
		case 2991: {
			JSONObject dataJO = (JSONObject) resultObject;
			// A missing menuKey reads as an empty string and is compared like any other value.
			String currentMenu = dataJO.optString("menuKey");
			// While a local save has not reached the server, the stored "more_my" value is sent
			// again; otherwise the local list is replaced and rebuilt only when the server key
			// differs from the stored "more_my" value.
			if(menuSavePending) {
				Map<String, String> retryParams = new HashMap<String, String>();
				retryParams.put("menuKey", IpApplication.getInstance().getSPData("more_my"));
				netClient.sendEncryptedRequest(2992, retryParams);
			} else if(!currentMenu.equals(IpApplication.getInstance().getSPData("more_my"))) {
				// refreshMyModules right after refills myModuleKeys from the newly stored value.
				myModuleKeys.clear();
				IpApplication.getInstance().setSPData("more_my", currentMenu);
				refreshMyModules();
			}
			break;
		}
		case 2623: {
			// Keeps the menu version when present, indexes each module by its KEY in the
			// application's shared map, replaces the shared module list, then rebuilds; a null
			// result or null module list leaves all of these untouched.
			CityModuleList cityModuleList = (CityModuleList) resultObject;
			if (cityModuleList != null && cityModuleList.getModuleList() != null) {
				if (cityModuleList.getMenuVersion() != null) {
					PreferenceStore.getInstance(IpApplication.getInstance())
							.put("menuVersion",
									cityModuleList.getMenuVersion());
				}
				List<CityModuleEntity> cityModuleList2 = cityModuleList
						.getModuleList();
				for (int i = 0; i < cityModuleList2.size(); i++) {
					IpApplication.moduleMap.put(
							cityModuleList2.get(i).getKEY(),
							cityModuleList2.get(i));
				}
				IpApplication.moduleList = cityModuleList2;
				refreshMyModules();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Linear search with exact string equality, called once per city by both loaders.
	 */
	private boolean isInMyModules(String module) {
		for (int i = 0; i < myModuleKeys.size(); i++) {
			if (module.equals(myModuleKeys.get(i))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * The stored value is split on commas, so "a,b,c" gives keys [a, b, c] and an empty string
	 * gives one empty key. A new MoreAdapter replaces the old one, the list jumps to
	 * scrollPosition with that row 182 pixels below the list top, and the adapter becomes the
	 * application's current one.
	 */
	@SuppressWarnings("unchecked")
	private void refreshMyModules() {
		//记住刷新之前的编辑模式
		boolean isEditMode = adapter != null?adapter.editMode:false;
		String myTemp = IpApplication.getInstance().getSPData("more_my");
		String[] myArray = myTemp.split(",");
		myModuleKeys.clear();
		for (int i = 0; i < myArray.length; i++) {
			myModuleKeys.add(myArray[i]);
		}
		adapter = new MoreAdapter((BaseActivity) getActivity(), getActivity(),
				buildGroupsForSelection(), mHandler, editButton);
		this.listView.setAdapter(adapter);
		this.listView.setSelectionFromTop(scrollPosition, 182);
		IpApplication.getInstance().setMoreAdapter(adapter);

		//设置顶部TopGridView适配
		refreshTopGrid();

		//恢复刷新之前的编辑模式
		if(isEditMode) {
			// toggleEditMode flips whichever mode the new adapter starts in and runs
			// refreshTopGrid again.
			toggleEditMode();
		}
	}
	
	/* 设置顶部TopGridView适配 */
	private void refreshTopGrid() {

		// Requires a non-null adapter. The drag grid and the top view both display
		// myAppsGroup.cities, and the grid adapter is handed back to the list adapter so edits on
		// either side reach the other.
		final CityGroup myAppsGroup = adapter.myAppsGroup;
		MoreGridAdapter gridAdapter = new MoreGridAdapter(
				(BaseActivity) getActivity(),
				getActivity(),
				myAppsGroup, myAppsGroup, adapter);
		dragGrid.setAdapter(gridAdapter);
		adapter.setMyDragGrid(dragGrid, gridAdapter);
		adapter.initDragGridItem(dragGrid, gridAdapter);
		gridAdapter.editMode = adapter.editMode;
		MoreTopAdapter topDragGridViewAdapter = new MoreTopAdapter(
				getActivity(), myAppsGroup.cities);
		dragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// Tapping a grid cell asks the list adapter to remove that position from my apps,
				// passing along the cell view's tag.
				adapter.removeItem(position,
						myAppsGroup.cities,
						view.getTag());
			}
		});
		topView.setAdapter(topDragGridViewAdapter);
	}

	@Override
	public void onDestroy() {
		
		// Clears the application's reference only when it still points at this fragment's adapter,
		// so an adapter registered by another instance is kept; adapter is dereferenced, so
		// onCreateView must have run.
		if(adapter.equals(IpApplication.getInstance().getMoreAdapter())) {
			IpApplication.getInstance().setMoreAdapter(null);
		}
		super.onDestroy();
	}

	private void saveMyModules() {
		// In real-name state "2" nothing is saved, matching the hidden edit button in
		// onCreateView; a save also needs an adapter whose itemChanged flag is set.
		if("2".equals(IpApplication.getInstance().getRealNameState())){
			return;
		}
		// 判断标记位
		if(adapter == null ||!(adapter.itemChanged)) {
			return;
		}
		// Joins group 0's keys in display order with commas and no trailing comma: keys a, b, c
		// give "a,b,c", and an empty group gives an empty string.
		List<CityMainName> allShowCityNames = adapter.groups.get(0).cities;
		String cityKeys = "";
		for (int i = 0; i < allShowCityNames.size(); i++) {
			if (i == (allShowCityNames.size() - 1)) {
				cityKeys += allShowCityNames.get(i).getKey();
			} else {
				cityKeys += allShowCityNames.get(i).getKey() + ",";
			}
		}
		// The preference is written before the upload, and the pending flag is set before sending,
		// so a 2991 reply arriving first resends instead of overwriting the local list.
		IpApplication.getInstance().setSPData("more_my", cityKeys);

		// 同步到服务器
		Map<String, String> params = new HashMap<String, String>();
		params.put("menuKey", cityKeys);
		menuSavePending = true;
		netClient.sendEncryptedRequest(2992, params);
	}
	
	// 根据列表首项的滚动位置调整顶部栏的透明度和动画
	private void updateTopLayout() {
		// GroupView所处位置
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int groupViewTop = 0;
		View groupView = listView.getChildAt(0);
		if(groupView != null){
			// Approximates the scrolled distance as rows above times the first row's height plus
			// how far that row sits above the list top: position 0 with top -225 gives 225.
			groupViewTop = firstVisiblePosition * groupView.getHeight() - groupView.getTop();
		}
		int topLayoutHeight = topLayout.getHeight();
		int groupHeight = groupView != null ? groupView.getHeight() : 0;
		// The fade spans the difference between the first row's height and the top bar's: 600 and
		// 150 give 450, so 225 pixels of scroll make alpha 0.5.
		int displayHeight = Math.abs(groupHeight - topLayoutHeight);

		// Does nothing until both views have been laid out and report a height.
		if(topLayoutHeight != 0 && groupHeight != 0){
			if(groupViewTop < displayHeight){
				float alpha = (float) groupViewTop / (displayHeight);
				// Values within 0.01 of either end snap to 0 or 1 so the bar reaches fully hidden
				// or fully shown.
				alpha = alpha > 0.99 ? 1f : alpha;
				alpha = alpha < 0.01 ? 0f : alpha;
				topLayout.setAlpha(alpha);
				if(alpha == 0){
					if(topLayout.getVisibility() != View.INVISIBLE){
						topLayout.setVisibility(View.INVISIBLE);
					}
					cancelAnimation();
				}else{
					if(topLayout.getVisibility() != View.VISIBLE){
						topLayout.setVisibility(View.VISIBLE);
					}
					if(scrollAnimation == null){
						// Built once and reused until cancelAnimation drops it.
						AnimationSet aniSet = new AnimationSet(true) {
							// 按滚动进度换算动画时间
							@Override
							public boolean getTransformation(
									long currentTime, Transformation t) {
								long b = getStartTime();
								long d = getStartTime() + getDuration();
								listView.getFirstVisiblePosition();
								View groupView = listView.getChildAt(0);
								if(groupView != null){
									groupView.getTop();
									groupView.getHeight();
								}
								long c;
								// Ignores the clock: frame time is the start plus the duration
								// scaled by animationProgress, so the 5000 ms duration only sets
								// the scale, and progress 0.5 always samples at 2500 ms.
								c = (long) (b + (d - b) * animationProgress);
								lastProgress = animationProgress;
								return super.getTransformation(c, t);
							}

						};
						// Moves the row down by up to a fifth of its parent's height while fading
						// it from full to 0.3 opacity.
						TranslateAnimation translateAnimation = new TranslateAnimation(
													Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
													Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.2f);
						aniSet.addAnimation(translateAnimation);
						AlphaAnimation appearAnimation = new AlphaAnimation(1, 0.3f);
						aniSet.addAnimation(appearAnimation);
						aniSet.setFillAfter(false);
						aniSet.setFillBefore(false);
						aniSet.setDuration(5000);
						scrollAnimation = aniSet;
					}
					// Started once per set; later scroll events only update animationProgress,
					// which the next frame reads.
					if(!scrollAnimation.hasStarted()){
						groupView = listView.getChildAt(0);
						if(groupView != null){
							View cityView = ((ViewGroup)groupView).getChildAt(0);
							cityView.startAnimation(scrollAnimation);
						}
					}
					animationProgress = alpha;
				}
			}else{
				// Past the fade distance the bar is fully opaque and the row animation is removed.
				if(topLayout.getVisibility() != View.VISIBLE){
					topLayout.setVisibility(View.VISIBLE);
				}
				cancelAnimation();
				topLayout.setAlpha(1);
			}
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No module is preselected on view creation, so the first build keeps scrollPosition's
		// current value.
		this.selectedModule = null;
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_more, null);
		netClient = new RequestSender(getActivity(), mHandler);
		titleText = (TextView) view.findViewById(R.id.textTitle);
		closeImage = (ImageView) view.findViewById(R.id.imgClose);
		listView = (ListView) view.findViewById(R.id.moreListView);
		editButton = (TextView) view.findViewById(R.id.textManger);
		myModuleKeys = new ArrayList<String>();

		editText = this.getResources().getString(R.string.more_edit);

		closeImage.setVisibility(View.GONE);
		
		topView = (MoreTopView)view.findViewById(R.id.moreTopView);
		topLayout = (RelativeLayout) view.findViewById(R.id.moreTopLayout);
		expandedTopLayout = (RelativeLayout) view.findViewById(R.id.moreTopLayout_expaneded);
		dragGrid = (DragGrid) view
					.findViewById(R.id.moreTopDragGridView);
		topGridView = (GridView) view.findViewById(R.id.moreTopGridView);
		searchLayout = (RelativeLayout) view.findViewById(R.id.moreSearchLayout);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Every scroll callback recomputes the top bar's visibility, alpha and row
				// animation.
				updateTopLayout();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		topLayout.getAlpha();
		expandedTopLayout.setVisibility(View.GONE);
		searchLayout.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		editButton.setOnClickListener(this);
		// Runs only after every field it uses is set, including myModuleKeys, dragGrid and
		// topView.
		refreshMyModules();
		
		if("2".equals(IpApplication.getInstance().getRealNameState())){
			editButton.setVisibility(View.GONE);
		}else{
			editButton.setVisibility(View.VISIBLE);
		}
		titleText.setText("全部");
		return view;
	}

}
