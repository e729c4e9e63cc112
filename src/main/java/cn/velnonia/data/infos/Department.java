/*
 * Department node extending Bean with a parent id, an update flag, a sort key and a permission
 * flag; it orders itself by the sort key so department lists can be sorted with Collections.sort.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 部门-实体对象
 */
public class Department extends Bean implements Serializable,Comparable<Department> {
	private static final long serialVersionUID = 1L;

	/**
	 * 父id
	 */
	private String parentId;

	/**
	 * 更新人数 0：无 1：有
	 */
	private int departTime;

	/**
	 * 排序标志，按此字段比较
	 */
	private String sortFlag = "0" ;

	/**
	 * 是否有权限
	 */
	private int ismanage = 0 ;

	public int getIsmanage() {
		return ismanage;
	}

	public void setIsmanage(int ismanage) {
		this.ismanage = ismanage;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getDepartTime() {
		return departTime;
	}

	public void setDepartTime(int departTime) {
		this.departTime = departTime;
	}

	public String getSortFlag() {
		return sortFlag;
	}

	public void setSortFlag(String sortFlag) {
		this.sortFlag = sortFlag;
	}

	@Override
	public int compareTo(Department another) {
		// Compares the keys as strings, so "10" sorts before "9"; a null sortFlag on either side
		// throws NullPointerException.
		return this.getSortFlag().compareTo(another.getSortFlag());
	}

}
