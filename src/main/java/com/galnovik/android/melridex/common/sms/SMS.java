/*
 * Holds one text message as plain string fields: its place, content, sender, recipient, send time,
 * size, read state and character count. Setters store values unchanged and getters return them, so
 * any parsing or numeric meaning is left to callers.
 */
package com.galnovik.android.melridex.common.sms;

public class SMS {
	private String smId;// 短信id
	private String smr;// 序号
	/**
	 * Stored as a string, so callers compare against "1" or "2" as text rather than as numbers.
	 */
	private String smFilePlace;// 短信所在出口，1收件箱 2发件箱
	private String smMesContent;// 短信内容
	private String smSendTel;// 发送人
	private String smAcceptTel;// 接受人
	/**
	 * Kept as text; no date format is parsed or checked here.
	 */
	private String smSendTime;// 发送时间
	/**
	 * Size and character count are strings too, so any arithmetic needs the caller to parse them
	 * first.
	 */
	private String smMesSize;// 短信大小
	private String smMesType;// 短信状态(已读未读)
	private String smCharacterCount;// 字符数
	private String smRemarkInfo;// 备用数据信息
	private String smServiceCenter;// 短信中心

	public String getSmSendTel() {
		return this.smSendTel;
	}

	public void setSmSendTel(String val) {
		this.smSendTel = val;
	}

	public String getSmAcceptTel() {
		return this.smAcceptTel;
	}

	public void setSmAcceptTel(String val) {
		this.smAcceptTel = val;
	}

	public String getSmId() {
		return this.smId;
	}

	public void setSmId(String val) {
		this.smId = val;
	}

	public String getSmFilePlace() {
		return this.smFilePlace;
	}

	public void setSmFilePlace(String val) {
		this.smFilePlace = val;
	}

	public String getSmSendTime() {
		return smSendTime;
	}

	public void setSmSendTime(String smSendTime) {
		this.smSendTime = smSendTime;
	}

	public String getSmMesContent() {
		return this.smMesContent;
	}

	public void setSmMesContent(String val) {
		this.smMesContent = val;
	}

	public String getSmMesSize() {
		return this.smMesSize;
	}

	public void setSmMesSize(String val) {
		this.smMesSize = val;
	}

	public String getSmCharacterCount() {
		return this.smCharacterCount;
	}

	public void setSmCharacterCount(String val) {
		this.smCharacterCount = val;
	}

	public String getSmMesType() {
		return this.smMesType;
	}

	public void setSmMesType(String val) {
		this.smMesType = val;
	}

	public String getSmRemarkInfo() {
		return this.smRemarkInfo;
	}

	public void setSmRemarkInfo(String val) {
		this.smRemarkInfo = val;
	}
}
