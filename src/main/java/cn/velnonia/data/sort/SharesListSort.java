/*
 * Sorts shares newest first: each share time is parsed as a long, and the larger value is placed
 * earlier.
 */
package cn.velnonia.data.sort;

import cn.velnonia.data.infos.SharesData;

import java.util.Comparator;

public class SharesListSort implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// An argument that is not a SharesData makes this cast throw ClassCastException.
		SharesData sharesData = (SharesData) lhs;
		SharesData sharesData2 = (SharesData) rhs;
		// Equal times return 0. Non-numeric times throw NumberFormatException.
		if(Long.parseLong(sharesData.getSharetime())< Long.parseLong(sharesData2.getSharetime()))
			return 1;
		else if(Long.parseLong(sharesData.getSharetime()) == Long.parseLong(sharesData2.getSharetime()))
			return 0;
		else
			return -1;
	}

}
