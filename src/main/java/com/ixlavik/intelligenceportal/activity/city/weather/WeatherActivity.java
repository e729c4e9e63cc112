/*
 * Shows a city weather screen: today's conditions, up to two following days, the current AQI with
 * a weighted pointer bar, life indices, and a list of monitoring points whose groups open to show
 * day and year AQI charts. onCreate binds the views and fires three requests through
 * RequestSender. Every reply comes back to onPostHandle, which switches on the action code: 35 for
 * the weather reply, 310 for the day series and 309 for the year series. Once onGroupExpand has
 * run, isShowGroup and currentGroupPosition route later 310 and 309 replies into the static
 * dayResultMap and yearResultMap, which the WeatherAqiAdapter reads, instead of onto the city
 * charts. setListViewHeight gives the ExpandableListView a fixed height, and it runs after every
 * data or expand/collapse change so the list is laid out fully inside the ScrollView.
 */
package com.ixlavik.intelligenceportal.activity.city.weather;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.WeatherAqiAdapter;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AqiColorHelper;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.calendar.LunarCalendar;
import com.ixlavik.intelligenceportal.utils.calendar.MonthCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the SimpleDateFormat instances built without a Locale in getNonliAndWeek; the ones in
 * onCreate and onGroupExpand pass Locale.US.
 */
@SuppressLint("SimpleDateFormat") 
public class WeatherActivity extends BaseActivity implements View.OnClickListener ,ExpandableListView.OnGroupCollapseListener,ExpandableListView.OnGroupExpandListener{

	/**
	 * Built in onCreate with this activity and the inherited mHandler; onPostHandle dispatches the
	 * replies to its sendRequest calls by action code (35, 310, 309).
	 */
	private RequestSender http;
	private RelativeLayout btn_left;
    private TextView text_title;
    private TextView today_date;
    private TextView today_weekday;
    private ImageView today_weather_img;
    private TextView today_daytemper;
    private TextView today_nighttemper;
    private TextView today_weather_str;
    private TextView today_wind;
    // 中间 小布局
    private LinearLayout mt_layout;
    private ImageView mt_weather_img;
    private TextView mt_weather_str;
    private TextView mt_temperature;

    /**
     * Container for the third dayList entry; onPostHandle sets it to GONE when the reply has fewer
     * than three days.
     */
    private LinearLayout ht_layout;
    private ImageView ht_weather_img;
    private TextView ht_weather_str;
    private TextView ht_temperature;

    // 数值和等级
    private TextView wuranNum;
    private TextView wuran;

    // 提示
    private TextView warmTip;
    /**
     * One map per monitoring point, with keys jiance_place, jance_num, wuran_chendu and trend. The
     * adapter gets this same list instance, so the list is cleared and refilled in place, never
     * replaced.
     */
    private List<HashMap<String, String>> jianceList;

    private TextView clindex;//晨练
    private TextView cyindex;//穿衣
    private TextView ssdindex;
    /**
     * jiao is the pointer image; jiao_linear and tianchong are the two weighted parts of the bar,
     * and their weights set where the pointer sits.
     */
    private ImageView jiao;
    private LinearLayout jiao_linear;
    private TextView  tianchong;

    private RelativeLayout aqi_data;
    private RelativeLayout aqi_chart;
    private RelativeLayout aqi_chart_view;
    private ImageView aqi_chart_arrow;
    private ScrollView sc;

    private WeatherChartViewForDay xyChartView;
    private WeatherChartViewForYear xyChartView2;
    // 监测点的Listview对象-历史变化监测点
    private ExpandableListView point_list;
    /**
     * Keyed by the group position as a decimal string, with the hourly AQI array for that
     * monitoring point as the value. It is static, but onCreate assigns a new map before handing
     * it to the adapter.
     */
    public static Map<String, int[]> dayResultMap;
    /**
     * Keyed by group position string; each value maps a month number without a leading zero (for
     * example "3") to that month's daily entries.
     */
    public static Map<String, HashMap<String, List<Aqi4Year>>> yearResultMap;
    private WeatherAqiAdapter mSpAdapter;
    private TextView update_timeT;
    /**
     * Starts false. It becomes true on the first group expand, and nothing in this class sets it
     * back, so from then on every 310 and 309 reply is cached per group rather than drawn on the
     * city charts.
     */
    private boolean isShowGroup = false;//收缩和展开历史变化
    /**
     * Index of the most recently expanded group as a string. It is null until the first expand,
     * and the TextUtils.isEmpty checks guard that case.
     */
    private String currentGroupPosition;
    /**
     * expandLine is shown with the monitoring-point list and aqiLine with the chart area; each
     * click handler toggles them.
     */
    private LinearLayout  expandLine;
    private LinearLayout shishi_linear;
    private LinearLayout shishi_linear_bg;
    private LinearLayout jiance_linear_bg;
    private LinearLayout aqiLine;
    /**
     * Binds every view and creates the shared maps before building the adapter. It then shows the
     * progress dialog and sends the weather, day-series and year-series requests for the city as a
     * whole (empty point).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather);

        http = new RequestSender(this, mHandler, this);

        // 页面标题栏的组件初始化
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.title_weather));
        text_title.setTextColor(getResources().getColor(R.color.color_new_city));

        btn_left = (RelativeLayout) findViewById(R.id.btn_left);

        today_date = (TextView) findViewById(R.id.today_date);
        today_weekday = (TextView) findViewById(R.id.today_weekday);

        today_weather_img = (ImageView) findViewById(R.id.today_weather_img);
        today_daytemper = (TextView) findViewById(R.id.today_daytemper);
        today_nighttemper = (TextView) findViewById(R.id.today_nighttemper);
        today_weather_str = (TextView) findViewById(R.id.today_weather_str);
        today_wind = (TextView) findViewById(R.id.today_wind);

        // 中间的 小布局
        mt_layout = (LinearLayout) findViewById(R.id.mt_layout);
        mt_weather_img = (ImageView) findViewById(R.id.mt_weather_img);
        mt_weather_str = (TextView) findViewById(R.id.mt_weather_str);
        mt_temperature = (TextView) findViewById(R.id.mt_temperature);
        ht_layout = (LinearLayout) findViewById(R.id.ht_layout);
        ht_weather_img = (ImageView) findViewById(R.id.ht_weather_img);
        ht_weather_str = (TextView) findViewById(R.id.ht_weather_str);
        ht_temperature = (TextView) findViewById(R.id.ht_temperature);

        // 污染
        wuranNum = (TextView) findViewById(R.id.dushu);
        wuran = (TextView) findViewById(R.id.jibie);

        warmTip = (TextView) findViewById(R.id.warm_tip);

        // 生活指数
        clindex = (TextView)findViewById(R.id.clindex);
        cyindex = (TextView)findViewById(R.id.cyindex);
        ssdindex = (TextView)findViewById(R.id.ssdindex);

        jiao = (ImageView) findViewById(R.id.jiao_x);
        tianchong =(TextView) findViewById(R.id.tianchong_text);
        jiao_linear = (LinearLayout) findViewById(R.id.jiao_linear);

        aqi_data  = (RelativeLayout) findViewById(R.id.aqi_data);
        aqi_chart = (RelativeLayout) findViewById(R.id.aqi_chart);
        aqi_chart_view = (RelativeLayout) findViewById(R.id.aqi_chart_view);
        aqi_chart_arrow = (ImageView) findViewById(R.id.aqi_chart_arrow);

        this.shishi_linear = (LinearLayout) findViewById(R.id.shishi_linear);

        sc = (ScrollView) findViewById(R.id.sc);
        // These three collections must exist before the adapter at the WeatherAqiAdapter
        // construction below, because the adapter receives these exact references and later reads
        // whatever onPostHandle puts into them.
        jianceList = new ArrayList<HashMap<String, String>>();
      //空气污染数值
    	dayResultMap = new HashMap<String, int[]>();
    	yearResultMap = new HashMap<String, HashMap<String,List<Aqi4Year>>>();
        xyChartView = (WeatherChartViewForDay) findViewById(R.id.pv1);
        xyChartView2 = (WeatherChartViewForYear) findViewById(R.id.pv2);
        point_list = (ExpandableListView) findViewById(R.id.point_list);
        expandLine = (LinearLayout) findViewById(R.id.expandLine);
        aqiLine  =  (LinearLayout) findViewById(R.id.aqiLine);

        update_timeT  = (TextView) findViewById(R.id.update_time);

    	mSpAdapter = new WeatherAqiAdapter(this,jianceList,dayResultMap,yearResultMap);
    	point_list.setAdapter(mSpAdapter);
    	point_list.setOnGroupExpandListener(this);
    	point_list.setOnGroupCollapseListener(this);
        // The first reply of any kind dismisses this dialog in onPostHandle, even though three
        // requests are outstanding.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        http.sendRequest(35, null, true);// 天气情况

        // Day series for today: the date uses Locale.US so the digits are ASCII. The empty point
        // makes this the city-level request, and while no group has been expanded its reply fills
        // chart pv1.
        HashMap<String, String> params4Aqi1 = new HashMap<String, String>();
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
      	String currentTime = simpleDateFormat.format(new Date());
      	params4Aqi1.put("date", currentTime);
    	params4Aqi1.put("point", "");
    	http.sendRequest(310, params4Aqi1, true);

    	HashMap<String, String> params4Aqi = new HashMap<String, String>();
    	// Year series for the current four-digit year, also with an empty point; its reply fills
    	// chart pv2.
    	SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy",Locale.US);
      	String currentTime2 = simpleDateFormat2.format(new Date());
    	params4Aqi.put("year", currentTime2);
    	params4Aqi.put("point", "");
    	http.sendRequest(309, params4Aqi, true);

    	btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});
    	// Toggles the monitoring-point list. Opening it also hides the chart area, then scrolls so
    	// the current expanded group sits near the top of the screen.
    	aqi_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// isShown is true only when the view and all its ancestors are visible, so this
				// checks what the user actually sees.
				if(point_list.isShown()){
					expandLine.setVisibility(View.GONE);
					point_list.setVisibility(View.GONE);
					aqiLine.setVisibility(View.GONE);
				}else{
					expandLine.setVisibility(View.VISIBLE);
					point_list.setVisibility(View.VISIBLE);
					aqi_chart_view.setVisibility(View.GONE);
					aqiLine.setVisibility(View.GONE);
					// Adds up the heights of the groups above the last expanded one. measure(0, 0)
					// passes UNSPECIFIED specs, so each header reports its natural height.
					int height = 0;
					if(!TextUtils.isEmpty(currentGroupPosition)){
						 for (int i = 0; i < Integer.parseInt(currentGroupPosition); i++) {
		                    View groupItem = mSpAdapter.getGroupView(i, false, null, point_list);
		                    groupItem.measure(0, 0);
		                    height += groupItem.getMeasuredHeight();
		                 }
					}

					// The scroll target is the measured height of every section above the list
					// plus the group offset. Example: sections of 400, 200 and 80 px, with two 60
					// px groups above, give scrollTo(0, 800). These values are zero until the
					// first layout pass.
					int cura = findViewById(R.id.curr_weather).getMeasuredHeight();
					int aqi  = findViewById(R.id.online_aqi).getMeasuredHeight();
					int aqi1  = findViewById(R.id.aqi_chart).getMeasuredHeight();
					int ty =  cura + aqi+ aqi1 +height;
					 sc.scrollTo(0, ty);
				}
				
			}
		});
    	 // Toggles the chart area. Opening it hides the monitoring-point list and scrolls past the
    	 // current-weather and online-AQI sections, so the chart header reaches the top.
    	 aqi_chart.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				Tracker.onClick(v);
 				if(aqi_chart_view.isShown()){
 					aqi_chart_view.setVisibility(View.GONE);
 					aqiLine.setVisibility(View.GONE);
 				}else{
 					aqi_chart_view.setVisibility(View.VISIBLE);
 					aqiLine.setVisibility(View.VISIBLE);
 					point_list.setVisibility(View.GONE);
					expandLine.setVisibility(View.GONE);

					int cura = findViewById(R.id.curr_weather).getMeasuredHeight();
					int aqi  = findViewById(R.id.online_aqi).getMeasuredHeight();
					int ty =  cura + aqi ;
					 sc.scrollTo(0, ty);
 				}
 				
 			}
 		});
    	 ShareHelper.getInstance().bindShareButton(WeatherActivity.this, "cstq");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles every RequestSender reply. value is cast to JSONObject for each of the three known
     * actions, and a failed request is only logged, so the views keep what they showed before.
     */
    @Override
    public void onPostHandle(int action, Object value, boolean is_success,
                                int is_error) {
        super.onPostHandle(action, value, is_success, is_error);
        // Dismissing here on any reply means the first of several parallel replies closes the
        // dialog.
        if(mPopupDialog != null && mPopupDialog.isShowing()){
        	mPopupDialog.dismiss();
        }
        if (is_success) {
            switch (action) {
                case 35:
                    // The outer try catches only JSONException, from the AQI and monitor part
                    // below.
                    JSONObject all_weather = (JSONObject) value;
                    try {
                    // The inner try catches any Exception, so a failure in the day section still
                    // lets the AQI section run. Such failures include a missing dayList, or
                    // getNonliAndWeek returning null and making yinli.get throw.
                    try {
                        // 天气相关信息
                        JSONArray daylist = all_weather.getJSONArray("dayList");
                        JSONObject todayObject = daylist.optJSONObject(0);
                        // 取得星期、阴历、公历
                        List<String> yinli = getNonliAndWeek(todayObject.optString("wdate"), false);
                        String currentDay = yinli.get(1);
                        String currentDate = yinli.get(2);

                        today_date.setText(currentDate);
                        today_weekday.setText(currentDay);

                        String tempCode = todayObject.optString("code");
                        today_weather_str.setText(AqiColorHelper.getInstance().getWeatherText(tempCode));
                        // 天气的图标-背景
                        Map<String, Integer> iconMap = new HashMap<String, Integer>();
                        iconMap.put("d00", R.drawable.d00_b);
                        iconMap.put("d01", R.drawable.d01_b);
                        iconMap.put("d02", R.drawable.d02_b);
                        iconMap.put("d03", R.drawable.d03_b);
                        iconMap.put("d04", R.drawable.d04_b);
                        iconMap.put("d05", R.drawable.d05_b);
                        iconMap.put("d06", R.drawable.d06_b);
                        iconMap.put("d07", R.drawable.d07_b);
                        iconMap.put("d08", R.drawable.d08_b);
                        iconMap.put("d09", R.drawable.d09_b);
                        iconMap.put("d10", R.drawable.d10_b);
                        iconMap.put("d11", R.drawable.d11_b);
                        iconMap.put("d12", R.drawable.d12_b);
                        iconMap.put("d13", R.drawable.d13_b);
                        iconMap.put("d14", R.drawable.d14_b);
                        iconMap.put("d15", R.drawable.d15_b);
                        iconMap.put("d16", R.drawable.d16_b);
                        iconMap.put("d17", R.drawable.d17_b);
                        iconMap.put("d18", R.drawable.d18_b);
                        iconMap.put("d19", R.drawable.d19_b);
                        iconMap.put("d20", R.drawable.d20_b);
                        iconMap.put("d21", R.drawable.d21_b);
                        iconMap.put("d22", R.drawable.d22_b);
                        iconMap.put("d23", R.drawable.d23_b);
                        iconMap.put("d24", R.drawable.d24_b);
                        iconMap.put("d25", R.drawable.d25_b);
                        iconMap.put("d26", R.drawable.d26_b);
                        iconMap.put("d27", R.drawable.d27_b);
                        iconMap.put("d28", R.drawable.d28_b);
                        iconMap.put("d29", R.drawable.d29_b);
                        iconMap.put("d30", R.drawable.d30_b);
                        iconMap.put("d31", R.drawable.d31_b);
                        iconMap.put("d32", R.drawable.d32_b);
                        iconMap.put("d33", R.drawable.d33_b);
                        iconMap.put("d53", R.drawable.d53_b);
                        iconMap.put("n00", R.drawable.n00_b);
                        iconMap.put("n01", R.drawable.n01_b);
                        iconMap.put("n02", R.drawable.n02_b);
                        iconMap.put("n03", R.drawable.n03_b);
                        iconMap.put("n04", R.drawable.n04_b);
                        iconMap.put("n05", R.drawable.n05_b);
                        iconMap.put("n06", R.drawable.n06_b);
                        iconMap.put("n07", R.drawable.n07_b);
                        iconMap.put("n08", R.drawable.n08_b);
                        iconMap.put("n09", R.drawable.n09_b);
                        iconMap.put("n10", R.drawable.n10_b);
                        iconMap.put("n11", R.drawable.n11_b);
                        iconMap.put("n12", R.drawable.n12_b);
                        iconMap.put("n13", R.drawable.n13_b);
                        iconMap.put("n14", R.drawable.n14_b);
                        iconMap.put("n15", R.drawable.n15_b);
                        iconMap.put("n16", R.drawable.n16_b);
                        iconMap.put("n17", R.drawable.n17_b);
                        iconMap.put("n18", R.drawable.n18_b);
                        iconMap.put("n19", R.drawable.n19_b);
                        iconMap.put("n20", R.drawable.n20_b);
                        iconMap.put("n21", R.drawable.n21_b);
                        iconMap.put("n22", R.drawable.n22_b);
                        iconMap.put("n23", R.drawable.n23_b);
                        iconMap.put("n24", R.drawable.n24_b);
                        iconMap.put("n25", R.drawable.n25_b);
                        iconMap.put("n26", R.drawable.n26_b);
                        iconMap.put("n27", R.drawable.n27_b);
                        iconMap.put("n28", R.drawable.n28_b);
                        iconMap.put("n29", R.drawable.n29_b);
                        iconMap.put("n30", R.drawable.n30_b);
                        iconMap.put("n31", R.drawable.n31_b);
                        iconMap.put("n32", R.drawable.n32_b);
                        iconMap.put("n33", R.drawable.n33_b);
                        iconMap.put("n53", R.drawable.n53_b);
                        String iconKey = String.valueOf(tempCode);
                        // Any code missing from the table, including an empty one from optString,
                        // falls back to unknow_weather_b. String.valueOf leaves a String
                        // unchanged.
                        today_weather_img.setBackgroundResource(iconMap.containsKey(iconKey) ? iconMap.get(iconKey).intValue()
                                : R.drawable.unknow_weather_b);
                        today_daytemper.setText(todayObject.optString("dayTemper") + "°C");
                        today_nighttemper.setText(todayObject.optString("nightTemper") + "°C");
                        today_wind.setText("" + todayObject.optString("wind"));

                        clindex.setText(todayObject.optString("clIndex"));
                        cyindex.setText(todayObject.optString("cyIndex"));
                        ssdindex.setText(todayObject.optString("ssdIndex"));

                        int dayLength = daylist.length();
                        // 下方的多 天天气
                        JSONObject nextObject = null;
                        JSONObject nextObject2 = null;

                        // optJSONObject returns null both for a missing index and for a non-object
                        // entry, so the null check below also covers malformed entries.
                        if (dayLength > 1) {
                            nextObject = daylist.optJSONObject(1);
                        }

                        // 有第二天信息,显示第二天；否则隐藏第二天的布局
                        if (nextObject != null) {
                            String nextCode = nextObject.optString("code");
                            mt_weather_img.setBackgroundResource(AqiColorHelper.getInstance().getWeatherIconRes(nextCode));
                            mt_weather_str.setText(AqiColorHelper.getInstance().getWeatherText(nextCode));
                            mt_temperature.setText(nextObject.optString("dayTemper") + "°C / " + nextObject.optString("nightTemper") + "°C");
                        } else {
                            mt_layout.setVisibility(View.GONE);
                        }

                        // The third entry follows the same rule as the second: it is shown only
                        // when present, and otherwise its layout is hidden.
                        if (daylist.length() > 2) {
                            nextObject2 = daylist.optJSONObject(2);
                        }
                        if (nextObject2 != null) {
                            String nextCode = nextObject2.optString("code");
                            ht_weather_img.setBackgroundResource(AqiColorHelper.getInstance().getWeatherIconRes(nextCode));
                            ht_weather_str.setText(AqiColorHelper.getInstance().getWeatherText(nextCode));
                            ht_temperature.setText(nextObject2.optString("dayTemper") + "°C / " + nextObject2.optString("nightTemper") + "°C");
                        } else {
                            ht_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 污染
                    wuranNum.setText(all_weather.optString("aqi"));//取得空气污染的数值
                    wuran.setText(all_weather.optString("aqiStr"));//取得空气污染的级别
                    // The aqi field must be an integer string, because this value picks both the
                    // colour and the band below.
                    int aqis = Integer.parseInt(all_weather.optString("aqi"));
                    wuranNum.setTextColor(getResources().getColor(AqiColorHelper.getInstance().getAqiColor(aqis)));
                    wuran.setTextColor(getResources().getColor(AqiColorHelper.getInstance().getAqiColor(aqis)));
                  //空气污染指示图 的绘制
                    if(aqis >= 0 && aqis <=50){
                    	jiao.setBackgroundResource(R.drawable.jiao_1);
                    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	ll1.weight= 300 - aqis;
                    	tianchong.setLayoutParams(ll1);
                    	 LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	 ll2.weight= aqis;
                    	 jiao_linear.setLayoutParams(ll2);
                    }else if(50 < aqis && aqis <=100){
                    	jiao.setBackgroundResource(R.drawable.jiao_2);
                    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	ll1.weight= 300 - aqis;
                    	tianchong.setLayoutParams(ll1);
                    	 LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	 ll2.weight= aqis;
                    	 jiao_linear.setLayoutParams(ll2);
                    }else if(100 < aqis && aqis <=150){
                    	jiao.setBackgroundResource(R.drawable.jiao_3);
                    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	ll1.weight= 300 - aqis;
                    	tianchong.setLayoutParams(ll1);
                    	 LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	 ll2.weight= aqis;
                    	 jiao_linear.setLayoutParams(ll2);
                    }else if(150 < aqis && aqis <=200){
                    	jiao.setBackgroundResource(R.drawable.jiao_4);
                    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	ll1.weight= 300 - aqis;
                    	 tianchong.setLayoutParams(ll1);
                    	 LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	 ll2.weight= aqis;
                    	 jiao_linear.setLayoutParams(ll2);
                    }else if(200 < aqis && aqis <=300){
                    	jiao.setBackgroundResource(R.drawable.jiao_5);
                    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	ll1.weight= 400 - aqis;
                    	 tianchong.setLayoutParams(ll1);
                    	 LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	 ll2.weight= aqis + 200;
                    	 jiao_linear.setLayoutParams(ll2);
                    }else if(300 < aqis){
                    	jiao.setBackgroundResource(R.drawable.jiao_6);
                    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	ll1.weight= Math.max(500 - aqis, 0);
                    	 tianchong.setLayoutParams(ll1);
                    	 LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	 ll2.weight= aqis + 700;
                    	 jiao_linear.setLayoutParams(ll2);
                    }
                    // getString throws JSONException when aqiStr2 is absent, which also skips the
                    // monitor list below.
                    String str = all_weather.getString("aqiStr2");
                    // 备注
                    warmTip.setText(str);
                    // 实时空气污染的数值
                    JSONArray aqiMonitors = all_weather.getJSONArray("aqiMonitors");
                    // Cleared first so that a repeated 35 reply replaces the entries instead of
                    // appending duplicates.
                    jianceList.clear();
                    for(int i=0;i<aqiMonitors.length();i++){
                    	HashMap<String , String> hashMap = new HashMap<String, String>();
                    	JSONObject  jo = aqiMonitors.getJSONObject(i);
                    	hashMap.put("jiance_place", jo.getString("monitorName"));
                    	hashMap.put("jance_num",jo.getString("aqi"));
                    	hashMap.put("wuran_chendu", jo.getString("aqiStr"));
                    	hashMap.put("trend", jo.getString("trend"));
                    	jianceList.add(hashMap);
                    }
                    // Resizes the list for the new group count; with no groups expanded, only
                    // headers and dividers count.
                    setListViewHeight(point_list, mSpAdapter,jianceList.size() );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                    //空气污染
                case 310:
                	// The day series arrives as one object per entry. With no expanded group it
                	// becomes the city chart; after an expand it is cached for the current group.
                	JSONObject obj =null;

					try {
						obj = (JSONObject)value;
						JSONArray jArray = obj.getJSONArray("aqiFor24list");
			        	// The array is sized before the emptiness check. getJSONArray throws
			        	// rather than returning null, so an empty list simply yields a zero-length
			        	// array.
			        	int[] aqiValuesSrt = new int[jArray.length()];
			        	if(jArray != null && jArray.length() != 0){

			        		for (int i = 0; i < jArray.length(); i++) {
			        			JSONObject jObject = (JSONObject)jArray.get(i);
			        			int aqi = Integer.parseInt(jObject.getString("aqi"));
			        			aqiValuesSrt[i] = aqi;
			        		}

			        	}
						// The reply is stored under the group position current when it arrives.
						// containsKey keeps only the first series for a position, and the early
						// return leaves the city chart as it was.
						if(isShowGroup){
			            	 if(!dayResultMap.containsKey(currentGroupPosition)){
			            		 dayResultMap.put(currentGroupPosition, aqiValuesSrt)	;
			            	 }
			            	 mSpAdapter.notifyDataSetChanged();
			            	 setListViewHeight(point_list, mSpAdapter,jianceList.size() );
			            	 return;
			             }
			        	// X labels are the entry index followed by ":00". Example: three values
			        	// give "0:00", "1:00" and "2:00".
			        	String[] aqiXStr = new String[aqiValuesSrt.length];
			         	for (int i = 0; i < aqiValuesSrt.length; i++) {
			         		aqiXStr[i] = i + ":00";
			         	}
			 	       xyChartView.setInfo(aqiXStr,aqiValuesSrt);

			 	      // The chart gets its enclosing HorizontalScrollView.
			 	      xyChartView.setScrollView((HorizontalScrollView)findViewById(R.id.scrollview_day));
					} catch (Exception e) {
						e.printStackTrace();
					}


                	break;
                // The year series is grouped by month, then cached per group or drawn as the city
                // year chart by the same isShowGroup rule used for 310.
                case 309:
                	  try {
                		  	JSONObject obj2 = (JSONObject)value;
                		  	JSONArray jArray2 = obj2.getJSONArray("aqiForYearlist");
			        		HashMap<String,List<Aqi4Year>> map = new HashMap<String,List<Aqi4Year>>();
			        		HashMap<String,List<Aqi4Year>> resultMap = new HashMap<String, List<Aqi4Year>>();

			        		if(jArray2 != null && jArray2.length() != 0 ){

			        			for (int i = 0; i < jArray2.length(); i++) {
			        				JSONObject jObject = (JSONObject)jArray2.get(i);
			        				int aqi = Integer.parseInt(jObject.getString("aqi"));
			        				String curdate = jObject.getString("curdate");
			        				 // curdate is expected as yyyy-MM-dd. Fewer than three
			        				 // dash-separated parts throws ArrayIndexOutOfBoundsException,
			        				 // which the catch below logs.
			        				 String month = curdate.split("-")[1];
			        				 String day = curdate.split("-")[2];

			        				// Drops a single leading zero: "03" becomes "3" and "10" stays
			        				// "10". substring(1, 2) keeps one character, so this assumes
			        				// two-digit fields.
			        				if(month.indexOf("0") == 0){
			        					month = month.substring(1, 2);
			        				}
			        				if(day.indexOf("0") == 0){
			        					day = day.substring(1, 2);
			        				}
			        				// Entries are grouped by month key and keep the reply's order
			        				// within each month. Putting the same list back in the else
			        				// branch has no effect.
			        				if(!map.containsKey(month)){
			        					List<Aqi4Year> listmap = new ArrayList<Aqi4Year>();
			        					listmap.add(new Aqi4Year(aqi, curdate, month,day));
			        					map.put(month, listmap);
			        				}else{
			        					List<Aqi4Year> listmap = map.get(month);
			        					listmap.add(new Aqi4Year(aqi, curdate, month,day));
			        					map.put(month, listmap);
			        				}
			        			}

			        			// Copies each month's list into resultMap under the same key.
			        			// resultMap is what gets cached or drawn, and map itself is
			        			// dropped after this loop.
			        			Iterator<?> iter = map.entrySet().iterator();
			        			while(iter.hasNext()){
			        				List<Aqi4Year> listmap2 = new ArrayList<Aqi4Year>();
			        				Map.Entry entry = (Map.Entry) iter.next();
			        				List<Aqi4Year> listress =	(List<Aqi4Year>)entry.getValue() ;
			        				String name = (String)entry.getKey();
			        				int size = listress.size();
			        				int day1 = Integer.parseInt(listress.get(0).getDay());
			        				int day2 = Integer.parseInt(listress.get(size-1).getDay());
			        				listmap2.addAll(listress);
			        				resultMap.put(name, listmap2);

			        			}

			        		}
			        		// Same routing as the 310 case: after any expand, the month map is
			        		// cached once per group position, and the year chart is left alone.
			        		if(isShowGroup){
			            	 if(!yearResultMap.containsKey(currentGroupPosition)){
			            		 yearResultMap.put(currentGroupPosition, resultMap)	;
			            	 }
			            	 mSpAdapter.notifyDataSetChanged();
			            	 setListViewHeight(point_list, mSpAdapter,jianceList.size() );
			            	 return;
			             }
			        	     // Date.getMonth is zero-based, so adding 1 gives labels from "1" up
			        	     // to the current month. Example: in March, getMonth is 2 and the
			        	     // labels are "1", "2", "3".
			        	     Date date = new Date();
			                 int month_21 = date.getMonth();
			                 int currMonth = month_21+1;
			                String[] months = new String[currMonth];
			                for (int i = 0; i < currMonth; i++) {
			                    months[i] =(i+1)+"";
			                }
			                // 清空图表，重新画图
			                xyChartView2.setInfo(months, resultMap);
			                xyChartView2.setScrollView((HorizontalScrollView)findViewById(R.id.scrollview_year));
		  	  } catch (Exception e) {
		  		  e.printStackTrace();
		  	  }
                	break;
                default:
                    break;
            }
        } else {
            // On failure the switch is skipped, so views and caches keep their earlier state.
            LogUtil.info("error=======", "网络返回错误");
        }
    }

    /**
     * Finishes the activity when the clicked view has the btn_left id.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.btn_left){
            finish();
        }
    }
    
    /**
     * Returns [lunar date, "周" plus weekday, MM-dd], or null if timeStr does not parse. curTime
     * picks between the full date-time pattern and the date-only pattern. The calendar values come
     * from Date's legacy getters: getYear() plus 1900, getMonth() plus 1, and getDay() with Sunday
     * as 0.
     */
    @SuppressLint("SimpleDateFormat")
    public static List<String> getNonliAndWeek(String timeStr, boolean curTime) {
        // 时间的格式转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM-dd");
        SimpleDateFormat sdf_ymr = new SimpleDateFormat("yyyy-MM-dd");
        if (curTime) {
            try {
                java.util.Date date = sdf.parse(timeStr);
                String monthDay = sdf_month.format(date);
                String nonli = LunarCalendar.getInstance().getLunarDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), true, true);

                String zhouji = MonthCalendar.getInstance().weekdayName(date.getDay());
                zhouji = "周" + zhouji;
                List<String> list = new ArrayList<String>();
                list.add(nonli);// "腊月初十"
                list.add(zhouji);// 周二
                list.add(monthDay);// "12-18"
                return list;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                java.util.Date date = sdf_ymr.parse(timeStr);
                String monthDay = sdf_month.format(date);
                String nonli = LunarCalendar.getInstance().getLunarDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), true, true);

                String zhouji = MonthCalendar.getInstance().weekdayName(date.getDay());
                zhouji = "周" + zhouji;
                List<String> list = new ArrayList<String>();
                list.add(nonli);// "腊月初十"
                list.add(zhouji);// 周二
                list.add(monthDay);// "12-18"
                return list;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	/**
	 * Keeps only one group open, scrolls it into view, and loads its day and year series unless a
	 * day series is already cached for that position.
	 */
	@Override
	public void onGroupExpand(final int groupPosition) {
		isShowGroup  = true;
		currentGroupPosition = groupPosition + "";
		int groupCount = mSpAdapter.getGroupCount();
		// Collapsing the others keeps at most one group open. setListViewHeight relies on this,
		// since it measures only the first expanded group.
		for (int i = 0; i < groupCount; i++) {
            if (groupPosition != i) {// 关闭其他分组
            	point_list.collapseGroup(i);
            }
        }

		 // Same scroll computation as the aqi_data handler: the section heights plus the headers
		 // of the groups above this one.
		 int height = 0;
		if(!TextUtils.isEmpty(currentGroupPosition)){
			
			 for (int i = 0; i < Integer.parseInt(currentGroupPosition); i++) {
                 //获取分组View
                 View groupItem = mSpAdapter.getGroupView(i, false, null, point_list);
                 groupItem.measure(0, 0);
                 //累加每个分组的高度
                 height += groupItem.getMeasuredHeight();
              }
		}
		 int cura = findViewById(R.id.curr_weather).getMeasuredHeight();
		 int aqi  = findViewById(R.id.online_aqi).getMeasuredHeight();
		 int aqi1  = findViewById(R.id.aqi_chart).getMeasuredHeight();
		 int ty =  cura + aqi+ aqi1 +height;
		 sc.scrollTo(0, ty);
		point_list.setSelection(groupPosition);
		
		// Only dayResultMap is checked, so when a day series is cached for this position, the year
		// series is not requested again either.
		if(!dayResultMap.containsKey(currentGroupPosition)){	
			if(mPopupDialog != null && !mPopupDialog.isShowing()){
	        	 mPopupDialog.show();
	        }	
	// Sends both requests with the monitoring-point name as point. Their replies reach
	// onPostHandle with isShowGroup already true, so they fill the caches for
	// currentGroupPosition.
	new Thread(new Runnable() {
		public void run() {

			HashMap<String, String> params2 = new HashMap<String, String>();
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
          	String currentTime = simpleDateFormat.format(new Date());
          	params2.put("date", currentTime);
        	params2.put("point", jianceList.get(groupPosition).get("jiance_place"));

        	 http.sendRequest(310, params2, true);

        	HashMap<String, String> params1 = new HashMap<String, String>();
        	SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy",Locale.US);
          	String currentTime2 = simpleDateFormat2.format(new Date());
    	params1.put("year", currentTime2);
    	params1.put("point", jianceList.get(groupPosition).get("jiance_place"));
    	 http.sendRequest(309, params1, true);

		}
	}).start();
		}else{
			// Cached data is already in the adapter, so only the height needs recomputing for the
			// newly expanded child.
			setListViewHeight(point_list, mSpAdapter,jianceList.size() );
		}
	}

	/**
	 * Sets a fixed height for the first lgh groups: the sum of their header heights, plus one
	 * divider per group, plus the height of child 0 of the first expanded group. Example: 5
	 * headers of 60 px, 1 px dividers and a 300 px child give 300 + 5 + 300 = 605.
	 */
	private void setListViewHeight(ExpandableListView listView, BaseExpandableListAdapter adapter,int lgh){
		 int height1 = 0;
        for (int i = 0; i < lgh; i++) {
            //获取分组View
            View groupItem = adapter.getGroupView(i, false, null, listView);
            groupItem.measure(0, 0);
            //累加每个分组的高度
            height1 += groupItem.getMeasuredHeight();
         }

        //获得第一个展开的组的子项高度
        int height = 0;
        // Stays -1 when no group is expanded; then only headers and dividers count.
        int desPosition = -1;//指定的组
        for (int i = 0; i < lgh; i++) {
            if (listView.isGroupExpanded(i)) {
            	desPosition = i;
                break;
            }
        }
        if (-1 != desPosition) {
            //获取得到子View
            View groupItem = adapter.getChildView(desPosition, 0, true, null, listView);
            groupItem.measure(0, 0);
            //子项的高度
            height = groupItem.getMeasuredHeight();
        }

        //获取界面布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Writing height back through setLayoutParams triggers a new layout with the computed
        // size.
        params.height = height1 + (listView.getDividerHeight() * lgh) + height;
        listView.setLayoutParams(params);
    }

	/**
	 * Shrinks the list after a collapse; this also runs for each group that onGroupExpand
	 * collapses. isShowGroup stays true.
	 */
	@Override
	public void onGroupCollapse(int groupPosition) {
		 setListViewHeight(point_list, mSpAdapter,jianceList.size() );
	}


}
