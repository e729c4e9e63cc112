/*
 * Sorts group notices newest first: each notice time is parsed as a long, and the larger value is
 * placed earlier.
 */
package cn.velnonia.data.sort;

import cn.velnonia.data.infos.GroupNotice;

import java.util.Comparator;

public class GroupNoticeListSort implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// An argument that is not a GroupNotice makes this cast throw ClassCastException.
		GroupNotice notice1 = (GroupNotice) lhs;
		GroupNotice notice2 = (GroupNotice) rhs;
		// Equal times return 0. Non-numeric times throw NumberFormatException.
		if(Long.parseLong(notice1.getNoticeTime())< Long.parseLong(notice2.getNoticeTime()))
			return 1;
		else if(Long.parseLong(notice1.getNoticeTime())> Long.parseLong(notice2.getNoticeTime()))
			return -1;
		else
			return 0;
	}

}
