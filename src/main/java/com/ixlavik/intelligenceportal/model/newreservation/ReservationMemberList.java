/*
 * Wraps the list of reservation orders; the setter stores the given list reference and the getter
 * returns it, null until set.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.util.List;

/**
 * @OverView 功能概述：订单列表
 */
public class ReservationMemberList {

	private List<ReservationMemberEntity> reservationList;

	public List<ReservationMemberEntity> getReservationList() {
		return reservationList;
	}

	public void setReservationList(List<ReservationMemberEntity> reservationList) {
		this.reservationList = reservationList;
	}
}
