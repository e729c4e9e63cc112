/*
 * Handles a push that removes a member from a group; the packet's fields hold the group id and the
 * removed member's id. When the removed member is the signed-in user, it deletes the group's
 * recent-session entry, history and sequence number, records a system notice and sends UI
 * messages. Otherwise it queues a member-change record carrying the packet time. In both cases a
 * GroupData record is queued to DataSaver, and message 324 carries the field list.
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

public class CMD_SYS_DEL_GPM_OnPushHandler implements CMDOnPushHandler {
	@Override
	public ProcessResult process(Packet.DataPacket packet) throws Exception {
		
	    ProcessResult pr=new ProcessResult();
		List<String> data=Arrays.asList(packet.subField.fields);
		UserInfo info=GpApplication.getInstance().selfInfo;
		GroupDao da=GroupDao.getDBProxy(GpApplication.getInstance().context);
		DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
		SeqNumberDao sqnumDao=SeqNumberDao.getInstance(GpApplication.getInstance().context);
		
		JoinGroupDao jgda=JoinGroupDao.getDBProxy(GpApplication.getInstance().context);
		DataSaver datasaver=GpApplication.getInstance().getDataSaver();
		
		String gpid=data.get(0);
		String mid=data.get(1);
		// Read before any local rows for the group are removed; an empty name skips the notice
		// below.
		String mgpName=da.findGpName(info.getId(), gpid);
		Group gp=new Group(gpid);
    	GroupData gpData=new GroupData();
    	gpData.setGroup(gp);
    	
    	gpData.setSelfId(info.getId());
    	UserInfo dmember=new UserInfo();
    	dmember.setId(mid);
    	gpData.setMember(dmember);
    	
		if(info.getId().equals(mid))//被移除的是自己
    	{		

			// Group session ids are the group id prefixed with G, so group 17 clears entry G17.
			dbhelper.removeNear(new Bean("G" + gpid, ""),
					info.getId());
			dbhelper.deleteHistory(info.getId(), "G" + gpid);
			sqnumDao.deleteById(info.getId(), "G" + gpid);

			gpData.setStatus(324);
			
			try {
				if(!mgpName.equals("")){
					Bean bean=new Group();
					bean.setId("Notic");
					bean.setName("系统通知");
					bean.setType(2);
					bean.setTime(String.valueOf(packet.msgTime));
					bean.setSessionName("系统通知");
					bean.setHeadID("");//保存图片没加进去
					// The existing message count is read first. The notice row is inserted with
					// it, and the preview is then updated with count plus one, so 4 becomes 5.
					int msgno= dbhelper.findMsgNo(info.getId(),  bean.getSessionName());
					dbhelper.insertNearNew(bean,info.getId(), "系统通知", msgno);
					bean.setTime(CommonUtil.getTimeNoY());
					
					JoinNotic tz= new JoinNotic();
					tz.setGroupId(data.get(0));
					tz.setJoinType("del");
					tz.setGroupName(mgpName);
					tz.setReason("您已被移出群聊："+mgpName);
					jgda.saveGroupNotice(tz,info.getId());
					dbhelper.updateNearMsg(info.getId(),bean.getSessionName(),"您已被移出群聊： "+mgpName , msgno+1, bean.getTime());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			  pr.setRing(true);

		    
		    android.os.Message openCon=android.os.Message.obtain();
		    openCon.what=2000;
		    openCon.arg1=1;
			GpApplication.getInstance().sendMessageToConversation(openCon);	
			android.os.Message sendMsg=android.os.Message.obtain();
			sendMsg.what=2017;
			sendMsg.obj="G"+gpid;
			GpApplication.getInstance().sendMessage(sendMsg);
    	}else{
    		
        	// Queued before gpData, so the record holding the packet time as sync time reaches
        	// DataSaver first.
        	GroupData gpData2=new GroupData();
        	gp.setSysTime(String.valueOf(packet.msgTime));
        	gpData2.setGroup(gp);
        	gpData2.setSelfId(info.getId());
    		 gpData2.setStatus(332);
    		 datasaver.addPacket(gpData2);
    		 
    		gpData.setStatus(322);
    	}
    	
    	
		datasaver.addPacket(gpData);
		
		android.os.Message sendMsg=android.os.Message.obtain();
		sendMsg.what=324;
		sendMsg.obj=data;
		GpApplication.getInstance().sendMessage(sendMsg);	
	    return pr;
	}

}
