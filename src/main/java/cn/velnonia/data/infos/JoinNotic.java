/*
 * Carries the details of a group join event: the target group's identity and display data, the
 * administrator involved, the person joining and how they join, plus an invite code and a reason.
 * Every field is a string left null until its setter runs, and nothing checks that the fields
 * agree with each other. It declares Serializable without a serialVersionUID, so the runtime
 * computes one from the class shape.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

public class JoinNotic implements Serializable,Cloneable {
	private String GroupId;
	private String GroupHead;
	private String GroupName;
	private String GroupNotic;
	private String GropType;
	private String adminid;
	private String adminName;
	private String joinPersonId;
	private String joinType;
	private String inviteCode; // 邀请码
	private String reason; //申请理由 

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getAdminid() {
		return adminid;
	}

	public void setAdminid(String adminId) {
		this.adminid = adminId;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getJoinPersonId() {
		return joinPersonId;
	}

	public void setJoinPersonId(String joinPersonId) {
		this.joinPersonId = joinPersonId;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getGroupHead() {
		return GroupHead;
	}

	/**
	 * Setter parameter names differ from the field names (headID, name, notice, type, id), but
	 * each still writes the matching Group field: setGroupHead stores into GroupHead.
	 */
	public void setGroupHead(String headID) {
		this.GroupHead = headID;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String name) {
		this.GroupName = name;
	}

	public String getGroupNotic() {
		return GroupNotic;
	}

	public void setGroupNotic(String notice) {
		this.GroupNotic = notice;
	}

	public String getGropType() {
		return GropType;
	}

	public void setGropType(String type) {
		this.GropType = type;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String id) {
		this.GroupId = id;
	}

}
