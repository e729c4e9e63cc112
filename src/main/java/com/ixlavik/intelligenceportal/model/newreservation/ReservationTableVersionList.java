/*
 * Wraps a list of table version entries; the setter keeps the given ArrayList by reference, and it
 * stays null until set.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import java.util.ArrayList;

/**
 * @OverView 功能概述：数据表版本列表
 */
public class ReservationTableVersionList {

	private ArrayList<ReservationTableVersion> tableList;

	public ArrayList<ReservationTableVersion> getTableList() {
		return tableList;
	}

	public void setTableList(ArrayList<ReservationTableVersion> tableList) {
		this.tableList = tableList;
	}
}
