/*
 * Describes one hospital department and converts it between two forms: fromDataList fills ten
 * fields from a '###'-separated record, and toSql writes those same ten values as an INSERT into
 * t_znmh_hospital_depart. toSql reads exactly the fields the parser sets, so a parsed department
 * can be written out with no further setters. The audit fields (id, times, users, delete flag),
 * the intro and the pinyin fields are reached only through their accessors.
 */
package com.ixlavik.intelligenceportal.model.newreservation;

import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;

import java.io.Serializable;

/**
 * 医院科室
 */
public class ReservationDepart implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String upateTime;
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
	/** 医院唯一标识 */
	private String hosFlag;
	/** 科室编码 */
	private String depId;
	/** 科室名称 */
	private String depName;
	/** 科室简介 */
	private String depIntro;
	/** 科室简介拼音 */
	private String depPingyin;
	/** 科室简介拼音首字母 */
	private String depPy;
	/** 是否支持在线预约专家(1:支持，0：不支持) */
	private String isZj;
	/** 是否支持在线预约专科号(1:支持，0：不支持) */
	private String isZk;
	/** 该科室类别(区分科室类别，0为普通科室，1为专家) */
	private String depType;
	/** 科室类别名称 */
	private String depTypeName;
	/** 该科室在医院中的显示次序 */
	private int depSeque;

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

	public String getUpateTime() {
		return upateTime;
	}

	public void setUpateTime(String upateTime) {
		this.upateTime = upateTime;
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

	public String getHosFlag() {
		return hosFlag;
	}

	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getDepIntro() {
		return depIntro;
	}

	public void setDepIntro(String depIntro) {
		this.depIntro = depIntro;
	}

	public String getDepPingyin() {
		return depPingyin;
	}

	public void setDepPingyin(String depPingyin) {
		this.depPingyin = depPingyin;
	}

	public String getDepPy() {
		return depPy;
	}

	public void setDepPy(String depPy) {
		this.depPy = depPy;
	}

	public String getIsZj() {
		return isZj;
	}

	public void setIsZj(String isZj) {
		this.isZj = isZj;
	}

	public String getIsZk() {
		return isZk;
	}

	public void setIsZk(String isZk) {
		this.isZk = isZk;
	}

	public String getDepType() {
		return depType;
	}

	public void setDepType(String depType) {
		this.depType = depType;
	}

	public String getDepTypeName() {
		return depTypeName;
	}

	public void setDepTypeName(String depTypeName) {
		this.depTypeName = depTypeName;
	}

	public int getDepSeque() {
		return depSeque;
	}

	public void setDepSeque(int depSeque) {
		this.depSeque = depSeque;
	}

	/**
	 * Splitting with limit -1 keeps trailing empty fields, so a record ending in "###" still has
	 * an empty last element. Positions are fixed: 0 hospital code, 1 hospital name, 2 hospital
	 * flag, 3 department code, 4 department name, 5 expert flag, 6 specialty flag, 7 type, 8 type
	 * name, 9 display order.
	 */
	public void fromDataList(String tag, String dataString) {
		String[] array = null;
		try {
			array = dataString.split("###", -1);
			setHosCode(array[0]);
			setHosName(array[1]);
			setHosFlag(array[2]);
			setDepId(array[3]);
			setDepName(array[4]);
			setIsZj(array[5]);
			setIsZk(array[6]);
			setDepType(array[7]);
			setDepTypeName(array[8]);
			try {
				// Any failure here sets the order to 0 and leaves the nine string fields already
				// set. A non-number, an empty last field or a nine-field record whose array[9] is
				// out of range all count as failures.
				setDepSeque(Integer.parseInt(array[9]));
			} catch (Exception e2) {
				setDepSeque(0);
			}
		} catch (Exception e) {
			// Fields assigned before the failing index keep their new values and later ones keep
			// their old ones, so a short record leaves a partly filled object. A null dataString
			// fails at split, which leaves array null when it is logged.
			e.printStackTrace();
			System.out.println("--parseDepartDataError---"
					+ ReservationUtil.arrayToString(array) + dataString);
		}
	}

	/** 转义单引号，避免值破坏拼接的SQL语句 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value a single literal inside '...', e.g. Dr's becomes
		// Dr''s. null passes through, and StringBuilder then writes the four letters null between
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Columns follow the same order in which fromDataList reads the record. The nine text values
	 * are quoted; depSeque is a bare integer, e.g. an order of 3 ends the statement with '...',3).
	 */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO t_znmh_hospital_depart("
				+ "hoscode,hosname,hosflag,depid,"
				+ "depname,iszj,iszk,depType,depTypeName,"
				+ "depseque) VALUES('");
		sb.append(escapeSql(getHosCode())).append("','");
		sb.append(escapeSql(getHosName())).append("','");
		sb.append(escapeSql(getHosFlag())).append("','");
		sb.append(escapeSql(getDepId())).append("','");
		sb.append(escapeSql(getDepName())).append("','");
		sb.append(escapeSql(getIsZj())).append("','");
		sb.append(escapeSql(getIsZk())).append("','");
		sb.append(escapeSql(getDepType())).append("','");
		// This line closes the quote and adds a comma but opens no new quote, because the numeric
		// depseque follows unquoted.
		sb.append(escapeSql(getDepTypeName())).append("',");
		sb.append(getDepSeque()).append(")");
		return sb.toString();

	}
}
