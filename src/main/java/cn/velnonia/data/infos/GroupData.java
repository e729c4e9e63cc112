/*
 * Carries one Group together with a single member's UserInfo, the user id and an integer status,
 * as serializable properties with a fixed serialVersionUID that keeps stored forms readable while
 * it stays unchanged.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 群组实体
 */
public class GroupData implements Serializable {


	private static final long serialVersionUID = 3845035688745239734L;

	private Group group;
	
	private String selfId;
	
	private int status;
	
	private UserInfo member;

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getSelfId() {
		return selfId;
	}

	public void setSelfId(String selfId) {
		this.selfId = selfId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UserInfo getMember() {
		return member;
	}

	public void setMember(UserInfo member) {
		this.member = member;
	}
}
