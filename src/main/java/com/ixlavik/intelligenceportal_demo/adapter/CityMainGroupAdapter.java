/*
 * Shows one list row per CityGroup: a title or a divider line above a GridView of module cells
 * filled by MoreCellAdapter. Each grid's height is set to the summed height of its rows, so the
 * whole grid shows inside the list. Tapping a cell either opens HelpActivity for a module flagged
 * as needing guard, or installs verifyHandler on the application and asks VerifyManager to verify
 * a module code together with the cell's icon id. verifyHandler switches on the message's what
 * against those same icon ids, opens the matching screen, plugin or external activity, and most
 * cases then call reportVisit with the same code. pendingItem carries a tapped web cell from the
 * click over to the handler.
 */
package com.ixlavik.intelligenceportal_demo.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.ixlavik.zxing.client.android.CaptureActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 更多模块适配器
 */
public final class CityMainGroupAdapter extends BaseAdapter{

	/**
	 * context inflates rows and builds intents, while activity starts screens and supplies the
	 * fragment manager for plugin launches.
	 */
	public Context context;
	public BaseActivity activity;
	/**
	 * One list row per entry, in list order; each group's cities list feeds that row's grid.
	 */
	public List<CityGroup> groups;
	
	/**
	 * Handed to every RequestSender this adapter creates, including one rebuilt inside
	 * reportVisit.
	 */
	private Handler handler;
	private RequestSender requestSender;
	/**
	 * Used only by verifyHandler, to check whether a plugin is available and to launch it.
	 */
	private PluginManager2 pluginManager;
	
	/**
	 * Applies only to non-empty groups: true shows the group title, false shows the divider line
	 * instead.
	 */
	private boolean showTitle;
	
	/**
	 * The RequestSender and PluginManager2 are created once here and shared by every row and
	 * callback of this adapter.
	 */
	public CityMainGroupAdapter(BaseActivity activity,Context context,List<CityGroup> groups,Handler handler,boolean showTitle){
		this.context = context;
		this.activity = activity;
		this.groups = groups;
		this.handler = handler;
		this.requestSender  = new RequestSender(context, handler);
		this.pluginManager = new PluginManager2(context);
		this.showTitle = showTitle;
	}

	@Override
	public int getCount() {
		// Counts groups, not cells, so groups must be non-null when the list asks for its size.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CityGroup at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		// A recycled row keeps its ViewHolder in the tag, so the three views are looked up only
		// when a row is first inflated.
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_city_more_group, null);
			vh.titleView = (TextView) convertView.findViewById(R.id.textTitle);
			vh.gridView = (GridView) convertView.findViewById(R.id.newGridView);
			vh.lineLayout = (LinearLayout) convertView.findViewById(R.id.linearLine);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final CityGroup group = groups.get(position);
		
		final List<CityMainName> cities = group.cities;
		
		// An empty group hides both the title and the line; its grid still gets an adapter, and
		// the measuring loop gives it a height of 0.
		if (cities.size() == 0) {
			vh.titleView.setVisibility(View.GONE);
			vh.lineLayout.setVisibility(View.GONE);
		}else{
			if (showTitle) {
				vh.titleView.setText(group.title);
				vh.titleView.setVisibility(View.VISIBLE);
				vh.lineLayout.setVisibility(View.GONE);
			}else{
				vh.titleView.setVisibility(View.GONE);
				vh.lineLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// A new cell adapter and a new click listener are set on every bind, so a recycled grid
		// always shows and handles the current group's cities.
		final MoreCellAdapter adapter = new MoreCellAdapter(this.context,cities);
		vh.gridView.setAdapter(adapter);
		
		int size = cities.size();//单组个数
		// Fixed at 1, so the loop below runs once per grid row.
		int groupCount = 1;//组数
		
		int length = 0;  
		GridView gridView = vh.gridView;
		
		// 每行4个，计算行数
		int inWidth = cities.size()%4 != 0 ? size/4 +1 : size/4;
		
		// Measures cells 0..rows-1 with unspecified specs and adds up their heights, one cell per
		// row. For 9 cells it sums cells 0, 1 and 2, which assumes every cell in a row has the
		// same height.
		for(int i=0;i<groupCount*inWidth;i++){
			View listItem = adapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			int a = listItem.getMeasuredHeight();
			length += a;
		}

		// No vertical spacing is added, so the height is exactly the sum of the measured cell
		// heights.
		ViewGroup.LayoutParams params = gridView.getLayoutParams();  
		params.height = length;
		gridView.setLayoutParams(params);
        
		vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// Only taps from a grid with id newGridView are handled; any other parent id falls
				// through and does nothing.
				switch (parent.getId()) {
				case R.id.newGridView:
					
					// The cell's icon resource id, not its name or key, decides which verification
					// request is sent below.
					CityMainName city = cities.get(position);
					int pictId = city.getPicId();
					
					Object object = view.getTag();
					MoreCellAdapter.CellViewHolder tempViewHolder;
					boolean jump = false;
					// The guard check runs only when the real-name state is "2". The view tag must
					// be a CellViewHolder whose city carries the module key. When the module
					// exists and needs guard, HelpActivity opens with its module id and title, and
					// jump skips the verification switch.
					if ("2".equals(IpApplication.getInstance().getRealNameState())) {
						tempViewHolder = (MoreCellAdapter.CellViewHolder) object;
						String key = tempViewHolder.city.getKey();
						
						CityModuleEntity moduleEntity = IpApplication.getInstance().getModule(key);
						
						//是否需要关怀
						if (null != moduleEntity && moduleEntity.isNeedGuard()) {
							Intent intent = new Intent(context,
									HelpActivity.class);
							String title = moduleEntity.getVALUE();
							intent.putExtra("moduleid", moduleEntity.getMODULEID());
							intent.putExtra("title", title);
							activity.startActivity(intent);
							jump = true;
						}
					}
					
					if(!jump){
						// Installed before every requestVerify call in this switch, so the later
						// message reaches this adapter's verifyHandler.
						IpApplication.getInstance().setVerifyHandler(verifyHandler);
						// Each case passes a fixed module code plus pictId. An icon id not listed
						// here does nothing and sends no request.
						switch (pictId) {
						case R.drawable.city_main_trainsearch:
							VerifyManager.getInstance(context).requestVerify(false, "cshc", pictId);
							break;
						case R.drawable.city_main_telephone:
							VerifyManager.getInstance(context).requestVerify(false, "csbmrx", pictId);
							break;
						case R.drawable.city_main_subway:
							VerifyManager.getInstance(context).requestVerify(false, "csdt", pictId);
							break;
						case R.drawable.city_main_3dnavigation:
							VerifyManager.getInstance(context).requestVerify(false, "cs3ddh", pictId);
							break;
						case R.drawable.city_main_docreport:
							VerifyManager.getInstance(context).requestVerify(false, "csxjbg", pictId);
							break;
						case R.drawable.city_main_fxzh:
							VerifyManager.getInstance(context).requestVerify(false, "cs_flood", pictId);
							break;
						case R.drawable.city_main_gzq:
							VerifyManager.getInstance(context).requestVerify(false, "cs_gzq", pictId);
							break;
						case R.drawable.city_main_road:
							VerifyManager.getInstance(context).requestVerify(false, "cssslk", pictId);
							break;
						case R.drawable.city_main_bicycle:
							VerifyManager.getInstance(context).requestVerify(false, "cszxc", pictId);
							break;
						case R.drawable.city_main_hotconcern:
							VerifyManager.getInstance(context).requestVerify(false, "csrdgz", pictId);
							break;
						case R.drawable.city_main_plantsearch:
							VerifyManager.getInstance(context).requestVerify(false, "cshbcx", pictId);
							break;
						case R.drawable.city_main_emergency:
							VerifyManager.getInstance(context).requestVerify(false, "cs120", pictId);
							break;
						case R.drawable.city_main_identitycard:
							VerifyManager.getInstance(context).requestVerify(false, "cssfzcx", pictId);
							break;
						case R.drawable.city_main_societyensure:
							VerifyManager.getInstance(context).requestVerify(false, "csybyp", pictId);
							break;
						case R.drawable.city_gynj:
							VerifyManager.getInstance(context).requestVerify(false, "csgynj", pictId);
							break;
						case R.drawable.city_cgjk://城管监控
							VerifyManager.getInstance(context).requestVerify(false, "yogcgjk", pictId);
							break;
						case R.drawable.city_hospital:
							VerifyManager.getInstance(context).requestVerify(false, "cs_etyy", pictId);
							break;
						case R.drawable.city_scanner:
							VerifyManager.getInstance(context).requestVerify(false, "gjshao", pictId);
							break;
						case R.drawable.city_bmtsweb:
							VerifyManager.getInstance(context).requestVerify(false, "csbmtsweb", pictId);
							break;
						case R.drawable.city_shua:
							VerifyManager.getInstance(context).requestVerify(false, "gjsha", pictId);
							break;
						case R.drawable.city_qact:
							VerifyManager.getInstance(context).requestVerify(false, "yogcgdh", pictId);
							break;
						// Generic web cells share one icon id, so the cell's own key becomes the
						// module code, and its holder is kept in pendingItem for the handler to
						// read. A null tag sends nothing.
						case R.drawable.city_webdefault://自定义webview
							if (object != null) {
								tempViewHolder = (MoreCellAdapter.CellViewHolder) object;
								pendingItem = object;
								CityMainName city1 = tempViewHolder.city;
								String key = city1.getKey();
								VerifyManager.getInstance(context).requestVerify(false, key, pictId);
							}
							break;
						// Only real-name state "0" goes through verification. Any other state
						// opens HelpActivity with module id "28", using the "yyghnew" module's
						// value as the title when moduleMap has it, and the literal default
						// otherwise.
						case R.drawable.reservation://预约挂号
							String realNameState = IpApplication.getInstance().getRealNameState();
							
							if ("0".equals(realNameState)) {
								VerifyManager.getInstance(context).requestVerify(false, "yyghnew", pictId);
							}else{
								Intent intent = new Intent(context,
										HelpActivity.class);
								String title = "预约挂号";
								if (IpApplication.moduleMap.containsKey("yyghnew")) {
									title = IpApplication.moduleMap.get("yyghnew").getVALUE();
								}
								intent.putExtra("moduleid", "28");
								intent.putExtra("title", title);
								activity.startActivity(intent);
							}
							break;
						case R.drawable.school_search:
							VerifyManager.getInstance(context).requestVerify(false, "csxqcx", pictId);
							break;
							
						case R.drawable.city_trafficsearch:
							VerifyManager.getInstance(context).requestVerify(false, "cs_gjcx", pictId);
							break;
							
						case R.drawable.blood_record_btn://血压血糖
							VerifyManager.getInstance(context).requestVerify(false, "csxxue", pictId);
							break;
							
						case R.drawable.same_name_icon://同名查询
							VerifyManager.getInstance(context).requestVerify(false, "cstmcx", pictId);
							break;
							
						case R.drawable.bian_tip://便民提示
							VerifyManager.getInstance(context).requestVerify(false, "csbmts", pictId);
							break;
							
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
			
		});
		
		return convertView;
	}
	/**
	 * Holds the last tapped generic web cell's holder. It is overwritten by each such tap and
	 * never cleared, so the handler opens the most recent one.
	 */
	private Object pendingItem;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter. Its cases
	 * mirror the click switch by icon id. Several cases (train, telephone, subway, hot concern,
	 * school, tips) only report the visit and open nothing.
	 */
	private Handler verifyHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Reset on every incoming message, before any case is examined.
			IpApplication.getInstance().setVERIFY_BLNSHOWGRID(true);//重置
			int what = msg.what;

			Intent intent;
			
			switch (what) {
			case R.drawable.city_main_trainsearch:
				reportVisit("cshc");
				break;
				
			case R.drawable.city_main_telephone:
				reportVisit("csbmrx");
				break;
				
			case R.drawable.city_main_subway:
				reportVisit("csdt");
				break;
				
			case R.drawable.city_main_bicycle:
				intent = new Intent(context,CityPublicBikeActivity.class);
				activity.startActivity(intent);
				reportVisit("cszxc");
				break;
				
			case R.drawable.city_main_3dnavigation:
				pluginManager.launchPlugin(pluginManager, context, activity.getSupportFragmentManager(), "Portal3dNav_Apkplug", "pd", "com.softwareexpo3d", "com.softwareexpo3d");
				reportVisit("cs3ddh");
				break;
				
			case R.drawable.city_main_docreport:
				// The tip screen shows while isNext is empty or "0"; the first visit stores "0".
				// Only another stored value opens the main report page.
				String isNext = (String) PreferenceUtil.getValue(context, "String", "isNext");
				
				if(TextUtils.isEmpty(isNext)){
					PreferenceUtil.putValue(context, "isNext", "0");
					intent = new Intent(context,DocReportTipActivity.class);
					activity.startActivity(intent);
				}else if("0".equals(isNext)){
					intent = new Intent(context,DocReportTipActivity.class);
					activity.startActivity(intent);
				}else {
					//进入主页
					intent = new Intent(context,DocReportMainActivity.class);
					activity.startActivity(intent);
				}
				
				reportVisit("csxjbg");
				break;
				
			case R.drawable.city_main_fxzh:
            	// Launched by class name through a ComponentName built from this app's context,
            	// passing the user id and the stored verify token as extras.
            	String className = "com.dalravia.fangxun.FangxunLoginActivity";
    			
    			ComponentName component = new ComponentName(context, className);
    			Intent it = new Intent();
    			it.setComponent(component);
    			it.putExtra("userId", IpApplication.getInstance().getUserId_2());
    			it.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
    			context.startActivity(it);
				
				reportVisit("cs_flood");
				break;
			case R.drawable.city_main_gzq:
				
				// Opens a main tab through a static PluginManager2 call instead of starting an
				// intent here.
				PluginManager2.openMainTab(context);
				reportVisit("cs_gzq");
				break;
				
			case R.drawable.city_main_road:
            	 // Reuses the className, component and it variables from the flood case, each
            	 // reassigned before use.
            	 className = "com.dalravia.fangxun.MainActivity";
    			
    			component = new ComponentName(activity, className);
    			it = new Intent();
    			it.setComponent(component);
    			it.putExtra("userId", IpApplication.getInstance().getUserId_2());
    			it.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
    			activity.startActivity(it);
				
				reportVisit("cssslk");
				break;
				
			case R.drawable.city_main_hotconcern:
				reportVisit("csrdgz");
				break;
				
			case R.drawable.city_main_plantsearch:
				intent = new Intent(context,FlightMainActivity.class);
				activity.startActivity(intent);
				reportVisit("cshbcx");
				break;
				
			case R.drawable.city_main_identitycard:
				intent = new Intent(context,IdQueryActivity.class);
				activity.startActivity(intent);
				reportVisit("cssfzcx");
				break;
			case R.drawable.city_main_emergency:
				intent = new Intent(context,EmergencyTreatmentActivity.class);
				activity.startActivity(intent);
				reportVisit("cs120");
				break;
			case R.drawable.city_main_societyensure:
				intent = new Intent(context,MedicineMainActivity.class);
				activity.startActivity(intent);
				reportVisit("csybyp");
				break;
			case R.drawable.city_gynj:
				intent = new Intent(context, GynjTabActivity.class);
				activity.startActivity(intent);
				reportVisit("csgynj"); 
				break;
			case R.drawable.city_cgjk:
				// Launches the site-monitor plugin when it is available. Otherwise it shows
				// SiteMonitorHelpActivity with module id "50". The visit is reported in both
				// paths.
				if(pluginManager.isPluginAvailable("sm", PluginManager2.sitemonitorPackage)){
					pluginManager.launchPlugin(pluginManager, context, activity.getSupportFragmentManager(), "SiteMonitor", "sm", "com.cstor.test.MainActivity", PluginManager2.sitemonitorPackage);
				}else{
					intent = new Intent(context,SiteMonitorHelpActivity.class);
					intent.putExtra("moduleid", "50");
					intent.putExtra("title", "主干道监控");
					activity.startActivity(intent);
				}
				
				reportVisit("yogcgjk");
				break;
			case R.drawable.city_qact:
				pluginManager.launchPlugin(pluginManager, context, activity.getSupportFragmentManager(), "YOG3DNavi_Android_Plugin", "ypd", "com.th.YOG3DNavi_Plugin", "com.th.YOG3DNavi_Plugin");
				
				reportVisit("yogcgdh");
				break;
				
			case R.drawable.city_hospital:
				PluginManager2.placeholder();
				reportVisit("cs_etyy");	
				break;
				
			case R.drawable.city_bmtsweb:
				intent = new Intent(context,NJZXWebActivity.class);
				// Falls back to an empty url when configMap has no "bmts_url" entry.
				String url = "";
				if (IpApplication.configMap.containsKey("bmts_url")) {
					url = IpApplication.configMap.get("bmts_url").getValue();
				}
				intent.putExtra("url", url);	
				intent.putExtra("title", "南京资讯");
				activity.startActivity(intent);
				reportVisit("csbmtsweb");	
				break;
				
			case R.drawable.blood_record_btn:
				intent = new Intent(context,BloodRecordMainActivity.class);
				activity.startActivity(intent);
				reportVisit("csxxue");	
				break;
				
			case R.drawable.same_name_icon:
				intent = new Intent(context,QuerySameNameActivity.class);
				activity.startActivity(intent);
				
				reportVisit("cstmcx");	
				break;
				
			case R.drawable.school_search:
				reportVisit("csxqcx");
				break;
				
			case R.drawable.bian_tip:
				reportVisit("csbmts");
				break;
				
			case R.drawable.city_trafficsearch:
                // The external traffic screen receives the user id, user name, phone number as
                // serialNo, and the verify token.
                className = "com.dorvilix.traffic.app.activity.TrafficSearchActivity";
                
                component = new ComponentName(context, className);
                it = new Intent();
                it.setComponent(component);
                it.putExtra("userId", IpApplication.getInstance().getUserId_2());
                it.putExtra("userName", IpApplication.getInstance().getUserName());
                it.putExtra("serialNo", IpApplication.getInstance().getTelPhone());
                it.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
                activity.startActivity(it);
				
				reportVisit("cs_gjcx"); 
				break;
				
			case R.drawable.city_scanner:
				// The flag is set before the scanner starts. Request code 0 sends the scan result
				// to the hosting activity's onActivityResult.
				RegisterPrefs.flagB = true;
				intent = new Intent(context,CaptureActivity.class);
				intent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
				intent.putExtra("title", "扫一扫");
				intent.putExtra("description", "将二维码放框内，即可自动扫描");
				intent.putExtra("textcolor", context.getResources().getColor(R.color.color_new_tool));
				activity.startActivityForResult(intent, 0);
				reportVisit("gjshao");
				break;
			case R.drawable.city_shua:
				intent = new Intent(context,SwipeMainActivity.class);
				activity.startActivity(intent);
				reportVisit("gjsha");
				break;
			case R.drawable.city_webdefault:
				// With no pendingItem nothing opens and no visit is reported. Otherwise the web
				// page opens with the cell's url, name and key, and the key is the reported code.
				if (pendingItem != null) {
					MoreCellAdapter.CellViewHolder tempViewHolder = (MoreCellAdapter.CellViewHolder) pendingItem;
					CityMainName city1 = tempViewHolder.city;
					String key = city1.getKey();
					String url1 = city1.getMoudleUrl();
					String title = city1.getName();
				
					Intent intent1 = new Intent(context,MoudleWebActivity.class);
					intent1.putExtra("url", url1);
					intent1.putExtra("title", title);
					intent1.putExtra("key", key);
					activity.startActivity(intent1);
					
					reportVisit(key);	
				}
				break;
			case R.drawable.reservation://预约挂号
				String realNameState = IpApplication.getInstance().getRealNameState();
				
				// In state "0", ReservationConfirmActivity opens only when is_yygh_ok is "1" and
				// yygh_alert_content exists. Every other combination opens
				// ReservationWaitingActivity. Other states get the same HelpActivity fallback as
				// the click path. "yyghnew" is reported in every case.
				if ("0".equals(realNameState)) {
					
					boolean can = false;
					if (IpApplication.configMap.containsKey("is_yygh_ok")) {
						if ("1".equals(IpApplication.configMap.get("is_yygh_ok").getValue())) {
							can = true;
						}
					}
					
					if (can) {
						if (IpApplication.configMap.containsKey("yygh_alert_content")) {
							String alertmsg = IpApplication.configMap.get("yygh_alert_content").getValue();
							intent = new Intent(context, ReservationConfirmActivity.class);
							intent.putExtra("alertmsg", alertmsg);
							activity.startActivity(intent);
						}else{
							intent = new Intent(context, ReservationWaitingActivity.class);
							activity.startActivity(intent);
						}
					}else{
						intent = new Intent(context, ReservationWaitingActivity.class);
						activity.startActivity(intent);
					}
					
				}else{
					Intent intent1 = new Intent(context,
							HelpActivity.class);
					String title = "预约挂号";
					if (IpApplication.moduleMap.containsKey("yyghnew")) {
						title = IpApplication.moduleMap.get("yyghnew").getVALUE();
					}
					intent1.putExtra("moduleid", "28");
					intent1.putExtra("title", title);
					activity.startActivity(intent1);
				}
				
				reportVisit("yyghnew");
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Builds the visit payload with the module code as visitPath and loginStatus "1" only when the
	 * real-name state is "2", and "0" otherwise. For example, reportVisit("cs120") in state "2"
	 * sends {visitPath=cs120, loginStatus=1} as encrypted request 157. The sender is rebuilt if it
	 * has been nulled.
	 */
	public void reportVisit(final String menucode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("visitPath", menucode);

        String loginstatus = "0";
        
        if (IpApplication.getInstance().getRealNameState().equals("2")) {
            loginstatus = "1";
        }
        

        map.put("loginStatus", loginstatus);

        if (null == requestSender) {
			requestSender = new RequestSender(context, handler);
		}
		requestSender.sendEncryptedRequest(157, map);
    }

	/**
	 * Caches the row's title, grid and divider so recycled rows skip findViewById.
	 */
	final class ViewHolder {
		TextView titleView;
		GridView gridView;
		LinearLayout lineLayout;
	}


}
