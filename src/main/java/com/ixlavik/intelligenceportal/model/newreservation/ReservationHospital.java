/*
 * Describes one hospital that takes reservations and converts it between a '###'-separated record
 * and an INSERT into t_znmh_hospital. fromDataList fills fifteen fields by fixed position. toSql
 * writes those fifteen plus isSeg, which the parser never sets, so it must be set separately or
 * the statement carries the SQL keyword null. distance is also filled from outside and formatted
 * by getDistanceString into a kilometre label whose precision depends on its size.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 预约医院信息
 */
public class ReservationHospital implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String upateTtme;
	/**
	 * 创建人
	 */
	private String create_user;
	/**
	 * 更新人
	 */
	private String update_user;
	/**
	 * 是否删除标记(1：删除，0：默认)
	 */
	private String delFlag;
	/** 医院代码 */
	private String hosCode;
	/** 医院名称 */
	private String hosName;
	/** 是否强制在线支付(0：不强制支付；1：强制支付) */
	private String forcePay;
	/** 号源补充时间 */
	private String fetchTime;
	/** 图片URL */
	private String imgUrl;
	/** 开始提供预约时间 */
	private String supplyTime;
	/** 停止预约时间 */
	private String stopTime;
	/** 预约周期 */
	private String resCycle;
	/** 不能取消预约时间 */
	private String cancelTime;
	/** 经度 */
	private String longitude;
	/** 纬度 */
	private String latitude;
	/** 医院拼音描述 */
	private String hosPingyin;
	/** 医院拼音首字母 */
	private String hosPy;

	/**
	 * In kilometres, since getDistanceString appends km. Neither fromDataList nor toSql touches
	 * it.
	 */
	private double distance;

	private String hosType;

	private String hosTraffic;

	private String hosIntro;

	private String hosFlag;

	private int hosSeque;

	/** 是否支持分时段号预约：1：支持 0：不支持 */
	private String isSeg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpateTtme() {
		return upateTtme;
	}

	public void setUpateTtme(String upateTtme) {
		this.upateTtme = upateTtme;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getUpdate_user() {
		return update_user;
	}

	public void setUpdate_user(String update_user) {
		this.update_user = update_user;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getHosCode() {
		return hosCode;
	}

	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getForcePay() {
		return forcePay;
	}

	public void setForcePay(String forcePay) {
		this.forcePay = forcePay;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getHosType() {
		return hosType;
	}

	public void setHosType(String hosType) {
		this.hosType = hosType;
	}

	public String getHosTraffic() {
		return hosTraffic;
	}

	public void setHosTraffic(String hosTraffic) {
		this.hosTraffic = hosTraffic;
	}

	public String getHosIntro() {
		return hosIntro;
	}

	public void setHosIntro(String hosIntro) {
		this.hosIntro = hosIntro;
	}

	public String getHosFlag() {
		return hosFlag;
	}

	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}

	public String getSupplyTime() {
		return supplyTime;
	}

	public void setSupplyTime(String supplyTime) {
		this.supplyTime = supplyTime;
	}

	public String getResCycle() {
		return resCycle;
	}

	public void setResCycle(String resCycle) {
		this.resCycle = resCycle;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(String fetchTime) {
		this.fetchTime = fetchTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getHosPingyin() {
		return hosPingyin;
	}

	public void setHosPingyin(String hosPingyin) {
		this.hosPingyin = hosPingyin;
	}

	public String getHosPy() {
		return hosPy;
	}

	public void setHosPy(String hosPy) {
		this.hosPy = hosPy;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Picks a precision by size: above 1 the value is rounded to a whole number, above 0.1 up to 1
	 * it gets one decimal, and anything else gets two. The result always ends in km.
	 */
	public String getDistanceString() {
		BigDecimal bd = null;
		String str = "";
		if (distance > 1) {
			// new BigDecimal(double) takes the exact binary value, then rounds half up: 3.6 gives
			// "4km", 1.4 gives "1km", 1.5 gives "2km".
			bd = new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP);
			str = bd.toString();
		} else if (distance > 0.1) {
			// The tenths digit is cut off, not rounded: 0.56 gives "0.5km", 0.99 gives "0.9km".
			// Exactly 1 lands here and gives "1.0km".
			str = (int) distance + "." + (int) ((distance * 10) % 10);
		} else {
			// 两位小数，不足两位时补零
			int hundredths = (int) ((distance * 100) % 100);
			// The integer part here is 0 for non-negative input. The hundredths digit is truncated
			// and padded to two digits, so 0.05 gives "0.05km" and 0 gives "0.00km".
			str = (int) distance + "." + (hundredths < 10 ? "0" : "") + hundredths;
		}

		return str + "km";
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getHosSeque() {
		return hosSeque;
	}

	public void setHosSeque(int hosSeque) {
		this.hosSeque = hosSeque;
	}

	/**
	 * limit -1 keeps trailing empty fields. Positions 0 to 13 are, in order: code, name, type,
	 * traffic, flag, force-pay, fetch time, image URL, supply time, stop time, cycle, cancel time,
	 * longitude, latitude. Position 14 is the display order.
	 */
	public void fromDataList(String tag, String dataString) {
		String[] array = null;
		try {
			array = dataString.split("###", -1);
			setHosCode(array[0]);
			setHosName(array[1]);
			setHosType(array[2]);
			setHosTraffic(array[3]);
			setHosFlag(array[4]);
			setForcePay(array[5]);
			setFetchTime(array[6]);
			setImgUrl(array[7]);
			setSupplyTime(array[8]);
			setStopTime(array[9]);
			setResCycle(array[10]);
			setCancelTime(array[11]);
			setLongitude(array[12]);
			setLatitude(array[13]);

			try {
				// A bad or missing order only prints a trace and keeps the previous hosSeque,
				// unlike ReservationDepart, which resets to 0.
				setHosSeque(Integer.parseInt(array[14]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Fields set before the failing index keep their new values and later ones keep old
			// values, so a short record leaves a partly filled object.
			System.out.println("--parse-hos-error---"
					+ ReservationUtil.arrayToString(array) + "||" + dataString);
			e.printStackTrace();
		}
	}

	public String getIsSeg() {
		return isSeg;
	}

	public void setIsSeg(String isSeg) {
		this.isSeg = isSeg;
	}

	/** 转义单引号，避免值破坏拼接的SQL语句 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/** 数值原样写入，其他值作为转义后的字符串写入 */
	private static String sqlNumberOrText(String value) {
		// Returns the bare keyword, so SQL receives NULL rather than the text 'null'.
		if (value == null) {
			return "null";
		}
		// Only optional minus plus digits count as a number: "1" and "-3" are written bare, while
		// "1.5" becomes '1.5' and a'b becomes 'a''b'.
		if (value.matches("-?\\d+")) {
			return value;
		}
		return "'" + escapeSql(value) + "'";
	}

	/**
	 * The fourteen text columns are quoted with escaped quotes, hosSeque is a bare int, and isSeg
	 * goes through sqlNumberOrText. Column order matches fromDataList's field order, then isseg.
	 */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO t_znmh_hospital("
				+ "hoscode,hosname,hostype,hostraffic,hosflag,"
				+ "forcepay,fetchtime,imgurl,supplytime,stoptime,rescycle,canceltime,"
				+ "longitude,latitude,hosseque,isseg) VALUES('");
		sb.append(escapeSql(getHosCode())).append("','");
		sb.append(escapeSql(getHosName())).append("','");
		sb.append(escapeSql(getHosType())).append("','");
		sb.append(escapeSql(getHosTraffic())).append("','");
		sb.append(escapeSql(getHosFlag())).append("','");
		sb.append(escapeSql(getForcePay())).append("','");
		sb.append(escapeSql(getFetchTime())).append("','");
		sb.append(escapeSql(getImgUrl())).append("','");
		sb.append(escapeSql(getSupplyTime())).append("','");
		sb.append(escapeSql(getStopTime())).append("','");
		sb.append(escapeSql(getResCycle())).append("','");
		sb.append(escapeSql(getCancelTime())).append("','");
		sb.append(escapeSql(getLongitude())).append("','");
		sb.append(escapeSql(getLatitude())).append("',");
		sb.append(getHosSeque()).append(",");
		// With isSeg "1" the statement ends ...,1); with isSeg never set it ends ...,null).
		sb.append(sqlNumberOrText(getIsSeg())).append(")");
		return sb.toString();
	}

}
