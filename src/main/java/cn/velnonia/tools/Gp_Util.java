/*
 * Static fields share a user list, an int total and a layout among callers, with no instance
 * needed.
 */
package cn.velnonia.tools;

import android.widget.LinearLayout;

import cn.velnonia.data.infos.UserInfo;

import java.util.List;

public class Gp_Util {
	public static List<UserInfo> Userlist;
	public static int total;
	public static LinearLayout addmember;
}
