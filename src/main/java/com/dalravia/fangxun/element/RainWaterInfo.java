/*
 * Serializable station record that extends WaterInfo, adding an int ID, an int STTYPE and eight
 * strings. STTYPE and STCD are declared again here, and their accessors are overridden to use
 * these copies, while every other inherited accessor still reaches WaterInfo's fields. toString is
 * overridden to print only the ten fields declared here, so inherited level values do not appear.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

/**
 * TOWNNM 乡镇
 * RVNM 河流名称
 * HNNM 断面名称
 * BSNM 流域水系
 * STLC 地址
 * TSTER 测验员
 *
 */

public class RainWaterInfo extends WaterInfo implements Serializable{


	private static final long serialVersionUID = -1095742838661969589L;

	private int ID;

	/**
	 * Hides WaterInfo's private STTYPE; setSTTYPE on this class writes here, never to the
	 * superclass field.
	 */
	private int STTYPE;

	/**
	 * Same split as STTYPE: WaterInfo's own STCD is not reached through these accessors.
	 */
	private String  STCD;

	private String  TOWNNM;

	private String  RVNM;

	private String  HNNM;

	private String  BSNM;

	private String  STLC;

	private String  TSTER;

	private String  CREATETIME;

	@Override
	public int getSTTYPE() {
		return STTYPE;
	}

	@Override
	public void setSTTYPE(int sTTYPE) {
		STTYPE = sTTYPE;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	@Override
	public String getSTCD() {
		return STCD;
	}

	@Override
	public void setSTCD(String sTCD) {
		STCD = sTCD;
	}

	public String getTOWNNM() {
		return TOWNNM;
	}

	public void setTOWNNM(String tOWNNM) {
		TOWNNM = tOWNNM;
	}

	public String getRVNM() {
		return RVNM;
	}

	public void setRVNM(String rVNM) {
		RVNM = rVNM;
	}

	public String getHNNM() {
		return HNNM;
	}

	public void setHNNM(String hNNM) {
		HNNM = hNNM;
	}

	public String getBSNM() {
		return BSNM;
	}

	public void setBSNM(String bSNM) {
		BSNM = bSNM;
	}

	public String getSTLC() {
		return STLC;
	}

	public void setSTLC(String sTLC) {
		STLC = sTLC;
	}

	public String getTSTER() {
		return TSTER;
	}

	public void setTSTER(String tSTER) {
		TSTER = tSTER;
	}

	public String getCREATETIME() {
		return CREATETIME;
	}

	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}

	@Override
	public String toString() {
		return "RainWaterInfo [ID=" + ID + ", STTYPE=" + STTYPE + ", STCD=" + STCD + ", TOWNNM=" + TOWNNM + ", RVNM="
				+ RVNM + ", HNNM=" + HNNM + ", BSNM=" + BSNM + ", STLC=" + STLC + ", TSTER=" + TSTER + ", CREATETIME="
				+ CREATETIME + "]";
	}

}
