/*
 * Holds one chat message as a serializable, cloneable bean: sender and receiver ids and names, the
 * text, a minute-resolution time string, type codes, read and send flags, and fields for local
 * ordering and file-transfer progress. Callers fill it through one of three constructors or the
 * setters, and the class itself reads its fields only in compareTo, equals, hashCode and toString.
 * Ordering uses the parsed time and then seq, while equality uses msgId, msgType, randomNum,
 * sendId and time. Two messages can therefore sort as equal and still differ under equals, or the
 * reverse.
 */
package cn.velnonia.data.trans;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageInfo implements Serializable, Cloneable, Comparable<MessageInfo> {
    /**
     * Fixed explicitly, so the serialization stream identifier does not change when the class is
     * recompiled after edits; removing or retyping fields still matters for copies that were
     * already serialized.
     */
    private static final long serialVersionUID = 1L;

    protected String sendId;

    protected String sendHeadid;
    protected String sendName;
    protected String receiveID;
    protected String receiveName;

    protected String msg;
    protected String time;

    /**
     * In messages built by MessageSaver.saveMSM, uin holds the receiver id while selfUin, set
     * through the constructor, holds the sender id; MessageSaver passes selfUin, the session name
     * and seq to its duplicate check.
     */
    protected String uin;
    protected String selfUin;
    //消息标识
    protected String msgBodyType = "0";
    protected boolean selfInfo;
    /**
     * Defaults to 9, the value MessageType.TYPE_USER names, so a message whose type is never set
     * reads as that type.
     */
    protected int msgType = 9;

    protected int sysType;
    protected int msgId;
    protected boolean issend;
    protected boolean isread;//是否已读
    protected int randomNum;

    /**
     * Start as empty strings rather than null, so they print and compare as text until a setter
     * stores something else.
     */
    protected String sysUid = "";
    protected String sysGid = "";

    private int subType = 0;
    protected boolean online;

    private String msgNo;
    /**
     * Also the tie-breaker in compareTo for messages in the same minute, and one of the three
     * values MessageSaver's duplicate check receives.
     */
    private int seq = 0;//缓存的下标
    private String sessionName;
    private int type;
    private int locseq = 0;//排序用的编号（消息在本地的排序）
    private long mstime = 0;//排序用的时间戳
    private int process = 100;//文件上传或下载后的进度
    private SENDSTATE sendState;//发送中、发送失败、发送成功3种状态

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getLocseq() {
        return locseq;
    }

    public void setLocseq(int locseq) {
        this.locseq = locseq;
    }

    public long getMstime() {
        return mstime;
    }

    public void setMstime(long mstime) {
        this.mstime = mstime;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageInfo.SENDSTATE getSendState() {
        return sendState;
    }

    public void setSendState(MessageInfo.SENDSTATE sendState) {
        this.sendState = sendState;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }


    public String getSysUid() {
        return sysUid;
    }

    public void setSysUid(String sysUid) {
        this.sysUid = sysUid;
    }

    public String getSysGid() {
        return sysGid;
    }

    public void setSysGid(String sysGid) {
        this.sysGid = sysGid;
    }

    public boolean isSelfInfo() {
        return selfInfo;
    }

    public void setSelfInfo(boolean selfInfo) {
        this.selfInfo = selfInfo;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getReceiveID() {
        return receiveID;
    }

    public void setReceiveID(String receiveID) {
        this.receiveID = receiveID;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getSelfUin() {
        return selfUin;
    }

    public void setSelfUin(String selfUin) {
        this.selfUin = selfUin;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }


    public int getSubType() {
        return subType;
    }

    /**
     * Takes a byte, while the field, the getter and the constructors use int, so a caller with a
     * wider value must cast it and the value is truncated; for example 300 becomes 44.
     */
    public void setSubType(byte subType) {
        this.subType = subType;
    }

    /**
     * Orders by the time string parsed as yyyy-MM-dd HH:mm, then by seq. A null, empty or
     * unparseable time on either side gives 0, so that message ties with every other one and the
     * sort algorithm decides its place. parse reads only the leading date-and-minute text, so
     * times ending "10:05:59" and "10:05:01" on the same day tie on time and fall to seq: seq 3
     * against seq 5 gives -1.
     */
    @Override
    public int compareTo(MessageInfo another) {
        if (this.getTime() == null || "".equals(this.getTime())) {
            return 0;
        }
        if (another.getTime() == null || "".equals(another.getTime())) {
            return 0;
        }

        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe, and sharing one would need locking.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(this.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dt2 = sdf.parse(another.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A failed parse leaves its Date null after the stack trace is printed; returning 0 here
        // keeps the method from throwing on bad input.
        if (dt1 == null || dt2 == null) {
            return 0;
        }
        // Within the same minute the lower seq sorts first; if this seq is equal, the
        // result falls through to 0.
        if (dt1.compareTo(dt2) == 0) {
            if (this.getSeq() < another.getSeq()) {
                return -1;
            } else if (this.getSeq() > another.getSeq()) {
                return 1;
            }
        }
        // Reached for different minutes, where the Date comparison alone puts the earlier message
        // first, and for the same minute with equal seq, where it gives 0.
        return dt1.compareTo(dt2);
    }

    /**
     * Sets every sender and receiver field, marks the message read, stores self as issend and the
     * uin argument as selfUin; the uin field itself stays null.
     */
    public MessageInfo(String uid, String uname, String to_uid,
                       String to_uname, String message, String sendtime,
                       String uin, boolean self, int subtype, int seq) {
        this.sendId = uid;
        this.sendName = uname;
        this.receiveID = to_uid;
        this.receiveName = to_uname;
        this.msg = message;
        this.time = sendtime;
        this.selfUin = uin;
        this.isread = true;
        this.issend = self;
        this.subType = subtype;
        this.seq = seq;
    }

    /**
     * Leaves the sender and receiver ids and names null, and unlike the other two argument
     * constructors it leaves isread false.
     */
    public MessageInfo(String message, String sendtime,
                       String uin, boolean self, int subtype, int seq) {
        this.msg = message;
        this.time = sendtime;
        this.selfUin = uin;
        this.issend = self;
        this.subType = subtype;
        this.seq = seq;
    }

    /**
     * Leaves every field at its declared default: msgType 9, msgBodyType "0", process 100 and
     * empty sysUid and sysGid.
     */
    public MessageInfo() {

    }

    /**
     * Same as the ten-argument constructor but without seq, which stays 0 and so sorts this
     * message before same-minute messages with a positive seq.
     */
    public MessageInfo(String uid, String uname, String to_uid,
                       String to_uname, String message, String sendtime,
                       String uin, boolean self, int subtype) {
        this.sendId = uid;
        this.sendName = uname;
        this.receiveID = to_uid;
        this.receiveName = to_uname;
        this.msg = message;
        this.time = sendtime;
        this.selfUin = uin;
        this.isread = true;
        this.issend = self;
        this.subType = subtype;
    }

    public String getSendHeadid() {
        return sendHeadid;
    }

    public void setSendHeadid(String sendHeadid) {
        this.sendHeadid = sendHeadid;
    }

    public boolean isIssend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public int getRandomNum() {
        return randomNum;
    }

    public void setRandomNum(int randomNum) {
        this.randomNum = randomNum;
    }

    /**
     * Hashes exactly the five fields that equals compares, with the same null handling, so equal
     * messages always hash alike, as HashMap and HashSet require.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + msgId;
        result = prime * result + msgType;
        result = prime * result + randomNum;
        result = prime * result + ((sendId == null) ? 0 : sendId.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        return result;
    }

    /**
     * Messages are equal when msgId, msgType, randomNum, sendId and time all match, with null
     * matching only null; text, seq, names and flags are ignored. Because it compares getClass
     * rather than using instanceof, a subclass instance never equals a plain MessageInfo.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MessageInfo other = (MessageInfo) obj;
        if (msgId != other.msgId)
            return false;
        if (msgType != other.msgType)
            return false;
        if (randomNum != other.randomNum)
            return false;
        if (sendId == null) {
            if (other.sendId != null)
                return false;
        } else if (!sendId.equals(other.sendId))
            return false;
        if (time == null) {
            if (other.time != null)
                return false;
        } else if (!time.equals(other.time))
            return false;
        return true;
    }

    /**
     * Shallow copy through Object.clone; every field is a primitive, a String or an enum value, so
     * the copy holds no mutable object shared with the original.
     */
    @Override
    public MessageInfo clone()
            throws CloneNotSupportedException {
        return (MessageInfo) super.clone();
    }


    public String getMsgBodyType() {
        return msgBodyType;
    }

    public void setMsgBodyType(String msgBodyType) {
        this.msgBodyType = msgBodyType;
    }

    public int getSysType() {
        return sysType;
    }

    public void setSysType(int sysType) {
        this.sysType = sysType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(String msgNo) {
        this.msgNo = msgNo;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "sendId='" + sendId + '\'' +
                ", sendHeadid='" + sendHeadid + '\'' +
                ", sendName='" + sendName + '\'' +
                ", receiveID='" + receiveID + '\'' +
                ", receiveName='" + receiveName + '\'' +
                ", msg='" + msg + '\'' +
                ", time='" + time + '\'' +
                ", uin='" + uin + '\'' +
                ", selfUin='" + selfUin + '\'' +
                ", msgBodyType='" + msgBodyType + '\'' +
                ", selfInfo=" + selfInfo +
                ", msgType=" + msgType +
                ", sysType=" + sysType +
                ", msgId=" + msgId +
                ", issend=" + issend +
                ", isread=" + isread +
                ", randomNum=" + randomNum +
                ", sysUid='" + sysUid + '\'' +
                ", sysGid='" + sysGid + '\'' +
                ", subType=" + subType +
                ", online=" + online +
                ", seq=" + seq +
                ", msgNo='" + msgNo + '\'' +
                ", sessionName='" + sessionName + '\'' +
                ", type=" + type +
                ", locseq=" + locseq +
                ", mstime=" + mstime +
                ", process=" + process +
                ", sendState=" + sendState +
                '}';
    }

    /**
     * Three send states; a message whose setSendState was never called holds null instead of any
     * of them.
     */
    public enum SENDSTATE {
        SENDING, FAILED, SUCC
    }
}
