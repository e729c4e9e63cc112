/*
 * Handles a push that dissolves a group, with the group id as the first field. It queues a status
 * 321 record, removes the group's recent-session entry, history and sequence number, and sends
 * message 321 with the id. If the group had a stored name, it also records a system notice and
 * rings. Messages 2017 and 2000 follow either way.
 */
package cn.velnonia.mars.cmdhandler_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

public class CMD_SYS_DEL_GP_OnPushHandler implements CMDOnPushHandler {

	@Override
	public ProcessResult process(Packet.DataPacket packet) throws Exception {
		ProcessResult pr=new ProcessResult();
		UserInfo info=GpApplication.getInstance().selfInfo;
		GroupDao da=GroupDao.getDBProxy(GpApplication.getInstance().context);
		DataSaver datasaver=GpApplication.getInstance().getDataSaver();
		DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
		SeqNumberDao sqnumDao=SeqNumberDao.getInstance(GpApplication.getInstance().context);
		JoinGroupDao jgda=JoinGroupDao.getDBProxy(GpApplication.getInstance().context);
		List<String> data=Arrays.asList(packet.subField.fields);
		// An empty field array skips all work and returns the default result.
		if(data !=null && data.size()>0){
			// The name is looked up before the session, history and sequence rows are removed
			// below.
			String mgpName=da.findGpName(info.getId(), data.get(0));
			GroupData gpData=new GroupData();
			Group gp=new Group(data.get(0));//设置群ID
			gpData.setGroup(gp);
			gpData.setSelfId(info.getId());
			gpData.setStatus(321);
			datasaver.addPacket(gpData);
			// Group session ids are the id prefixed with G, so group 17 clears G17.
			dbhelper.removeNear(new Bean("G" + gp.getId(), gp.getName()),
					info.getId());
			dbhelper.deleteHistory(info.getId(), "G" + gp.getId());
			sqnumDao.deleteById(info.getId(), "G" + gp.getId());
			
			android.os.Message msg=android.os.Message.obtain();
			msg.what=321;
			msg.obj=data.get(0);
			GpApplication.getInstance().sendMessage(msg);
			
			try {
				if(!mgpName.equals("")){
					Bean bean=new Group();
					bean.setId("Notic");
					bean.setName("系统通知");
					bean.setType(2);
					bean.setTime(String.valueOf(packet.msgTime));
					bean.setSessionName("系统通知");
					bean.setHeadID("");//保存图片没加进去
					// Here the notice row is inserted with count 0 and the count is read
					// afterwards, so the preview update uses that read value plus one.
					dbhelper.insertNearNew(bean,info.getId(), "系统通知", 0);
					int msgno= dbhelper.findMsgNo(info.getId(),  bean.getSessionName());
					bean.setTime(CommonUtil.getTimeNoY());
					
					JoinNotic tz= new JoinNotic();
					tz.setGroupId(data.get(0));
					tz.setJoinType("del");
					tz.setGroupName(mgpName);
					tz.setReason("群主解散了群聊："+mgpName);
					jgda.saveGroupNotice(tz,info.getId());
					dbhelper.updateNearMsg(info.getId(),bean.getSessionName(),"群主已解散群聊： "+mgpName , msgno+1, bean.getTime());
					// Ringing is requested only when a notice was recorded. An empty or failing
					// name lookup leaves it off, and exceptions in this block are dropped
					// silently.
					pr.setRing(true);

				}
				} catch (Exception e) {
				}
			    android.os.Message openCon=android.os.Message.obtain();
			    openCon.what=2000;
			    openCon.arg1=1;
	    
				android.os.Message sendMsg=android.os.Message.obtain();
				sendMsg.what=2017;
				sendMsg.obj="G"+gp.getId();
				GpApplication.getInstance().sendMessage(sendMsg);	
				GpApplication.getInstance().sendMessageToConversation(openCon);	
				
		    }
		return pr;
	}

}
