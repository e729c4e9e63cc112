/*
 * Serializable bean for one material record: an int ID plus ten string fields, including
 * coordinates and a creation time kept as text. Accessors store values unchanged with no
 * validation. toString prints ID and every string field except CFL, so CFL never shows in its
 * output.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

public class MaterialInfo implements Serializable{
	
	/**
	 * Fixed id keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1654481559342839440L;

	/**
	 * Primitive int, so it reads 0 until set and cannot be null, unlike CANGKUID, which is a
	 * string.
	 */
	private int  ID;
	
	private String  CANGKUID;
	
	private String  NAME;
	private String  REMARKS;
	/**
	 * LGTD and LTTD are text, so any numeric use needs parsing first.
	 */
	private String  LGTD;
	private String  LTTD;
	private String  STORAGE_SITE;
	private String  ADMIN_SIGN;
	private String  TECHNOLOGY_SIGN;
	/**
	 * Stored as a plain string with no format check.
	 */
	private String  CREATETIME;
	
	
	private String  CFL;
	
	
	public String getCFL() {
		return CFL;
	}
	public void setCFL(String cFL) {
		CFL = cFL;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCANGKUID() {
		return CANGKUID;
	}
	public void setCANGKUID(String cANGKUID) {
		CANGKUID = cANGKUID;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getREMARKS() {
		return REMARKS;
	}
	public void setREMARKS(String rEMARKS) {
		REMARKS = rEMARKS;
	}
	public String getLGTD() {
		return LGTD;
	}
	public void setLGTD(String lGTD) {
		LGTD = lGTD;
	}
	public String getLTTD() {
		return LTTD;
	}
	public void setLTTD(String lTTD) {
		LTTD = lTTD;
	}
	public String getSTORAGE_SITE() {
		return STORAGE_SITE;
	}
	public void setSTORAGE_SITE(String sTORAGE_SITE) {
		STORAGE_SITE = sTORAGE_SITE;
	}
	public String getADMIN_SIGN() {
		return ADMIN_SIGN;
	}
	public void setADMIN_SIGN(String aDMIN_SIGN) {
		ADMIN_SIGN = aDMIN_SIGN;
	}
	public String getTECHNOLOGY_SIGN() {
		return TECHNOLOGY_SIGN;
	}
	public void setTECHNOLOGY_SIGN(String tECHNOLOGY_SIGN) {
		TECHNOLOGY_SIGN = tECHNOLOGY_SIGN;
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public void setCREATETIME(String cREATETIME) {
		CREATETIME = cREATETIME;
	}
	@Override
	public String toString() {
		return "MaterialInfo [ID=" + ID + ", CANGKUID=" + CANGKUID + ", NAME="
				+ NAME + ", REMARKS=" + REMARKS + ", LGTD=" + LGTD + ", LTTD="
				+ LTTD + ", STORAGE_SITE=" + STORAGE_SITE + ", ADMIN_SIGN="
				+ ADMIN_SIGN + ", TECHNOLOGY_SIGN=" + TECHNOLOGY_SIGN
				+ ", CREATETIME=" + CREATETIME + "]";
	}

}
