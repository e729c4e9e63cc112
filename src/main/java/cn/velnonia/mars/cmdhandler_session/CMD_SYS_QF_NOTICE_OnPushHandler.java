package cn.velnonia.mars.cmdhandler_session;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

/**
 * A notice sent to many (111, "群发"): fields[0] is its text. It shows in the "系统通知" session with
 * one more unread and rings.
 */
public class CMD_SYS_QF_NOTICE_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        GpApplication app = GpApplication.getInstance();
        DatabaseHelper dbhelper = app.dbhelper;
        String selfId = app.selfInfo.getId();
        String text = packet.subField.fields.length > 0 ? packet.subField.fields[0] : "";
        Bean bean = new Group();
        bean.setId("Notic");
        bean.setName("系统通知");
        bean.setType(2);
        bean.setTime(String.valueOf(packet.msgTime));
        bean.setSessionName("系统通知");
        bean.setHeadID("");
        int msgno = dbhelper.findMsgNo(selfId, bean.getSessionName());
        if (dbhelper.selectIsHave(selfId, bean.getSessionName()) == 0) {
            dbhelper.insertNearNew(bean, selfId, text, msgno);
        }
        dbhelper.updateNearMsg(selfId, bean.getSessionName(), text, msgno + 1, CommonUtil.getTimeNoY());
        android.os.Message openCon = new android.os.Message();
        openCon.what = 2000;
        openCon.arg1 = 1;
        app.sendMessageToConversation(openCon);
        ProcessResult result = new ProcessResult();
        result.setRing(true);
        return result;
    }
}
