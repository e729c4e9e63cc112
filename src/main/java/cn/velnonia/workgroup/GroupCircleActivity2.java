/*
 * Shows a two-level menu of group categories and tags beside a list of groups, and searches the
 * server for groups that match the chosen tag near the device's current location. onCreate builds
 * fixed category and tag arrays, starts location updates that write latitude and longitude into
 * fields, and wires the views. initData then turns the arrays into adapter data, expands and
 * selects the first tag, and starts a search for it. Each search is a background task that signs
 * the keyword, coordinates, time and user id with MD5, encrypts them with AES, posts them and
 * decrypts the reply. onPostExecute parses the reply into the shared groupList, and tapping a
 * group opens its detail screen.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ExpandableListAdapter;
import cn.velnonia.custom.adapter.GroupContentAdapter;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.PermissionUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bytedance.applog.tracker.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群圈子
 * */
public class GroupCircleActivity2 extends RtxBaseActivity implements View.OnClickListener{

	private SwipeHelper mSwipeHelper;
	private ExpandableListView expandableListView; // 可伸缩的ListView
	/* 可伸缩的列表 */
	private ExpandableListAdapter adapter; // 自定义适配器
	private ListView searchList;
	private ImageView backIcon;
	private TextView titleName;
	private TextView noResult;
	private ProgressBar gp_progressbar;
	
	private MD5 md5;
	private AES aes;
	
	//个人信息
	private UserInfo self;
	/**
	 * Last coordinates written by the location listener. They stay 0.0 until the first fix
	 * arrives, so a search that starts earlier sends zeros.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private List<Map<String, Object>> list;
	/**
	 * initData reads the image array at each index of the name array, so it must be at least as
	 * long as the name array.
	 */
	private String EXPANDABLE_LISTVIEW_TXT[] = null;
	private String EXPANDABLE_LISTVIEW_IMG[] = null;
	/**
	 * Row i holds the child tags of category i, so its row count must match the name array's
	 * length.
	 */
	private String EXPANDABLE_MORELISTVIEW_TXT[][] = null;

	/**
	 * The tag matrix that the adapter and the child-click handler index by group and child
	 * position.
	 */
	private String[][] textArray;
	
	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	
	/**
	 * groupadapter holds this same list, so searches clear and refill it in place rather than
	 * replacing it.
	 */
	private List<Group> groupList;
	private GroupContentAdapter groupadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_circle);
		mSwipeHelper = new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();// 仿微信滑动效果
		mSwipeHelper.setSwipeEdge(1);// 设置需要启动滑动返回的距离
		
		EXPANDABLE_LISTVIEW_TXT = new String[]{"车友","行业","交友","生活","玩乐","游戏","运动"};
		EXPANDABLE_LISTVIEW_IMG = new String[]{"","","","","","","",""};
		EXPANDABLE_MORELISTVIEW_TXT = new String[][]{{"哈弗","昂科威","科鲁兹","福克斯","君威","凯美瑞","奔驰","宝马","车友"}, {"互联网","金融","股票"}, {"交友","80后","90后","70后","美女","帅哥","单身"}, {"旅游","宠物","狗","读书","动漫"}, {"唱歌","跳舞","星座","音乐","电影","摄影","吃货"}, {"英雄联盟","王者荣耀","QQ飞车","守望先锋","穿越火线","欢乐斗地主","绝地求生"}, {"健身","羽毛球","篮球","足球","乒乓球","台球","钓鱼","骑行","跑步"}};
		
		md5 = new MD5();
		aes = new AES();
		// Every request reads the user id from this object in request_userid.
		self = GpApplication.getInstance().selfInfo;
		//初始化位置服务
		PermissionUtils.shouldRequestPermissionLOCATION(this, true, PermissionUtils.PERMISSION_REQUEST_GROUPCIRCLE);
		// Location starts right after the permission request, without waiting for the user's
		// answer.
		initLocation();
		//界面
		initView();
		// Must run after initView, because the listeners use the view fields that initView
		// assigns.
		setListener();

		// The list and its adapter are created before initData, because initData starts a search
		// whose result fills groupList.
		groupList = new ArrayList<Group>();
		groupadapter = new GroupContentAdapter(this,this,groupList);

		searchList.setAdapter(groupadapter);

		initData();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();// 仿微信滑动效果
	}

	@Override
	public void processMessage(Message msg) {
	}
	
	private void initLocation() {
		// 声明LocationClient类
		mLocClient = new LocationClient(this);
		// 注册监听函数
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms. Each fix overwrites latitude and longitude, so a search
		// uses whatever arrived last.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		// 开始定位;
		mLocClient.start();
	}

	/**
	 * 初始化标签数据
	 */
	private void initData(){
		// Builds one map per category, with keys "img" and "txt", as the group data for the
		// expandable adapter. It is called again when the hot-label task replaces the arrays.
		textArray = EXPANDABLE_MORELISTVIEW_TXT;
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < EXPANDABLE_LISTVIEW_TXT.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", EXPANDABLE_LISTVIEW_IMG[i]);
			map.put("txt", EXPANDABLE_LISTVIEW_TXT[i]);
			list.add(map);
		}

		// With an empty tag matrix no adapter is set and no search starts, yet the progress bar
		// below is still shown.
		if (textArray.length > 0) {
			adapter = new ExpandableListAdapter(this, list, textArray);
			expandableListView.setAdapter(adapter);
			//设置第一个分组展开
			expandableListView.expandGroup(0);
			//设置第一个默认选中
			adapter.changeSelected(0,0);
			// Searches the first tag of the first group at once. With the built-in arrays the
			// keyword is "哈弗".
			new searchgroup(textArray[0][0]).execute();
		}

		//搜索群
		gp_progressbar.setVisibility(View.VISIBLE);
	}

	private void initView(){
		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("圈子");
		gp_progressbar = (ProgressBar) findViewById(R.id.gp_progressbar);
		noResult = (TextView)findViewById(R.id.noResult);
		expandableListView = (ExpandableListView) findViewById(R.id.ExpandableListView);
		searchList = (ListView)findViewById(R.id.gp_search_list);
	}

	private void setListener(){
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				Tracker.onGroupClick(parent, v, groupPosition, id);
				// Returning false lets the list do its default expand or collapse on a group tap.
				return false;  // 是否展开分组
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Tracker.onChildClick(parent, v, groupPosition, childPosition, id);
				// Highlights the tapped tag. That tag's text then becomes the search keyword, and
				// every tap starts a new task.
				adapter.changeSelected(groupPosition,childPosition);
				new searchgroup(textArray[groupPosition][childPosition]).execute();
				gp_progressbar.setVisibility(View.VISIBLE);
				return false;            // 是否截断下面的点击事件代码
			}
		});

		expandableListView.setOnGroupExpandListener(new android.widget.ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// 只保留当前展开的分组
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					// Collapses every group except the one that just opened, so at most one stays
					// open.
					if (groupPosition != i)
						expandableListView.collapseGroup(i);
				}
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// The adapter's item at this position is cast to Group, which is the type
				// searchgroup stores in groupList.
				Group group = (Group) groupadapter.getItem(position);
				Intent intent2 = new Intent(GroupCircleActivity2.this, Gp_GroupInfometionsActivity.class);
				intent2.putExtra("group", group);
				// Passes the group's image id as a separate extra next to the whole Group object.
				intent2.putExtra("GP_HEADID",group.getHeadID());
				startActivity(intent2);
			}
		});
	}


	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		if (v.getId() == R.id.backIcon) {
			finish();
		}
	}
	
	/**
	 * Fetches hot labels from the server and rebuilds the three menu arrays from the reply, then
	 * calls initData to rebuild the menu.
	 */
	class searchGroupLable extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String appSecret = "APP_SECRET_PLACEHOLDER";
			String requestTime = CommonUtil.getNowStringTime();
			// The signature input is the query string followed by "|" and a fixed string. The sent
			// string drops that suffix and adds &sign= with its MD5.
			String apiParams = "request_time="+requestTime+"&request_userid="+self.getId()+"|"+appSecret;
			String sign = md5.Md5(apiParams);
			apiParams =  "request_time="+requestTime+"&request_userid="+self.getId()+"&sign="+sign;

			String params1 = "";
			try {
				// If UTF-8 encoding fails, params1 stays "" and an empty body is posted.
				params1 = aes.encrypt(apiParams.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String result = "";
			HttpURLConnection conn = null;
			try {
				// The server base address comes from a string resource. The endpoint path is
				// appended to it.
				URL url = new URL(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/queryHotGroupLable");
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);// Post请求不能使用缓存
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				// 连接
				conn.connect();
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(params1);
				dos.flush();
				dos.close();
				int ch;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream is = conn.getInputStream();
				// Reads the reply one byte at a time into a buffer. It is decoded with the
				// platform charset and then AES-decrypted.
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}
				is.close();
				result = new String(bos.toByteArray());
				result = aes.decrypt(result);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply is dropped without a message. Only a non-success code shows a toast.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("result");
					if(code.equals("success")) {
						System.out.print("%%%%%%%%%%%%%%%%%%%%%%%%%%%");
						JSONArray lables = jsonObject.getJSONArray("hotLables");
						List<String> lable = new ArrayList<String>();
						List<String> smallLable = new ArrayList<String>();
						List<String> lableImg = new ArrayList<String>();
						// For each hot label, the names of its smallLables become row i of the tag
						// matrix.
						EXPANDABLE_MORELISTVIEW_TXT = new String[lables.length()][];
						for(int i = 0;i<lables.length();i++){
							// Reusing one list is fine because toArray copies it into a new array
							// for each row.
							smallLable.clear();
							//大标签名称和图片url
							lable.add(lables.getJSONObject(i).getString("lableName"));
							lableImg.add(lables.getJSONObject(i).getString("lableImg"));
								//小标签列表
								JSONArray smallLabels = lables.getJSONObject(i).getJSONArray("smallLables");
								for(int i1=0;i1<smallLabels.length();i1++){
									smallLable.add(smallLabels.getJSONObject(i1).getString("lableName"));
								}
							//将小标签名称放进new Stirng[]
							String[] small = new String[smallLable.size()];
							smallLable.toArray(small);
							EXPANDABLE_MORELISTVIEW_TXT[i] = small;
						}
						EXPANDABLE_LISTVIEW_TXT = new String[lable.size()];
						lable.toArray(EXPANDABLE_LISTVIEW_TXT);

						EXPANDABLE_LISTVIEW_IMG = new String[lableImg.size()];
						lableImg.toArray(EXPANDABLE_LISTVIEW_IMG);

						// Rebuilds the adapter from the new arrays. This selects the first tag and
						// searches it again.
						initData();
					}else {
						makeTextShort("网络请求失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class searchgroup extends AsyncTask<String, Integer, String>{
		String text = "";
		searchgroup(String ct){
			text = ct;
		}

		@Override
		protected String doInBackground(String... params) {
			String appSecret = "APP_SECRET_PLACEHOLDER";
			String requestTime = CommonUtil.getNowStringTime();
			// Same signing scheme as the hot-label request, with keyword and coordinates added in
			// front.
			String apiParams = "keyword="+text+"&latitude="+latitude+"&longitude="+longitude+"&request_time="+requestTime+"&request_userid="+self.getId()+"|"+appSecret;
			String sign = md5.Md5(apiParams);
			apiParams =  "keyword="+text+"&latitude="+latitude+"&longitude="+longitude+"&request_time="+requestTime+"&request_userid="+self.getId()+"&sign="+sign;

			String params1 = "";
			try {
				params1 = aes.encrypt(apiParams.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Unlike the hot-label request, the ciphertext here is sent with "and" placed before
			// it.
			params1 = "and".concat(String.valueOf(params1));
			String result = "";
			HttpURLConnection conn = null;
			try {
				URL url = new URL(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/searchGroupInCircle");
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);// Post请求不能使用缓存
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				// 连接
				conn.connect();
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(params1);
				dos.flush();
				dos.close();
				int ch;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream is = conn.getInputStream();
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}
				is.close();
				result = new String(bos.toByteArray());
				result = aes.decrypt(result);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the spinner whatever the outcome.
			gp_progressbar.setVisibility(View.GONE);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("result");
					if (code.equals("success")) {
						//群
						JSONArray groupListArray = jsonObject.getJSONArray("group_list");
						// Cleared only after a success code, so a failed search keeps the old
						// items in the list while it is hidden.
						groupList.clear();
						for (int i = 0; i < groupListArray.length(); i++) {
							JSONObject object = (JSONObject) groupListArray.get(i);
							Group group = new Group();
							group.setId(object.getString("group_id"));
							group.setName(object.getString("group_name"));
							group.setHeadID(object.getString("group_image"));
							group.setNotice(object.getString("group_note"));
							group.setG_type(object.getString("group_type"));
							String distance = object.getString("group_distance");
							// The distance is parsed as a double and truncated to whole metres.
							// For example, "2345.6" gives 2345, which integer division turns into
							// " 2km ", while "850.9" gives " 850m ".
							int ds = (int) Double.parseDouble(distance);
							if (ds >= 1000) {
								group.setDistance(" " + ds / 1000 + "km ");
							} else {
								group.setDistance(" " + ds + "m ");
							}
							groupList.add(group);
						}
						groupadapter.notifyDataSetChanged();
						searchList.setVisibility(View.VISIBLE);
						noResult.setVisibility(View.GONE);
					} else {
						searchList.setVisibility(View.GONE);
						noResult.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					searchList.setVisibility(View.GONE);
					noResult.setVisibility(View.VISIBLE);
				}
			} else {
				searchList.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
				makeTextShort("网络请求失败");
			}
		}
	}

	/**
	 * 定位接口
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so the previous coordinates stay in use.
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client so the listener gets no more fixes after the activity is
		// destroyed.
		mLocClient.stop();
	}
}
