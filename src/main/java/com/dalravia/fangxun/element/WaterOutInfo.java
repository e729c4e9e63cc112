/*
 * Serializable bean holding eight string fields that match WaterInfo's STCD, FAVAL, STTP, KVAL,
 * LTTD, LGTD, STNM and SWVAL, but it does not extend WaterInfo, so data moves between the two only
 * by copying fields. Level values stay as text. toString prints only STNM and SWVAL.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

public class WaterOutInfo  implements Serializable{
	
	/**
	 * Fixed id keeps serialized instances loadable after recompiling.
	 */
	private static final long serialVersionUID = -6429114426383681805L;
	
	private String  STCD; //编码 
	
	private String  FAVAL; // 警戒水位 
	
	private String  STTP; // 水位分类 
	
	private String  KVAL; // 设计水位标准 
	
	private String  LTTD; // 纬度
	
	private String  LGTD; // 经度
	
	private String  STNM;  //名称 
	
	/**
	 * Held as text; parse it before numeric use.
	 */
	private String  SWVAL; // 最新水位 
	

	public String getSTCD() {
		return STCD;
	}
	public void setSTCD(String sTCD) {
		STCD = sTCD;
	}
	public String getFAVAL() {
		return FAVAL;
	}
	public void setFAVAL(String fAVAL) {
		FAVAL = fAVAL;
	}
	public String getSTTP() {
		return STTP;
	}
	public void setSTTP(String sTTP) {
		STTP = sTTP;
	}
	public String getKVAL() {
		return KVAL;
	}
	public void setKVAL(String kVAL) {
		KVAL = kVAL;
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
	public String getSWVAL() {
		return SWVAL;
	}
	public void setSWVAL(String sWVAL) {
		SWVAL = sWVAL;
	}
	@Override
	public String toString() {
		return "RainInfo [STNM=" + STNM + ", SWVAL=" + SWVAL + "]";
	}

}
