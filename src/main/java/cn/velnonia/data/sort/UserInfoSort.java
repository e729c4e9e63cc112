/*
 * Puts online users before offline ones. Boolean orders false before true, so comparing user2
 * against user1 reverses that order.
 */
package cn.velnonia.data.sort;

import cn.velnonia.data.infos.UserInfo;

import java.util.Comparator;

public class UserInfoSort implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		UserInfo user1 = (UserInfo) lhs;
		UserInfo user2 = (UserInfo) rhs;
		return Boolean.valueOf(user2.isOnline()).compareTo(user1.isOnline());
	}
}
