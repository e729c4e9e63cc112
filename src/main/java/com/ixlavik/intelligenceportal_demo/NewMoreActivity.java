/*
 * Shows a slide-in panel of city services, limited to one channel when the moduleFlag extra names
 * one of six channels, otherwise grouped by every category. onCreate sets the title and moreMode
 * from the flag, builds an adapter from buildDisplayList, sizes the translucent top area and
 * requests the module list with the stored menuVersion. On success, onPostHandle saves the
 * returned version and modules to PreferenceStore and IpApplication, then rebuilds the adapter the
 * same way. Tapping the top area, the close button or Back finishes with the same slide-out
 * animation.
 */
package com.ixlavik.intelligenceportal_demo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal_demo.model.CityGroup;
import com.ixlavik.intelligenceportal_demo.adapter.CityMainGroupAdapter;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMoreActivity extends BaseActivity implements View.OnClickListener {

	private ListView moreListView;// 分类列表
	private CityMainGroupAdapter adapter;// 分类列表适配器
	private ImageView closeView;// 页面关闭按钮
	private RequestSender moduleRequest;// 发送网络请求对象
	private RelativeLayout blankView;// 上方半透明区域
	private TextView titleView;// 功能频道名称
	private Intent intent;// 前置页面传入参数
	private String moduleFlag;// 功能频道标识
	/**
	 * Passed to every CityMainGroupAdapter; true only when the flag matches none of the six
	 * channel constants.
	 */
	private boolean moreMode;// 更多模式标识

	// 功能频道标识
	public final static String MODULE_FLAG = "moduelFlag";
	/**
	 * Compared with the moduleFlag extra; each value selects one channel title in onCreate and one
	 * class id in buildFlaggedList.
	 */
	public final static String MODULEFLAG_TRAFFIC = "1";// 交通
	public final static String MODULEFLAG_CULTURE = "2";// 文化
	public final static String MODULEFLAG_WEALTH = "3";// 财富
	public final static String MODULEFLAG_HEALTH = "4";// 健康
	public final static String MODULEFLAG_PUBLICINTEREST = "5";// 公益
	public final static String MODULEFLAG_GOVER = "6";// 政务

	private int layoutHeight;// 页面上方半透明区域高度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_city_more);
		intent = getIntent();
		// May be null when the extra is absent. The equals calls below are made on the constants,
		// so a null flag falls through to the "more" branch.
		moduleFlag = intent.getStringExtra(MODULE_FLAG);
		moduleRequest = new RequestSender(this, mHandler, this);
		blankView = (RelativeLayout) findViewById(R.id.blank);
		titleView = (TextView) findViewById(R.id.textTitle);
		closeView = (ImageView) findViewById(R.id.imgClose);
		moreListView = (ListView) findViewById(R.id.moreListView);
		closeView.setOnClickListener(this);
		blankView.setOnClickListener(this);
		if (MODULEFLAG_TRAFFIC.equals(moduleFlag)) {
			titleView.setText("交通频道");
			moreMode = false;
		} else if (MODULEFLAG_CULTURE.equals(moduleFlag)) {
			titleView.setText("文化频道");
			moreMode = false;
		} else if (MODULEFLAG_WEALTH.equals(moduleFlag)) {
			titleView.setText("财富频道");
			moreMode = false;
		} else if (MODULEFLAG_HEALTH.equals(moduleFlag)) {
			titleView.setText("健康频道");
			moreMode = false;
		} else if (MODULEFLAG_PUBLICINTEREST.equals(moduleFlag)) {
			titleView.setText("公益频道");
			moreMode = false;
		} else if (MODULEFLAG_GOVER.equals(moduleFlag)) {
			titleView.setText("政务频道");
			moreMode = false;
		} else {
			titleView.setText("更多");
			moreMode = true;
		}
		// This first adapter is built before the module request is sent; onPostHandle replaces it
		// after a successful reply.
		adapter = new CityMainGroupAdapter(this, this, buildDisplayList(),mHandler,moreMode);
		moreListView.setAdapter(adapter);
		// The caller may pass the top area's height in pixels as "top". A value of 0, also the
		// default when the extra is missing, means one third of the screen: a 1920 px tall display
		// gives 640.
		layoutHeight = intent.getIntExtra("top", 0);
		if (layoutHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			layoutHeight = (dm.heightPixels) / 3;
		}
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, layoutHeight);
		blankView.setLayoutParams(linearParams);
		// 获取模块列表
		Map<String, String> params = new HashMap<String, String>();
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		// Sends the menu version last saved by onPostHandle with request 2623, whose reply is
		// handled under the same code in onPostHandle.
		String menuVersion = preferenceStore.getString("menuVersion");
		params.put("menuVersion", menuVersion);
		moduleRequest.sendRequestWithMode(2623, params, 2);
	}

	/**
	 * Builds seven groups in a fixed order: traffic, culture, wealth, health, public interest,
	 * government, other. Each city from CityGridDataProvider is filed by exact match on its class
	 * id, and an unknown or null id goes to the last group. For example, a city with the wealth id
	 * lands in the third group, and one with an empty id lands in the other group.
	 */
	private List<CityGroup> buildCategoryList() {
		List<CityGroup> groups = new ArrayList<CityGroup>();
		CityGridDataProvider cityGridDataProvider = CityGridDataProvider
				.getInstance();
		List<CityMainName> cityData = cityGridDataProvider.getCityList(this);

		CityGroup one = new CityGroup();
		one.title = "交通";
		one.cities = new ArrayList<CityMainName>();
		groups.add(one);

		CityGroup two = new CityGroup();
		two.title = "文化";
		two.cities = new ArrayList<CityMainName>();
		groups.add(two);

		CityGroup three = new CityGroup();
		three.title = "财富";
		three.cities = new ArrayList<CityMainName>();
		groups.add(three);

		CityGroup four = new CityGroup();
		four.title = "健康";
		four.cities = new ArrayList<CityMainName>();
		groups.add(four);

		CityGroup five = new CityGroup();
		five.title = "公益";
		five.cities = new ArrayList<CityMainName>();
		groups.add(five);

		CityGroup six = new CityGroup();
		six.title = "政务";
		six.cities = new ArrayList<CityMainName>();
		groups.add(six);

		CityGroup other = new CityGroup();
		other.title = "其他";
		other.cities = new ArrayList<CityMainName>();
		groups.add(other);

		for (int i = 0; i < cityData.size(); i++) {
			String type = cityData.get(i).getCityClassid();
			if ("财富".equals(type)) {
				three.cities.add(cityData.get(i));
			} else if ("公益".equals(type)) {
				five.cities.add(cityData.get(i));
			} else if ("健康".equals(type)) {
				four.cities.add(cityData.get(i));
			} else if ("交通".equals(type)) {
				one.cities.add(cityData.get(i));
			} else if ("其他".equals(type)) {
				other.cities.add(cityData.get(i));
			} else if ("文化".equals(type)) {
				two.cities.add(cityData.get(i));
			} else if ("政务".equals(type)) {
				six.cities.add(cityData.get(i));
			} else {
				other.cities.add(cityData.get(i));
			}
		}

		return groups;
	}

	/**
	 * 绑定各功能频道展示内容
	 * 
	 * @return 内容集合
	 */
	private List<CityGroup> buildFlaggedList() {
		// Returns one group, with no title set, holding the cities whose class id equals the
		// channel's category name, in provider order.
		List<CityGroup> groups = new ArrayList<CityGroup>();
		String typeStr = "";
		if (MODULEFLAG_TRAFFIC.equals(moduleFlag)) {
			typeStr = "交通";
		} else if (MODULEFLAG_HEALTH.equals(moduleFlag)) {
			typeStr = "健康";
		} else if (MODULEFLAG_CULTURE.equals(moduleFlag)) {
			typeStr = "文化";
		} else if (MODULEFLAG_WEALTH.equals(moduleFlag)) {
			typeStr = "财富";
		} else if (MODULEFLAG_GOVER.equals(moduleFlag)) {
			typeStr = "政务";
		} else if (MODULEFLAG_PUBLICINTEREST.equals(moduleFlag)) {
			typeStr = "公益";
		} else {
			// Only reached for a flag outside the six channels, which buildDisplayList never
			// passes here; an empty type would match only cities with an empty class id.
			typeStr = "";
		}
		CityGridDataProvider apro = CityGridDataProvider.getInstance();
		List<CityMainName> city = apro.getCityList(this);
		CityGroup oneGroup = new CityGroup();
		oneGroup.cities = new ArrayList<CityMainName>();
		groups.add(oneGroup);
		for (int i = 0; i < city.size(); i++) {
			String type = city.get(i).getCityClassid();
			if (typeStr.equals(type)) {
				oneGroup.cities.add(city.get(i));
			}
		}
		return groups;
	}

	/**
	 * Chooses the single-channel list for the six known flags and the full category list
	 * otherwise, matching the moreMode choice in onCreate.
	 */
	private List<CityGroup> buildDisplayList() {
		if (MODULEFLAG_TRAFFIC.equals(moduleFlag)
				|| MODULEFLAG_CULTURE.equals(moduleFlag)
				|| MODULEFLAG_WEALTH.equals(moduleFlag)
				|| MODULEFLAG_HEALTH.equals(moduleFlag)
				|| MODULEFLAG_PUBLICINTEREST.equals(moduleFlag)
				|| MODULEFLAG_GOVER.equals(moduleFlag)
				|| MODULEFLAG_GOVER.equals(moduleFlag)) {
			return buildFlaggedList();
		} else {
			return buildCategoryList();
		}
	}

	/**
	 * 按钮点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		// Passes the click to Tracker before handling it.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.blank:
			finish();
			// 0 gives no animation to the screen coming back into view, while this one leaves with
			// new_base_slide_right_out.
			overridePendingTransition(0, R.anim.new_base_slide_right_out);
			break;
		case R.id.imgClose:
			finish();
			overridePendingTransition(0, R.anim.new_base_slide_right_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the panel with the same slide-out as the close button instead of the default
		// transition.
		finish();
		overridePendingTransition(0, R.anim.new_base_slide_right_out);
	}

	@Override
	public void onPostHandle(int endcode, Object data, boolean state,
			int requestId, String method) {
		super.onPostHandle(endcode, data, state, requestId, method);
		// The popup dialog is dismissed on success and failure alike.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (state) {
			switch (endcode) {
			case 2623:
				// For this code the reply data is treated as a CityModuleList. A null reply or a
				// missing module list leaves the current adapter in place.
				CityModuleList moduleList = (CityModuleList) data;
				if (moduleList != null && moduleList.getModuleList() != null) {
					// A null version keeps the stored one, so the next request resends the
					// previous value.
					if (moduleList.getMenuVersion() != null) {
						// 保存菜单版本号
						PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
						preferenceStore.putString("menuVersion", moduleList.getMenuVersion());
					}
					List<CityModuleEntity> moduleEntity = moduleList.getModuleList();
                    // Modules are indexed by key in the shared IpApplication.moduleMap. A repeated
                    // key keeps the later entry, and keys from earlier replies that are absent
                    // from this one stay in the map.
                    for (int i = 0; i < moduleEntity.size(); i++) {
                        IpApplication.moduleMap.put(moduleEntity.get(i).getKEY(), moduleEntity.get(i));
                    }
					// The shared module list and map are updated before the adapter is rebuilt
					// from buildDisplayList.
					IpApplication.moduleList = moduleEntity;
					adapter = new CityMainGroupAdapter(this, this,
							buildDisplayList(),mHandler,moreMode);
					moreListView.setAdapter(adapter);
				}
				break;

			default:
				break;
			}

		}
		
	}
	
}
