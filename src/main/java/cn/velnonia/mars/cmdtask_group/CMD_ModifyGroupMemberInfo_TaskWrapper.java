/*
 * Sends command 51 to change one attribute of a group member. The type, group ID, user ID and new
 * value pass through as four subfields in that order. Only the first reply packet is read. "S"
 * selects onOKCallback and stores the reply time in groupTime. "F" selects onErrorCallback and
 * keeps the reply's second field in reason. Any other value leaves callback unchanged.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 修改群成员信息
 */
@TaskProperty(cmdID = 51, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = true, sendOnly = false, needAuthed = true)
public abstract class CMD_ModifyGroupMemberInfo_TaskWrapper extends CMDMarsTaskWrapper {
	/**
	 * String form of the reply's msgTime, set only on success.
	 */
	protected String groupTime;
	/**
	 * Set only on an "F" reply, from the reply's second field.
	 */
	protected String reason;
	private String type, groupId, userId, value, selfId;

	public CMD_ModifyGroupMemberInfo_TaskWrapper(String type, String groupId, String userId, String value) {
		super(new DataPacket(), new DataPacketListResponse());
		this.type = type;
		this.groupId = groupId;
		this.userId = userId;
		this.value = value;
		// The sender ID is fixed at construction, so the request goes out as the user who was
		// current when the task was built.
		this.selfId = GpApplication.getInstance().selfInfo.getId();
	}

	@Override
	public void onPreEncode(DataPacket req) {
		req.type = 0;
		req.flow = 0;
		req.pack = 0;
		req.cmdCode = 51;
		req.originId = selfId;
		req.targetId = "00001";
		req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
		SubField subField = new SubField();
		String[] strings = { type, groupId, userId, value };
		subField.fields = strings;
		req.subField = subField;
	}

	@Override
	public void onPostDecode(DataPacketListResponse rep) {
		DataPacket data = rep.list[0];
		List<String> subs = Arrays.asList(data.subField.fields);
		if (subs.get(0).equals("S")) {
			callback = onOKCallback;
			groupTime = String.valueOf(data.msgTime);
		} else if (subs.get(0).equals("F")) {
			callback = onErrorCallback;
			reason = subs.get(1);
		}
	}
}
