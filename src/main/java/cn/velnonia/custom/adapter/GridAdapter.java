/*
 * Fills a grid of menu entries from a list of MenuInfo, showing either an icon resource with its
 * label or only a bitmap, as chosen by the constructor flag.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.MenuInfo;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected ArrayList<MenuInfo> infos;
	/**
	 * True shows the icon resource and label; false shows only the entry's bitmap and leaves the
	 * label untouched.
	 */
	protected boolean hasText;

	public GridAdapter(Context context, ArrayList<MenuInfo> infos, boolean b) {
		inflater = LayoutInflater.from(context);
		this.infos = infos;
		hasText = b;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the list adapters, this count has no null guard.
		return infos.size();
	}

	@Override
	public MenuInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so an entry's id changes when it moves.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gp_grid_view, null);
		}

		MenuInfo info = getItem(position);

		if (hasText) {
			((ImageView) convertView.findViewById(R.id.appicon)).setImageResource(info.getIcon());
			((TextView) convertView.findViewById(R.id.appname)).setText(info.getItem());
		} else {
			((ImageView) convertView.findViewById(R.id.appicon)).setImageBitmap(info.getBit());
		}

		return convertView;
	}

}
