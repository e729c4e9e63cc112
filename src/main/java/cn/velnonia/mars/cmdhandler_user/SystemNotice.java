package cn.velnonia.mars.cmdhandler_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

/**
 * A friend notice for the "系统通知" session: stored with the group-join notices (RtxSysmsgActivity
 * and SystemMsgAdapter show them, the groupId field carrying the other user's id), with the
 * session's preview and unread count updated and the session list refreshed.
 */
class SystemNotice {

    static void save(String joinType, String userId, String name, String head, String reason, int msgTime, String preview) {
        GpApplication app = GpApplication.getInstance();
        DatabaseHelper dbhelper = app.dbhelper;
        String selfId = app.selfInfo.getId();

        JoinNotic jn = new JoinNotic();
        jn.setGroupId(userId);
        jn.setJoinPersonId(userId);
        jn.setJoinType(joinType);
        jn.setAdminid(userId);
        jn.setGroupName(name);
        jn.setGroupHead(head);
        jn.setGropType("user");
        jn.setReason(reason);
        JoinGroupDao.getDBProxy(app.context).saveGroupNotice(jn, selfId);

        Bean bean = new Group();
        bean.setId("Notic");
        bean.setName("系统通知");
        bean.setType(2);
        bean.setTime(String.valueOf(msgTime));
        bean.setSessionName("系统通知");
        bean.setHeadID("");
        int msgno = dbhelper.findMsgNo(selfId, bean.getSessionName());
        if (dbhelper.selectIsHave(selfId, bean.getSessionName()) == 0) {
            dbhelper.insertNearNew(bean, selfId, preview, msgno);
        }
        dbhelper.updateNearMsg(selfId, bean.getSessionName(), preview, msgno + 1, CommonUtil.getTimeNoY());

        android.os.Message openCon = new android.os.Message();
        openCon.what = 2000;
        openCon.arg1 = 1;
        app.sendMessageToConversation(openCon);
    }

    static String part(String[] parts, int i) {
        return parts.length > i ? parts[i] : "";
    }
}
