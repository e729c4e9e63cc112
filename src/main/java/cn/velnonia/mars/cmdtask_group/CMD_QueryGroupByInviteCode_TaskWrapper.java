/*
 * Looks up a group by invite code with command 47, sending "INVITE" and the key. On an "S" reply
 * it fills the public group field from fixed positions of the first reply packet. Positions 2 to 7
 * give the invite code, ID, name, head ID, notice and G_type; field 1 is not read. Any other
 * status selects onErrorCallback and leaves group null. The group is built in memory only, with no
 * database write.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 通过邀请码获取讨论组信息
 * 
 */
@TaskProperty(cmdID = 47, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = true, sendOnly = false, needAuthed = true)
public abstract class CMD_QueryGroupByInviteCode_TaskWrapper extends CMDMarsTaskWrapper {
	private String key;
	/**
	 * Null until an "S" reply arrives.
	 */
	public Group group;
	private String selfId;

	public CMD_QueryGroupByInviteCode_TaskWrapper(String key) {
		super(new DataPacket(), new DataPacketListResponse());
		this.key = key;
		selfId = GpApplication.getInstance().selfInfo.getId();
	}

	@Override
	public void onPreEncode(DataPacket req) {
		req.type = 0;// 数据类型
		req.flow = 0;// 流水号
		req.pack = 0;// 信息集开始或信息集结束
		req.cmdCode = 47;// 命令代码
		req.originId = selfId;// 发送者
		req.targetId = "00001";// 接收者
		req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));// 发送时间
		SubField subField = new SubField();
		String[] strings = { "INVITE", key };
		subField.fields = strings;
		req.subField = subField;// 数据体
	}

	@Override
	public void onPostDecode(DataPacketListResponse rep) {
		List<String> subs = Arrays.asList(rep.list[0].subField.fields);
		if (subs.get(0).equals("S")) {
			callback = onOKCallback;
			group = new Group();
			group.setInviteCode(subs.get(2));
			group.setId(subs.get(3));
			group.setName(subs.get(4));
			// The session name is "G" followed by the group ID, so ID "123" gives "G123", the same
			// form CMD_InviteUserInNewGroup_TaskWrapper stores.
			group.setSessionName("G" + subs.get(3));
			group.setHeadID(subs.get(5));
			group.setNotice(subs.get(6));
			group.setG_type(subs.get(7));
		} else {
			callback = onErrorCallback;
		}
	}
}
