package cn.velnonia.mars.cmdhandler_session;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.DatabaseHelper;

/**
 * A session option set elsewhere (107): fields are [type, sessionName, setting] as
 * CMD_SessionOpt_TaskWrapper sends them. TOP and DISTURB store the setting, UNREAD the unread count,
 * CLEAR empties the history, UNDO withdraws the message whose seq is the setting.
 */
public class CMD_BUSI_TEXT_SESSION_OPT_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        GpApplication app = GpApplication.getInstance();
        DatabaseHelper dbhelper = app.dbhelper;
        String selfId = app.selfInfo.getId();
        String[] f = packet.subField.fields;
        String type = f[0];
        String sessionName = f[1];
        String setting = f.length > 2 ? f[2] : "";
        if ("TOP".equals(type)) {
            dbhelper.updateNearIsTop(selfId, sessionName, Integer.parseInt(setting));
        } else if ("DISTURB".equals(type)) {
            dbhelper.updateNearNoDis(selfId, sessionName, Integer.parseInt(setting));
        } else if ("UNREAD".equals(type)) {
            dbhelper.updateNearCount(selfId, sessionName, Integer.parseInt(setting));
        } else if ("CLEAR".equals(type)) {
            dbhelper.deleteHistory(selfId, sessionName);
            dbhelper.UpdateNearWhenClearHistory(selfId, sessionName);
        } else if ("UNDO".equals(type)) {
            int seq = Integer.parseInt(setting);
            String text = packet.originId.equals(selfId) ? "你撤回了一条消息" : "对方撤回了一条消息";
            dbhelper.updatemsg(text, seq, sessionName, selfId);
            if (dbhelper.selectNewSeq(selfId, sessionName) == seq) {
                dbhelper.upNearMsg(selfId, sessionName, text, seq);
            }
        }
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 403;
        app.sendMessageToConversation(msg);
        return new ProcessResult();
    }
}
