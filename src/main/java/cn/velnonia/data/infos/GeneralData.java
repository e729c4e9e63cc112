/*
 * Holds a general result carrying the user id, a status string marking success or failure, and one
 * GeneralInit payload, each behind a getter and setter.
 */
package cn.velnonia.data.infos;

/**
 * 通用 考试 调查 
 */
public class GeneralData {
	private String selfId;
//	成功/失败
	private String status;
	private GeneralInit general_Init;
	public String getSelfId() {
		return selfId;
	}
	public void setSelfId(String selfId) {
		this.selfId = selfId;
	}
	public GeneralInit getGeneral_Init() {
		return general_Init;
	}
	public void setGeneral_Init(GeneralInit general_Init) {
		this.general_Init = general_Init;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
