/*
 * Serializable water-level station record and the base class of RainWaterInfo. It holds an int
 * STTYPE and twelve strings, so all level values, including the latest, earlier and warning
 * levels, stay as text and any comparison needs parsing first. Accessors store values unchanged;
 * RainWaterInfo overrides the STTYPE and STCD ones to use its own fields.
 */
package com.dalravia.fangxun.element;

import java.io.Serializable;

/**
 * SWVAL 最新水位
 * SWVAL_1 水位-1小时数据
 * SWVAL_2 水位-12小时数据
 * FAVAL 警戒水位
 * STTP 水位分类
 * KVAL 设计水位标准
 * LTTD 纬度
 * LGTD 经度
 * STNM 名称
 * CAMERAID 摄像头ID
 *
 */
public class WaterInfo implements Serializable{
	
	/**
	 * Fixed id for Java serialization; a serialized RainWaterInfo also carries these fields, so
	 * changing it affects both classes.
	 */
	private static final long serialVersionUID = -6429114426383681805L;
	
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int   STTYPE; //类型
	
	private String CAMERAID;  //摄像头ID
	
	/**
	 * These two are public, unlike the rest, so code can change them directly without the setters.
	 */
	public String SWVAL_1;  //1小时数据
	public String SWVAL_2;  //12小时数据
	
	private String  STCD; //编码 
	
	private String  FAVAL; // 警戒水位 
	
	private String  STTP; // 水位分类 
	
	private String  KVAL; // 设计水位标准 
	
	private String  LTTD; // 纬度
	
	private String  LGTD; // 经度
	
	private String  STNM;  //名称 
	
	private String  SWVAL; // 最新水位 
	
	private String  JCTIME; //更新时间 
	
	public int getSTTYPE() {
		return STTYPE;
	}
	public void setSTTYPE(int sTTYPE) {
		STTYPE = sTTYPE;
	}
	public String getCAMERAID() {
		return CAMERAID;
	}
	/**
	 * The parameter name differs from the field, so the plain assignment needs no this.
	 */
	public void setCAMERAID(String cAMERA_ID) {
		CAMERAID = cAMERA_ID;
	}
	public String getSWVAL_1() {
		return SWVAL_1;
	}
	public void setSWVAL_1(String sWVAL_1) {
		SWVAL_1 = sWVAL_1;
	}
	public String getSWVAL_2() {
		return SWVAL_2;
	}
	public void setSWVAL_2(String sWVAL_2) {
		SWVAL_2 = sWVAL_2;
	}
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
		// Reads the fields directly rather than through getters and prints all thirteen.
		return "WaterInfo [STNM=" + STNM + ", SWVAL=" + SWVAL + ", LTTD="
				+ LTTD + ", LGTD=" + LGTD + ", STCD=" + STCD + ", SWVAL_1="
				+ SWVAL_1 + ", SWVAL_2=" + SWVAL_2 + ", FAVAL=" + FAVAL
				+ ", STTP=" + STTP + ", KVAL=" + KVAL + ", STTYPE=" + STTYPE
				+ ", CAMERAID=" + CAMERAID + ", JCTIME=" + JCTIME + "]";
	}
	public String getJCTIME() {
		return JCTIME;
	}
	public void setJCTIME(String jCTIME) {
		JCTIME = jCTIME;
	}

}
