/*
 * Holds one department query result as two lists, the department's schedule entries and its
 * doctors, plus an isSeg flag kept as a raw string. Each setter stores the list reference it is
 * given, so the caller's list and this object share one instance.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.util.ArrayList;

/**
 * @OverView 功能概述：挂号医生科室列表
 */
public class ReservationClinicList {

	/** 科室中挂号医生号 */
	private ArrayList<ReservationDoctorHao> departZkList;
	/** 科室中挂号医生列表 */
	private ArrayList<ReservationDoctor> doctorList;

	/**
	 * Stays a plain string; no helper here turns it into a boolean, unlike
	 * ReservationDoctor.isSeg().
	 */
	private String isSeg;

	public ArrayList<ReservationDoctorHao> getDepartZkList() {
		return departZkList;
	}

	public void setDepartZkList(ArrayList<ReservationDoctorHao> departZkList) {
		this.departZkList = departZkList;
	}

	public ArrayList<ReservationDoctor> getDoctorList() {
		return doctorList;
	}

	public void setDoctorList(ArrayList<ReservationDoctor> doctorList) {
		this.doctorList = doctorList;
	}

	public String getIsSeg() {
		return isSeg;
	}

	public void setIsSeg(String isSeg) {
		this.isSeg = isSeg;
	}

}
