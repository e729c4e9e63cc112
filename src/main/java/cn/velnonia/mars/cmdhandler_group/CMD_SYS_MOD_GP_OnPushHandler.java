/*
 * Applies a pushed group-edit packet to the stored copy of that group for the logged-in user. It
 * reads the id, name, notice and head id from the packet fields, saves the updated group, and
 * renames the group's recent-session row. It then notifies the conversation handler. If no such
 * group is stored, it returns a failed result and writes nothing.
 */
package cn.velnonia.mars.cmdhandler_group;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 群信息修改包，更新后存入数据库
 */
public class CMD_SYS_MOD_GP_OnPushHandler implements CMDOnPushHandler {
	@Override
	public ProcessResult process(Packet.DataPacket dataPacket) throws Exception {
		ProcessResult result = new ProcessResult();
		UserInfo userInfo = GpApplication.getInstance().selfInfo;// 获取登陆用户的个人信息
		GroupDao dao = GroupDao.getDBProxy(GpApplication.getInstance().context);// 获取群dao层数据库
		DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
		// Field order is 0 id, 1 name, 2 notice, 3 head id; a packet with fewer than four fields
		// throws here on get.
		List<String> text_list = Arrays.asList(dataPacket.subField.fields);

		String groupId = text_list.get(0);// 群id
		String groupNotic = text_list.get(2);// 群公告
		String name = text_list.get(1);// 群名称
		String headId=text_list.get(3);
		Group group = dao.findGroup(userInfo.getId(), groupId);
		if (group == null) {
			// 群不存在
			result.setResult(false);
			return result;
		}
		group.setId(groupId);
		group.setNotice(groupNotic);
		group.setName(name);
		group.setHeadID(headId);
		// The packet time becomes the group's sysTime, which processBroadcast compares with the
		// stored member time to decide whether to refresh members.
		group.setSysTime(String.valueOf(dataPacket.msgTime));
		dao.saveGroup(group, userInfo.getId());
		// The recent-session key is "G" plus the group id, the same key insertNewSession uses.
		dbhelper.updateNearName(userInfo.getId(), "G"+group.getId(), group.getName(),group.getHeadID());

		Message m = Message.obtain();
		m.what = 2013;
		GpApplication.getInstance().sendMessageToConversation(m);

		return result;
	}

}
