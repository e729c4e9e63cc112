/*
 * Writes chat messages to the local history database on a background thread. Producers call
 * addPacket, either directly or through saveMSM, which queues the message and notifies. run drains
 * the queue, inserts each message whose duplicate check returns 0, and then waits. Because run
 * holds the object's lock except while inside wait, a notify can land only while it waits, so a
 * message queued just before wait is still picked up.
 */
package cn.velnonia.data.trans;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.RtxBaseActivity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageSaver extends Thread {
    protected boolean onWork = true;
    protected Queue<MessageInfo> dbMsgQueue = new ConcurrentLinkedQueue<MessageInfo>();

    /**
     * 保存消息记录
     * @param sender 发送人
     * @param receiver 接收人
     * @param msg 消息内容
     */
    public void saveMSM(UserInfo sender,UserInfo receiver,String msg){
        // Builds a self-sent record with body type "4" and a fresh random number, which feeds
        // equals; sessionName stays null and seq stays 0 for the duplicate check.
        MessageInfo music = new MessageInfo(sender.getId(),sender.getName(),receiver.getId(),receiver.getName(),msg, RtxBaseActivity.getTime(),sender.getId(), true, 0);
        music.setSelfInfo(true);
        music.setUin(receiver.getId());
        music.setSendHeadid(sender.getHeadID());
        music.setMsgBodyType("4");
        music.setRandomNum(CommonUtil.createRandom());
        addPacket(music);
    }
    public void addPacket(MessageInfo packet) {
        dbMsgQueue.add(packet);
        wakeUp();
    }

    protected synchronized void wakeUp() {
        notify();
    }

    /**
     * run rechecks onWork only after wait returns, so after this is set to false the thread stops
     * only once something wakes it.
     */
    public void setOnWork(boolean onWork) {
        this.onWork = onWork;
    }

    @Override
    public synchronized void run() {
        while (onWork) {
            try {
                while (dbMsgQueue.size() > 0) {
                    MessageInfo msg = dbMsgQueue.peek();
                    if (msg != null ) {
                        try{
                            if( GpApplication.getInstance().dbhelper.findIsAdd(msg.selfUin, msg.getSessionName(), msg.getSeq()) == 0) {
                                GpApplication.getInstance().dbhelper.insertHistory(msg);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                        // Removed only after the insert attempt, so a failed insert is printed and
                        // the message is still dropped, not retried.
                        dbMsgQueue.poll();
                    }
                }
                wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
