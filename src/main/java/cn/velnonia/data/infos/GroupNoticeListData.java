/*
 * Wraps a list of GroupNotice entries with the user id and an integer status. The list is a public
 * field that starts null, so callers can assign it directly and must check for null before
 * iterating.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;
import java.util.List;

/**
 * 群公告 类
 */
public class GroupNoticeListData implements Serializable {
	private static final	long serialVersionUID = 1L;
	/** 用户id */
	private String selfId;
	/** 结果描述	1操作成功  0操作失败*/
	private int status;

	
	public List<GroupNotice> groupNoticeList=null;
	
	public List<GroupNotice> getGroupNoticeList() {
		return groupNoticeList;
	}
	public void setGroupNoticeList(List<GroupNotice> groupNoticeList) {
		this.groupNoticeList = groupNoticeList;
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
