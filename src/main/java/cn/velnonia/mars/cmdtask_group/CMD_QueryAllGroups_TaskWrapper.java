/*
 * Asks for group changes newer than maxTime with command 41, on the short channel only, and
 * applies them to the local group table. Reply packets are walked in order. An "F" at a packet's
 * head selects onErrorCallback and stops the walk; otherwise every later subfield is a
 * "|"-separated record. An "N" record describes a group to keep: a group not yet stored is saved
 * and its members fetched from time "0", and a stored group whose time differs gets a member
 * refresh. A "D" record deletes the group for the current user.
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
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 获取所有讨论组信息
 * 
 */
@TaskProperty(cmdID = 41, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = false, sendOnly = false, needAuthed = true)
public abstract class CMD_QueryAllGroups_TaskWrapper extends CMDMarsTaskWrapper {
	/**
	 * Sent as the only request subfield.
	 */
	private String maxTime;
	private String selfId;

	public CMD_QueryAllGroups_TaskWrapper(String maxTime) {
		super(new DataPacket(), new DataPacketListResponse());
		this.maxTime = maxTime;
		selfId = GpApplication.getInstance().selfInfo.getId();
	}

	@Override
	public void onPreEncode(DataPacket req) {
		req.type = 0;// 数据类型
		req.flow = 0;// 流水号
		req.pack = 0;// 信息集开始或信息集结束
		req.cmdCode = 41;// 命令代码
		req.originId = selfId;// 发送者
		req.targetId = "00001";// 接收者
		req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));// 发送时间
		SubField subField = new SubField();
		String[] strings = { maxTime };
		subField.fields = strings;
		req.subField = subField;// 数据体
	}

	@Override
	public void onPostDecode(DataPacketListResponse rep) {
		GroupDao db = GroupDao.getDBProxy(GpApplication.getInstance().context);
		DataPacket[] list = rep.list;
		for (DataPacket data : list) {
			List<String> subs = Arrays.asList(data.subField.fields);
			if (subs.get(0).equals("F")) {
				callback = onErrorCallback;
				break;
			} else {
				callback = onOKCallback;
				for (int j = 1; j < subs.size(); j++) {
					// The -1 limit keeps empty fields, so "N|g1|name|h||t|x|code" still splits
					// into eight parts with "" at index 4.
					String[] grp = subs.get(j).split("\\|", -1);
					if ("N".equals(grp[0])) {
						String notice = "";
						try {
							notice = grp[4];
						} catch (IndexOutOfBoundsException e) {
							// 公告字段可能缺失，保持为空
						}
						Group group = new Group(grp[1], grp[2], notice, grp[6]);
						group.setHeadID(grp[3]);
						group.setG_type(grp[5]);
						group.setInviteCode(grp[7]);
						// A stored time of "0" leads to the first-load branch below, which saves
						// the group.
						String time = db.findGroupTime(group.getId(), selfId);

						if (!"0".equals(time)) {
							List<UserInfo> userList = db.findGroupMem(group.getId(), selfId);
							// A refresh is sent only when the server's time differs from the
							// stored one and the member lookup returned a list. The stored time is
							// passed as the refresh's time subfield.
							if (!group.getSysTime().equals(time) && userList != null) {
								CMD_RefreshGroupMember_TaskWrapper task = new CMD_RefreshGroupMember_TaskWrapper(
										group.getId(), time) {

									@Override
									public void onOK() {
									}

									@Override
									public void onError() {
									}

								};
								// The anonymous task's onOK and onError do nothing, so this task
								// neither waits on nor reacts to the refresh.
								MarsServiceProxy.send(task);
							}
						} else {
							// 初次加载，数据库中无数据
							db.saveGroup(group, selfId);
							// The group is saved before the refresh is sent, because
							// CMD_RefreshGroupMember_TaskWrapper.onPreEncode looks the group up in
							// the database and clears its member lists.
							CMD_RefreshGroupMember_TaskWrapper task = new CMD_RefreshGroupMember_TaskWrapper(
									group.getId(), "0") {

								@Override
								public void onOK() {
								}

								@Override
								public void onError() {
								}

							};
							MarsServiceProxy.send(task);
						}

					} else if ("D".equals(grp[0])) {
						// The arguments run self ID first, then group ID, the reverse of
						// findGroupTime.
						db.delGroup(selfId, grp[1]);
					}

				}
			}
		}
	}

}
