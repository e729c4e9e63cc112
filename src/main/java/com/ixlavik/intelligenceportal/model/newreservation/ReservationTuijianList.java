/*
 * Wraps recommended doctors as ReservationDoctor objects; the list is stored by reference and is
 * null until its setter runs.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.util.ArrayList;

/**
 * @OverView 功能概述：医生推荐列表
 */
public class ReservationTuijianList {

	private ArrayList<ReservationDoctor> docTuijianList;

	public ArrayList<ReservationDoctor> getDocTuijianList() {
		return docTuijianList;
	}

	public void setDocTuijianList(ArrayList<ReservationDoctor> docTuijianList) {
		this.docTuijianList = docTuijianList;
	}

}
