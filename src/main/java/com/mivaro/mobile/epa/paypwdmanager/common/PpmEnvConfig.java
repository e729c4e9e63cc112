/*
 * Builds, per network type, the service URLs and the public key that the pay password module
 * reads. The constructor copies three base addresses from Environment_Config and derives each
 * endpoint by appending a path to one of them. getInstance lazily creates a shared instance with
 * double-checked locking on a volatile field. initNetWork switches Environment_Config first and
 * then replaces the instance, so later getInstance calls see URLs for the new type. All fields are
 * public and non-final, so any caller can overwrite them after construction.
 */
package com.mivaro.mobile.epa.paypwdmanager.common;

import com.mivaro.mobile.epa.kits.common.Environment_Config;

/**
 * 环境配置
 */

public final class PpmEnvConfig {
    /**
     * 风控空测
     */
    public String ppmRiskUrl;

    /**
     * 支付密码验证规则
     */
    public String ppmPayPwdVerifyRuleUrl;

    /**
     * 获取用户信息
     */
    public String ppmQueryUserInfoUrl;

    /**
     * 获取用户支付方式
     */
    public String ppmPayTypeUrl;

    /**
     * 支付口令查询
     */
    public String ppmQueryJotPayUrl;

    /**
     * 获取修改支付密码申请时的用户信息（审核状态等）
     */
    public String ppmPwdApplyStatusUrl;

    /**
     * 空测接口身份证保全状态查询
     */
    public String ppmIdCardPreservationUrl;

    /**
     * 短信验证码校验（人工审核修改支付密码）
     */
    public String ppmManualVerifySmsUrl;

    /**
     * 人工审核修改支付密码提交
     */
    public String ppmManualPayPwdSubmitUrl;

    //开放文件上传服务
    /**
     * 身份证图片上传
     */
    public String ppmUploadIdCardUrl;
    /**
     * 用户人脸信息上传
     */
    public String ppmUploadFacePicUrl;

    /**
     * Base addresses copied in setUrl; every endpoint URL is one of these three plus a path.
     */
    public String ftisUrl;
    public String fitsHttpsUrl;
    public String ftis2basicUrl;

    /**
     * Chosen in setUrl from the current network type.
     */
    public String publicKey;

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile PpmEnvConfig instance;
    private static Object lock = new Object();

    private PpmEnvConfig() {
        setUrl();
    }

    public static PpmEnvConfig getInstance() {
        if (instance == null)
            synchronized (lock) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null)
                    instance = new PpmEnvConfig();
            }
        return instance;
    }

    public static void initNetWork( Environment_Config.NetType type) {
        // Runs before the constructor so that setUrl reads base addresses for the type just set.
        Environment_Config.initNetWord(type);
        // Assigned without taking the lock; a thread calling getInstance meanwhile gets either the
        // old instance or the new one.
        instance = new PpmEnvConfig();
    }

    /**
     * The bases must be read before the endpoints are built, since each endpoint concatenates onto
     * them; a null base would give URLs starting with "null".
     */
    private void setUrl() {
        ftisUrl = Environment_Config.getInstance().ftisUrl;
        fitsHttpsUrl = Environment_Config.getInstance().fitsHttpsUrl;
        // The basic server of FTIS2, requested with a true flag, is the base for the
        // password-change and upload endpoints.
        ftis2basicUrl = Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.basic);
        // PRD gets its own branch, while PRE, PREJB, SIT and SDB share a second key.
        if (Environment_Config.mNetType == Environment_Config.NetType.PRD) {
            // 生产环境
            publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4kLfWjz3baMeki58froDNjq5pnjLabA75wVaNIvf9wsEcfcOasI3d0AJv/YqaoEiQDt9N7uPfsg7bbpuJ3Up/Fe7iGSHsnI+BXUWgRarbTpgkrNCRI+HBq+500UThuyz05WaKcUzifCQDIC+2YSEqlupf6+vhWB0qAT9G8MLwtq6KRZFKrYS6RzJiIk9sGz2cMOeiwjltF78XVYLLqBb3gtBMBSfNzzLkHZ7tzYYAIX4T82rzYMDg9pEX3AAL/LD8KeXL9HsmHZuxGuYmEv+zW5PVcB37pDOMR4dpvmE7ogZ3i4w+0yC4RsEylnx+y/6V78y36ugiW5j5ixrV/goXQIDAQAB";
        } else if (Environment_Config.mNetType == Environment_Config.NetType.PRE
                || Environment_Config.mNetType == Environment_Config.NetType.PREJB
                || Environment_Config.mNetType == Environment_Config.NetType.SIT
                || Environment_Config.mNetType == Environment_Config.NetType.SDB) {
            // 预生产及测试环境
            publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA348XeSOeOz3Lgfq7oIMv35MN6yPCrpiSkRjDcDYBgZW4m6VbJ2ALzqfM7bb+08A/5CRH2DERJ/sOgaCL2grmdu2I2mqsPq+kUecPIs+aXdmwIOX42IDgGJYM3Wtifc7A0ApFnqww2x0FL83fhli5Nm7wTwrP/1yxb/zpjrowzlBxglGYNHWSsNGQCft0zLe/UIU2PK8zLTCZAtyasETxMcqiCIuqbgZ04WCdiWqUO7EghK8nMfrV8CRzofTjPmcAZK3tI5crE8ImOXt2QtP3uOrJXIlwI6bTC+fYswgC/Co6HocvfI1fMSSFgKDGWLiSK1Yt4Qt9SepGDTrJNc90NwIDAQAB";
        } else {
            // Reached for any network type not named in the two branches above.
            publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4kLfWjz3baMeki58froDNjq5pnjLabA75wVaNIvf9wsEcfcOasI3d0AJv/YqaoEiQDt9N7uPfsg7bbpuJ3Up/Fe7iGSHsnI+BXUWgRarbTpgkrNCRI+HBq+500UThuyz05WaKcUzifCQDIC+2YSEqlupf6+vhWB0qAT9G8MLwtq6KRZFKrYS6RzJiIk9sGz2cMOeiwjltF78XVYLLqBb3gtBMBSfNzzLkHZ7tzYYAIX4T82rzYMDg9pEX3AAL/LD8KeXL9HsmHZuxGuYmEv+zW5PVcB37pDOMR4dpvmE7ogZ3i4w+0yC4RsEylnx+y/6V78y36ugiW5j5ixrV/goXQIDAQAB";
        }

        //风控空测
        this.ppmRiskUrl = this.ftisUrl + "safe/safeHandler.do?";
        // 支付密码验证规则，获取支付密码的正则表达式及提示文本
        this.ppmPayPwdVerifyRuleUrl = this.ftisUrl + "paymentSimplepwd/getSimplepwdReg.do?";
        // 获取用户基本信息
        this.ppmQueryUserInfoUrl = this.ftisUrl + "lui/queryLoginUserInfo.do?";
        // 获取用户支付信息
        this.ppmPayTypeUrl = this.ftisUrl + "paytype/paytypeHandler.do?";
        // 支付口令查询
        this.ppmQueryJotPayUrl = this.fitsHttpsUrl + "paytype/queryJotPay.do?";
        // 获取修改支付密码申请时的用户信息(审核状态等)
        this.ppmPwdApplyStatusUrl = this.ftis2basicUrl + "updatePayPwd/getPwdApplyStatus.do?";
        // 空测接口身份证保全状态查询
        this.ppmIdCardPreservationUrl = this.ftisUrl + "safe/queryOcrIdCardStatus.do?";
        // 短信验证码校验(人工审核修改支付密码)
        this.ppmManualVerifySmsUrl = this.ftis2basicUrl + "updatePayPwd/validateNewMobileSmsCode.do?";
        // 人工审核修改支付密码提交
        this.ppmManualPayPwdSubmitUrl = this.ftis2basicUrl + "updatePayPwd/changePayPwdApply.do?";

        // 开放文件上传服务
        // 身份证图片上传
        this.ppmUploadIdCardUrl = this.ftis2basicUrl + "updatePayPwd/uploadIDCardFile.do?";
        // 用户人脸信息上传
        this.ppmUploadFacePicUrl = this.ftis2basicUrl + "updatePayPwd/uploadFacePhotoFile.do?";
    }
}
