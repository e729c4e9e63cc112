/*
 * Serializable value bean for one common video entry: nine string fields, each reached through a
 * plain getter and setter with no checks or derived state, so any value, null included, is stored
 * and returned as given. toString prints all nine in declaration order.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

//常用视频信息
public class CommonInfo implements Serializable{

	/**
	 * Fixed version id keeps Java serialization of stored or passed instances working across
	 * recompiles; change it only if the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 5371385271474970400L;
	
	private String ID;
	/**
	 * Coordinates are held as text, so numeric use needs parsing first.
	 */
	private String lng;
	private String lat;
	private String Isl;
	private String Camera_name;
	private String outsideName;
	
	private String GroupName;
	private String dir;
	private String hlsStatus;
	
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
	@Override
	public String toString() {
		return "CommonInfo [ID=" + ID + ", lng=" + lng + ", lat=" + lat
				+ ", Isl=" + Isl + ", Camera_name=" + Camera_name
				+ ", outsideName=" + outsideName + ", GroupName=" + GroupName
				+ ", dir=" + dir + ", hlsStatus=" + hlsStatus + "]";
	}
	
}
