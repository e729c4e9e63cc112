/*
 * Binds Details items to rows showing a name, a size or folder label, and an image, using the
 * layout resource passed to the constructor. The item's icon key picks the label text, and Utils
 * supplies both the thumbnail and the fallback icon.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;

import java.util.ArrayList;

public class DownLoadAdapter extends ArrayAdapter<Details> {
	private Context context;
	private LayoutInflater inflater;
	private int RESOURCE;
	private Boolean isMutilMode = false;

	public DownLoadAdapter(Context context, ArrayList<Details> details,
			int resource) {
		super(context, resource, details);
		this.context = context;
		this.RESOURCE = resource;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		Details details = getItem(position);
		// A null item returns the recycled view unchanged, which may itself be null.
		if (details == null) {
			return rowView;
		}
		ViewHolder holder;
		if (null == rowView) {
			rowView = inflater.inflate(RESOURCE, null);
			holder = new ViewHolder();
			holder.imgIV = (ImageView) rowView.findViewById(R.id.ImageView01);
			holder.imgMedia = (ImageView) rowView.findViewById(R.id.ImageView02);
			holder.imgarIv = (ImageView) rowView.findViewById(R.id.image_arrow);
			holder.nameTV = (TextView) rowView.findViewById(R.id.d_name_tv);
			holder.sizeTV = (TextView) rowView.findViewById(R.id.d_size_tv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.nameTV.setText(details.getName());
		// Visibilities are reset before each bind because a recycled row may still show the arrow
		// or media overlay from an earlier item.
		holder.imgarIv.setVisibility(View.GONE);

		String icon = details.getIcon();

		// Folders get the folder label plus the arrow, "back_up_level" rows get no text, and all
		// other items show the size label followed by the formatted size.
		if ("bt_folder".equals(icon)) {
			holder.sizeTV.setText(context.getResources().getString(
					R.string.ls_normal_folder));
			holder.imgarIv.setVisibility(View.VISIBLE);

		} else if ("back_up_level".equals(icon)) {
			holder.sizeTV.setText("");
		} else {
			holder.sizeTV.setText(context.getResources().getString(
					R.string.ls_file_size)
					+ Utils.getSize(details.getSize()));
		}

		String thumbUrl = details.getThumbnail();

		Bitmap thumbBitmap = null;

		thumbBitmap = Utils.getThumbnail(context, thumbUrl, icon);

		holder.imgMedia.setVisibility(View.GONE);
		// A recycled bitmap can't be drawn, so it falls back to the icon just like a missing one;
		// the media overlay appears only on "bt_avi" items that have a thumbnail.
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

	}

}
