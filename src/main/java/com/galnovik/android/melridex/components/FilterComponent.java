/*
 * Maps the id of a popup filter menu item to a filter index from 0 (all) to 7 (favorite), and
 * returns -100 for any other id.
 */
package com.galnovik.android.melridex.components;

import com.galnovik.android.melridex.R;

public class FilterComponent {

	public static int getFilterFromId(int n) {
		int ret;
		if (n == R.id.pop_item_all) {
			ret = 0;
		} else if (n == R.id.pop_item_image) {
			ret = 1;
		} else if (n == R.id.pop_item_document) {
			ret = 2;
		} else if (n == R.id.pop_item_video) {
			ret = 3;
		} else if (n == R.id.pop_item_music) {
			ret = 4;
		} else if (n == R.id.pop_item_application) {
			ret = 5;
		} else if (n == R.id.pop_item_archive) {
			ret = 6;
		} else if (n == R.id.pop_item_favorite) {
			ret = 7;
		} else {
			ret = -100;// 错误返回值，应该不会出现该情况的
		}
		return ret;
	}

}
