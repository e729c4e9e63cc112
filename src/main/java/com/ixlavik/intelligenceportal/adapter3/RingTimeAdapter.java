/*
 * Lists reminder times, each row showing a time, a checkbox image for the item's reminder flag and
 * a delete image. Tapping the checkbox flips that item's flag between "0" and "1" in the list and
 * swaps its image, and tapping delete removes the item from the list and refreshes. Both listeners
 * write to the list passed to the constructor, so its owner sees toggles and deletions directly.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.calendar.RingTime;

import java.util.List;

public final class RingTimeAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private final Context context;
	/** 数据源 **/
	private final List<RingTime> ringTimes;
	/**
	 * Set on each bind and on each checkbox click; only the bind reads it, right after setting it.
	 */
	private String remindFlag;

	float offsetX = 0;
	float offsetY = 0;

	public RingTimeAdapter(Context context, List<RingTime> ringTimes) {
		super();
		this.context = context;
		this.ringTimes = ringTimes;
	}

	@Override
	public int getCount() {
		return ringTimes == null ? 0 : ringTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RingTimeViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new RingTimeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reminditem, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.linear);
			viewHolder.deleteImage = (ImageView) convertView
					.findViewById(R.id.img_del);
			viewHolder.remindText = (TextView) convertView
					.findViewById(R.id.remind);
			viewHolder.remindDateText = (TextView) convertView
					.findViewById(R.id.reminddata);
			viewHolder.remindImage = (ImageView) convertView
					.findViewById(R.id.img_remind);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RingTimeViewHolder) convertView.getTag();
		}
		if (ringTimes != null) {

			viewHolder.remindDateText.setText(ringTimes.get(position)
					.getRemindTime());
			remindFlag = ringTimes.get(position).getRemindFlagNew();
			// "0" shows check_orange and any other value, null included, shows check_out; the
			// click listener flips between the same two images.
			if ("0".equals(remindFlag)) {
				viewHolder.remindImage
						.setBackgroundResource(R.drawable.check_orange);
			} else {
				viewHolder.remindImage
						.setBackgroundResource(R.drawable.check_out);
			}
			// A final copy of the holder lets the listener reach this row's image; each bind sets
			// a new listener, replacing the one left from the row's previous item.
			final RingTimeViewHolder tempView = viewHolder;
			viewHolder.remindImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					// toggle the flag of the clicked item, not of the last bound row
					if ("0".equals(ringTimes.get(position).getRemindFlagNew())) {
						remindFlag = "1";
						ringTimes.get(position).setRemindFlagNew("1");
						tempView.remindImage
								.setBackgroundResource(R.drawable.check_out);
					} else {
						remindFlag = "0";
						ringTimes.get(position).setRemindFlagNew("0");
						tempView.remindImage
								.setBackgroundResource(R.drawable.check_orange);
					}
				}
			});

			if ("1".equals(ringTimes.get(position).getIsDelete())) {
				viewHolder.deleteImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteImage.setVisibility(View.GONE);
			}
			viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					// Removes by the position captured at bind time, then notifyDataSetChanged
					// rebinds the rows so each listener captures its new position; deleting
					// position 1 of three moves the old item 2 to position 1.
					ringTimes.remove(position);
					notifyDataSetChanged();
				}
			});

		}

		return convertView;
	}

	final class RingTimeViewHolder {
		LinearLayout layout;
		ImageView deleteImage;
		TextView remindText;
		TextView remindDateText;
		ImageView remindImage;
	}
}
