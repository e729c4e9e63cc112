/*
 * Holds one user's profile as a Serializable model whose fields Gson fills from the JSON keys
 * named in each @SerializedName. Most string getters turn a null field into "", but getUserName,
 * getIdCard, getIsauthuser and getCertList return the field as stored. Certification types live in
 * certList: addCertType grows it without duplicates, getCertiType joins it with "|" separators,
 * and isCerted tests that joined text. The accessors for user id, token, nick name and nation keep
 * no state.
 */
package com.garneren.lib.userbase.base.data.user;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责用户信息的管理与读写
 *
 */

public class User implements Serializable {
    /**
     * 是否已认证
     */
    public static final String USER_AUTHED = "1";
    /**
     * 认证类型
     */
    public static final String CERTIFY_BANK = "1";
    public static final String CERTIFY_FACE = "2";
    public static final String CERTIFY_ALIPAY = "3";
    /**
     * 是否创建人脸账户
     */
    public static final String HAS_OPEN_FACE = "1";

    @SerializedName("hasOpenface")
    public String hasOpenface;


    /**
     * 第三方登录标识
     */
    public static final String THIRD_LOGIN_WX = "1";
    public static final String THIRD_LOGIN_QQ = "2";
    public static final String THIRD_LOGIN_ALIPAY = "3";


    /**
     * Raw authorization flag as it arrives in JSON. isAuthUser treats only the exact string "1"
     * (USER_AUTHED) as authorized, so "01", " 1" or null all count as not authorized.
     */
    @SerializedName("isauthuser")
    private String isauthuser;//是否认证用户

    /**
     * 姓名
     */
    @SerializedName("realName")
    private String realName;

    //认证类型列表
    @SerializedName("certList")
    public List<String> certList;

    @SerializedName("openId")
    private String openId;

    /**
     * 性别
     */
    @SerializedName("sex")
    public String sex;
    /**
     * 出生地址
     */
    @SerializedName("birthPlace")
    public String birthPlace;

    /**
     * 民族
     */
    @SerializedName("nation")
    public String nation;

    /**
     * 证件类型
     */
    @SerializedName("cardType")
    public String cardType;
    /**
     * 证件号码
     */
    @SerializedName("cardNo")
    public String cardNo;

    /**
     * 户籍地址
     */
    @SerializedName("census")
    public String census;

    /**
     * 婚姻状况
     */
    @SerializedName("marry")
    public String marry;

    /**
     * 文化程度
     */
    @SerializedName("degree")
    public String degree;

    /**
     * 手机号码
     */
    @SerializedName("mobile")
    public String mobile;

    /**
     * EMAIL
     */
    @SerializedName("email")
    public String email;

    /**
     * 地址
     */
    @SerializedName("address")
    public String address;
    /**
     * 生日
     */
    @SerializedName("birthday")
    public String birthday;

    /**
     * 用户认证级别
     */
    @SerializedName("authlevel")
    public String authlevel;

    @SerializedName("headImg")
    public String headImg;

    public String getHasOpenFace() {
        return hasOpenface == null ? "" : hasOpenface;
    }

    public void setHasOpenFace(String hasOpenface) {
        this.hasOpenface = hasOpenface;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex == null ? "" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadImg() {
        return headImg == null ? "" : headImg;
    }

    public void setHeadImg(String headImgUrl) {
        this.headImg = headImgUrl;
    }

    /**
     * Returns the live list or null, with no empty default like the string getters. Callers must
     * null-check, and any change to the returned list shows up in getCertiType.
     */
    public List<String> getCertList() {
        return certList;
    }

    public void setCertList(List<String> certList) {
        this.certList = certList;
    }

    /**
     * The list is created on the first add, so a user deserialized without certList can still gain
     * entries.
     */
    public void addCertType(String value) {
        if (certList == null) {
            certList = new ArrayList<>();
        }
        // Adding "2" twice leaves one "2", so getCertiType never repeats a type.
        if (certList.contains(value)) {
            return;
        }
        certList.add(value);
    }


    /**
     * 获取认证列表
     *
     * @return
     */
    public String getCertiType() {
        getCertList();
        // A null list and an empty list both give "", which isCerted reads as not certified.
        if (certList == null || certList.size() == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String type : certList) {
            stringBuffer.append(type);
            // Every type is followed by a separator, including the last: ["1","3"] yields "1|3|".
            stringBuffer.append("|");
        }
        return stringBuffer.toString();
    }

    /**
     * @deprecated use addCertType instead
     * @param certiType
     */
    @Deprecated
    public void setCertiType(String certiType) {
        // This adds to certList rather than replacing it, so repeated calls build up types.
        addCertType(certiType);
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public String getUserName() {
        // Backed by realName with no empty default, so this may return null.
        return realName;
    }

    /**
     * 设置用户名
     *
     * @param value
     */
    public void setUserName(String value) {
        realName = value;
    }


    /**
     * Returns a constant, and setNickName stores nothing, so setting then getting still yields "".
     * The nick-name status pair behaves the same way.
     */
    public String getNickName() {
        return "";
    }

    public void setNickName(String value) {

    }

    public String getNickNameStatus() {
        return "";
    }

    public void setNickNameStatus(String value) {

    }

    public String getMobileNo() {
        return mobile == null ? "" : mobile;
    }

    public void setMobileNo(String value) {
        mobile = value;
    }

    /**
     * 获取户籍地址
     *
     * @return
     */
    public String getCensus() {
        return census == null ? "" : census;
    }

    /**
     * 设置户籍地址
     *
     * @param value
     */
    public void setCensus(String value) {
        census = value;
    }

    /**
     * 获取民族
     */
    public String getVolk() {
        // Always "". It ignores the nation field, which only Gson fills.
        return "";
    }

    /**
     * 设置民族
     *
     * @param value
     */
    public void setVolk(String value) {
    }

    /**
     * 获取婚姻状况
     */
    public String getMarray() {
        return marry == null ? "" : marry;
    }

    /**
     * 设置婚姻状况
     *
     * @param value
     */
    public void setMarray(String value) {
        marry = value;
    }


    /**
     * 获取生日
     */
    public String getBirthday() {
        return birthday == null ? "" : birthday;
    }

    /**
     * 地址
     *
     * @return
     */
    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 设置生日
     *
     * @param value
     */
    public void setBirthday(String value) {
        birthday = value;
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public String getUserId() {
        // Always "", and setUserId keeps nothing; the token pair below works the same way.
        return "";
    }

    /**
     * 设置用户id
     *
     * @param value
     */
    public void setUserId(String value) {
    }

    /**
     * token
     *
     * @return
     */
    public String getToken() {
        return "";
    }

    /**
     * token
     *
     * @param value
     */
    public void setToken(String value) {
    }

    /**
     * Both index-based accessors return null whatever index or Bundle is passed.
     */
    public Object getValue(int index) {
        return null;
    }

    public Object setValue(int index, Bundle bundle) {
        return null;
    }

    /**
     * 已认证状态
     */
    public String getIsauthuser() {
        return isauthuser;
    }

    /**
     * 是否是认证用户
     *
     * @return
     */
    public boolean isAuthUser() {
        // True only for exactly "1"; a null flag gives false.
        return isauthuser != null && USER_AUTHED.equals(isauthuser);
    }

    /**
     * 判断此用户是否有认证类型
     * @return
     */
    public boolean isCerted(){
        // Relies on getCertiType returning "" for a null or empty list. One added type such as "2"
        // produces "2|", which is enough to make this true.
        return !TextUtils.isEmpty(getCertiType());
    }


    /**
     * 设置是否是认证用户
     */
    public void setIsauthuser(String isauthuser) {
        this.isauthuser = isauthuser;

    }

    @Override
    public String toString() {
        // Gives "" for every instance, so logging a User shows no field values.
        return "";
    }

    public String getBirthPlace() {
        return birthPlace == null ? "" : birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;

    }

    /**
     * 获取证件号码
     *
     * @return
     */
    public String getIdCard() {
        // Reads cardNo directly and may return null, unlike getCensus and similar getters.
        return cardNo;
    }

    /**
     * 设置证件号码
     *
     * @param value
     */
    public void setIdCard(String value) {
        cardNo = value;
    }

    /**
     * 获取证件过期时间.
     *
     * @return
     */
    @Deprecated
    public String getIdPassed() {
        // Always "", and the setter below keeps nothing.
        return "";
    }

    /**
     * 设置证件过期时间.
     *
     * @param value
     */
    @Deprecated
    public void setIdPassed(String value) {
    }

    /**
     * 保存用户信息.
     *
     * @return
     */
    public boolean save() {
        // Returns true without writing anything, so true does not mean any data was persisted.
        return true;
    }

}
