/*
 * Builds a command-30 request that creates a new group and invites the given users, and on a
 * successful reply stores the group locally. onPreEncode joins the user IDs with "|" into the
 * middle of three subfields, between "NEW" and "IN". onPostDecode reads only the first reply
 * packet. On "S" it builds a Group from reply fields 1, 2, 4, 5 and 6, saves it, saves each
 * invited user with role "0" and the current user with role "2", and records the group's session
 * name. Any other status selects onErrorCallback.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 创建讨论组
 * 
 */
@TaskProperty(host = "203.0.113.10", path = "/im/cmd", cmdID = 30, shortChannelSupport = true, longChannelSupport = true, sendOnly = false, needAuthed = true)
public abstract class CMD_InviteUserInNewGroup_TaskWrapper extends CMDMarsTaskWrapper {
	/**
	 * Filled only on an "S" reply, and exposed to subclasses.
	 */
	protected Group group;
	private List<UserInfo> users;
	private UserInfo self;

	public CMD_InviteUserInNewGroup_TaskWrapper(List<UserInfo> users) {
		super(new DataPacket(), new DataPacketListResponse());
		this.users = users;
		// The current user is captured at construction and serves both as the sender ID and as a
		// member saved into the new group.
		this.self = GpApplication.getInstance().selfInfo;

	}

	@Override
	public void onPreEncode(DataPacket req) {
		req.type = 0; // 数据类型
		req.flow = 0; // 流水号
		req.pack = 0; // 信息集开始或信息集结束
		req.cmdCode = 30; // 命令代码
		req.originId = self.getId(); // 发送者
		req.targetId = "00001"; // 接收者
		req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)); // 发送时间
		SubField subField = new SubField();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0, z = users.size(); i < z; i++) {
			buffer.append(users.get(i).getId() + "|");
		}
		// Drops the trailing "|" left by the loop, so users "a" and "b" give "a|b". The list must
		// not be empty, since the last character is always removed.
		buffer.deleteCharAt(buffer.length() - 1);
		String[] split = { "NEW", buffer.toString(), "IN" };
		subField.fields = split;
		req.subField = subField; // 数据体
	}

	@Override
	public void onPostDecode(DataPacketListResponse rep) {
		DataPacket[] list = rep.list;
		DataPacket data = list[0];
		List<String> subs = Arrays.asList(data.subField.fields);
		GroupDao db = GroupDao.getDBProxy(GpApplication.getInstance().context);
		if (subs.get(0).equals("S")) {
			callback = onOKCallback;
			String groupId = subs.get(1);
			String name = subs.get(2);
			// Reply field 3 is not read; the label comes from field 4.
			String Glabel = subs.get(4);
			String headId = subs.get(5);
			String inviteCode = subs.get(6);
			// The reply packet's msgTime, as a string, becomes the group's time value.
			group = new Group(groupId, name, Glabel, String.valueOf(data.msgTime), headId);
			group.setSessionName("G".concat(String.valueOf(groupId)));
			group.setInviteCode(inviteCode);
			db.saveGroup(group, self.getId());
			for (int i = 0; i < users.size(); i++) {
				users.get(i).setRole("0");
				db.saveGroupMem(group.getId(), self.getId(), users.get(i));
			}
			self.setGroupState("1");
			self.setRole("2");
			// The current user is saved after the invited users, with group state "1" and role
			// "2".
			db.saveGroupMem(group.getId(), self.getId(), self);
			// 保存当先显示的session
			GpApplication.getInstance().dataHelper.putString("sessionName", group.getSessionName());
		} else {
			callback = onErrorCallback;
		}
	}

}
