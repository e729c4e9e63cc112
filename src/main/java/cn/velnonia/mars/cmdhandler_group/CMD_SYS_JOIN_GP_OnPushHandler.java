/*
 * Handles a push asking to join a group. The sender's origin id is the applicant, the first field
 * is the group id, and the second field packs pipe-separated parts. It bumps the system notice
 * session and saves a join notice. Only when the group exists locally does it write a preview
 * line, ring and ask the conversation list to refresh.
 */
package cn.velnonia.mars.cmdhandler_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

public class CMD_SYS_JOIN_GP_OnPushHandler   implements CMDOnPushHandler {

	@Override
	public ProcessResult process(Packet.DataPacket packet) throws Exception {
		ProcessResult pr=new ProcessResult();
		DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
		UserInfo info=GpApplication.getInstance().selfInfo;
		JoinGroupDao jgd=JoinGroupDao.getDBProxy(GpApplication.getInstance().context);
		GroupDao da=GroupDao.getDBProxy(GpApplication.getInstance().context);
		String fromid=packet.originId;//申请入群ID
		List<String> data=Arrays.asList(packet.subField.fields);
		
		Bean bean=new Group();
		bean.setId("Notic");
		bean.setName("系统通知");
		bean.setType(2);
		bean.setTime(String.valueOf(packet.msgTime));
		bean.setSessionName("系统通知");
		bean.setHeadID("");//保存图片没加进去
		// The count is read, the row is inserted with it, and the preview is then set empty with
		// count plus one, so 2 becomes 3.
		int msgno= dbhelper.findMsgNo(info.getId(),  bean.getSessionName());
		dbhelper.insertNearNew(bean,info.getId(), "系统通知", msgno);
		
		bean.setTime(CommonUtil.getTimeNoY());
		dbhelper.updateNearMsg(info.getId(), bean.getSessionName(), "", msgno+1, bean.getTime());
		
		
		JoinNotic jn=new JoinNotic();
		// A limit of -1 keeps trailing empty parts, so "a||" gives three parts. The reason needs
		// all three parts; with fewer, it is left unset.
		String[] arry=data.get(1).split("\\|", -1);
		jn.setGroupId(data.get(0));
		jn.setJoinPersonId(fromid);
		jn.setJoinType("J");
		jn.setAdminid(fromid);//发布通知的人默认是管理员
		jn.setGroupName(arry[0]);
		if(arry.length>1){
			jn.setGroupHead(arry[1]);
		}
		if(arry.length>2){
			jn.setReason(arry[2]);
		}
		jgd.saveGroupNotice(jn,info.getId());
		
		// The notice is already saved at this point; a missing group only returns false, with no
		// preview text and no ring.
		Group gp=da.findGroup(info.getId(),data.get(0));
		
		if(null==gp){
			pr.setResult(false);
			return pr;
		}
		
		// Reuses msgno+1, overwriting the empty preview written above with the first split part
		// and the group's stored name.
		dbhelper.updateNearMsg(info.getId(), bean.getSessionName(), arry[0]+" 申请加入群聊 "+gp.getName(), msgno+1, bean.getTime());
		pr.setRing(true);
		
		
		    android.os.Message openCon=new android.os.Message();
		    openCon.what=2000;
		    openCon.arg1=1;
		    GpApplication.getInstance().sendMessageToConversation(openCon);
		return pr;
	}

}
