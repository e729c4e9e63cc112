/*
 * Handles a pushed group-member packet in one of two ways chosen by flow. Flows 8 and 16 are
 * notices for this user: an invite, an invite refused, or a join request refused. Each is saved as
 * a JoinNotic and summed up in the "系统通知" recent session. Any other flow is a membership
 * broadcast, answered by sending member-refresh or all-groups query tasks through
 * MarsServiceProxy. Every path reads selfInfo, dbhelper and the DAOs from the GpApplication
 * singleton. insertNewSession creates a group's recent-session row only when none exists.
 */
package cn.velnonia.mars.cmdhandler_group;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_QueryAllGroups_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 群邀请、入群通知及群成员变更广播处理
 */
public class CMD_SYS_NEW_GPM_OnPushHandler implements CMDOnPushHandler {

	@Override
	public ProcessResult process(Packet.DataPacket dataPacket) throws Exception {
		// Only flow 8 or 16 goes to processNotice; every other value, including 0, is treated as a
		// broadcast.
		if (dataPacket.flow== 8||dataPacket.flow== 16) {
			// 通知类消息
			return processNotice(dataPacket);
		} else {
			return processBroadcast(dataPacket);
		}
	}

	/**
	 * 处理邀请消息
	 *
	 * @throws Exception
	 */
	public ProcessResult processNotice(Packet.DataPacket dataPacket) throws Exception {
		ProcessResult r = new ProcessResult();
		UserInfo userInfo = GpApplication.getInstance().selfInfo;// 获取登陆用户的个人信息
		DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
		GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
		JoinGroupDao noticDao = JoinGroupDao.getDBProxy(GpApplication.getInstance().context);
		List<String> text_list = Arrays.asList(dataPacket.subField.fields);
		try {
			// 处理邀请消息，更新最近联系人
			Bean bean = new Group();
			bean.setId("Notic");
			bean.setName("系统通知");
			bean.setType(2);
			bean.setTime(String.valueOf(dataPacket.msgTime));
			bean.setSessionName("系统通知");

			bean.setHeadID("");
			// The row is inserted with the old unread count, and each branch's updateNearMsg then
			// writes ysnumber + 1; with 3 unread, the row shows 4 after this notice.
			int ysnumber = dbhelper.findMsgNo(userInfo.getId(), bean.getSessionName());
			dbhelper.insertNearNew(bean, userInfo.getId(), "系统通知", ysnumber);
			// The insert above used the packet time; the updateNearMsg calls below use this
			// formatted current time instead.
			bean.setTime(CommonUtil.getTimeNoY());
			// Field 2 picks the case: "IR" or "R"; anything else is handled as an invite. Fields 0
			// and 1 are the group id and the other person's id.
			if ("IR".equals(text_list.get(2))) {
				// 被邀请人拒绝加入群聊
				UserInfo user = groupDao.findGroupMem(text_list.get(0), userInfo.getId(), text_list.get(1));
				// If the refusing person has no local member row, nothing is saved and the unread
				// count stays, but the ring flag and messages below are still sent.
				if (user != null) {
					Group shareInfo = groupDao.findGroup(userInfo.getId(), text_list.get(0));
					JoinNotic jn = new JoinNotic();
					jn.setGroupId(text_list.get(0));
					jn.setJoinPersonId(text_list.get(1));
					jn.setJoinType(text_list.get(2));
					// In this case the group name and head slots hold the refusing user's name and
					// head, and the admin name slot holds the group name.
					jn.setGroupName(user.getName());
					jn.setGroupHead(user.getHeadID());
					jn.setAdminName(shareInfo.getName());
					jn.setGroupNotic(text_list.get(3));
					noticDao.saveGroupNotice(jn, userInfo.getId());
					dbhelper.updateNearMsg(userInfo.getId(), bean.getSessionName(),
							user.getName() + " 拒绝加入群聊 " + shareInfo.getName(), ysnumber + 1, bean.getTime());
					// The pending invite row for that person is removed only after the notice is
					// saved.
					groupDao.delGroupMemInvite(text_list.get(0), userInfo.getId(), text_list.get(1));
				}
			}
			// 管理员拒绝了加群申请
			else if ("R".equals(text_list.get(2))) {
				// A refusal packet is read from fields 0 to 5; field 3 fills the notice text, and
				// fields 4 and 5 fill the group name and head.
				JoinNotic jn = new JoinNotic();
				jn.setGroupId(text_list.get(0));
				jn.setJoinPersonId(text_list.get(1));
				jn.setJoinType(text_list.get(2));
				jn.setGroupName(text_list.get(4));
				jn.setGroupHead(text_list.get(5));
				jn.setGroupNotic(text_list.get(3));
				noticDao.saveGroupNotice(jn, userInfo.getId());
				dbhelper.updateNearMsg(userInfo.getId(), bean.getSessionName(), "管理员拒绝了您的加群申请",
						ysnumber + 1, bean.getTime());

			}
			// 邀请我的群
			else {
				// An invite packet needs at least nine fields (0 to 8); the admin id comes from
				// the packet's originId, not from a field.
				JoinNotic jn = new JoinNotic();
				jn.setGroupId(text_list.get(0));
				jn.setJoinPersonId(text_list.get(1));
				jn.setJoinType(text_list.get(2));
				jn.setAdminName(text_list.get(3));
				jn.setGroupName(text_list.get(4));
				jn.setGroupHead(text_list.get(5));
				jn.setGroupNotic(text_list.get(6));
				jn.setGropType(text_list.get(7));
				jn.setInviteCode(text_list.get(8));
				jn.setAdminid(dataPacket.originId);
				noticDao.saveGroupNotice(jn, userInfo.getId());
				dbhelper.updateNearMsg(userInfo.getId(), bean.getSessionName(),
						text_list.get(3) + " 邀请您加入群聊 " + text_list.get(4), ysnumber + 1, bean.getTime());
			}

		} catch (Exception e) {
			throw e;
		}
		// Reached only if no exception was thrown above, so a failed notice rings nothing and
		// sends no messages.
		r.setRing(true);
		Message m = new Message();
		m.what = 2000;
		m.arg1 = 1;
		GpApplication.getInstance().sendMessageToConversation(m);

		// A second message, with code 1999, goes to the application handler rather than to the
		// conversation.
		Message xiabiao = Message.obtain();
		xiabiao.what = 1999;
		GpApplication.getInstance().sendMessage(xiabiao);

		return r;
	}

	/**
	 * 广播包，用于判断群成员更新
	 */
	public ProcessResult processBroadcast(Packet.DataPacket dataPacket) throws Exception {
		ProcessResult r = new ProcessResult();
		List<String> text_list = Arrays.asList(dataPacket.subField.fields);
		UserInfo userInfo = GpApplication.getInstance().selfInfo;// 获取登陆用户的个人信息
		GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
		// Field 1 holds member ids separated by "|". Limit -1 keeps trailing empties, so "a|b|"
		// gives three entries and the empty one takes the non-self path.
		String memids[] = text_list.get(1).split("\\|", -1);
		for (int i = 0; i < memids.length; i++) {
			// 群内所有人
			if (memids[i].equals(userInfo.getId())) {
				Group group = groupDao.findGroup(userInfo.getId(), text_list.get(0));
				if (group != null) {
					// a group this user made is stored before the word of joining it comes: its
					// session is made here
					insertNewSession(text_list.get(0), dataPacket.msgTime + "");
					// 如果群存在判断群成员是不是改变
					String grouptime = groupDao.findGroupTime(text_list.get(0), userInfo.getId());
					// A stored member time of "0" or "" makes the refresh start from time "0".
					if ("0".equals(grouptime) || grouptime.isEmpty()) {
						MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(text_list.get(0), "0") {
							@Override
							public void onOK() {
							}

							@Override
							public void onError() {
							}
						});
					} else {
						List<UserInfo> list = groupDao.findGroupMem(text_list.get(0), userInfo.getId());
						// When the group's sysTime equals the stored member time, or there is no
						// member list, no refresh is sent.
						if ((!group.getSysTime().equals(grouptime)) && list != null) {
							// 系统时间不一样且群成员不等于空更新群成员
							MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(text_list.get(0), grouptime) {

								@Override
								public void onOK() {

								}

								@Override
								public void onError() {
								}
							});
						}
					}
				} else {
					// 群不存在
					// 跟新所有群
					// 判断最大时间
					long maxTime = groupDao.findMaxTime(userInfo.getId());
					MarsServiceProxy.send(new CMD_QueryAllGroups_TaskWrapper(String.valueOf(maxTime)) {

						@Override
						public void onOK() {
							// The session is created only after the query succeeds;
							// insertNewSession does nothing if the group is still not stored.
							insertNewSession(text_list.get(0), dataPacket.msgTime + "");
						}

						@Override
						public void onError() {

						}
					});
				}
			} else {

				// 判断群是不是存在
				// 群存在刷新成员表
				Group group = groupDao.findGroup(userInfo.getId(), text_list.get(0));
				if (group != null) {
					String time = groupDao.findGroupTime(text_list.get(0), userInfo.getId());
					// Both branches refresh; they differ only in the time passed. Unlike the self
					// path, an empty time is passed as it is.
					if (!"0".equals(time)) {
						MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(text_list.get(0), time) {

							@Override
							public void onOK() {

							}

							@Override
							public void onError() {
							}
						});
					} else {
						MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(text_list.get(0), "0") {

							@Override
							public void onOK() {

							}

							@Override
							public void onError() {
							}
						});
					}

				}

			}
		}
		return r;
	}

	/**
	 * Creates the group's recent-session row (id "G" plus group id, type 10) only when
	 * selectIsHave returns 0, so repeated calls add no duplicate. The row starts with unread count
	 * 1.
	 */
	private void insertNewSession(String groupId, String sysTime) {
		DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
		UserInfo userInfo = GpApplication.getInstance().selfInfo;
		GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
		Group group = groupDao.findGroup(userInfo.getId(), groupId);
		if (group != null) {
			String sessionId = "G" + group.getId();
			int idCount = dbhelper.selectIsHave(userInfo.getId(), sessionId);
			if (idCount == 0) {
				Bean info = new Bean();
				info.setId(sessionId);
				info.setName(group.getName());
				info.setSessionName(sessionId);
				info.setType(10);
				info.setTime(sysTime);
				info.setHeadID(group.getHeadID());
				// The row's seq comes from the largest stored seq for this session with type 10.
				info.setSeq(dbhelper.findmaxseq(userInfo.getId(), sessionId, 10));
				String msg;
				msg = dbhelper.findmaxseqMsg(userInfo.getId(), sessionId);
				// When the last-message lookup returns "", the greeting text is shown instead.
				if ("".equals(msg)) {
					dbhelper.insertNearNew(info, userInfo.getId(), "您已经是群成员，跟大家打个招呼", 1);
				} else {
					dbhelper.insertNearNew(info, userInfo.getId(), msg, 1);
				}
				Message mAdd = Message.obtain();
				// Code 403 with arg1 0 is sent only when a new row was inserted.
				mAdd.what = 403;
				mAdd.arg1 = 0;
				GpApplication.getInstance().sendMessageToConversation(mAdd);
			}

		}
	}

}
