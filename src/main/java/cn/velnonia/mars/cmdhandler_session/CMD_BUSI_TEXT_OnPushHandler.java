/*
 * Turns a pushed business text packet into local chat state and an optional notification. It
 * builds a short session summary from the packet's subtype, writes it and the seq to the
 * recent-session row, and sets flags for mentions, notices, cards, activities, tasks and
 * announcements. For type 32 packets it builds a MessageInfo, stores it through the MessageSaver
 * and posts UI messages. sendNotify decides whether notification data goes into the result. If no
 * recent-session row exists yet, one is inserted based on the session-name prefix. All shared
 * state is read from the GpApplication singleton on each call.
 */
package cn.velnonia.mars.cmdhandler_session;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.CompanyListDao;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupNoticeData;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.NotifyData;
import cn.velnonia.mars.handler.NotifyResult;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DataHelper;
import cn.velnonia.tools.DatabaseHelper;

import com.tencent.mars.xlog.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Holds no per-packet state, only the log tag, so one instance can process packets one after
 * another.
 */
public class CMD_BUSI_TEXT_OnPushHandler implements CMDOnPushHandler {

    public static String TAG = "CMD_BUSI_TEXT_OnPushHandler";

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        ProcessResult result = new ProcessResult();
        UserInfo selfInfo = GpApplication.getInstance().selfInfo;
        DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
        DataHelper dataHelper = GpApplication.getInstance().dataHelper;
        MessageSaver messageSaver = GpApplication.getInstance().getMessageSaver();
        UserInfoDao userDao = UserInfoDao.getDBProxy(GpApplication.getInstance().context);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        CompanyListDao companyDao = CompanyListDao.getDBProxy(GpApplication.getInstance().context);

        // The prefix of this name picks the branches below and in sendNotify: "F2F" for temporary
        // chats, "G" for groups, "Z" for discussion groups, "N" for work notices, and "D" for
        // sessions that never notify.
        String sessionName = CommonUtil.MessageSessionName(packet.flow, packet.originId, packet.targetId);
        String baseMessageSendName = packet.subField.name;
        // Arrays.asList(...).get(0) throws IndexOutOfBoundsException when fields is empty, so each
        // packet must carry at least one field.
        String content = Arrays.asList(packet.subField.fields).get(0);

        // 作为最近新消息显示
        String messageDescInSesssion = getMessageDescInSesssion(packet);
        // Subtype 7 is a system event. The sender name is cleared so that no "name:" prefix is
        // added later. When the event came from the own id, the stored content becomes the
        // readable text from getMessageDescInSesssion, for example the joined-group greeting, in
        // place of the raw field.
        if (packet.subField.subType == 7) {
            baseMessageSendName = "";
            if (packet.originId.equals(selfInfo.getId())) {
                baseMessageSendName = "";
                content = messageDescInSesssion;
            }
        }


        // Flows 8 and 16 are one-to-one or temporary chats. They only refresh the last-message
        // text, which is never prefixed with a name and never checked for flags.
        if (packet.flow == 8
                || packet.flow == 16) {
            // 当消息为单聊或临时会话消息时，不作为群聊相关处理
            dbhelper.updateNearNewMsg(selfInfo.getId(), sessionName, messageDescInSesssion, packet.subField.seq, CommonUtil.getMsgTime(packet.msgTime));

        } else {
            // at我
            if (messageDescInSesssion.contains("<@" + selfInfo.getId() + ">")) {
                // A summary that holds "<@" plus the own id sets the at-self flag to "1" with this
                // seq. This handler only sets flags here and never clears them.
                dbhelper.updateAtself(selfInfo.getId(), sessionName, "1", packet.subField.seq);
            }

            // 有通知
            if (messageDescInSesssion.contains("[通知]")) {
                // "[通知]" is the summary that getMessageDescInSesssion gives subtype 16. contains()
                // also matches plain text in which a user typed the same marker.
                dbhelper.updateHasNotice(selfInfo.getId(), sessionName, "1", packet.subField.seq);
            }

            // 有贺卡
            if (messageDescInSesssion.contains("[贺卡信息]")) {
                // Matches the "[贺卡信息]" summary that subtype 18 produces.
                dbhelper.updateHasCard(selfInfo.getId(), sessionName, "1", packet.subField.seq);
            }

            // 有活动
            if (messageDescInSesssion.contains("[活动信息]")) {
                // Matches the "[活动信息]" summary that subtype 19 produces.
                dbhelper.updateHasActivity(selfInfo.getId(), sessionName, "1", packet.subField.seq);
            }

            // 有任务
            if (messageDescInSesssion.contains("[任务信息]")) {
                // Matches the "[任务信息]" summary that subtype 21 produces.
                dbhelper.updateHasAssignment(selfInfo.getId(), sessionName, "1", packet.subField.seq);
            }

            // 有公告
            if (messageDescInSesssion.contains("[公告信息]")) {
                // Matches the "[公告信息]" summary that subtype 23 produces.
                dbhelper.updateHasAnnounce(selfInfo.getId(), sessionName, "1", packet.subField.seq);
            }

            // Group summaries carry the sender, for example "name:[图片]". System events (subtype 7)
            // have an empty name here, so they fall to the unprefixed branch.
            if (!baseMessageSendName.isEmpty()) {
                dbhelper.updateNearNewMsg(selfInfo.getId(), sessionName, baseMessageSendName + ":" + messageDescInSesssion, packet.subField.seq, CommonUtil.getMsgTime(packet.msgTime));
            } else {
                dbhelper.updateNearNewMsg(selfInfo.getId(), sessionName, messageDescInSesssion, packet.subField.seq, CommonUtil.getMsgTime(packet.msgTime));
            }

        }

        // The session seq is written for every flow. mergeSessionSection gets the same seq as
        // start and end, which records a range of a single message.
        dbhelper.updateSessionSeq(selfInfo.getId(), sessionName, packet.subField.seq);
        CommonUtil.mergeSessionSection(sessionName, packet.subField.seq, packet.subField.seq);

        // Notify data is computed from the summary before the message is saved. Only its flag and
        // data are copied onto the result.
        NotifyResult notifyResult = sendNotify(packet, messageDescInSesssion, sessionName);
        result.setNotify(notifyResult.isNotify());
        result.setNotifyData(notifyResult.getNotifyData());

        // 如果该包是会话消息包
        if (packet.type == 32 && (packet.flow == 8 || packet.flow == 16)) {
            // The direct-chat branch (type 32, flow 8 or 16). For these flows the sender is
            // originId and the receiver is targetId.
            String sendId = packet.originId;
            String receiveId = packet.targetId;
            MessageInfo msgSend = new MessageInfo(content, CommonUtil.getMsgTime(packet.msgTime), selfInfo.getId(), true, packet.subField.subType, packet.subField.seq);
            // The sender is looked up among the own contacts. A found contact supplies the avatar,
            // and for messages from others that are not system events it also refreshes the
            // session's avatar and name. Without a contact, only the session name is taken from
            // the packet.
            UserInfo user = userDao.find(selfInfo.getId(), sendId);
            if (user != null) {
                msgSend.setSendHeadid(user.getHeadID());
                // 不是自己发的消息时更新会话的头像和名称
                if (!sendId.equals(selfInfo.getId()) && packet.subField.subType != 7) {
                    dbhelper.updateheadIdandname(selfInfo.getId(), sessionName, user.getHeadID(), user.getName());
                }
            } else {
                if (!sendId.equals(selfInfo.getId()) && packet.subField.subType != 7) {
                    dbhelper.updateNearName(selfInfo.getId(), sessionName, packet.subField.name);
                }
            }

            msgSend.setReceiveName(selfInfo.getName());
            // msgType 9 marks a direct message. It matches Bean type 9, which is used below when a
            // new "F2F" row is inserted.
            msgSend.setMsgType(9);
            msgSend.setSendId(sendId);
            msgSend.setReceiveID(receiveId);
            msgSend.setSendName(baseMessageSendName);
            msgSend.setSessionName(sessionName);
            // Unlike the group branch, a subtype 7 event from the own id is still marked as self
            // here.
            if (sendId.equals(selfInfo.getId())) {
                msgSend.setSelfInfo(true);
            } else {
                msgSend.setSelfInfo(false);
            }
            // For direct chats the uin is the session name. The group branch uses the raw group id
            // instead.
            msgSend.setUin(sessionName);

            messageSaver.addPacket(msgSend);
            msgSend.setIsread(false);

            // 更新conversation_fragment
            Log.d(TAG, "send CMD_UPDATE_RECEIVE_INFO");
            // what 401 carries a direct message to the application handler, and 402 below carries
            // a group message. The extra 403 message sent to the conversation list has no payload.
            Message msg = Message.obtain();
            msg.obj = msgSend;
            msg.what = 401;
            GpApplication.getInstance().sendMessage(msg);

            Message msg2 = Message.obtain();
            msg2.what = 403;
            GpApplication.getInstance().sendMessageToConversation(msg2);

            // The ring flag is set only when the no-disturb value is 0. Any other value leaves the
            // ring unset, though notify data may still be set, because sendNotify checks the same
            // value separately.
            int disturb = dbhelper.findnoDisturbe(selfInfo.getId(), msgSend.getSessionName());
            if (disturb == 0) {
                result.setRing(true);
            }
        } else if (packet.type == 32 && (packet.flow == 12 || packet.flow == 20)) {
            // 如果该包是群会话
            String sendId = packet.originId;
            // The group branch (type 32, flow 12 or 20). The first letter of targetId selects the
            // message type and where the avatar comes from.
            String groupId = packet.targetId;

            UserInfo user = userDao.find(selfInfo.getId(), sendId);
            MessageInfo msgSend = new MessageInfo(sendId, baseMessageSendName, groupId, "", content, CommonUtil.getMsgTime(packet.msgTime), selfInfo.getId(), true, packet.subField.subType, packet.subField.seq);

            // "D" gives type 14 with no avatar. "Z" gives type 16 with the contact's avatar. "N"
            // gives type 28 and sets the task flag for this group id to 1. Any other id gives type
            // 10, a normal group, with the avatar taken from the group-member table.
            if (groupId.startsWith("D")) {
                msgSend.setMsgType(14);
            } else if (groupId.startsWith("Z")) {
                msgSend.setMsgType(16);
                if (user != null) {
                    msgSend.setSendHeadid(user.getHeadID());
                }
            } else if (groupId.startsWith("N")) {
                msgSend.setMsgType(28);
                dbhelper.updateTaskself(selfInfo.getId(), groupId, 1);
            } else {
                msgSend.setMsgType(10);
                UserInfo member = groupDao.findGroupMem(groupId, selfInfo.getId(),
                        sendId);// 群成员
                if (member != null) {
                    msgSend.setSendHeadid(member.getHeadID());
                }
            }

            // A subtype 7 event is never marked as self, even when it comes from the own id.
            if (sendId.equals(selfInfo.getId())
                    && packet.subField.subType != 7) {
                msgSend.setSelfInfo(true);
            } else {
                msgSend.setSelfInfo(false);
            }
            // The uin is the raw group id, not the session name.
            msgSend.setUin(groupId);
            msgSend.setSessionName(sessionName);
            // 保存到内存里
            messageSaver.addPacket(msgSend);
            msgSend.setIsread(false);

            // 更新Conversationfragment
            Message msg = Message.obtain();
            msg.obj = msgSend;
            msg.what = 402;
            GpApplication.getInstance().sendMessage(msg);

            // 更新Conversationfragment
            Message msg2 = Message.obtain();
            msg2.what = 403;
            GpApplication.getInstance().sendMessageToConversation(msg2);

            // The "quite" preference is set to true only for group messages. Nothing in this class
            // reads it.
            dataHelper.putBoolean("quite", true);
            int disturb = dbhelper.findnoDisturbe(selfInfo.getId(), msgSend.getSessionName());
            if (disturb == 0) {
                result.setRing(true);
            }
        }

        // A count of 0 means there is no recent-session row yet. Then a row is built from the
        // packet and inserted according to the session prefix. Sessions with any other prefix
        // insert nothing, but the 403 refresh is still sent.
        int count = dbhelper.selectIsHave(selfInfo.getId(), sessionName);
        if (count == 0) {
            String sendId = packet.originId;
            // The bean id defaults to the sender id. The "G", "Z" and "N" branches overwrite or
            // keep it as described in each case.
            Bean bean = new Bean();
            bean.setId(packet.originId);
            bean.setSessionName(sessionName);
            // A new temporary-chat row is created only for a message from someone else. A message
            // from the own id with no row yet creates nothing. The avatar falls back to "default"
            // when the sender is not a contact.
            if (sessionName.startsWith("F2F")) { // 如果是临时会话
                if (!sendId.equals(selfInfo.getId())) {
                    UserInfo request = userDao.find(selfInfo.getId(), sendId);
                    bean.setName(packet.subField.name);
                    if (request != null) {
                        bean.setHeadID(request.getHeadID());
                    } else {
                        bean.setHeadID("default");
                    }
                    bean.setType(9);
                    bean.setTime("" + packet.msgTime);
                    bean.setSeq(packet.subField.seq);
                    dbhelper.insertNearNew(bean, selfInfo.getId(), messageDescInSesssion, 1);
                }
            } else if (sessionName.startsWith("G")) { // 群聊组
                // Group sessions look up the group by the name without its prefix, so "G123"
                // becomes "123". An unknown group inserts no row.
                Group group = groupDao.findGroup(selfInfo.getId(), sessionName.substring(1, sessionName.length()));
                if (group != null) {
                    bean.setName(group.getName());
                    bean.setHeadID(group.getHeadID());
                    bean.setId(sessionName);
                    bean.setType(10);
                    bean.setTime("" + packet.msgTime);
                    bean.setSeq(packet.subField.seq);
                    String newMsgText;
                    // System events are stored unprefixed. Other messages become "sender:summary".
                    if (packet.subField.subType != 7) {
                        newMsgText = packet.subField.name + ":" + messageDescInSesssion;
                    } else {
                        newMsgText = messageDescInSesssion;
                    }
                    dbhelper.insertNearNew(bean, selfInfo.getId(), newMsgText, 1);
                }
            } else if (sessionName.startsWith("Z")) {
                // Discussion groups are looked up by the full session name, prefix included, and
                // stored with type 0.
                Group group = groupDao.findGroup(selfInfo.getId(), sessionName);
                if (group != null) {
                    bean.setName(group.getName());
                    bean.setHeadID(group.getHeadID());
                    bean.setType(0);
                    bean.setId(sessionName);
                    bean.setTime("" + packet.msgTime);
                    bean.setSeq(packet.subField.seq);
                    dbhelper.insertNearNew(bean, selfInfo.getId(), packet.subField.name + ":" + messageDescInSesssion, 1);
                }
            } else if (sessionName.startsWith("N")) {
                // The "N" prefix is dropped, and then the part before the first '|' is taken.
                // "N12|x" gives "12".
                String departmentId = bean.getSessionName().substring(1).split("\\|", -1)[0];
                // The row title is the department name behind the "工作通知:" prefix.
                bean.setName("工作通知:" + companyDao.findDepartment(selfInfo.getId(), departmentId).getName());
                bean.setHeadID("");
                bean.setTime("" + packet.msgTime);
                bean.setSeq(packet.subField.seq);
                // Type 28 and hastask "1" match the msgType 28 that the group branch gives "N"
                // ids.
                bean.setType(28);
                bean.setHastask("1");
                dbhelper.insertNearNew(bean, selfInfo.getId(), messageDescInSesssion, 1);
            }

            // A second 403 is sent so that the conversation list picks up the newly inserted row.
            Message msg2 = Message.obtain();
            msg2.what = 403;
            GpApplication.getInstance().sendMessageToConversation(msg2);
        }

        return result;
    }


    /**
     * Maps the subtype to the one-line summary shown in the session list. Media subtypes become
     * bracketed labels, some subtypes keep a part of the first field, and plain text, subtype 12
     * and any unlisted subtype return the first field unchanged. Subtype 16 also stores a group
     * notice in the database.
     */
    private String getMessageDescInSesssion(Packet.DataPacket packet) {
        String in_message_desc = Arrays.asList(packet.subField.fields).get(0);
        if (packet.subField.subType == 2) {
            in_message_desc = "[图片]";
        } else if (packet.subField.subType == 1) {
            in_message_desc = "[语音]";
        } else if (packet.subField.subType == 3) {
            in_message_desc = "[小视频]";
        } else if (packet.subField.subType == 4) {
            in_message_desc = "[位置]";
        } else if (packet.subField.subType == 9) {
            // Keeps the part before the first "┼". For example "a┼b" gives "[链接]a", and text
            // without the separator is kept whole.
            in_message_desc = "[链接]" + in_message_desc.split("┼", -1)[0];
        } else if (packet.subField.subType == 8) {
            // Keeps the part before the first '|'. For example "a|b" gives "[文件]a".
            in_message_desc = "[文件]" + in_message_desc.split("\\|", -1)[0];
        } else if (packet.subField.subType == 5) {
            // Uses the second '|' field. For example "x|T|y" gives "[图文推送]T", and a single field
            // gives just the label.
            String[] parts = in_message_desc.split("\\|");
            in_message_desc = "[图文推送]" + (parts.length > 1 ? parts[1] : "");
        } else if (packet.subField.subType == 6) {
            in_message_desc = "[直播]";
        } else if (packet.subField.subType == 10) {
            // Task events use the form "tag|operator". For example "3|op" gives "op回复了任务". Tags 7
            // to 10 ignore the operator. A non-numeric tag is caught, and a tag outside 0 to 10
            // matches no case, so in both cases the raw text is kept.
            if (in_message_desc != null) {
                String desc = in_message_desc;
                String[] split = null;
                try {
                    split = in_message_desc.split("\\|", -1);
                    int tag = Integer.valueOf(split[0]);
                    String operator = split.length > 1 ? split[1] : "";
                    switch (tag) {
                        case 0:
                            desc = operator + "分配了一个新任务";
                            break;
                        case 1:
                            desc = operator + "已经阅读了任务内容";
                            break;
                        case 2:
                            desc = operator + "确认了任务内容";
                            break;
                        case 3:
                            desc = operator + "回复了任务";
                            break;
                        case 4:
                            desc = operator + "完成了任务";
                            break;
                        case 5:
                            desc = operator + "认为任务没有完成，请查看原因";
                            break;
                        case 6:
                            desc = operator + "关闭了任务，请查看任务评分";
                            break;
                        case 7:
                            desc = " 任务即将延期，请优先处理";
                            break;
                        case 8:
                            desc = " 任务已经延期，请尽快完成";
                            break;
                        case 9:
                            desc = " 个人任务汇总";
                            break;
                        case 10:
                            desc = " 部门任务汇总";
                            break;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                in_message_desc = desc;
            }
        } else if (packet.subField.subType == 11
                || packet.subField.subType == 13
                || packet.subField.subType == 15
                || packet.subField.subType == 14) {
            if (in_message_desc != null) {
                String[] split = null;
                try {
                    // Subtypes 11, 13, 14 and 15 keep the first '|' field. Subtype 13 is further
                    // cut at the first "<br>", so "a<br>b|c" gives "a".
                    split = in_message_desc.split("\\|", -1);
                    in_message_desc = split[0];

                    if (packet.subField.subType == 13) {
                        int index = in_message_desc.indexOf("<br>");
                        if (index >= 0) {
                            in_message_desc = in_message_desc.substring(0, index);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        } else if (packet.subField.subType == 12) {

        } else if (packet.subField.subType == 7) {
            // Only events that come from the own id are rewritten. The event code is carried in
            // the packet name, and any code not listed keeps the raw field text.
            if (packet.originId.equals(GpApplication.getInstance().selfInfo.getId())) {
                if ("DELETE_GROUP_MEMBER".equals(packet.subField.name)) {
                    in_message_desc = "您已被管理员移出群聊";
                } else if (packet.subField.name.equals("JOIN_GROUP")) {
                    in_message_desc = "您已加入群聊，和大家打个招呼吧！";
                } else if (packet.subField.name.equals("NEW_GROUP_OWNER")) {
                    in_message_desc = "群主已将管理权转让给了您！";
                } else if (packet.subField.name.equals("NEW_GROUP_ADMIN")) {
                    in_message_desc = "群主将您设为管理员！";
                }
            }
        } else if (packet.subField.subType == 16) {
            // The notice is stored only for a "G" session whose text splits into at least 12
            // fields. Field 0 is skipped and fields 1 to 11 map in order. split without a limit
            // drops trailing empty fields, so a notice that ends in empty fields can fall short of
            // 12 and is not stored. The summary is "[通知]" in every case.
            String groupid = CommonUtil.MessageSessionName(packet.flow,
                    packet.originId, packet.targetId);
            String[] groupNotice = in_message_desc != null ? in_message_desc.split("\\|") : new String[0];
            if (groupid.startsWith("G") && groupNotice.length > 11) {
                groupid = groupid.substring(1, groupid.length());
                GroupNoticeData groupNoticeData = new GroupNoticeData();
                groupNoticeData.setGroupId(groupid);
                groupNoticeData.setNoticeId(groupNotice[1]);
                groupNoticeData.setPublisher_id(groupNotice[2]);
                groupNoticeData.setPublisher_name(groupNotice[3]);
                String notice_desc;
                try {
                    // The notice text is URL-decoded as UTF-8, so "a+b" becomes "a b". The full
                    // text is kept as the long abstract.
                    notice_desc = URLDecoder.decode(groupNotice[4], "UTF-8");
                    groupNoticeData.setNotice_long_abstract(notice_desc);
                    // The short abstract is limited to 10 characters. A 15-character text keeps
                    // its first 10, and a shorter one is kept whole.
                    if (notice_desc.length() > 10) {
                        notice_desc = notice_desc.substring(0, 10);
                        groupNoticeData.setNotice_abstract(notice_desc);
                    } else {
                        groupNoticeData.setNotice_abstract(notice_desc);
                    }
                } catch (UnsupportedEncodingException e) {
                    // If decoding fails, the raw field is used with the same 10-character rule.
                    e.printStackTrace();
                    groupNoticeData.setNotice_long_abstract(groupNotice[4]);
                    if (groupNotice[4].length() > 10) {
                        groupNoticeData.setNotice_abstract(groupNotice[4]
                                .substring(0, 10));
                    } else {
                        groupNoticeData.setNotice_abstract(groupNotice[4]);
                    }
                }
                groupNoticeData.setPublishTime(groupNotice[5]);
                groupNoticeData.setValidity_time(groupNotice[6]);
                groupNoticeData.setTotal_member(groupNotice[7]);
                groupNoticeData.setRead_member(groupNotice[8]);
                groupNoticeData.setReply_member(groupNotice[9]);
                groupNoticeData.setNeed_feedback(groupNotice[10]);
                groupNoticeData.setNeed_reply(groupNotice[11]);
                // A newly pushed notice is stored with out_data false.
                groupNoticeData.setOut_data(false);
                // The notice is keyed by the own id as well as the group id without its prefix.
                GpApplication.getInstance().dbhelper.insertGroupNotice(groupNoticeData,
                        GpApplication.getInstance().selfInfo.getId());
            }
            in_message_desc = "[通知]";

        } else if (packet.subField.subType == 17) {// 新的通知
            in_message_desc = "[通知提醒]";
        } else if (packet.subField.subType == 22) {// 签到
            if (in_message_desc != null) {
                try {
                    // The sign-in record marks sign-out with "1" in field 6. Any other value, or
                    // fewer than 7 fields, gives "[签到]". A parsing exception keeps the raw text.
                    String[] split = in_message_desc.split("\\|", -1);
                    if (split.length > 6) {
                        if (split[6].equals("1")) {
                            in_message_desc = "[签退]";
                        } else {
                            in_message_desc = "[签到]";
                        }
                    } else {
                        in_message_desc = "[签到]";
                    }

                } catch (Exception e) {
                    // 解析失败时保留原文
                }
            }
        } else if (packet.subField.subType == 18) {
            // The labels for subtypes 18, 19, 21 and 23 are the exact strings that process tests
            // to set its session flags. Subtype 24 has no matching flag.
            in_message_desc = "[贺卡信息]";
        } else if (packet.subField.subType == 19) {
            in_message_desc = "[活动信息]";
        } else if (packet.subField.subType == 21) {
            in_message_desc = "[任务信息]";
        } else if (packet.subField.subType == 23) {
            in_message_desc = "[公告信息]";
        } else if (packet.subField.subType == 24) {
            in_message_desc = "[大讲堂信息]";
        }
        return in_message_desc;
    }

    private String getMessageDescInNotification(String in_message_desc) {
        String regex = "(<@\\d*>)";// 去掉@标记
        String replaceAll = Pattern.compile(regex).matcher(in_message_desc).replaceAll("");
        // The emoticon table is used only when the text holds "<img src=", so plain messages skip
        // the 140 replacements.
        if (replaceAll.indexOf("<img src=") != -1) {
            String[] faceHtml = {
                    "[]", "[呲牙]", "[调皮]", "[流汗]", "[偷笑]", "[再见]", "[敲打]", "[擦汗]", "[猪头]", "[玫瑰]",
                    "[流泪]", "[大哭]", "[嘘]", "[酷]", "[抓狂]", "[委屈]", "[便便]", "[炸弹]", "[菜刀]", "[可爱]",
                    "[色]", "[害羞]", "[得意]", "[吐]", "[微笑]", "[发怒]", "[尴尬]", "[惊恐]", "[冷汗]", "[爱心]",
                    "[示爱]", "[白眼]", "[傲慢]", "[难过]", "[惊讶]", "[疑问]", "[睡]", "[亲亲]", "[憨笑]", "[爱情]",
                    "[衰]", "[撇嘴]", "[阴险]", "[奋斗]", "[发呆]", "[右哼哼]", "[拥抱]", "[坏笑]", "[飞吻]", "[鄙视]",
                    "[晕]", "[大兵]", "[可怜]", "[强]", "[弱]", "[握手]", "[胜利]", "[抱拳]", "[凋谢]", "[饭]",
                    "[蛋糕]", "[西瓜]", "[啤酒]", "[瓢虫]", "[勾引]", "[OK]", "[爱你]", "[咖啡]", "[月亮]", "[刀]",
                    "[发抖]", "[差劲]", "[拳头]", "[心碎]", "[太阳]", "[礼物]", "[足球]", "[骷髅]", "[挥手]", "[闪电]",
                    "[饥饿]", "[困]", "[咒骂]", "[折磨]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[左哼哼]", "[哈欠]", "[快哭了]",
                    "[吓]", "[篮球]", "[乒乓]", "[NO]", "[跳跳]", "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]",
                    "[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]", "[闭嘴]", "[招财猫]", "[双喜]", "[鞭炮]",
                    "[灯笼]", "[发财]", "[K歌]", "[购物]", "[邮件]", "[帅]", "[喝彩]", "[祈祷]", "[爆筋]", "[棒棒糖]",
                    "[喝奶]", "[下面]", "[香蕉]", "[飞机]", "[开车]", "[左车头]", "[车厢]", "[右车头]", "[多云]", "[下雨]",
                    "[钞票]", "[熊猫]", "[灯泡]", "[风车]", "[闹钟]", "[打伞]", "[彩球]", "[钻戒]", "[沙发]", "[纸巾]",
                    "[药]", "[手枪]", "[青蛙]"
            };

            // Codes run from 001 to 140 in three-digit form, and index 0 is never used. For
            // example "<img src='005'>" becomes faceHtml[5], "[再见]". Only single-quoted tags in
            // this exact form are replaced.
            for (int i = 1; i < 141; i++) {
                replaceAll = replaceAll.replaceAll("<img src='"
                        + String.format("%03d", i) + "'>", faceHtml[i]);
            }
        }

        return replaceAll;
    }

    /**
     * Builds notify data only when the user is not already looking at this session. Foreground
     * means the app is not in the background, no other fragment is active, and either the
     * conversation list is visible or the saved "sessionName" (default "NO") equals this session.
     * Otherwise the result is returned without being set.
     */
    private NotifyResult sendNotify(Packet.DataPacket packet, String inMessageDesc, String sessionName){
        NotifyResult result = new NotifyResult();
        UserInfo selfInfo = GpApplication.getInstance().selfInfo;
        UserInfoDao userDao = UserInfoDao.getDBProxy(GpApplication.getInstance().context);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        CompanyListDao companyDao = CompanyListDao.getDBProxy(GpApplication.getInstance().context);
        DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
        DataHelper dataHelper = GpApplication.getInstance().dataHelper;

        boolean isBackstage = CommonUtil
                .isAppIsInBackground(GpApplication.getInstance().context);
        boolean isOtherFragment = GpApplication.getInstance().isOtherFragment;
        boolean isForeground = false;
        if (!isBackstage && !isOtherFragment) {
            if (GpApplication.getInstance().isConversationVisible) {
                isForeground = true;
            } else if (dataHelper.getString("sessionName", "NO").equals(sessionName)) {
                isForeground = true;
            }
        }


        boolean showNoti = !isForeground;
        int disturb = dbhelper.findnoDisturbe(selfInfo.getId(), sessionName);
        // A notification also needs a session that is not "D"-prefixed, a no-disturb value of 0,
        // and a sender other than the own id.
        if (showNoti && !sessionName.startsWith("D")
                && disturb == 0
                && !packet.originId.equals(selfInfo.getId())) {
            MessageInfo showMsg = new MessageInfo();
            String msg = getMessageDescInNotification(inMessageDesc);
            if (sessionName.startsWith("F2F")) {
                // A system event in a temporary chat takes its title from the contact name.
                // Without a contact, "UNDO_MESSAGE" gives "消息撤回" and any other code shows the raw
                // packet name.
                if (packet.subField.subType == 7) {
                    UserInfo friend = userDao.find(selfInfo.getId(),
                            packet.originId);
                    if (friend != null) {
                        showMsg.setSendName(friend.getName());
                    } else {
                        if (packet.subField.name
                                .equals("UNDO_MESSAGE")) {
                            showMsg.setSendName("消息撤回");
                        } else {
                            showMsg.setSendName(packet.subField.name);
                        }
                    }
                } else {
                    showMsg.setSendName(packet.subField.name);
                }
                showMsg.setMsg(msg);
            } else if (sessionName.startsWith("G")) {
                // Group titles use the group name, with the body "sender:text" except for system
                // events. An unknown group falls back to "群聊" for system events and to the packet
                // name otherwise.
                Group group = groupDao.findGroup(selfInfo.getId(),
                        sessionName.substring(1, sessionName.length()));
                if (group != null) {
                    showMsg.setSendName(group.getName());
                    if (packet.subField.subType != 7) {
                        showMsg.setMsg(packet.subField.name + ":"
                                + msg);
                    } else {
                        showMsg.setMsg(msg);
                    }
                } else {
                    if (packet.subField.subType == 7) {
                        showMsg.setSendName("群聊");
                    } else {
                        showMsg.setSendName(packet.subField.name);
                    }
                    showMsg.setMsg(msg);
                }
            } else if (sessionName.startsWith("Z")) {// 讨论组
                // Discussion groups are looked up by the full session name, as when the row is
                // inserted. Without a known group, the packet name becomes the title and the body
                // stays unprefixed.
                Group group = groupDao.findGroup(selfInfo.getId(), sessionName);
                if (group != null) {
                    showMsg.setSendName(group.getName());
                    showMsg.setMsg(packet.subField.name + ":"
                            + msg);
                } else {
                    showMsg.setSendName(packet.subField.name);
                    showMsg.setMsg(msg);
                }
            } else if (sessionName.startsWith("N")) {// 移动考勤中工作通知
                // The department id is parsed as in process: "N12|x" gives "12".
                String departmentId = sessionName.substring(1).split("\\|", -1)[0];
                showMsg.setSendName(companyDao.findDepartment(selfInfo.getId(), departmentId).getName());
                if (packet.subField.subType == 7) {
                    showMsg.setMsg(msg);
                } else {
                    showMsg.setMsg(packet.subField.name + ":"
                            + msg);
                }
            }
            // A session with a prefix other than "F2F", "G", "Z" or "N" reaches this point with no
            // title or text set, yet still returns notify data.
            showMsg.setSessionName(sessionName);
            showMsg.setSeq(packet.subField.seq);
            // The value from findMsgNo for this session goes into the notification as its session
            // count.
            int count = dbhelper.findMsgNo(selfInfo.getId(),
                    sessionName);
            Log.d(TAG, "[showNotify]name:" + showMsg.getSendName() + ",msg:" + showMsg.getMsg() +
                    ",seq:" + showMsg.getSeq() + ",session:" + showMsg.getSessionName() + ",num:" + count);


            NotifyData data = new NotifyData();
            data.setTitle(showMsg.getSendName());
            data.setContent(showMsg.getMsg());
            // The notification id is the message seq, and the title and content come from showMsg.
            data.setNotifyId(showMsg.getSeq());
            data.setSessionName(showMsg.getSessionName());
            data.setSessionNum(count);
            result.setNotify(true);
            result.setNotifyData(data);
        }
        return result;
    }

}
