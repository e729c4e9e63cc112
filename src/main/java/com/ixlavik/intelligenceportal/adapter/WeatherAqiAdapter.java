/*
 * Feeds an expandable list in which each group row shows a monitoring place with its AQI value and
 * pollution level. Each group expands into exactly one child, which draws a pointer scaled to that
 * value, an hourly chart and a month-by-month chart. Group rows come from the groups list of
 * string maps, read by the keys "jiance_place", "jance_num" and "wuran_chendu". Hourly and yearly
 * series come from maps keyed by the group position as a string, so the group at index 2 looks up
 * "2". Both view builders reuse recycled rows through holders kept as the view tag, so every bind
 * must reset each widget it touches.
 */
package com.ixlavik.intelligenceportal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.weather.Aqi4Year;
import com.ixlavik.intelligenceportal.activity.city.weather.WeatherChartViewForDay;
import com.ixlavik.intelligenceportal.activity.city.weather.WeatherChartViewForYear;
import com.ixlavik.intelligenceportal.utils.AqiColorHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：空气污染adapter
 */
public final class WeatherAqiAdapter extends BaseExpandableListAdapter {

	/**
	 * Caches the child row's widgets so a recycled row skips findViewById; getChildView stores it
	 * with setTag and reads it back on reuse.
	 */
	final class ChildViewHolder {
		HorizontalScrollView dayScroll;
		HorizontalScrollView yearScroll;
		WeatherChartViewForDay dayChart;
		WeatherChartViewForYear yearChart;
		ImageView jiaoImage;
		TextView countText;
		TextView levelText;
		TextView fillText;
		LinearLayout jiaoLayout;
	}

	/**
	 * Caches the group row's widgets in the same way for getGroupView.
	 */
	final class GroupViewHolder {
		TextView placeText;
		TextView numText;
		TextView pollutionText;
		ImageView arrowImage;
	}

	private List<HashMap<String, String>> groups;
	/**
	 * Hourly series per group, keyed by the group index as a string; a group with no entry gets
	 * both charts hidden in getChildView.
	 */
	private Map<String, int[]> hourlyValues;
	private Activity activity;
	private LayoutInflater inflater;
	// 年份
	private Map<String, HashMap<String, List<Aqi4Year>>> yearlyValues;

	public WeatherAqiAdapter(Activity activity,
			List<HashMap<String, String>> groups,
			Map<String, int[]> hourlyValues,
			Map<String, HashMap<String, List<Aqi4Year>>> yearlyValues) {
		this.activity = activity;
		this.hourlyValues = hourlyValues;
		this.yearlyValues = yearlyValues;
		this.groups = groups;
		// The inflater is created once here and reused for every group and child row.
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole hourly array for the group and ignores childPosition, since each group
		// has one child; it is null when the group has no hourly entry.
		return hourlyValues.get(String.valueOf(groupPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();

			convertView = inflater.inflate(R.layout.weather_aqi_child_item,
					null);

			holder.jiaoImage = (ImageView) convertView
					.findViewById(R.id.jiao_x);
			holder.fillText = (TextView) convertView
					.findViewById(R.id.tianchong_text);
			holder.countText = (TextView) convertView.findViewById(R.id.dushu);
			holder.levelText = (TextView) convertView.findViewById(R.id.jibie);
			holder.jiaoLayout = (LinearLayout) convertView
					.findViewById(R.id.jiao_linear);

			holder.dayChart = (WeatherChartViewForDay) convertView
					.findViewById(R.id.pv1);
			holder.yearChart = (WeatherChartViewForYear) convertView
					.findViewById(R.id.pv2);
			holder.dayScroll = (HorizontalScrollView) convertView
					.findViewById(R.id.scrollview_day);
			holder.yearScroll = (HorizontalScrollView) convertView
					.findViewById(R.id.scrollview_year);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The AQI arrives as a string and is parsed on every bind; a value that is not an integer
		// makes parseInt throw NumberFormatException and the row is not built.
		int jiao = Integer.parseInt(groups.get(groupPosition).get("jance_num"));
		// Each band picks its own pointer image and splits the row between the filler text and the
		// pointer layout by LinearLayout weights. From 0 to 200 the pointer gets weight jiao and
		// the filler gets 300 minus jiao, so jiao 80 gives 80 against 220. A negative value
		// matches no band, so the reused row keeps its previous image and weights.
		if (jiao >= 0 && jiao <= 50) {
			holder.jiaoImage.setBackgroundResource(R.drawable.jiao_1);
			LinearLayout.LayoutParams fillText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fillText.weight = 300 - jiao;
			holder.fillText.setLayoutParams(fillText);
			LinearLayout.LayoutParams jiaoText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			jiaoText.weight = jiao;
			holder.jiaoLayout.setLayoutParams(jiaoText);
		} else if (50 < jiao && jiao <= 100) {
			holder.jiaoImage.setBackgroundResource(R.drawable.jiao_2);
			LinearLayout.LayoutParams fillText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fillText.weight = 300 - jiao;
			holder.fillText.setLayoutParams(fillText);
			LinearLayout.LayoutParams jiaoText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			jiaoText.weight = jiao;
			holder.jiaoLayout.setLayoutParams(jiaoText);
		} else if (100 < jiao && jiao <= 150) {
			holder.jiaoImage.setBackgroundResource(R.drawable.jiao_3);
			LinearLayout.LayoutParams fillText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fillText.weight = 300 - jiao;
			holder.fillText.setLayoutParams(fillText);
			LinearLayout.LayoutParams jiaoText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			jiaoText.weight = jiao;
			holder.jiaoLayout.setLayoutParams(jiaoText);
		} else if (150 < jiao && jiao <= 200) {
			holder.jiaoImage.setBackgroundResource(R.drawable.jiao_4);
			LinearLayout.LayoutParams fillText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fillText.weight = 300 - jiao;
			holder.fillText.setLayoutParams(fillText);
			LinearLayout.LayoutParams jiaoText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			jiaoText.weight = jiao;
			holder.jiaoLayout.setLayoutParams(jiaoText);
		} else if (200 < jiao && jiao <= 300) {
			holder.jiaoImage.setBackgroundResource(R.drawable.jiao_5);
			LinearLayout.LayoutParams fillText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fillText.weight = 400 - jiao;
			holder.fillText.setLayoutParams(fillText);
			LinearLayout.LayoutParams jiaoText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			jiaoText.weight = jiao + 200;
			holder.jiaoLayout.setLayoutParams(jiaoText);
		} else if (300 < jiao) {
			holder.jiaoImage.setBackgroundResource(R.drawable.jiao_6);
			LinearLayout.LayoutParams fillText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fillText.weight = Math.max(500 - jiao, 0);
			holder.fillText.setLayoutParams(fillText);
			LinearLayout.LayoutParams jiaoText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			jiaoText.weight = jiao + 700;
			holder.jiaoLayout.setLayoutParams(jiaoText);
		}

		String levelStr = groups.get(groupPosition).get("wuran_chendu");
		// The number and the level text both take the color that AqiColorHelper returns for this
		// value, the same lookup the group row uses.
		Integer countInt = jiao;
		holder.countText.setText(countInt.toString());
		holder.levelText.setText(levelStr);
		holder.countText.setTextColor(activity.getResources().getColor(
				AqiColorHelper.getInstance().getAqiColorRes(jiao)));
		holder.levelText.setTextColor(activity.getResources().getColor(
				AqiColorHelper.getInstance().getAqiColorRes(jiao)));

		// The charts are only refreshed when the group has hourly data. Otherwise the charts are
		// hidden.
		if (hourlyValues.containsKey(String.valueOf(groupPosition))) {
			holder.dayChart.setVisibility(View.VISIBLE);
			holder.yearChart.setVisibility(View.VISIBLE);
			// One label per hourly value, so an array of 24 values yields "0:00" through "23:00";
			// the chart receives labels and data in the same order.
			String[] dayLabels = new String[this.hourlyValues.get(
					String.valueOf(groupPosition)).length];

			for (int i = 0; i < dayLabels.length; i++) {
				dayLabels[i] = i + ":00";
			}
			holder.dayChart.setInfo(dayLabels,
					(int[]) this.hourlyValues.get(String.valueOf(groupPosition)));
			// The chart is handed its surrounding scroll view, then invalidated so the reused view
			// redraws with the new data.
			holder.dayChart.setScrollView(holder.dayScroll);
			holder.dayChart.invalidate();
			// 年月份
			int month = new Date().getMonth() + 1;
			String[] yearLabels = new String[month];
			for (int i = 0; i < month; i++) {
				yearLabels[i] = String.valueOf(i + 1);
			}
			holder.yearChart.setInfo(yearLabels,
					yearlyValues.get(String.valueOf(groupPosition)));
			holder.yearChart.setScrollView(holder.yearScroll);
			holder.yearChart.invalidate();
		} else {
			// Hiding both charts here matters because a recycled row may still show a previous
			// group's charts as visible.
			holder.dayChart.setVisibility(View.GONE);
			holder.yearChart.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group always has exactly one child, the detail row built by getChildView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.city_weather_item, null);
			holder.placeText = (TextView) convertView
					.findViewById(R.id.jiance_place);
			holder.numText = (TextView) convertView
					.findViewById(R.id.jiance_num);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.arrow);
			holder.pollutionText = (TextView) convertView
					.findViewById(R.id.wuran_chendu);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// 展开与不展开箭头图标显示
		if (isExpanded) {
			holder.arrowImage.setBackgroundResource(R.drawable.list_arrow_down);
		} else {
			holder.arrowImage.setBackgroundResource(R.drawable.list_arrowright);
		}
		// Place, number and level are written on every bind, so a recycled group row never keeps a
		// previous group's text.
		holder.placeText
				.setText((String) groups.get(groupPosition).get("jiance_place"));
		holder.numText
				.setText((String) groups.get(groupPosition).get("jance_num"));
		String pollution = (String) groups.get(groupPosition).get(
				"wuran_chendu");
		holder.pollutionText.setText(pollution);
		// The AQI string is parsed again for each colored text, with the same
		// NumberFormatException outcome as in the child view.
		holder.numText.setTextColor(activity.getResources().getColor(AqiColorHelper.getInstance().getAqiColorRes(Integer.parseInt(groups.get(groupPosition).get("jance_num")))));
		holder.pollutionText.setTextColor(activity.getResources().getColor(AqiColorHelper.getInstance().getAqiColorRes(Integer.parseInt(groups.get(groupPosition).get("jance_num")))));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow a group if the list is reordered.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
