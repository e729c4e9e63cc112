/*
 * Wraps one Department together with the requesting user's id and an integer status, which stays 0
 * until set; all three are plain serializable fields behind getters and setters.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 部门数据
 */
public class DepartmentData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Department depart;
	
	private String selfId;
	
	private int status =0;

	public Department getDepart() {
		return depart;
	}

	public void setDepart(Department depart) {
		this.depart = depart;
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
	
	
}
