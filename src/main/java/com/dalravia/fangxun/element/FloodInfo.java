/*
 * Serializable bean for one flood reading with a string camera id, two ints, two strings and two
 * doubles. Unset numeric fields read as 0 or 0.0, so an unset value looks the same as a real zero.
 * toString prints every field except cameraid.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

public class FloodInfo  implements Serializable{
	
	/**
	 * Fixed id lets serialized instances still load after recompiling.
	 */
	private static final long serialVersionUID = 4303909785499226672L;
	private String cameraid;
	private int jysid;
	private String  dlmc;
	/**
	 * Held as an int, so fractional depths cannot be stored.
	 */
	private int depth;
	private String jcsj;
	private double elso;
	private double ntla;
	
	public String getCameraid() {
		return cameraid;
	}
	public void setCameraid(String cameraid) {
		this.cameraid = cameraid;
	}
	public int getJysid() {
		return jysid;
	}
	public void setJysid(int jysid) {
		this.jysid = jysid;
	}
	public String getDlmc() {
		return dlmc;
	}
	public void setDlmc(String dlmc) {
		this.dlmc = dlmc;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public String getJcsj() {
		return jcsj;
	}
	public void setJcsj(String jcsj) {
		this.jcsj = jcsj;
	}

	public double getElso() {
		return elso;
	}
	public void setElso(double elso) {
		this.elso = elso;
	}
	public double getNtla() {
		return ntla;
	}
	public void setNtla(double ntla) {
		this.ntla = ntla;
	}
	@Override
	public String toString() {
		return "FloodInfo [jysid=" + jysid + ", dlmc=" + dlmc + ", depth="
				+ depth + ", jcsj=" + jcsj + ", elso=" + elso + ", ntla="
				+ ntla + "]";
	}

}
