package com.dorvilix.traffic.app.util.widit;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with whole-row header and footer views. Each header and footer takes one row, that is
 * getNumColumns() positions, so item positions of the grid count those cells too.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		headers.add(v);
	}

	public void addFooterView(View v) {
		footers.add(v);
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	public int getFooterViewCount() {
		return footers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(headers.isEmpty() && footers.isEmpty() ? adapter : new HeaderFooterAdapter(adapter));
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		private final ListAdapter inner;

		HeaderFooterAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			inner.unregisterDataSetObserver(observer);
		}

		private int columns() {
			return Math.max(1, getNumColumns());
		}

		private int itemCells() {
			int n = inner.getCount();
			return (n + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			return (headers.size() + footers.size()) * columns() + itemCells();
		}

		@Override
		public Object getItem(int position) {
			int p = position - headers.size() * columns();
			return p >= 0 && p < inner.getCount() ? inner.getItem(p) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position) != null;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = headers.size() * columns();
			if (position < headerCells) {
				return rowView(headers, position, parent);
			}
			int p = position - headerCells;
			if (p < inner.getCount()) {
				return inner.getView(p, null, parent);
			}
			if (p < itemCells()) {
				return new View(parent.getContext());
			}
			return rowView(footers, p - itemCells(), parent);
		}

		private View rowView(List<View> rows, int cell, ViewGroup parent) {
			if (cell % columns() != 0) {
				return new View(parent.getContext());
			}
			View v = rows.get(cell / columns());
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			return v;
		}
	}
}
