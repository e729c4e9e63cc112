/*
 * Serializable bean for one transit plan: a category, a transfer count, several int totals
 * including a bike distance, an int bike flag, a schema string and the ordered list of
 * LineTransitChilds steps. Its accessors only get and set fields, with no checks or conversions.
 */
package com.dorvilix.traffic.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LineTransitItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized items readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int category;
	private int transfer;
	private int totalStop;
	private int totalFoot;
	private int totalDis;
	private int totalTime;
	private int totalBikeDis;
	private ArrayList<LineTransitChilds> steps;
	private int isIncludeBike;
	private String schema;

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getTransfer() {
		return transfer;
	}

	public void setTransfer(int transfer) {
		this.transfer = transfer;
	}

	public int getTotalStop() {
		return totalStop;
	}

	public void setTotalStop(int totalStop) {
		this.totalStop = totalStop;
	}

	public int getTotalFoot() {
		return totalFoot;
	}

	public void setTotalFoot(int totalFoot) {
		this.totalFoot = totalFoot;
	}

	public int getTotalDis() {
		return totalDis;
	}

	public void setTotalDis(int totalDis) {
		this.totalDis = totalDis;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getTotalBikeDis() {
		return totalBikeDis;
	}

	public void setTotalBikeDis(int totalBikeDis) {
		this.totalBikeDis = totalBikeDis;
	}

	public int getIsIncludeBike() {
		return isIncludeBike;
	}

	public void setIsIncludeBike(int isIncludeBike) {
		this.isIncludeBike = isIncludeBike;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this item; it is
	 * null until setSteps is called.
	 */
	public ArrayList<LineTransitChilds> getSteps() {
		return steps;
	}

	public void setSteps(ArrayList<LineTransitChilds> steps) {
		this.steps = steps;
	}
}
