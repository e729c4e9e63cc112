/*
 * Lazily created singleton that maps Environment_Config's network type onto the static envType and
 * copies URLs and a production flag from Environment_Config. The constructor sets envType, then
 * initFromEnvironment fills envFlag, production, httpsUrl and ftisUrl. getBillUrl builds on
 * httpsUrl. getLoginUrl reads the current network type on each call instead of using envType.
 */
package com.mivaro.epafusion.cookie;

import com.mivaro.mobile.epa.kits.common.Environment_Config;

final public class AppConfig {

    private static AppConfig instance;


    // 网络环境定义
    public enum EnvType {
        PRD, PRE, SIT, DEV
    }

    /**
     * Static, and set again by each new instance; it stays PRD when no network type matches.
     */
    public static EnvType envType = EnvType.PRD; // 环境选择


    public String httpsUrl; // HTTPS URL
    public String ftisUrl;  // FTIS URL


    public int envFlag; // 环境标识
    public boolean production;

    // 单例模式，构造函数私有化
    private AppConfig() {
        // SIT maps to SIT; PRE, PREJB and PREXG map to PRE; PRD maps to PRD. Any other type leaves
        // envType as it was.
        if (Environment_Config.NetType.SIT.equals(Environment_Config.mNetType)) {
            this.envType = EnvType.SIT;
        } else if (!Environment_Config.NetType.PRE.equals(Environment_Config.mNetType)) {
            if (!Environment_Config.NetType.PREJB.equals(Environment_Config.mNetType)) {
                if (Environment_Config.NetType.PREXG.equals(Environment_Config.mNetType)) {
                    this.envType = EnvType.PRE;
                } else if (Environment_Config.NetType.PRD.equals(Environment_Config.mNetType)) {
                    this.envType = EnvType.PRD;
                }
            } else {
                this.envType = EnvType.PRE;
            }
        } else {
            this.envType = EnvType.PRE;
        }
        initFromEnvironment();
    }

    public final String getLoginUrl() {
        // Uses the same type order as the constructor and returns a login address prefix ending in
        // '?' for each matched type.
        if (Environment_Config.NetType.SIT.equals(Environment_Config.mNetType)) {
            return "https://sitpaypassport.test.example/ids/login?";
        } else if (!Environment_Config.NetType.PRE.equals(Environment_Config.mNetType)) {
            if (!Environment_Config.NetType.PREJB.equals(Environment_Config.mNetType)) {
                if (Environment_Config.NetType.PREXG.equals(Environment_Config.mNetType)) {
                    return "https://xgprepaypassport.test.example/ids/login?";
                } else if (Environment_Config.NetType.PRD.equals(Environment_Config.mNetType)) {
                    return "https://paypassport.pay.example/ids/login?";
                }
            } else {
                return "https://prepaypassport.test.example/ids/login?";
            }
        } else {
            return "https://prepaypassport.test.example/ids/login?";
        }

        // Reached only when the network type is none of the five checked.
        return null;
    }

    public final String getBillUrl() {
        // Plain concatenation, so a null httpsUrl yields a string that starts with "null".
        return httpsUrl + "bill/bill.html#list";
    }

    // 单例模式，防止重复创建
    public static AppConfig getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public final void initFromEnvironment() {
        // isPrd gives envFlag 1 and production true; otherwise envFlag 0 and production false.
        if (Environment_Config.getInstance().isPrd) {
            envFlag = 1;
            production = true;
        }else {
            envFlag = 0;
            production = false;
        }
        // 根据Environment_Config的参数，设置各参数
        httpsUrl = Environment_Config.getInstance().fitsHttpsUrl;
        ftisUrl = Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.trade);
    }
}
