/*
 * Holds one group notice: its ids, publisher, summaries, publish and validity times, member counts
 * and feedback and reply flags, all as strings except the single boolean out_data. That boolean
 * has two readers: isOut_data returns it directly, while getOut_data turns it into "1" or "0" for
 * text use.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 群公告
 */
public class GroupNoticeData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String groupId;
	private String noticeId;
	private String publisher_id;
	/** 发布人 **/
	private String publisher_name;
	/** 是否确认，是否已读 **/
	private boolean out_data;
	/** 备注 **/
	private String notice_long_abstract;
	/** 摘要 **/
	private String notice_abstract;
	/** 发布时间 **/
	private String publishTime;
	/**
	 * validity_time and publishTime are strings in whatever format the caller supplies; nothing
	 * here parses or compares them.
	 */
	private String validity_time;
	/**
	 * The member counts and the need_feedback and need_reply flags are stored as strings and never
	 * parsed here, so any value passes through unchecked.
	 */
	private String total_member;
	private String read_member;
	private String reply_member;
	private String need_feedback;
	private String need_reply;

	/**
	 * isOut_data and setOut_data form the boolean property pair; out_data is false until set.
	 */
	public boolean isOut_data() {
		return out_data;
	}

	public void setOut_data(boolean out_data) {
		this.out_data = out_data;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getPublisher_name() {
		return publisher_name;
	}

	public void setPublisher_name(String publisher_name) {
		this.publisher_name = publisher_name;
	}

	public String getNotice_long_abstract() {
		return notice_long_abstract;
	}

	public void setNotice_long_abstract(String notice_long_abstract) {
		this.notice_long_abstract = notice_long_abstract;
	}

	public String getNotice_abstract() {
		return notice_abstract;
	}

	public void setNotice_abstract(String notice_abstract) {
		this.notice_abstract = notice_abstract;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getValidity_time() {
		return validity_time;
	}

	public void setValidity_time(String validity_time) {
		this.validity_time = validity_time;
	}

	public String getTotal_member() {
		return total_member;
	}

	public void setTotal_member(String total_member) {
		this.total_member = total_member;
	}

	public String getRead_member() {
		return read_member;
	}

	public void setRead_member(String read_member) {
		this.read_member = read_member;
	}

	public String getReply_member() {
		return reply_member;
	}

	public void setReply_member(String reply_member) {
		this.reply_member = reply_member;
	}

	public String getNeed_feedback() {
		return need_feedback;
	}

	public void setNeed_feedback(String need_feedback) {
		this.need_feedback = need_feedback;
	}

	public String getNeed_reply() {
		return need_reply;
	}

	public void setNeed_reply(String need_reply) {
		this.need_reply = need_reply;
	}

	/**
	 * Maps true to "1" and false to "0"; for example after setOut_data(true) this returns "1".
	 * Since it reads through isOut_data, both views always agree.
	 */
	public String getOut_data() {
		if (isOut_data()) {
			return "1";
		} else {
			return "0";
		}
	}
}
