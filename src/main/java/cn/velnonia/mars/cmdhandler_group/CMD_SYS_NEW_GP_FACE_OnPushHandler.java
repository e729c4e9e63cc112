/*
 * Handles a pushed in-group event, chosen by field 0. "L" forwards field 4 to the application
 * handler with code 2006. "E" saves a newly created group from fields 4, 5, 7, 8 and 10, then
 * requests its members from time "0". Any other value parses field 3 as "id|name|head" into a
 * UserInfo and posts it with code 2004. Only the "E" case writes to the database.
 */
package cn.velnonia.mars.cmdhandler_group;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;

import java.util.Arrays;
import java.util.List;

/**
 * 群内消息处理
 */
public class CMD_SYS_NEW_GP_FACE_OnPushHandler implements CMDOnPushHandler {

	@Override
	public ProcessResult process(Packet.DataPacket dataPacket) throws Exception {
		ProcessResult r = new ProcessResult();
		GroupDao dao = GroupDao.getDBProxy(GpApplication.getInstance().context);
		UserInfo userInfo = GpApplication.getInstance().selfInfo;// 获取登陆用户的个人信息
		String sessionName = "";
		List<String> text_list = Arrays.asList(dataPacket.subField.fields);
		// One Message is obtained up front and sent by the "L" or member path; the "E" path does
		// not send it.
		Message mm = Message.obtain();
		if (text_list.get(0).equals("L")) {
			// 人离开群
			mm.what = 2006;
			mm.obj = text_list.get(4);
			GpApplication.getInstance().sendMessage(mm);
			return r;
		}
		// 群创建成功消息
		if (text_list.get(0).equals("E")) {
			// The packet's msgTime is passed to the constructor with fields 4, 5, 7 and 8; field
			// 10 sets the invite code below.
			Group group = new Group(text_list.get(4), text_list.get(5), text_list.get(7),
					String.valueOf(dataPacket.msgTime), text_list.get(8));
			// The session name is "G" plus the group id, matching the session key used by the
			// other group handlers.
			sessionName = "G";
			sessionName = sessionName.concat(String.valueOf(text_list.get(4)));
			group.setSessionName(sessionName);
			group.setInviteCode(text_list.get(10));
			dao.saveGroup(group, userInfo.getId());
			// 刷新该群的群成员
			MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(text_list.get(4), "0") {

				@Override
				public void onOK() {

				}

				@Override
				public void onError() {

				}
			});

			return r;
		}

		// 刷新用户信息
		UserInfo member = new UserInfo();
		// Limit -1 keeps empty parts, so "u1|Tom|" gives an empty head id; a value with fewer than
		// three parts throws on gmfo[1] or gmfo[2].
		String[] gmfo = text_list.get(3).split("\\|", -1);// 分割字符串

		member.setId(gmfo[0]);
		member.setName(gmfo[1]);
		member.setHeadID(gmfo[2]);
		mm.what = 2004;
		mm.obj=member;
		GpApplication.getInstance().sendMessage(mm);

		return r;
	}

}
