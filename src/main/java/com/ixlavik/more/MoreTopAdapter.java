/*
 * Lists modules as MoreTopViewItem views, reusing convertView when one is given. An empty list
 * still yields one disabled item, for which getItem returns null; otherwise getItem returns the
 * module's key.
 */
package com.ixlavik.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.more.view.MoreTopViewItem;

import java.util.List;

public final class MoreTopAdapter extends BaseAdapter {

	private Context context;
	private List<CityMainName> modules;

	public MoreTopAdapter(Context context, List<CityMainName> modules) {
		this.modules = modules;
		this.context = context;
	}

	/**
	 * Example: 0 modules give a count of 1 for the placeholder, and 3 modules give 3.
	 */
	@Override
	public final int getCount() {
		if (modules.size() == 0) {
			return 1;
		} else {
			return modules.size();
		}

	}

	@Override
	public final Object getItem(int position) {
		CityMainName module;
		if (modules.size() == 0) {
			module = null;
		} else {
			module = modules.get(position);
		}
		if (module != null) {
			return module.getKey();
		} else {
			return null;
		}
	}

	/**
	 * Every position reports id 0.
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new MoreTopViewItem(context);
		}
		MoreTopViewItem item = (MoreTopViewItem) convertView;
		// The placeholder is only disabled, and setModule is not called for it.
		if (modules.size() == 0) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
			item.setModule(modules.get(position));
		}
		return convertView;
	}
}
