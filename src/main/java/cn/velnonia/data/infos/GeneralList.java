/*
 * Adds five string fields, reqMustFlag, topFlag, stopDate, examResult and knowType, to everything
 * GeneralInit carries, each behind a plain getter and setter, and declares the type Serializable.
 * Values are kept exactly as given, so dates and flags are never parsed or checked here.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

public class GeneralList extends GeneralInit implements Serializable{
	private static final long serialVersionUID = 1L;
	private String reqMustFlag;
	private String topFlag;
	private String stopDate;
	private String examResult;
	private String knowType;
	public String getReqMustFlag() {
		return reqMustFlag;
	}
	public void setReqMustFlag(String reqMustFlag) {
		this.reqMustFlag = reqMustFlag;
	}
	public String getTopFlag() {
		return topFlag;
	}
	public void setTopFlag(String topFlag) {
		this.topFlag = topFlag;
	}
	public String getStopDate() {
		return stopDate;
	}
	public void setStopDate(String stopDate) {
		this.stopDate = stopDate;
	}
	public String getExamResult() {
		return examResult;
	}
	public void setExamResult(String examResult) {
		this.examResult = examResult;
	}
	public String getKnowType() {
		return knowType;
	}
	public void setKnowType(String knowType) {
		this.knowType = knowType;
	}

}
