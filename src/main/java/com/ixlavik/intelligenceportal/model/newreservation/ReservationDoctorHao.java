/*
 * Holds one schedule entry of a doctor or department: date, half-day slot, state, reservation type
 * and fee, all kept as strings exactly as received. It can carry booking details in two shapes, a
 * list for a whole day and a single detail object. The class does no parsing or checking, so
 * callers decide which of the two they fill and read.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;
import java.util.List;

/**
 * @OverView 功能概述：该对象为挂号医生号实体类
 */
public class ReservationDoctorHao implements Serializable {

	/**
	 * Same value as in ReservationDoctor; Java serialization still tells the two apart by class
	 * name.
	 */
	private static final long serialVersionUID = 723680281234250036L;
	/** 排班编号 */
	private String schCode;
	/** 医院代码 */
	private String hosCode;
	/** 医院唯一标识 */
	private String hosFlag;
	/** 挂号日：yyyy-MM-dd */
	private String workDate;
	/** 出诊时间： 0上午1下午2全天 */
	private String workTime;
	/** 排班状态：0暂停/停诊，1正常，2取消 */
	private String schState;
	/** 号源类型：m普通/s特需 */
	private String reserveType;
	/** 挂号费 */
	private String charge;
	/** 科室id */
	private String depId;
	/** 号所属医生ID */
	private String docId;
	/** 页面游标 */
	private String index;
	/** 每页显示记录数 */
	private String pageSize;
	/** 一天详细出诊信息 */
	private List<ReservationDetailEntity> reservtionDetailEntity;
	/** 是否支持分时段号预约：1：支持 0：不支持 */
	private String isSeg;
	/** 分时段排版，预约详细信息 */
	private ReservationDetailEntity reservationDetail;

	public String getSchCode() {
		return schCode;
	}

	public void setSchCode(String schCode) {
		this.schCode = schCode;
	}

	public String getHosCode() {
		return hosCode;
	}

	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}

	public String getHosFlag() {
		return hosFlag;
	}

	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getSchState() {
		return schState;
	}

	public void setSchState(String schState) {
		this.schState = schState;
	}

	public String getReserveType() {
		return reserveType;
	}

	public void setReserveType(String reserveType) {
		this.reserveType = reserveType;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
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

	/**
	 * This is the day list. The single detail in reservationDetail is separate, and nothing here
	 * keeps the two in step.
	 */
	public List<ReservationDetailEntity> getReservtionDetailEntity() {
		return reservtionDetailEntity;
	}

	public void setReservtionDetailEntity(
			List<ReservationDetailEntity> reservtionDetailEntity) {
		this.reservtionDetailEntity = reservtionDetailEntity;
	}

	public String getIsSeg() {
		return isSeg;
	}

	public void setIsSeg(String isSeg) {
		this.isSeg = isSeg;
	}

	public ReservationDetailEntity getReservationDetail() {
		return reservationDetail;
	}

	public void setReservationDetail(ReservationDetailEntity reservationDetail) {
		this.reservationDetail = reservationDetail;
	}

	/**
	 * The label is ReservationDoctorHaoEntity. Both detail fields and isSeg are omitted, so two
	 * entries that differ only there print the same.
	 */
	@Override
	public String toString() {
		return "ReservationDoctorHaoEntity [schCode=" + schCode
				+ ", hosCode=" + hosCode + ", hosFlag=" + hosFlag
				+ ", workDate=" + workDate + ", workTime=" + workTime
				+ ", schState=" + schState + ", reserveType=" + reserveType
				+ ", charge=" + charge + ", depId=" + depId + ", docId="
				+ docId + ", index=" + index + ", pageSize=" + pageSize + "]";
	}

}
