/*
 * Models a chat group on top of Bean, holding its notice, counts, server time, type, the current
 * member's role, invite code, message history and two member lists, current and removed or exited.
 * Which lists exist depends on the constructor used, and methods that touch a list never created
 * throw NullPointerException until a setter supplies it. The member-list getters sort their lists
 * in place on every call, and lookups by member id scan the current list.
 */
package cn.velnonia.data.infos;

import cn.velnonia.data.trans.MessageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Group extends Bean implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L;
	private String notice="";		//群公告
	private String memberNum="0"; //群成员数量
	private String serverTime=""; //服务器端的时间
	private String g_type="G";
	private String distance;
	private String g_limit="";
	private String role="0"; //该群成员的角色 0: 群昵称(没有设置群内昵称)，1：群主，2：管理员，3：小秘书（机器人），4：普通群员
	private boolean isTemp=false;
	private String InviteCode="";//邀请码
	private String memlist = "";//成员列表
	private int msgSeq = 0; //消息指针
	protected ArrayList<MessageInfo> messageInfos;
	private ArrayList<UserInfo> groupers;  //群员列表
	private ArrayList<UserInfo> delgroupers; //删除&已退出列表
	private String sessionName;
	private String info;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Leaves every list null, so callers must supply them through the setters before adding
	 * messages or looking up members.
	 */
	public Group(){
	}

	/**
	 * Creates the message and member lists but not delgroupers, so getDelGroupers returns null for
	 * objects built this way until setDelGroupers is called.
	 */
	public Group(String id){
		super();
		this.id = id;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
	}
	public Group(String name,String notice){
		this.name=name;
		this.notice=notice;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		delgroupers = new ArrayList<UserInfo>();
	}
	public Group(String id,String name,String notice){
		this.id=id;
		this.name=name;
		this.notice=notice;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		delgroupers = new ArrayList<UserInfo>();
	}

	public Group(String id,String name,String notice,String serverTime){
		this.id=id;
		this.name=name;
		this.notice=notice;
		this.serverTime=serverTime;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		delgroupers = new ArrayList<UserInfo>();
	}

	public Group(String id,String name,String notice,String serverTime,String headID){
		this.id=id;
		this.name=name;
		this.notice=notice;
		this.serverTime= serverTime;
		this.headID=headID;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		delgroupers = new ArrayList<UserInfo>();
	}

	/**
	 * The only constructor that sets info and isTemp; serverTime keeps its default empty string.
	 */
	public Group(String id,String name,String notice,String info,boolean temp,String headID){
		this.id=id;
		this.name=name;
		this.notice=notice;
		this.info=info;
		this.isTemp=temp;
		this.headID=headID;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		delgroupers = new ArrayList<UserInfo>();
	}

	/**
	 * Appends without checking for duplicates; throws NullPointerException if messageInfos was
	 * never created.
	 */
	public void addMessageInfo(MessageInfo info){
		messageInfos.add(info);
	}
	public ArrayList<MessageInfo> getMessageInfos() {
		return messageInfos;
	}



	public String getMemlist() {
		return memlist;
	}

	public void setMemlist(String memlist) {
		this.memlist = memlist;
	}

	public int getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(int msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getInviteCode() {
		return InviteCode;
	}
	
	public void setInviteCode(String Code) {
		this.InviteCode = Code;
	}
	
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setMessageInfos(ArrayList<MessageInfo> messageInfos) {
		this.messageInfos = messageInfos;
	}
	/**
	 * Sorts the stored list itself by UserInfo's natural order, so references callers already hold
	 * are reordered too; if the sort throws, the trace is printed and the list comes back in
	 * whatever order it reached.
	 */
	public ArrayList<UserInfo> getGroupers() {
		if(groupers!=null){
			try {
				Collections.sort(groupers);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return groupers;
	}
	
	/**
	 * Same in-place sort for the removed list; returns null for objects built by the no-argument
	 * or id-only constructor until setDelGroupers runs.
	 */
	public ArrayList<UserInfo> getDelGroupers() {
		if(delgroupers != null){
			try {
				Collections.sort(delgroupers);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return delgroupers;
	}
	
	/**
	 * Linear scan returning the first member whose id equals the argument, or null if none match;
	 * a member with a null id throws NullPointerException, and a null argument never matches.
	 */
	public UserInfo getGrouperById(String id){
		for(UserInfo user : groupers){
			if(user.getId().equals(id)){
				return user;
			}
		}
		return null;
	}
	
	public void setGroupers(ArrayList<UserInfo> groupers) {
		this.groupers = groupers;
	}
	
	public void setDelGroupers(ArrayList<UserInfo> delgroupers) {
		this.delgroupers = delgroupers;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	/**
	 * getSysTime and setSysTime read and write the serverTime field.
	 */
	public String getSysTime() {
		return serverTime;
	}
	public void setSysTime(String sysTime) {
		this.serverTime = sysTime;
	}

	public String getG_type() {
		return g_type;
	}

	public void setG_type(String g_type) {
		this.g_type = g_type;
	}

	public String getG_limit() {
		return g_limit;
	}

	public void setG_limit(String g_limit) {
		this.g_limit = g_limit;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}



}
