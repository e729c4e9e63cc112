/*
 * Orders Details entries by file type first, higher type values first, then by path or modify
 * time, with an optional reverse applied only inside one type.
 */
package com.galnovik.android.melridex.components;

import com.galnovik.android.melridex.model.Details;

import java.util.Comparator;

public class DetailsComparator implements Comparator<Details> {

	int sort = 0;
	int mode = 0;

	@Override
	public int compare(Details lhs, Details rhs) {
		// Two entries where either one is null count as equal, so they keep their relative order.
		if (lhs == null || rhs == null) { return 0; }
		int ret = 0;
		if (lhs.getFileType() == rhs.getFileType()) {
			if (sort == 0) {
				ret = compareByPath(lhs, rhs);
			} else {
				ret = compareByTime(lhs, rhs);
			}
			if (mode != 0) {
				ret = -ret;
			}
		} else {
			// A lhs with the smaller type gets 1 and goes after rhs. For example, types 1 and 2
			// put the type-2 entry first, whatever the mode.
			if (lhs.getFileType() < rhs.getFileType()) {
				ret = 1;
			} else {
				ret = -1;
			}
		}
		return ret;
	}

	private int compareByPath(Details lhs, Details rhs) {
		return lhs.getPath().compareToIgnoreCase(rhs.getPath());
	}

	private int compareByTime(Details lhs, Details rhs) {
		return (int) (lhs.getModifyTime() - rhs.getModifyTime());
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

}
