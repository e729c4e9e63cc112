package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * Base for Department and Group. It is Serializable with serialVersionUID 1, so renaming or
 * retyping fields breaks reading objects stored under that id.
 */
public class Bean implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;
	protected String id;
	protected String name;
	
	private int seq;//序列号 客户端用的
	private String sessionName;
	private String last_msg;
	private String time;//显示列表中的时间
	
	protected String headID;
	private byte msgSubType = 0;
	private boolean isTemp=false;
	private int isTop=0; // 是否置顶
	private int nodisturbe=0;// 是否免打扰
	private String mobile="";//手机号
	protected String workaddress="";//办公地址
	
	private String recordnum="";//录音时长
	
	/**
	 * Kept apart from seq; no setter here keeps the two in step.
	 */
	private int msgseq=0; // 消息序列号
	private String g_type="G";// 讨论组固定为G
	/**
	 * The flag fields below hold the text "0" or "1", not booleans. They start at "0", so a fresh
	 * Bean reports no flags.
	 */
	private String hastask = "0"; //是否有任务 0 无 1有
	private String atcontainself = "0";   //群或组内有人@本人 1：是 0:否

	private String hasNotice = "0"; // 是否有通知 0 无 1 有
	private String hasCard = "0"; // 是否有名片 0 无 1 有
	private String hasActivity = "0";	// 是否有活动 0 无 1 有
	private String hasAssignment = "0"; // 是否有任务 0 无 1 有
	private String hasAnnounce = "0"; // 是否有公告 0 无 1 有
	
	private int receiveMsgNo;
	private int urgencyMsgNo;//紧急消息条数
	private boolean online;//在线 离线
	
	private int type; // 消息类型
	
	public String getHasAssignment() {
		return hasAssignment;
	}

	public void setHasAssignment(String hasAssignment) {
		this.hasAssignment = hasAssignment;
	}

	public String getHasCard() {
		return hasCard;
	}

	public void setHasCard(String hasCard) {
		this.hasCard = hasCard;
	}

	public String getHasActivity() {
		return hasActivity;
	}

	public void setHasActivity(String hasActivity) {
		this.hasActivity = hasActivity;
	}

	public String getHasAnnounce() {
		return hasAnnounce;
	}

	public void setHasAnnounce(String hasAnnounce) {
		this.hasAnnounce = hasAnnounce;
	}

	public String getHasNotice() {
		return hasNotice;
	}

	public void setHasNotice(String hasNotice) {
		this.hasNotice = hasNotice;
	}

	public Bean(){
	}
	
	public Bean(String id,String name){
		this();
		this.id = id;
		this.name = name;
	}

	public String getAtcontainself() {
		return atcontainself;
	}

	public void setAtcontainself(String atcontainself) {
		this.atcontainself = atcontainself;
	}

	public String getG_type() {
		return g_type;
	}

	public void setG_type(String g_type) {
		this.g_type = g_type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWorkaddress() {
		return workaddress;
	}

	public void setWorkaddress(String workaddress) {
		this.workaddress = workaddress;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getHeadID() {
		return headID;
	}

	public void setHeadID(String headID) {
		this.headID = headID;
	}
	
	/**
	 * Stores the number as decimal text, so 12 becomes "12". Both overloads feed the same String
	 * field.
	 */
	public void setHeadID(int headID){
		this.headID = String.valueOf(headID);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(null == obj || !(obj instanceof Bean)){
			return true;
		}
		Bean otherBean = (Bean)obj;
		if(otherBean.id.equals(this.id) && obj.getClass().getName().equals(this.getClass().getName())){
			return true;
		}
		return false;
	}

	public String getRecordnum() {
		return recordnum;
	}

	public void setRecordnum(String recordnum) {
		this.recordnum = recordnum;
	}

	public int getMsgseq() {
		return msgseq;
	}

	public void setMsgseq(int msgseq) {
		this.msgseq = msgseq;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	//receiveMsgNo+1操作
	public void receiveMsgNoPP(){
		// No upper bound is applied; the count goes back down only through setReceiveMsgNo.
		receiveMsgNo++;
	}

	public int getReceiveMsgNo() {
		return receiveMsgNo;
	}

	public void setReceiveMsgNo(int receiveMsgNo) {
		this.receiveMsgNo = receiveMsgNo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLast_msg() {
		return last_msg;
	}

	public void setLast_msg(String last_msg) {
		this.last_msg = last_msg;
	}

	public byte getMsgSubType() {
		return msgSubType;
	}

	public void setMsgSubType(byte msgSubType) {
		this.msgSubType = msgSubType;
	}

	public int getUrgencyMsgNo() {
		return urgencyMsgNo;
	}

	public void setUrgencyMsgNo(int urgencyMsgNo) {
		this.urgencyMsgNo = urgencyMsgNo;
	}
	
	//urgencyMsgNo+1操作
	public void urgencyMsgNoPP() {
		// Same as receiveMsgNoPP: no bound, and it resets only through setUrgencyMsgNo.
		this.urgencyMsgNo++;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getNodisturbe() {
		return nodisturbe;
	}

	public void setNodisturbe(int nodisturbe) {
		this.nodisturbe = nodisturbe;
	}

	public String getHastask() {
		return hastask;
	}

	public void setHastask(String hastask) {
		this.hastask = hastask;
	}

}
