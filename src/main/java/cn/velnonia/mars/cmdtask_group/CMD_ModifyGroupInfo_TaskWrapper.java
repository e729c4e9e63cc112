/*
 * Sends command 50 to update a group's name, notice and head ID, all taken from the Group passed
 * in, and records the server time on success. The first field of the first reply packet picks the
 * outcome. "S" selects onOKCallback and stores msgTime in groupTime, "F" selects onErrorCallback,
 * and any other value leaves callback unchanged.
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
 * 修改讨论组信息（组名）
 * 
 * 
 */
@TaskProperty(cmdID = 50, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = true, sendOnly = false, needAuthed = true)
public abstract class CMD_ModifyGroupInfo_TaskWrapper extends CMDMarsTaskWrapper {
	private Group group;
	/**
	 * Set only on an "S" reply, as the decimal string of the reply packet's msgTime.
	 */
	protected String groupTime;

	public CMD_ModifyGroupInfo_TaskWrapper(Group group) {
		super(new DataPacket(), new DataPacketListResponse());
		this.group = group;
	}

	@Override
	public void onPreEncode(DataPacket req) {
		req.type = 0;// 数据类型
		req.flow = 0;// 流水号
		req.pack = 0;// 信息集开始或信息集结束
		req.cmdCode = 50;// 命令代码
		req.originId = GpApplication.getInstance().selfInfo.getId();// 发送者
		req.targetId = "00001";// 接收者
		// Whole seconds since the epoch: 1700000000123 ms divided by 1000 gives 1700000000, which
		// is then parsed back into an int.
		req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));// 发送时间
		SubField subField = new SubField();
		String[] sub = { group.getId(), group.getName(), group.getNotice(), group.getHeadID() };
		subField.fields = sub;
		req.subField = subField;// 数据体
	}

	@Override
	public void onPostDecode(DataPacketListResponse resp) {
		DataPacket rep = resp.list[0];
		List<String> subs = Arrays.asList(rep.subField.fields);
		if (subs.get(0).equals("S")) {
			callback = onOKCallback;
			groupTime = String.valueOf(rep.msgTime);
		} else if (subs.get(0).equals("F")) {
			callback = onErrorCallback;
		}
	}

}
