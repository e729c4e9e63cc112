/*
 * Holds the user profile built from a successful ExchangeRmdNumResponse and exposes it through
 * ExchangeRmdNumInterface. ExchangeRmdNumResponse.parseData computes every value from the JSON
 * body first, then pushes them in through the setters; this class does no parsing itself. Getters
 * come in two kinds: some return the stored value as is, which may be null, while others turn null
 * or empty into "" (and getRiskTypeList turns null into an empty list), so callers must know which
 * kind they call. A few results are derived on read rather than stored: getPayPwdStatus,
 * isBindMobile and getFreezeBean.
 */
package com.mivaro.mobile.epa.exchangerandomnum.data;

import android.text.TextUtils;

import com.mivaro.mobile.epa.exchangerandomnum.connector.ExchangeRmdNumInterface;
import com.mivaro.mobile.epa.exchangerandomnum.connector.IAccountFreeze;

import java.util.ArrayList;
import java.util.List;

/** 
 * <p/> user information bean
 */

public class ExchangeRmdNumBean implements ExchangeRmdNumInterface {


    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    /**
     * Keeps the given list by reference. A null list makes getRiskTypeList hand out a fresh empty
     * list on every call.
     */
    public void setRiskTypeList(List<String> riskTypeList) {
        this.riskTypeList = riskTypeList;
    }

    /**
     * ExchangeRmdNumResponse sets this true only when the JSON isViolation value is exactly "1"; a
     * missing key gives false.
     */
    public void setViolation(boolean violation) {
        isViolation = violation;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    /**
     * True only when the JSON isExistLoginPwd value is exactly "true"; a missing key leaves it
     * false.
     */
    public void setExistLoginPwd(boolean existLoginPwd) {
        isExistLoginPwd = existLoginPwd;
    }

    /**
     * ExchangeRmdNumResponse passes "1" when the JSON has no limitLoginStatus key, otherwise the
     * raw value.
     */
    public void setLimitLoginStatus(String limitLoginStatus) {
        this.limitLoginStatus = limitLoginStatus;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Holds the raw riskType text only. Its parsed entries are stored separately through
     * setRiskTypeList, so setting one does not update the other.
     */
    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    public void setAliasType(String aliasType) {
        this.aliasType = aliasType;
    }


    // 银行卡号
    private String accountNo;

    // 证件类型
    private String idType;

    // 手机号
    private String bindMobile;

    // 证件号
    private String idNo;

    //登录ID
    private String logonId;

    // 用户姓名
    private String userName;

    //敏感信息是否填写完整
    private boolean isUserInfoFull;

    /**
     * Raw plicFlag string from the response, stored and returned unchanged.
     */
    private String plicFlag;

    //是否完善用户信息
    private boolean isCompleteInfo;

    /**
     * Filled from the JSON key spelled "isExsitRemainPIC"; true only for the exact text "true".
     */
    private boolean isExistRemainPIC;

    //用户绑定手机号状态
    private boolean authStatus;

    /**
     * Reduced form of the response authFlag: "02" for "0" or "3", "03" for "2", and "01" for "4",
     * "5", an absent key or any other value. It is always set together with authStatus, which is
     * false exactly when this is "01".
     */
    private String authFlagSimple;

    //账户冻结状态
    private boolean accountFreezeStatus;

    /**
     * Stays null when the account is not frozen, when unfressInfo is absent, or when its text is
     * not valid JSON, so getFreezeBean may return null even for a frozen account.
     */
    private AccountFreezeDetail freezeInfo;

    //密码
    private String cipher;

    //用户头像
    private String userIconURL;

    //6位数字密码状态
    private String simplepwdStatus;

    //6位数字密码 是否锁定
    private boolean simplepwdLock;

    //是否存在有权限的功能
    private boolean isExistsAdvanced;

    //登录受限状态情况
    private String limitLoginStatus;

    //用户注册时间
    private String registerTime;

    private boolean isViolation;// 是否违规用户

    private String email; // 用户邮箱

    private boolean isExistLoginPwd;

    private String userType; // 用户类型

    private String riskType; // 风险类型

    private String aliasType; // 登录别名类型

    private String accountBalance;// 账户余额

    private String custNo;// 客户号

    private String merchantUserTicket;// 商家用户令牌

    /**
     * 0-没有 1-有支付密码
     */
    private String hasPayPwd;

    // 开放方授权码
    private String openAuthCode;

    /**
     * 是否需要征集用户地址信息
     */
    private String isNewUserArea;

    //由身份证得出
    private String birthDay;

    private String province; // 省

    private String city; // 市

    private String county; // 区/县

    private String address; // 地址信息

    private String occupation; // 职业

    private List<String> riskTypeList; // 风险类型<String>

    /**
     * ExchangeRmdNumResponse stores "-1" when the biUserType key is absent.
     */
    private String biUserType;
    // 人脸登录开关
    private String faceLoginSwitch;

    // 等级
    private String gradeName;

    // 注册来源
    private String registSource;

    public AccountFreezeDetail getFreezeInfo() {
        return freezeInfo;
    }

    public void setFreezeInfo(AccountFreezeDetail freezeInfo) {
        this.freezeInfo = freezeInfo;
    }

    // 账户余额
    @Override
    public String getAccountBalance() {
        return accountBalance;
    }

    @Override
    public String getAccountNo() {
        return accountNo;
    }

    /**
     * Returns "" in place of null or empty. getProvince, getCity, getCounty, getOccupation,
     * getBirthDay, getUserIconURL and the other guarded getters follow the same rule, while
     * unguarded getters such as getAccountNo return null until their setter runs.
     */
    @Override
    public String getAddress() {
        if (TextUtils.isEmpty(address)) {
            return "";
        }

        return address;
    }

    @Override
    public String getAliasType() {
        return aliasType;
    }

    @Override
    public String getAuthFlagSimple() {
        return authFlagSimple;
    }

    @Override
    public String getBiUserType() {
        if (TextUtils.isEmpty(biUserType)) {
            return "";
        }
        return biUserType;
    }

    // 绑定的手机号
    @Override
    public String getBindMobile() {
        return bindMobile;
    }

    @Override
    public String getBirthDay() {
        // birthDay holds four characters cut from an 18- or 15-character idNo by
        // ExchangeRmdNumResponse, or "" for any other length.
        if (TextUtils.isEmpty(birthDay)) {
            return "";
        }

        return birthDay;
    }

    @Override
    public String getCipher() {
        return cipher;
    }

    @Override
    public String getCity() {
        if (TextUtils.isEmpty(city)) {
            return "";
        }

        return city;
    }

    @Override
    public String getCounty() {
        if (TextUtils.isEmpty(county)) {
            return "";
        }

        return county;
    }

    @Override
    public String getCustNo() {
        return custNo;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFaceLoginSwitch() {
        if (TextUtils.isEmpty(faceLoginSwitch)) {
            return "";
        }

        return faceLoginSwitch;
    }

    @Override
    public IAccountFreeze getFreezeBean() {
        // Exposes freezeInfo through the IAccountFreeze interface without copying it. The result
        // is null whenever no detail was parsed.
        return getFreezeInfo();
    }


    @Override
    public String getGradeName() {
        // The literal text "null" is treated like an empty value, the same check
        // ExchangeRmdNumResponse applies before setGradeName, so a value set directly as "null"
        // still reads back as "".
        if (TextUtils.isEmpty(gradeName) || "null".equals(gradeName)) {
            return "";
        }
        return gradeName;
    }

    // 是否含有支付密码
    @Override
    public String getHasPayPwd() {
        return hasPayPwd;
    }

    @Override
    public String getIdNo() {
        return idNo;
    }

    //证件类型
    @Override
    public String getIdType() {
        return idType;
    }

    @Override
    public String getIsNewUserArea() {
        return isNewUserArea;
    }

    //登录受限状态情况
    @Override
    public String getLimitLoginStatus() {
        return limitLoginStatus;
    }

    @Override
    public String getLogonId() {
        return logonId;
    }

    @Override
    public String getMerchantUserTicket() {
        return merchantUserTicket;
    }

    @Override
    public String getOccupation() {
        if (TextUtils.isEmpty(occupation)) {
            return "";
        }

        return occupation;
    }

    @Override
    public String getOpenAuthCode() {
        return openAuthCode;
    }

    @Override
    public boolean getPayPwdStatus() {
        // False only when simplepwdStatus is "-1" and hasPayPwd is "0" at the same time. Example:
        // ("-1", "0") gives false; ("-1", "1") or ("0", "0") gives true; null in either field
        // gives true, because equals on a string literal never matches null.
        return !("-1".equals(simplepwdStatus) && "0".equals(hasPayPwd));
    }

    @Override
    public String getPlicFlag() {
        return plicFlag;
    }

    @Override
    public String getProvince() {
        if (TextUtils.isEmpty(province)) {
            return "";
        }

        return province;
    }

    @Override
    public String getRegistSource() {
        if (TextUtils.isEmpty(registSource)) {
            return "";
        }

        return registSource;
    }


    // 用户注册时间
    @Override
    public String getRegisterTime() {
        return registerTime;
    }


    @Override
    public String getRiskType() {
        return riskType;
    }

    // 风险类型
    @Override
    public List<String> getRiskTypeList() {
        // A non-null list is returned by reference, so changes made to it by the caller alter this
        // bean.
        if (riskTypeList == null) {
            return new ArrayList<>();
        }

        return riskTypeList;
    }


    //6位数字密码状态
    @Override
    public String getSimplepwdStatus() {
        return simplepwdStatus;
    }

    @Override
    public String getUserIconURL() {
        if (TextUtils.isEmpty(userIconURL)) {
            return "";
        }

        return userIconURL;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    // 获取用户类型
    @Override
    public String getUserType() {
        return userType;
    }

    @Override
    public boolean isAccountFreezeStatus() {
        // Set from the JSON accountFreezeStatus: any value other than "0", even an empty string,
        // counts as frozen, and an absent key gives false.
        return accountFreezeStatus;
    }

    @Override
    public boolean isAuthStatus() {
        return authStatus;
    }

    @Override
    public boolean isBindMobile() {
        // Derived rather than stored: true when bindMobile is neither null nor empty, so
        // setBindMobile is the only way to change it.
        return !TextUtils.isEmpty(bindMobile);
    }

    @Override
    public boolean isCompleteInfo() {
        // True only when the JSON isCompleteInfo text is exactly "true".
        return isCompleteInfo;
    }

    @Override
    public boolean isExistLoginPwd() {
        return isExistLoginPwd;
    }

    @Override
    public boolean isExistRemainPIC() {
        return isExistRemainPIC;
    }

    @Override
    public boolean isExistsAdvanced() {
        // True when the JSON isExistsAdvanced key is present with any value other than "0"; an
        // absent key leaves it false.
        return isExistsAdvanced;
    }

    //6位数字密码 是否锁定
    @Override
    public boolean isSimplepwdLock() {
        // True only when the JSON simplepwdLock text is exactly "true".
        return simplepwdLock;
    }

    @Override
    public boolean isUserInfoFull() {
        // True only when the JSON isUserInfoFull text is "1".
        return isUserInfoFull;
    }

    @Override
    public boolean isViolation() {
        return isViolation;
    }

    @Override
    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    @Override
    public void setAccountFreezeStatus(boolean accountFreezeStatus) {
        this.accountFreezeStatus = accountFreezeStatus;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setAuthFlagSimple(String authFlagSimple) {
        this.authFlagSimple = authFlagSimple;
    }

    @Override
    public void setAuthStatus(boolean authStatus) {
        this.authStatus = authStatus;
    }

    @Override
    public void setBiUserType(String biUserType) {
        this.biUserType = biUserType;
    }

    @Override
    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void setCompleteInfo(boolean completeInfo) {
        isCompleteInfo = completeInfo;
    }

    @Override
    public void setCounty(String county) {
        this.county = county;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    @Override
    public void setExistRemainPIC(boolean existRemainPIC) {
        isExistRemainPIC = existRemainPIC;
    }

    @Override
    public void setExistsAdvanced(boolean existsAdvanced) {
        isExistsAdvanced = existsAdvanced;
    }

    public void setFaceLoginSwitch(String faceLoginSwitch) {
        this.faceLoginSwitch = faceLoginSwitch;
    }

    @Override
    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    /**
     * ExchangeRmdNumResponse passes "0" when the hasPayPwd key is missing. In that case
     * getPayPwdStatus depends only on simplepwdStatus.
     */
    @Override
    public void setHasPayPwd(String hasPayPwd) {
        this.hasPayPwd = hasPayPwd;
    }

    @Override
    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    @Override
    public void setIdType(String idType) {
        this.idType = idType;
    }

    /**
     * ExchangeRmdNumResponse passes "" when the response value is empty or reads "null" in any
     * letter case.
     */
    public void setIsNewUserArea(String isNewUserArea) {
        this.isNewUserArea = isNewUserArea;
    }

    @Override
    public void setLogonId(String logonId) {
        this.logonId = logonId;
    }

    public void setMerchantUserTicket(String merchantUserTicket) {
        this.merchantUserTicket = merchantUserTicket;
    }

    @Override
    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setOpenAuthCode(String openAuthCode) {
        this.openAuthCode = openAuthCode;
    }

    @Override
    public void setPlicFlag(String plicFlag) {
        this.plicFlag = plicFlag;
    }

    @Override
    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegistSource(String registSource) {
        this.registSource = registSource;
    }

    //6位数字密码 是否锁定
    @Override
    public void setSimplepwdLock(boolean simplepwdLock) {
        this.simplepwdLock = simplepwdLock;
    }

    //6位数字密码状态
    @Override
    public void setSimplepwdStatus(String simplepwdStatus) {
        this.simplepwdStatus = simplepwdStatus;
    }

    @Override
    public void setUserIconURL(String userIconURL) {
        this.userIconURL = userIconURL;
    }

    @Override
    public void setUserInfoFull(boolean userInfoFull) {
        isUserInfoFull = userInfoFull;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Lists only part of the fields. freezeInfo, hasPayPwd, openAuthCode, isNewUserArea,
        // birthDay, province, city, county, address, occupation, riskTypeList, biUserType,
        // faceLoginSwitch, gradeName and registSource are left out, and accountFreezeStatus is
        // printed under the label isAccountFreezeStatus.
        return "ExchangeRmdNumBean{" +
                "accountNo='" + accountNo + '\'' +
                ", idType='" + idType + '\'' +
                ", idNo='" + idNo + '\'' +
                ", bindMobile='" + bindMobile + '\'' +
                ", userName='" + userName + '\'' +
                ", isUserInfoFull=" + isUserInfoFull +
                ", logonId='" + logonId + '\'' +
                ", plicFlag='" + plicFlag + '\'' +
                ", isCompleteInfo=" + isCompleteInfo +
                ", isExistRemainPIC=" + isExistRemainPIC +
                ", authStatus=" + authStatus +
                ", authFlagSimple='" + authFlagSimple + '\'' +
                ", isAccountFreezeStatus=" + accountFreezeStatus +
                ", cipher='" + cipher + '\'' +
                ", userIconURL='" + userIconURL + '\'' +
                ", simplepwdStatus='" + simplepwdStatus + '\'' +
                ", simplepwdLock=" + simplepwdLock +
                ", isExistsAdvanced=" + isExistsAdvanced +
                ", limitLoginStatus='" + limitLoginStatus + '\'' +
                ", registerTime='" + registerTime + '\'' +
                ", isViolation=" + isViolation +
                ", email='" + email + '\'' +
                ", isExistLoginPwd=" + isExistLoginPwd +
                ", userType='" + userType + '\'' +
                ", riskType='" + riskType + '\'' +
                ", aliasType='" + aliasType + '\'' +
                ", accountBalance='" + accountBalance + '\'' +
                ", custNo='" + custNo + '\'' +
                ", merchantUserTicket='" + merchantUserTicket + '\'' +
                '}';
    }
}
