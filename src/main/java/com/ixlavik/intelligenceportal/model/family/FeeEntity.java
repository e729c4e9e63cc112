package com.ixlavik.intelligenceportal.model.family;

import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 费用类。
 * 
 * 
 */
@DatabaseTable(tableName = "Fee")
public class FeeEntity implements Serializable {

    /**
     * 状态1:未缴费.
     */
    public static final int STATUS_UNPAYEDCODE = 1;

    /**
     * 状态0:已缴费.
     */
    public static final int STATUS_PAYEDCODE = 0;

    /**
     * 类型1:水费.
     */
    public static final int TYPE_WATER = 1;

    /**
     * 类型2:电费.
     */
    public static final int TYPE_ELECTRONIC = 2;

    /**
     * 类型3:天然气费.
     */
    public static final int TYPE_GAS = 3;

    /**
     * 类型4:气象.
     */
    public static final int TYPE_SINAWEATHER = 4;
    
    /**
     * Keep this fixed so serialized copies of the entity stay readable. _ID below is a generated
     * id, filled in by ORMLite when the row is inserted.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据库_id存储排序.
     */
    @DatabaseField(generatedId = true)
    private int _ID;
    
    /**
     * 用户id.
     */
    @DatabaseField()
    private String _user;
    
    /**
     * 代缴户号标识
     */
    @DatabaseField()
    private String id;

    /**
     * 计量单位
     */
    @DatabaseField()
    private String unit;

    /**
     * 总金额.
     */
    @DatabaseField()
    private String fee;

    /**
     * 用量.
     */
    @DatabaseField()
    private String degree;

    /**
     * 缴费状态 0为已缴费 1为未缴费.
     */
    @DatabaseField()
    private String status;

    /**
     * 户号地址.
     */
    @DatabaseField()
    private String homeAddr;

    /**
     * 缴费月份.
     */
    @DatabaseField()
    private String month;

    /**
     * 户号信息.
     */
    @DatabaseField()
    private String account;

    /**
     * 代缴类型.
     */
    @DatabaseField()
    private int type;

    /**
     * 家庭成员id.
     */
    @DatabaseField()
    private String familyId;

    /**
     * 代理平台代号.
     */
    private String agentCode;

    /**
     * 欠费.
     */
    private String arrearage;

    /**
     * 用户id.
     * @return _user
     */
    public String get_user() {
        return _user;
    }

    /**
     * 用户id.
     * @param _user u
     */
    public void set_user(String _user) {
        this._user = _user;
    }
    /**
     * 代缴户号标识.
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 代缴户号标识.
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 计量单位.
     * @return 计量单位
     */
    public String getUnit() {
        return unit;
    }

    /**
     * 计量单位.
     * @param unit 计量单位
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 总金额.
     * @return 总金额
     */
    public String getFee() {
        return fee;
    }

    /**
     * 总金额.
     * @param fee 总金额
     */
    public void setFee(String fee) {
        this.fee = fee;
    }

    /**
     * 用量.
     * @return 用量
     */
    public String getDegree() {
        return degree;
    }

    /**
     * 用量.
     * @param degree 用量
     */
    public void setDegree(String degree) {
        this.degree = degree;
    }

    /**
     * 缴费状态，无法解析时为1.
     * @return 缴费状态
     */
    public int getStatus() {
        // This getter has a side effect: an empty status is rewritten to "1" in the field. A null
        // or non-numeric status makes parseInt throw, and the caught error leaves 1, which is
        // STATUS_UNPAYEDCODE. Examples: "0" gives 0, "" gives 1 and stores "1", and null gives 1
        // while the field stays null.
        if (status != null && "".equals(status)) {
            status = "1";
        }
        int stas = 1;
        try {
            stas = Integer.parseInt(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stas;
    }

    /**
     * 缴费状态.
     * @param status 缴费状态
     */
    public void setStatus(int status) {
        // Status is stored as text in the Fee table, so 0 becomes "0".
        this.status = String.valueOf(status);
    }

    /**
     * 户号地址.
     * @return 户号地址
     */
    public String getHomeAddr() {
        return homeAddr;
    }

    /**
     * 户号地址.
     * @param homeAddr 户号地址
     */
    public void setHomeAddr(String homeAddr) {
        this.homeAddr = homeAddr;
    }

    /**
     * 月份.
     * @return 月份
     */
    public String getMonth() {
        return month;
    }

    /**
     * 月份.
     * @param month 月份
     */
    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * 客户户号.
     * @return 客户户号
     */
    public String getAccount() {
        return account;
    }

    /**
     * 客户户号.
     * @param account 客户户号
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * 代缴类型.1(水费)、2(电费)、3(天然气费).
     * @return 代缴类型
     */
    public int getType() {
        // Nothing here checks the range, and the constants above also define 4 (TYPE_SINAWEATHER).
        return type;
    }

    /**
     * 代缴类型.1(水费)、2(电费)、3(天然气费).
     * @param type t
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 数据库排序号.
     * @return id
     */
    public int get_ID() {
        return _ID;
    }

    /**
     * 数据库排序号.
     * @param id i
     */
    public void set_ID(int id) {
        // This is normally left to the database, which generates the value on insert.
        this._ID = id;
    }

    /**
     * 家庭成员信息.
     * @return s
     */
    public String getFamilyId() {
        return familyId;
    }

    /**
     * 家庭成员信息.
     * @param familyId f
     */
    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
    
    /**
     * 欠费.
     * @return 欠费
     */
    public String getArrearage() {
        // arrearage and agentCode have no @DatabaseField, so they are not stored in the Fee table
        // and are absent from rows read back from it.
        return arrearage;
    }

    /**
     * 欠费.
     * @param arrearage 欠费
     */
    public void setArrearage(String arrearage) {
        this.arrearage = arrearage;
    }
    
    /**
     * 代理平台代号.
     * @return 代理平台代号
     */
    public String getAgentCode() {
        return agentCode;
    }
    /**
     * 代理平台代号.
     * @param agentCode 代理平台代号
     */
    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }
    
    /**
     * 欠费金额.
     * @return 欠费金额
     */
    public double getArrearageDouble() {
        // arrearage is kept as text, so each call parses it again through
        // PortalInfoUtils.parseDoubleSafe.
        return PortalInfoUtils.parseDoubleSafe(arrearage);
    }
    
}
