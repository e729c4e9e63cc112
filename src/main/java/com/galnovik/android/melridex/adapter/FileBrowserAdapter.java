/*
 * Shows Details rows with a name, label and image, adds a check box to file rows, and tracks which
 * rows are checked. The checked state is kept in two places that doCheck keeps in step: the
 * isClick flag on each Details, and a map from row position to a ThumbnailItem holding the item's
 * icon and object path. checked and invertChecked both go through doCheck and then redraw, and
 * getView reads isClick to set the box.
 */
package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FileBrowserAdapter extends ArrayAdapter<Details> {

	private LayoutInflater inflater;
	private Context context;
	private int RESOURCE;
	/**
	 * Keyed by position, so entries match rows only while the list is not reordered or resized.
	 */
	private Map<Integer, ThumbnailItem> checkArray = new HashMap<Integer, ThumbnailItem>();

	public FileBrowserAdapter(Context context, ArrayList<Details> details,
			int resource) {
		super(context, resource, details);
		this.context = context;
		this.RESOURCE = resource;
		this.inflater = LayoutInflater.from(context);
	}

	public void checked(int position) {
		doCheck(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Toggles rows 0 to count-1 one by one rather than setting them; for example, with row 0
	 * checked and row 1 not, invertChecked(2) leaves row 0 unchecked and row 1 checked.
	 */
	public void invertChecked(int count) {
		for (int i = 0; i < count; i++) {
			doCheck(i);
		}
		this.notifyDataSetChanged();
	}

	private void doCheck(int position) {
		Details details = getItem(position);
		// Items whose file type is above zero are never checked or unchecked and keep their state.
		if (details.getFileType() > 0) {
			return;
		}
		if (details.isClick()) {
			details.setClick(false);
			checkArray.remove(position);
		} else {
			details.setClick(true);
			ThumbnailItem thumbnailItem = new ThumbnailItem(details.getIcon(),
					details.getObjectPath());
			checkArray.put(position, thumbnailItem);
		}
	}

	/**
	 * Returns the live map, so later checks show up in it.
	 */
	public Map<Integer, ThumbnailItem> getCheckList() {
		return checkArray;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		Details details = getItem(position);
		if (details == null) {
			return rowView;
		}
		Bitmap thumbBitmap = null;
		ViewHolder holder;
		if (null == rowView) {
			rowView = inflater.inflate(RESOURCE, null);
			holder = new ViewHolder();
			holder.imgIV = (ImageView) rowView.findViewById(R.id.ImageView01);
			holder.imgMedia = (ImageView) rowView.findViewById(R.id.ImageView02);
			holder.imgarIv = (ImageView) rowView.findViewById(R.id.image_arrow);
			holder.nameTV = (TextView) rowView.findViewById(R.id.d_name_tv);
			holder.sizeTV = (TextView) rowView.findViewById(R.id.d_size_tv);
			holder.check = (CheckBox) rowView.findViewById(R.id.check);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.nameTV.setText(details.getName());
		holder.imgarIv.setVisibility(View.GONE);
		// The box starts hidden and unclickable on every bind, so its state changes only through
		// doCheck, and only file rows show it again.
		holder.check.setVisibility(View.GONE);
		holder.check.setClickable(false);
		String icon = details.getIcon();

		if ("bt_folder".equals(icon)) {
			holder.sizeTV.setText(context.getResources().getString(
					R.string.ls_normal_folder));

		} else if ("back_up_level".equals(icon)) {
			holder.sizeTV.setText("");
		} else {
			holder.sizeTV.setText(context.getResources().getString(
					R.string.ls_file_size)
					+ Utils.getSize(details.getSize()));
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(details.isClick());
		}

		String thumbUrl = details.getThumbnail();
		// For a thumbnail value of "-1" no lookup is made, so the row falls back to the icon from
		// Utils.getDetailsIcon.
		if (!"-1".equals(thumbUrl)) {
			thumbBitmap = Utils.getThumbnail(context, thumbUrl, icon);
		}
		holder.imgMedia.setVisibility(View.GONE);
		if (null != thumbBitmap && !thumbBitmap.isRecycled()) {
			holder.imgIV.setImageBitmap(thumbBitmap);

			if ("bt_avi".equals(icon)) {
				holder.imgMedia.setVisibility(View.VISIBLE);

			}

		} else {
			holder.imgIV.setImageResource(Utils.getDetailsIcon(context, details));
		}

		return rowView;
	}

	static class ViewHolder {
		TextView nameTV;
		TextView sizeTV;
		ImageView imgIV;
		ImageView imgMedia;
		ImageView imgarIv;
		CheckBox check;
	}

}
