package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;

/** Response bean: one hospital table's version on the server (JSON keys tableName, tableVersion). */
public class ReservationTableVersion implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tableName;
	private String tableVersion;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableVersion() {
		return tableVersion;
	}

	public void setTableVersion(String tableVersion) {
		this.tableVersion = tableVersion;
	}
}
