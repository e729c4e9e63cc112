/*
 * Holds a sub-department result as two lists, the schedule entries and the doctors, shaped like
 * ReservationClinicList without its isSeg flag. Setters keep the passed references.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.util.ArrayList;

/**
 * @OverView 功能概述：下级科室列表
 */
public class ReservationNext {

	/** 科室中挂号医生号 */
	private ArrayList<ReservationDoctorHao> departZkList;
	/** 科室中挂号医生列表 */
	private ArrayList<ReservationDoctor> doctorList;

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

}
