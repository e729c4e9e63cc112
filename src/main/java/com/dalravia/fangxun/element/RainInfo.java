/*
 * Serializable bean for one rainfall record: seven string fields with plain accessors, so codes,
 * times, coordinates and the rainfall amount all stay as text and need parsing for numeric use.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

public class RainInfo  implements Serializable{
	
	/**
	 * Fixed id for Java serialization; keep it unless the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = -6429114426383681805L;
	
	private String STCD;  //编码
	
	private String TJFW; // 统计范围
	
	private String  JCTIME; //更新时间 
	
	private String  LTTD; // 纬度
	
	private String  LGTD; // 经度
	
	private String  STNM; //地址 
	
	private String  RZVAL; // 降雨量 
	
	
	public String getSTCD() {
		return STCD;
	}
	public void setSTCD(String sTCD) {
		STCD = sTCD;
	}
	public String getJCTIME() {
		return JCTIME;
	}
	public void setJCTIME(String jCTIME) {
		JCTIME = jCTIME;
	}
	public String getLTTD() {
		return LTTD;
	}
	public void setLTTD(String lTTD) {
		LTTD = lTTD;
	}
	public String getLGTD() {
		return LGTD;
	}
	public void setLGTD(String lGTD) {
		LGTD = lGTD;
	}
	public String getSTNM() {
		return STNM;
	}
	public void setSTNM(String sTNM) {
		STNM = sTNM;
	}
	public String getRZVAL() {
		return RZVAL;
	}
	public void setRZVAL(String rZVAL) {
		RZVAL = rZVAL;
	}
	@Override
	public String toString() {
		// Shows only name and rainfall, so log lines leave out code, time, range and coordinates.
		return "RainInfo [STNM=" + STNM + ", RZVAL=" + RZVAL + "]";
	}
	public String getTJFW() {
		return TJFW;
	}
	public void setTJFW(String tJFW) {
		TJFW = tJFW;
	}

}
