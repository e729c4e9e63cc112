/*
 * Carries one doctor's details, the schedule entries attached to it, and the paging values index
 * and pageSize stored as strings. Most members are plain accessors. Two reads convert raw text:
 * getYuYueCount returns the stored count as an int, and isSeg turns the flag into a boolean.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;
import java.util.List;

/**
 * @OverView 功能概述：医生信息
 */
public class ReservationDoctor implements Serializable {

	private static final long serialVersionUID = 723680281234250036L;
	/** 医院代码 */
	private String hosCode;
	private String hosName;
	/** 医院唯一标识 */
	private String hosFlag;
	/** 科室编码 */
	private String depId;
	/** 科室名称 */
	private String depName;
	/** 医生代码 */
	private String docId;
	/** 医生名字 */
	private String docName;
	/** 职称/职务 */
	private String principalship;
	/** 图片URL */
	private String imgUrl;
	/** 简介 */
	private String docIntro;
	/** 是否可预约 */
	private String isYuYue;
	/** 医生状态：0停诊，1出诊 */
	private String docState;
	/**
	 * Schedule entries for this doctor, held by the reference passed to the setter, not a copy.
	 */
	private List<ReservationDoctorHao> doctorHaoList;
	/** 页面游标 */
	private String index;
	/** 每页显示记录数 */
	private String pageSize;

	/**
	 * Kept as text. The matching getter returns an int, so the setter and getter types differ.
	 */
	private String yuYueCount;
	/** 是否支持分时段号预约：1：支持 0：不支持 */
	private String isSeg;

	private String isAuto;

	public String getHosCode() {
		return hosCode;
	}

	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getHosFlag() {
		return hosFlag;
	}

	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getPrincipalship() {
		return principalship;
	}

	public void setPrincipalship(String principalship) {
		this.principalship = principalship;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDocIntro() {
		return docIntro;
	}

	public void setDocIntro(String docIntro) {
		this.docIntro = docIntro;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getIsYuYue() {
		return isYuYue;
	}

	public void setIsYuYue(String isYuYue) {
		this.isYuYue = isYuYue;
	}

	public String getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(String isAuto) {
		this.isAuto = isAuto;
	}

	public List<ReservationDoctorHao> getDoctorHaoList() {
		return doctorHaoList;
	}

	public void setDoctorHaoList(List<ReservationDoctorHao> doctorHaoList) {
		this.doctorHaoList = doctorHaoList;
	}

	public String getDocState() {
		return docState;
	}

	public void setDocState(String docState) {
		this.docState = docState;
	}

	/**
	 * Integer.valueOf parses and unboxes the text. null, empty, non-numeric text such as "12a" or
	 * anything beyond int range throws, the exception is swallowed and 0 is returned. This means 0
	 * covers both a real zero and an unusable value; "15" gives 15.
	 */
	public int getYuYueCount() {
		int num = 0;
		try {
			num = Integer.valueOf(yuYueCount);
		} catch (Exception e) {
		}
		return num;
	}

	public void setYuYueCount(String yuYueCount) {
		this.yuYueCount = yuYueCount;
	}

	/**
	 * Only the exact string "1" is true; "0", " 1", null and "" all give false. A null or empty
	 * flag is also reported on standard output, but the result is still false.
	 */
	public boolean isSeg() {
		if (isSeg == null || "".equals(isSeg)) {
			System.out.println("----isSeg-not-setted-----");
		}
		return "1".equals(isSeg);
	}

	public String getIsSeg() {
		return isSeg;
	}

	public void setIsSeg(String isSeg) {
		this.isSeg = isSeg;
	}

	/**
	 * The label is ReservationDoctorEntity, not the class name. yuYueCount, isSeg and isAuto are
	 * left out. doctorHaoList is printed through the list's own toString, which includes each
	 * entry's toString.
	 */
	@Override
	public String toString() {
		return "ReservationDoctorEntity [hosCode=" + hosCode + ", hosName="
				+ hosName + ", hosFlag=" + hosFlag + ", depId=" + depId
				+ ", depName=" + depName + ", docId=" + docId + ", docName="
				+ docName + ", principalship=" + principalship + ", imgUrl="
				+ imgUrl + ", docIntro=" + docIntro + ", isYuYue=" + isYuYue
				+ ", docState=" + docState + ", doctorHaoList=" + doctorHaoList
				+ ", index=" + index + ", pageSize=" + pageSize + "]";
	}

}
