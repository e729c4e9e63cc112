/*
 * Asks the server with command 117 for the current work modules, companies and temporary groups,
 * and rebuilds the local records and conversation list from the reply. Before it reads the
 * packets, onPostDecode makes four preparing calls on the module, company, group and session
 * stores. Each packet then saves a temporary group ("AGP"), a module ("M") or a company with its
 * work-notice session ("COMP"). The three calls after the loop run only when no packet failed.
 * Decoding then posts 2000 to the conversation screen and 2031 to the application, and may queue a
 * session query.
 */
package cn.velnonia.mars.cmdtask_login;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.CompanyListDao;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.WorkModulesDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.ModulesInfo;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.mars.cmdtask_session.CMD_QuerySession_TaskWrapper;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

@TaskProperty(cmdID = 117, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public class CMD_InitUpdate_TaskWrapper extends CMDMarsTaskWrapper
{
    /**
     * When true, a session query is sent after decoding even if local sessions exist.
     */
    private boolean isSession = false;

    /**
     * Captured at construction and used for every store call in decoding, while onPreEncode reads
     * the id again at send time.
     */
    private String selfId;
    public CMD_InitUpdate_TaskWrapper(boolean isSession) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.isSession = isSession;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 117;
        dataPacket.originId = GpApplication.getInstance().selfInfo.getId();
        dataPacket.targetId = "00001";
        dataPacket.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        subField.fields = new String[]{"init"};
        dataPacket.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        DataSaver dataSaver = GpApplication.getInstance().getDataSaver();
        DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
        WorkModulesDao workModulesDao = WorkModulesDao.getDBProxy(GpApplication.getInstance().context);
        CompanyListDao companyListDao = CompanyListDao.getDBProxy(GpApplication.getInstance().context);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);

        // These four calls run before the reply is checked, so they run even when the first packet
        // is an "F".
        workModulesDao.updatezero(GpApplication.getInstance().selfInfo.getId());
        companyListDao.updateCompanyRemoveFlag(GpApplication.getInstance().selfInfo.getId());
        groupDao.delTempGroup(selfId);
        dbhelper.removeSessioinByType(27,selfId);
        // Holds the id from the last "COMP" packet only; with no "COMP" packet it is still empty
        // when passed to removeOtherCompanySessioin.
        String companyid = "";
        boolean failed = false;
        for (Packet.DataPacket packet : response.list)
        {
            List<String> subField = Arrays.asList(packet.subField.fields);
            if (subField.get(0).equals("F"))
            {
                callback = onErrorCallback;
                failed = true;
                // An "F" packet ends the loop and skips the sweep below. The notifications and
                // session query below still run.
                break;
            } else
            {
                callback = onOKCallback;
                //临时群
                if (subField.get(1).equals("AGP"))
                {
                    // Only entries whose field 6 is "C" are rebuilt; other temporary group entries
                    // are skipped without error.
                    if (subField.get(6).equals("C"))
                    {
                        Bean bean = new Bean();
                        bean.setId("G" + subField.get(2));
                        // A failure while removing the old session is printed and ignored, so the
                        // group is still saved and the session recreated.
                        try
                        {
                            dbhelper.removeNear(bean, selfId);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Group group = new Group();
                        group.setId(subField.get(2));
                        group.setName(subField.get(3));
                        group.setNotice(subField.get(4));
                        group.setSysTime(subField.get(5));
                        group.setG_type("C");
                        group.setInviteCode("");
                        group.setHeadID(subField.get(7));
                        // The member count starts at "0" because this entry carries no count.
                        group.setMemberNum("0");
                        group.setTemp(true);
                        GroupData groupData = new GroupData();
                        groupData.setGroup(group);
                        groupData.setSelfId(selfId);
                        // The same GroupData object is queued twice, first with status 319 and
                        // then with status 306.
                        groupData.setStatus(319);
                        dataSaver.addPacket(groupData);
                        groupData.setStatus(306);
                        dataSaver.addPacket(groupData);
                        // The session id is "G" plus the group id, e.g. "G15" for group 15, and
                        // type 27 is the type whose sessions were removed before the loop.
                        Bean session = new Group();
                        session.setSessionName("G" + subField.get(2));
                        session.setId("G" + subField.get(2));
                        session.setName(subField.get(3));
                        session.setType(27);
                        session.setTime(subField.get(5));
                        session.setHeadID(subField.get(7));
                        session.setNodisturbe(0);
                        session.setIsTop(0);
                        session.setSeq(0);
                        GpApplication.getInstance().dbhelper.insertNearNew(session, selfId, "", 0);
                    }
                } else if (subField.get(1).equals("M"))
                {
                    // A module packet needs at least 14 fields, indexes 0 to 13, or get throws an
                    // index exception.
                    ModulesInfo info = new ModulesInfo();
                    info.setCompanyId(subField.get(2));
                    info.setModulesGroup(subField.get(3));
                    info.setModulesId(subField.get(4));
                    info.setDeadLine(subField.get(5));
                    info.setSort(subField.get(6));
                    info.setModulesType(subField.get(7));
                    info.setName(subField.get(8));
                    info.setModulesIcon(subField.get(9));
                    info.setModulesURL(subField.get(10));
                    info.setModulesName(subField.get(11));
                    info.setRemindType(subField.get(12));
                    info.setNoReadNum(subField.get(13));
                    workModulesDao.saveModuleInfo(info, selfId);
                } else if (subField.get(1).equals("COMP"))
                {
                     Department department = new Department();
                     department.setId(subField.get(2));
                     department.setName(subField.get(3));
                     department.setHeadID(subField.get(4));
                     // The department time comes from the packet's own msgTime, not from a field.
                     department.setDepartTime(packet.msgTime);
                     department.setIsmanage(0);
                     companyListDao.saveCompanyInfo(department, selfId);
                     companyid = subField.get(2);
                    // The work-notice session id is "N", the company id, "|" and the own id, e.g.
                    // company 88 and user 5 give "N88|5".
                    String sessionid = "N" + subField.get(2) + "|" + selfId;
                    // A new session is inserted only when none exists; an existing one is only
                    // passed to updateNearheadId with the new head id.
                    if (dbhelper.selectIsHave(selfId, sessionid) == 0)
                    {
                        Bean session = new Bean();
                        session.setId(sessionid);
                        session.setSessionName(sessionid);
                        // The name is "工作通知:" followed by the company name from field 3.
                        session.setName("工作通知:" + subField.get(3));
                        session.setHeadID(subField.get(4));
                        session.setType(28);
                        session.setTime("" + packet.msgTime);
                        session.setSeq(0);
                        session.setHastask("0");
                        dbhelper.insertNearNew(session, selfId, "", 0);
                    } else
                    {
                        dbhelper.updateNearheadId(selfId, sessionid, subField.get(4));
                    }
                }
            }
        }

        // An empty reply list also counts as no failure, so these calls run in that case too.
        if (!failed)
        {
         workModulesDao.deletebyzero(selfId);
        dbhelper.removeOtherCompanySessioin(companyid, selfId);
        companyListDao.deleteRemoveCompany(selfId);
        }

        Message msg1 = Message.obtain();
        msg1.what = 2000;
        GpApplication.getInstance().sendMessageToConversation(msg1);

        GpApplication.getInstance().sendEmptyMessage(2031);

        //会话数量为0或要求同步会话时，发会话同步请求
        if (dbhelper.getNearByTime(selfId).size() == 0 || isSession)
        {
            // The query is queued from inside decoding, after both notifications have been sent.
            MarsServiceProxy.send(new CMD_QuerySession_TaskWrapper());
        }
    }

    @Override
    public void onOK() {

    }

    @Override
    public void onError() {

    }
}
