/*
 * Wraps a doctor's list of schedule entries with a doctor-level state code and an isSeg flag, both
 * raw strings. Nothing here checks them against the list, and each setter keeps the reference it
 * is given.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.util.List;

/**
 * @OverView 功能概述：医生号源列表
 */
public class ReservationDoctorHaoList {

	/** 号源列表 */
	private List<ReservationDoctorHao> reservationDoctorHaoList;
	/** 0有号，1无号，2停诊 */
	private String doctorState;

	private String isSeg;

	public String getDoctorState() {
		return doctorState;
	}

	public void setDoctorState(String doctorState) {
		this.doctorState = doctorState;
	}

	public List<ReservationDoctorHao> getReservationDoctorHaoList() {
		return reservationDoctorHaoList;
	}

	public void setReservationDoctorHaoList(
			List<ReservationDoctorHao> reservationDoctorHaoList) {
		this.reservationDoctorHaoList = reservationDoctorHaoList;
	}

	public String getIsSeg() {
		return isSeg;
	}

	public void setIsSeg(String isSeg) {
		this.isSeg = isSeg;
	}
}
