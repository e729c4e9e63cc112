/*
 * Shows a vertical list of app groups, each as a four-column DragGrid of module cells, where group
 * 0 is the user's own "我的应用" set and can hold up to 8 entries. In edit mode, tapping a cell in
 * another group copies it into group 0, and tapping a cell in the "我的应用" grid removes it. Every
 * view of that set is then redrawn: the in-list row grid, the separate grid given through
 * setMyDragGrid, and each per-group adapter. Outside edit mode, a tap logs an analytics click and
 * goes to handleModuleClick, which asks VerifyManager to verify the module after registering
 * verifyHandler. verifyHandler then opens the matching screen or plugin, and recordVisit reports
 * the visit. Each getView also posts clearCell, which moves idle cells back into CellCache.
 */
package com.ixlavik.more;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.CityPublicBikeActivity;
import com.ixlavik.intelligenceportal.activity.city.EmergencyTreatmentActivity;
import com.ixlavik.intelligenceportal.activity.city.IdQueryActivity;
import com.ixlavik.intelligenceportal.activity.city.NJZXWebActivity;
import com.ixlavik.intelligenceportal.activity.city.QuerySameNameActivity;
import com.ixlavik.intelligenceportal.activity.city.SiteMonitorHelpActivity;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodRecordMainActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportTipActivity;
import com.ixlavik.intelligenceportal.activity.city.flight.FlightMainActivity;
import com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationConfirmActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationWaitingActivity;
import com.ixlavik.intelligenceportal.activity.family.HelpActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeMainActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.VerifyManager;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal_demo.model.CityGroup;
import com.ixlavik.intelligenceportal_demo.cache.DragGridHelper;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.more.view.DragGrid;
import com.ixlavik.zxing.client.android.CaptureActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public final class MoreAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Copied into each MoreGridAdapter when a row is bound and by refreshAdapters. The click
	 * listeners read it at tap time, so a new value changes tap behaviour at once, while cells
	 * only redraw for it after a rebind or refresh.
	 */
	public Boolean editMode;
	/**
	 * Set to true on every add to or removal from My Apps in edit mode; this class only sets it
	 * back to false in the constructor.
	 */
	public boolean itemChanged;
	public TextView titleView;
	/**
	 * A My Apps grid shown outside this list, supplied by setMyDragGrid together with
	 * myDragAdapter; every update below skips it while it is null.
	 */
	DragGrid myDragGrid;
	public List<CityGroup> groups;
	private PluginManager2 plugManager;
	/**
	 * The same object as groups.get(0), so adding through it changes what gridAdapters[0] and the
	 * first row show.
	 */
	CityGroup myAppsGroup;
	MoreGridAdapter myDragAdapter;
	private Object pendingItem; // web module item kept until verification answers
	private BaseActivity activity;
	/**
	 * One slot per group, sized once in the constructor; getView replaces a slot each time that
	 * row is bound, and slots for rows not yet shown stay null.
	 */
	public MoreGridAdapter[] gridAdapters;
	private Handler handler;
	private RequestSender netClient;
	private Vibrator vibrator;
	/**
	 * The row DragGrid most recently bound to the My Apps group, kept so column changes can reach
	 * it when My Apps empties or refills.
	 */
	private DragGrid lastMyAppsGrid;
	private BaseAdapter linkedAdapter;

	public MoreAdapter(BaseActivity activity, Context context,
			List<CityGroup> groups, Handler handler, TextView titleView) {
		this.context = context;
		this.activity = activity;
		this.groups = groups;
		this.handler = handler;
		// groups must hold at least one entry, because the first one becomes the My Apps group.
		myAppsGroup = groups.get(0);
		// Requests sent by recordVisit report back through this handler.
		this.netClient = new RequestSender(context, handler);
		plugManager = new PluginManager2(context);
		editMode = Boolean.valueOf(false);
		vibrator = (Vibrator) context.getSystemService("vibrator");
		// The array is never resized, so getView would go out of range if groups grew after
		// construction.
		gridAdapters = new MoreGridAdapter[groups.size()];
		itemChanged = false;
		this.titleView = titleView;
	}

	public final int getCount() {
		return groups.size();
	}

	public final Object getItem(int position) {
		return groups.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses one group row, and always creates a new MoreGridAdapter for that group. It
	 * picks the My Apps layout and tap behaviour by matching the title "我的应用", not by position.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_more_adapter, null);
			holder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.layoutTitle);
			holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
			holder.gridView = (GridView) convertView.findViewById(R.id.newGridView);
			// Only the DragGrid is used, and the plain GridView in the layout stays hidden.
			holder.gridView.setVisibility(View.GONE);
			holder.dragGrid = (DragGrid) convertView.findViewById(R.id.newDragGridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first row has no title header.
		if(position == 0) {
			holder.layoutTitle.setVisibility(View.GONE);
		} else {
			holder.layoutTitle.setVisibility(View.VISIBLE);
		}
		// A recycled row may have been collapsed to one disabled column by an empty My Apps state,
		// so the normal four-column layout is restored before the group is applied.
		holder.dragGrid.setNumColumns(4);
		holder.dragGrid.setEnabled(true);
		final CityGroup group = groups.get(position);
		final List<CityMainName> cities = group.cities;
		holder.titleView.setText(group.title);
		MoreGridAdapter gridAdapter = new MoreGridAdapter(activity,
				context, group, myAppsGroup, this);
		// Later add and remove steps notify this adapter, so the slot must track the adapter
		// actually attached to the grid.
		gridAdapters[position] = gridAdapter;
		gridAdapter.editMode = editMode;
		if ("我的应用".equals(group.title)) {
			// Both the external My Apps grid and this row's grid get the same column, drag and
			// height settings from initDragGridItem.
			initDragGridItem(myDragGrid, myDragAdapter);
			initDragGridItem(holder.dragGrid, gridAdapter);
			lastMyAppsGrid = holder.dragGrid;
		} else {
			// When a view that last showed My Apps is reused for another group, the reference is
			// dropped so later collapse or expand calls do not resize a grid showing a different
			// group.
			if (lastMyAppsGrid != null && lastMyAppsGrid.equals(holder.dragGrid)) {
				lastMyAppsGrid = null;
			}
			DragGrid gridView = holder.dragGrid;
			gridView.setAdapter(gridAdapter);
			gridView.setDragable(false);
			gridView.setEnabled(true);
			// The height follows the adapter's item count, so the row grows with the number of
			// cells.
			DragGridHelper.setGridHeight(context, gridView, gridAdapter, gridAdapter.getCount());
			gridView.setVisibility(View.VISIBLE);
		}
		if ("我的应用".equals(group.title)) {
			// In the My Apps row every tap goes to removeItem, which removes the entry in edit
			// mode and otherwise opens the module.
			holder.dragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					Tracker.onItemClick(parent, view, itemPosition, id);
					removeItem(itemPosition, cities, view.getTag());
				}
			});
		} else {
			holder.dragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					Tracker.onItemClick(parent, view, itemPosition, id);
					int picId = cities.get(itemPosition).getPicId();
					if (editMode) {
						// An empty My Apps set has its grids collapsed to one disabled column, so
						// they are switched back to four enabled columns before the first entry
						// arrives.
						if (groups.get(0).cities.size() == 0) {
							if (lastMyAppsGrid != null) {
								lastMyAppsGrid.setNumColumns(4);
								lastMyAppsGrid.setEnabled(true);
							}
							if (myDragGrid != null) {
								myDragGrid.setNumColumns(4);
								myDragGrid.setEnabled(true);
							}
						}
						// An entry already in My Apps, matched by key, is ignored without a
						// message.
						if (!isInMyApps(cities.get(itemPosition).getKey())) {
							// Example: with 7 entries the tap adds an eighth; with 8 entries only
							// the toast "最多添加8个应用" appears.
							if (groups.get(0).cities.size() < 8) {
								itemChanged = true;
								MoreAdapter adapter = MoreAdapter.this;
								CityMainName city = cities.get(itemPosition);
								// The same key and size checks are repeated before the add, then
								// initDragGridItem resizes the external grid for the new count.
								if (!adapter.isInMyApps(city.getKey()) && adapter.myAppsGroup.cities.size() < 8) {
									adapter.myAppsGroup.cities.add(city);
									adapter.initDragGridItem(adapter.myDragGrid, adapter.myDragAdapter);
								}
								// Every adapter that shows My Apps is redrawn, and so is the
								// tapped group's own grid so its cells reflect the change.
								if (gridAdapters[0] != null) {
									gridAdapters[0].notifyDataSetChanged();
								}
								if (myDragAdapter != null) {
									myDragAdapter.notifyDataSetChanged();
								}
								if (linkedAdapter != null) {
									linkedAdapter.notifyDataSetChanged();
								}
								// The adapter is read from the grid rather than captured, giving
								// the one from the latest bind of this possibly recycled row.
								MoreGridAdapter gridAdapter = (MoreGridAdapter) holder.dragGrid.getAdapter();
								gridAdapter.notifyDataSetChanged();
								return;
							}
							Toast.makeText(context, "最多添加8个应用", Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						// Analytics run inside a try so a failure there, such as a tag that is not
						// a MoreGridAdapter.ViewHolder, is logged and the module still opens.
						try {
							CityMainName module = ((MoreGridAdapter.ViewHolder) view.getTag()).module;
							String key = module.getKey();
							String name = module.getName();
							String type = module.getMoudleType();
							// Marks the click as coming from the full list, against "我的应用列表" used
							// for My Apps taps in removeItem.
							BytedanceInterface.setAppClickEntryName("全部应用列表");
							BytedanceInterface.appClick(key);
						} catch(Exception e) {
							BytedanceInterface.error(e.getMessage());
							e.printStackTrace();
						}
						handleModuleClick(picId, view.getTag());
						return;
					}
				}
			});
		}
		// clearCell is posted rather than run inline, so cell recycling happens after the current
		// layout pass; each bind posts one run.
		handler.post(new Runnable(){
			public final void run() {
				clearCell();
			}
		});
		return convertView;
	}

	/**
	 * Until this is called, the add and remove paths skip the external grid because both fields
	 * are null.
	 */
	public final void setMyDragGrid(DragGrid gridView, MoreGridAdapter moreGridAdapter) {
		myDragGrid = gridView;
		myDragAdapter = moreGridAdapter;
	}

	/**
	 * Picks one of three layouts. Real-name state "2" or an empty My Apps set gives one disabled
	 * column; otherwise four enabled columns. In every case it then attaches the adapter, allows
	 * dragging, sizes the height from the My Apps count and shows the grid. Example: 0 entries
	 * gives one column that ignores taps. A null grid or adapter makes the call do nothing.
	 */
	public final void initDragGridItem(DragGrid gridView, MoreGridAdapter moreGridAdapter) {
		if (gridView == null || moreGridAdapter == null) {
			return;
		}
		if ("2".equals(IpApplication.getInstance().getRealNameState())) {
			gridView.setNumColumns(1);
			gridView.setEnabled(false);
		} else if (myAppsGroup.cities.size() == 0) {
			gridView.setNumColumns(1);
			gridView.setEnabled(false);
			gridView.setDragable(true);
			gridView.setAdapter(moreGridAdapter);
			DragGridHelper.setGridHeight(context, gridView, moreGridAdapter, myAppsGroup.cities.size());
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setNumColumns(4);
			gridView.setEnabled(true);
		}
		gridView.setDragable(true);
		gridView.setAdapter(moreGridAdapter);
		DragGridHelper.setGridHeight(context, gridView, moreGridAdapter, myAppsGroup.cities.size());
		gridView.setVisibility(View.VISIBLE);
	}

	/**
	 * Pushes the current editMode into every built group adapter before redrawing it, then redraws
	 * the external grid.
	 */
	private void refreshAdapters() {
		for (int i = 0; i < groups.size(); i++) {
			if (gridAdapters[i] != null) {
				gridAdapters[i].editMode = editMode;
				gridAdapters[i].notifyDataSetChanged();
			}
		}
		if (myDragAdapter != null) {
			myDragAdapter.notifyDataSetChanged();
		}
		if (linkedAdapter != null) {
			linkedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles a tap in the My Apps grid. In real-name state "2" the tap does nothing at all. In
	 * edit mode it removes the entry and fixes the layout, and otherwise it logs the click and
	 * opens the module.
	 */
	public final void removeItem(int itemPosition, List<CityMainName> cities, Object tag) {
		int picId;
		if ("2".equals(IpApplication.getInstance().getRealNameState())) {
			return;
		}
		// picId is read before the mode check and is only used when opening the module.
		picId = cities.get(itemPosition).getPicId();
		if (editMode) {
			itemChanged = true;
			String key = cities.get(itemPosition).getKey();
			// List.remove(Object) removes the first matching element, and leaves the list
			// unchanged when no element matches.
			removeFromMyApps(cities.get(itemPosition));
			// Example: removing the only entry leaves 0, so both My Apps grids drop to one
			// disabled column, matching the empty layout in initDragGridItem.
			if (myAppsGroup.cities.size() == 0) {
				if (lastMyAppsGrid != null) {
					lastMyAppsGrid.setNumColumns(1);
					lastMyAppsGrid.setEnabled(false);
				}
				if (myDragGrid != null) {
					myDragGrid.setNumColumns(1);
					myDragGrid.setEnabled(false);
				}
			} else {
				if (lastMyAppsGrid != null) {
					lastMyAppsGrid.setNumColumns(4);
				}
				if (myDragGrid != null) {
					myDragGrid.setNumColumns(4);
				}
			}
			if (gridAdapters[0] != null) {
				gridAdapters[0].notifyDataSetChanged();
			}
			if (myDragAdapter != null) {
				myDragAdapter.notifyDataSetChanged();
			}
			if (linkedAdapter != null) {
				linkedAdapter.notifyDataSetChanged();
			}
			// Redraws the group the module came from, so its cell can show it is no longer in My
			// Apps; -1 means no other group lists that key.
			if (findGroupIndex(key) != -1 && gridAdapters[findGroupIndex(key)] != null) {
				gridAdapters[findGroupIndex(key)].notifyDataSetChanged();
			}
			// This also redraws every group adapter with the current editMode.
			refreshAdapters();
		} else {
			try {
				CityMainName module = ((MoreGridAdapter.ViewHolder) tag).module;
				String key = module.getKey();
				String name = module.getName();
				String type = module.getMoudleType();
				BytedanceInterface.setAppClickEntryName("我的应用列表");
				BytedanceInterface.appClick(key);
			} catch(Exception e) {
				BytedanceInterface.error(e.getMessage());
				e.printStackTrace();
			}
			handleModuleClick(picId, tag);
		}
	}

	private boolean removeFromMyApps(CityMainName city) {
		myAppsGroup.cities.remove(city);
		return true;
	}

	/**
	 * Linear scan of My Apps by key; key must be non-null, since equals is called on it.
	 */
	final boolean isInMyApps(String key) {
		List<CityMainName> cities = myAppsGroup.cities;
		int size = cities.size();
		for (int i = 0; i < size; i++) {
			if (key.equals(cities.get(i).getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first group after My Apps whose cities hold the key, or -1 if none
	 * does. The search starts at 1 because the My Apps group itself would otherwise always match.
	 */
	private int findGroupIndex(String key) {
		int size = groups.size();
		for (int i = 1; i < size; i++) {
			List<CityMainName> cities = groups.get(i).cities;
			int length = cities.size();
			for (int j = 0; j < length; j++) {
				if (key.equals(cities.get(j).getKey())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * This applies only in real-name state "2". A module flagged as needing a guard opens the help
	 * page instead and returns true, so the caller stops. The tag must be a
	 * MoreGridAdapter.ViewHolder.
	 */
	private boolean checkNeedGuard(Object tag) {
		if (!"2".equals(IpApplication.getInstance().getRealNameState())) {
			return false;
		}

		String key = ((MoreGridAdapter.ViewHolder) tag).module.getKey();
		CityModuleEntity module = IpApplication.getInstance().getModule(key);
		if (module != null && module.isNeedGuard()) {
			Intent intent = new Intent(context, HelpActivity.class);
			String name = module.getVALUE();
			String moduleId = module.getMODULEID();

			intent.putExtra("moduleid", moduleId);
			intent.putExtra("title", name);
			activity.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stops early when checkNeedGuard has opened a help page. Otherwise it registers verifyHandler
	 * with the application and asks VerifyManager to verify the module key for the tapped icon.
	 * The drawable id passed along is the value verifyHandler switches on, and an unlisted picId
	 * does nothing.
	 */
	private void handleModuleClick(final int picId, final Object tag) {
		if (checkNeedGuard(tag)) {
			return;
		}
		IpApplication.getInstance().setVerifyHandler(verifyHandler);
		switch (picId) {
		case R.drawable.city_main_road:
			VerifyManager.getInstance(context).requestVerify(false, "cssslk", R.drawable.city_main_road);
			break;
		case R.drawable.city_main_3dnavigation:
			VerifyManager.getInstance(context).requestVerify(false, "cs3ddh", R.drawable.city_main_3dnavigation);
			break;
		case R.drawable.city_main_trainsearch:
			VerifyManager.getInstance(context).requestVerify(false, "cshc", R.drawable.city_main_trainsearch);
			break;
		case R.drawable.city_main_plantsearch:
			VerifyManager.getInstance(context).requestVerify(false, "cshbcx", R.drawable.city_main_plantsearch);
			break;
		case R.drawable.city_main_telephone:
			VerifyManager.getInstance(context).requestVerify(false, "csbmrx", R.drawable.city_main_telephone);
			break;
		case R.drawable.city_main_subway:
			VerifyManager.getInstance(context).requestVerify(false, "csdt", R.drawable.city_main_subway);
			break;
		case R.drawable.city_main_bicycle:
			VerifyManager.getInstance(context).requestVerify(false, "cszxc", R.drawable.city_main_bicycle);
			break;
		case R.drawable.city_main_hotconcern:
			VerifyManager.getInstance(context).requestVerify(false, "csrdgz", R.drawable.city_main_hotconcern);
			break;
		case R.drawable.city_main_identitycard:
			VerifyManager.getInstance(context).requestVerify(false, "cssfzcx", R.drawable.city_main_identitycard);
			break;
		case R.drawable.city_main_emergency:
			VerifyManager.getInstance(context).requestVerify(false, "cs120", R.drawable.city_main_emergency);
			break;
		// Only real-name state "0" goes through verification; any other state opens the help page
		// with moduleid "28", titled from moduleMap when it has "yyghnew", or "预约挂号" otherwise.
		case R.drawable.reservation:
			if ("0".equals(IpApplication.getInstance().getRealNameState())) {
				VerifyManager.getInstance(context).requestVerify(false, "yyghnew",R.drawable.reservation);
			} else {
				Intent intent = new Intent(context, HelpActivity.class);
				String name = "预约挂号";
				if (IpApplication.moduleMap.containsKey("yyghnew")) {
					name = IpApplication.moduleMap.get("yyghnew").getVALUE();
				}
				intent.putExtra("moduleid", "28");
				intent.putExtra("title", name);
				activity.startActivity(intent);
			}
			break;
		case R.drawable.bian_tip:
			VerifyManager.getInstance(context).requestVerify(false, "csbmts", R.drawable.bian_tip);
			break;
		case R.drawable.city_bmtsweb:
			VerifyManager.getInstance(context).requestVerify(false, "csbmtsweb",
					R.drawable.city_bmtsweb);
			break;
		case R.drawable.city_main_docreport:
			VerifyManager.getInstance(context).requestVerify(false, "csxjbg",
					R.drawable.city_main_docreport);
			break;
		case R.drawable.school_search:
			VerifyManager.getInstance(context).requestVerify(false, "csxqcx", R.drawable.school_search);
			break;
		case R.drawable.same_name_icon:
			VerifyManager.getInstance(context).requestVerify(false, "cstmcx", R.drawable.same_name_icon);
			break;
		case R.drawable.blood_record_btn:
			VerifyManager.getInstance(context).requestVerify(false, "csxxue", R.drawable.blood_record_btn);
			break;
		case R.drawable.city_gynj:
			VerifyManager.getInstance(context).requestVerify(false, "csgynj", R.drawable.city_gynj);
			break;
		case R.drawable.city_hospital:
			VerifyManager.getInstance(context).requestVerify(false, "cs_etyy", R.drawable.city_hospital);
			break;
		case R.drawable.city_main_societyensure:
			VerifyManager.getInstance(context).requestVerify(false, "csybyp", R.drawable.city_main_societyensure);
			break;
		// A web module has no fixed key, so its tag is kept in pendingItem for the reply, which
		// carries only the code. A second web tap before the reply replaces the first, and a null
		// tag sends no request.
		case R.drawable.city_webdefault:
			if (tag != null) {
				pendingItem = tag;
				CityMainName city = ((MoreGridAdapter.ViewHolder) tag).module;
				VerifyManager.getInstance(context).requestVerify(false, city.getKey(), R.drawable.city_webdefault);
			}
			break;
		case R.drawable.city_qact:
			VerifyManager.getInstance(context).requestVerify(false, "yogcgdh",
					R.drawable.city_qact);
			break;
		case R.drawable.city_cgjk:
			VerifyManager.getInstance(context).requestVerify(false, "yogcgjk",
					R.drawable.city_cgjk);
			break;
		case R.drawable.city_main_fxzh:
			VerifyManager.getInstance(context).requestVerify(false, "cs_flood",
					R.drawable.city_main_fxzh);
			break;
		case R.drawable.city_scanner:
			VerifyManager.getInstance(context).requestVerify(false, "gjshao",
					R.drawable.city_scanner);
			break;
		case R.drawable.city_main_gzq:
			VerifyManager.getInstance(context).requestVerify(false, "cs_gzq",
					R.drawable.city_main_gzq);
			break;
		case R.drawable.city_shua:
			VerifyManager.getInstance(context).requestVerify(false, "gjsha",
					R.drawable.city_shua);
			break;
		case R.drawable.city_trafficsearch:
			VerifyManager.getInstance(context).requestVerify(false, "cs_gjcx",
					R.drawable.city_trafficsearch);
			break;
		}
	}
	
	/**
	 * Runs when verification answers. It sets VERIFY_BLNSHOWGRID for every message, then for a
	 * known code opens that module's screen or plugin and records the visit with the same key used
	 * in the request. Some codes only record the visit.
	 */
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IpApplication.getInstance().setVERIFY_BLNSHOWGRID(true);
			switch(msg.what) {
			case R.drawable.city_webdefault:
				// pendingItem is not cleared after use, so a later reply with this code opens the
				// same stored module again.
				if (pendingItem != null) {
					CityMainName city = ((MoreGridAdapter.ViewHolder) pendingItem).module;
					String key = city.getKey();
					String urlString = city.getMoudleUrl();
					String name = city.getName();
					Intent intent = new Intent(context, MoudleWebActivity.class);
					intent.putExtra("url", urlString);
					intent.putExtra("title", name);
					intent.putExtra("key", key);
					activity.startActivity(intent);
					recordVisit(key);
				}
				return;
			case R.drawable.city_gynj:
				activity.startActivity(new Intent(context, GynjTabActivity.class));
				recordVisit("csgynj");
				return;
			case R.drawable.city_qact:
				plugManager.launchPlugin(plugManager, context,
						activity.getSupportFragmentManager(),
						"YOG3DNavi_Android_Plugin", "ypd",
						"com.th.YOG3DNavi_Plugin",
						"com.th.YOG3DNavi_Plugin");
				recordVisit("yogcgdh");
				return;
			case R.drawable.city_cgjk:
				// Launches the plugin when it is available; otherwise it opens the help page with
				// moduleid "50".
				if (PluginManager2.isPluginAvailable("sm",
						PluginManager2.sitemonitorPackage)) {
					plugManager.launchPlugin(plugManager, context,
							activity.getSupportFragmentManager(),
							"SiteMonitor", "sm",
							"com.cstor.test.MainActivity",
							PluginManager2.sitemonitorPackage);
				} else {
					Intent intent = new Intent(context, SiteMonitorHelpActivity.class);
					intent.putExtra("moduleid", "50");
					intent.putExtra("title", "主干道监控");
					activity.startActivity(intent);
				}
				recordVisit("yogcgjk");
				return;
			case R.drawable.bian_tip:
				recordVisit("csbmts");
				return;
			case R.drawable.city_bmtsweb:
				Intent intent = new Intent(context, NJZXWebActivity.class);
				// The URL stays empty when configMap has no "bmts_url" entry.
				String url = "";
				if (IpApplication.getInstance().configMap.containsKey("bmts_url")) {
					url = IpApplication.getInstance().configMap.get("bmts_url").getValue();
				}
				intent.putExtra("url", url);
				intent.putExtra("title", "南京资讯");
				activity.startActivity(intent);
				recordVisit("csbmtsweb");
				return;
			case R.drawable.city_main_docreport:
				// When no "isNext" value is stored, it saves "0" and shows the tip page. A stored
				// "0" also shows the tip page, and any other value opens the report screen
				// directly.
				String isNext = (String) PreferenceUtil.getValue(context,
						"String", "isNext");
				if (TextUtils.isEmpty(isNext)) {
					PreferenceUtil.putValue(context, "isNext", "0");
					activity.startActivity(new Intent(context,
							DocReportTipActivity.class));
				} else {
					if ("0".equals(isNext)) {
						activity.startActivity(new Intent(context,
								DocReportTipActivity.class));
					} else {
						activity.startActivity(new Intent(context,
								DocReportMainActivity.class));
					}
				}
				recordVisit("csxjbg");
				return;
			case R.drawable.school_search:
				recordVisit("csxqcx");
				return;
			case R.drawable.same_name_icon:
				activity.startActivity(new Intent(context,
						QuerySameNameActivity.class));
				recordVisit("cstmcx");
				return;
			case R.drawable.blood_record_btn:
				activity.startActivity(new Intent(context,
						BloodRecordMainActivity.class));
				recordVisit("csxxue");
				return;
			case R.drawable.city_hospital:
				PluginManager2.placeholder();
				recordVisit("cs_etyy");
				return;
			case R.drawable.city_main_emergency:
				activity.startActivity(new Intent(context, EmergencyTreatmentActivity.class));
				recordVisit("cs120");
				return;
			case R.drawable.city_main_bicycle:
				activity.startActivity(new Intent(context, CityPublicBikeActivity.class));
				recordVisit("cszxc");
				return;
			case R.drawable.city_main_road:
				// Reuses the intent variable declared in the city_bmtsweb case, which is in scope
				// for the whole switch block.
				intent = new Intent();
				intent.setComponent(new ComponentName(activity, "com.dalravia.fangxun.MainActivity"));
				intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
				intent.putExtra("token",IpApplication.getInstance().getSPData("verifyToken"));
				activity.startActivity(intent);
				recordVisit("cssslk");
				return;
			case R.drawable.city_trafficsearch:
				intent = new Intent();
				intent.setComponent(new ComponentName(context,"com.dorvilix.traffic.app.activity.TrafficSearchActivity"));
				intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
				intent.putExtra("userName", IpApplication.getInstance().getUserName());
				intent.putExtra("serialNo", IpApplication.getInstance().getTelPhone());
				intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
				activity.startActivity(intent);
				recordVisit("cs_gjcx");
				return;
			case R.drawable.city_scanner:
				// Started for a result with request code 0, so the scan result goes back to the
				// hosting activity.
				RegisterPrefs.flagB = true;
				intent = new Intent(context, CaptureActivity.class);
				intent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
				intent.putExtra("title", "扫一扫");
				intent.putExtra("description", "将二维码放框内，即可自动扫描");
				intent.putExtra("textcolor", context.getResources().getColor(R.color.color_new_tool));
				activity.startActivityForResult(intent, 0);
				recordVisit("gjshao");
				return;
			case R.drawable.reservation:
				// In state "0", "is_yygh_ok" equal to "1" leads to the confirm page when an alert
				// text is configured, and to the waiting page otherwise. Any other config value
				// also leads to the waiting page. Other states get the same help page as
				// handleModuleClick.
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					if (IpApplication.configMap.containsKey("is_yygh_ok")
							&& "1"
									.equals(IpApplication.configMap.get(
											"is_yygh_ok").getValue())) {
						if (IpApplication.configMap
								.containsKey("yygh_alert_content")) {
							String alertMsg = IpApplication.configMap.get(
									"yygh_alert_content").getValue();
							intent = new Intent(context, ReservationConfirmActivity.class);
							intent.putExtra("alertmsg", alertMsg);
							activity.startActivity(intent);
						} else {
							activity.startActivity(new Intent(context,
									ReservationWaitingActivity.class));
						}
					} else {
						activity.startActivity(new Intent(context,
								ReservationWaitingActivity.class));
					}
				} else {
					intent = new Intent(context, HelpActivity.class);
					String name = "预约挂号";
					if (IpApplication.moduleMap.containsKey("yyghnew")) {
						name = IpApplication.moduleMap.get("yyghnew").getVALUE();
					}
					intent.putExtra("moduleid", "28");
					intent.putExtra("title", name);
					activity.startActivity(intent);
				}
				recordVisit("yyghnew");
				return;
			case R.drawable.city_main_societyensure:
				activity.startActivity(new Intent(context, MedicineMainActivity.class));
				recordVisit("csybyp");
				return;
			case R.drawable.city_main_identitycard:
				activity.startActivity(new Intent(context, IdQueryActivity.class));
				recordVisit("cssfzcx");
				return;
			case R.drawable.city_main_plantsearch:
				activity.startActivity(new Intent(context, FlightMainActivity.class));
				recordVisit("cshbcx");
				return;
			case R.drawable.city_main_hotconcern:
				recordVisit("csrdgz");
				return;
			case R.drawable.city_main_telephone:
				recordVisit("csbmrx");
				return;
			case R.drawable.city_main_subway:
				recordVisit("csdt");
				return;
			case R.drawable.city_main_3dnavigation:
				plugManager.launchPlugin(plugManager, context,
						activity.getSupportFragmentManager(),
						"Portal3dNav_Apkplug", "pd",
						"com.softwareexpo3d", "com.softwareexpo3d");
				recordVisit("cs3ddh");
				return;
			case R.drawable.city_main_trainsearch:
				recordVisit("cshc");
				return;
			case R.drawable.city_main_fxzh:
				intent = new Intent();
				intent.setComponent(new ComponentName(context, "com.dalravia.fangxun.FangxunLoginActivity"));
				intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
				intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
				context.startActivity(intent);
				recordVisit("cs_flood");
				return;
			case R.drawable.city_main_gzq:
				PluginManager2.openMainTab(context);
				recordVisit("cs_gzq");
				return;
			case R.drawable.city_shua:
				intent = new Intent(context, SwipeMainActivity.class);
				activity.startActivity(intent);
				recordVisit("gjsha");
				return;
			default:
				return;
			}
		}
	};
	
	/**
	 * Sends request 157 with the visited key and a login flag, which is "1" when the real-name
	 * state is "2" and "0" otherwise. The state must be non-null. netClient is rebuilt if it has
	 * been cleared.
	 */
	public final void recordVisit(final String tag) {
		HashMap map = new HashMap();
		map.put("visitPath", tag);
		map.put("loginStatus",
				IpApplication.getInstance().getRealNameState().equals("2") ? "1"
						: "0");
		if (netClient == null) {
			netClient = new RequestSender(context, handler);
		}
		netClient.sendEncryptedRequest(157, map);
	}

	/**
	 * This is the holder for one group row. Cell tags use MoreGridAdapter.ViewHolder instead.
	 */
	final class ViewHolder {
		LinearLayout layoutTitle;
		TextView titleView;
		GridView gridView;
		DragGrid dragGrid;
	}

	// Drops collected cache entries and moves reusable cells back into the cache.
	private void clearCell() {
		// The first loop drops soft references whose cell has been collected, stepping the index
		// back after each removal so the next entry is not skipped. Example: [a, collected, b]
		// removes index 1, then checks b at index 1.
		CellCache cellCache = CellCache.getInstance();
		int index = 0;
		int cacheIndex = 0;
		while (cacheIndex < cellCache.cachedCells.size()) {
			if (cellCache.cachedCells.get(cacheIndex).get() == null) {
				cellCache.cachedCells.remove(cacheIndex);
				cacheIndex--;
			}
			cacheIndex++;
		}
		// The same step-back keeps the scan correct while reusable active cells are removed during
		// iteration.
		while (index < cellCache.activeCells.size()) {
			NewMoreCell cell = (NewMoreCell) cellCache.activeCells.get(index);
			if (CellCache.isReusable((View)cell)) {
				// The tag and bitmap are cleared so a cached cell holds no module or image until
				// it is bound again.
				cell.setTag(null);
				cell.getImageView().setImageBitmap(null);
				cellCache.cachedCells.add(new SoftReference(cell));
				// A strong copy goes into recycledCells only while the soft cache holds under 80
				// entries after the add. Example: 79 before the add makes 80, so that cell is kept
				// only softly.
				if (cellCache.cachedCells.size() < 80) {
					cellCache.recycledCells.add(cell);
				}
				cellCache.activeCells.remove(index);
				index--;
			}
			index++;
		}
	}
}
