/*
 * Records a report-material notice in a fixed recent-session entry, whatever the packet fields
 * hold. It then rings and asks the conversation list to refresh with message 2000.
 */
package cn.velnonia.mars.cmdhandler_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;

public class CMD_SYS_REPORT_NOTICE_OnPushHandler implements CMDOnPushHandler {

	@SuppressWarnings("deprecation")
	@Override
	public ProcessResult process(Packet.DataPacket packet) throws Exception {
		ProcessResult pr=new ProcessResult();
		System.out.print("CMD_SYS_JOIN_GP_OnPushHandler2-----------");
		DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
		UserInfo info=GpApplication.getInstance().selfInfo;
		
		Arrays.asList(packet.subField.fields);
	
		
		Bean bean=new Group();
		bean.setId("ReportNotice");
		bean.setName("材料报送");
		// Type 31 and id ReportNotice keep this session apart from the system notice session,
		// which uses type 2.
		bean.setType(31);
		bean.setTime(String.valueOf(packet.msgTime));
		bean.setSessionName("材料报送");
		bean.setHeadID("");//保存图片没加进去
		// The count is read and the row is inserted with it. The preview is then written twice
		// with count plus one, and the second write's text is what remains, so count 2 leaves 3.
		int msgno= dbhelper.findMsgNo(info.getId(),  bean.getSessionName());
		dbhelper.insertNearNew(bean,info.getId(), "材料报送", msgno);
		
		bean.setTime(CommonUtil.getTimeNoY());
		dbhelper.updateNearMsg(info.getId(), bean.getSessionName(), "", msgno+1, bean.getTime());

		
		dbhelper.updateNearMsg(info.getId(), bean.getSessionName(), " 您有新的材料报送 ", msgno+1, bean.getTime());
		pr.setRing(true);
		
		System.out.print("CMD_SYS_JOIN_GP_OnPushHandler1-----更新会话");
		
		    // Uses the same what 2000 and arg1 1 as the other group handlers' conversation
		    // refresh.
		    android.os.Message openCon=new android.os.Message();
		    openCon.what=2000;
		    openCon.arg1=1;
		    System.out.print("CMD_SYS_JOIN_GP_OnPushHandler2-----更新会话");
		    GpApplication.getInstance().sendMessageToConversation(openCon);
		    System.out.print("CMD_SYS_JOIN_GP_OnPushHandler3-----更新会话");
		return pr;
	}

}
