package com.mivaro.mobile.epa.riskcheckmanager.b;

import java.util.EnumMap;
import java.util.Map;

/**
 * The check each kind of risk check runs (pay password, modify mobile, reset logon password): the
 * SDK's own check screens for all of them.
 */
public final class CheckCallBackProvider {

    public enum CheckType {
        PPWD, MODIFYMOBILE, RLPWD
    }

    private static final CheckCallBackProvider INSTANCE = new CheckCallBackProvider();

    private final Map<CheckType, CheckCallBack> callBacks = new EnumMap<>(CheckType.class);

    private CheckCallBackProvider() {
        for (CheckType type : CheckType.values()) {
            callBacks.put(type, new RiskCheckFlow());
        }
    }

    public static CheckCallBackProvider getInstance() {
        return INSTANCE;
    }

    public CheckCallBack getCheckCallBack(CheckType type) {
        return callBacks.get(type);
    }
}
