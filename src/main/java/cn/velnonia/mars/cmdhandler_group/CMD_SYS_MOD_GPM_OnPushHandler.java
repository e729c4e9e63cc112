/*
 * Applies a push that changes group member data, dispatching on the first field. With tag GPM and
 * fewer than seven fields, only the alias update is called with fields one to three. With seven or
 * more, the stored member is refreshed, two GroupData records are queued and the history is
 * updated. Tag ROLE updates a role from fields one to three; any other tag does nothing.
 */
package cn.velnonia.mars.cmdhandler_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

public class CMD_SYS_MOD_GPM_OnPushHandler implements CMDOnPushHandler {

	@SuppressWarnings("unused")
	@Override
	public ProcessResult process(Packet.DataPacket packet) throws Exception {
	    ProcessResult pr=new ProcessResult();
		UserInfo info=GpApplication.getInstance().selfInfo;
		DataSaver datasaver=GpApplication.getInstance().getDataSaver();
		GroupDao gpda=GroupDao.getDBProxy(GpApplication.getInstance().context);
		DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
		
		List<String> data=Arrays.asList(packet.subField.fields);
		if(data.get(0).equals("GPM")){
			// Fields one to three must exist in this branch too; with fewer than four fields, the
			// list access throws out of process.
			if(data.size()<7){//只有群别名更变
				gpda.updateGpmsNearName(data.get(1), data.get(2), data.get(3));
			}else{
				String gpid=data.get(1);
		      	String mid=data.get(2);		       	
		       	String name=data.get(3);
		       	String imgHead=data.get(4);
		       	String mobile=data.get(5);
		       	String work=data.get(6);
		       	
		       	// An unknown member leaves everything unchanged, including the queued records and
		       	// message 406.
		       	UserInfo u=gpda.findGroupMem(gpid, info.getId(),mid);
		
		       	if(u!=null){
		       		u.setName(name);
		       		u.setMobile(mobile);
		       		u.setHeadID(imgHead);
		       		u.setWorkaddress(work);
		       		Group gp=new Group(gpid);
		       		gp.setSysTime(String.valueOf(packet.msgTime));
		       		GroupData gpData=new GroupData();
		       		gpData.setGroup(gp);
		       		gpData.setMember(u);
		       		gpData.setSelfId(info.getId());
		        	gpData.setStatus(406);//更新群成员信息
		        	datasaver.addPacket(gpData);
		        	
		            // Shares gp with the first record, so both carry the packet time as sync time.
		            GroupData gpData2=new GroupData();
		        	gpData2.setGroup(gp);
		        	gpData2.setSelfId(info.getId());
		        	gpData2.setStatus(332);//更新最新更新时间
		        	datasaver.addPacket(gpData2);
		        	
		        	dbhelper.updateHistroyUserInfo(info.getId(),mid,imgHead,name);//更新历史记录的信息
		        	GpApplication.getInstance().sendEmptyMessage(406);
		        
		       	}
			}
			
			
		}else if(data.get(0).equals("ROLE")){
			gpda.updateGpmsRole(data.get(1), data.get(2), data.get(3));
		}
		
		
		return pr;
	}

}
