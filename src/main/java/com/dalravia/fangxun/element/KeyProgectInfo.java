/*
 * Serializable bean with the same nine string fields as CommonInfo in a different order, each
 * behind a plain getter and setter that stores any value, null included, without checks. The two
 * classes are unrelated types, so turning one into the other means copying each field. toString
 * prints all nine under the label KeyProgect.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

//防汛重点工程
public class KeyProgectInfo implements Serializable{

	/**
	 * Fixed id keeps serialized instances loadable across recompiles as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -5692820422465564469L;
	
	private String ID;
	/**
	 * Coordinates are text; parse them before numeric use.
	 */
	private String lng;
	private String lat;
	private String Isl;
	private String dir;
	private String hlsStatus;
	private String Camera_name;
	private String outsideName;
	private String GroupName;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getIsl() {
		return Isl;
	}
	public void setIsl(String isl) {
		Isl = isl;
	}
	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public String getHlsStatus() {
		return hlsStatus;
	}
	public void setHlsStatus(String hlsStatus) {
		this.hlsStatus = hlsStatus;
	}
	public String getCamera_name() {
		return Camera_name;
	}
	public void setCamera_name(String camera_name) {
		Camera_name = camera_name;
	}
	public String getOutsideName() {
		return outsideName;
	}
	public void setOutsideName(String outsideName) {
		this.outsideName = outsideName;
	}
	
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	@Override
	public String toString() {
		return "KeyProgect [ID=" + ID + ", lng=" + lng + ", lat=" + lat
				+ ", Isl=" + Isl + ", dir=" + dir + ", hlsStatus=" + hlsStatus
				+ ", Camera_name=" + Camera_name + ", outsideName="
				+ outsideName + ", GroupName=" + GroupName + "]";
	}

}
