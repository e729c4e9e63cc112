/*
 * Static holders for one group and its member list.
 */
package cn.velnonia.tools;

import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;

import java.util.List;

public class Gp_infoUtil {

    public static List<UserInfo> groupinfo;  //群参与人员

    public static Group group;    //群信息
}
