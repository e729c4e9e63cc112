package com.mivaro.mobile.epa.exchangerandomnum.connector;

import java.util.List;

/**
 * Freeze details of an account (implemented by AccountFreezeDetail).
 */
public interface IAccountFreeze {
    String getApplyTime();
    String getAuditOpinion();
    String getAuditResult();
    String getAuditTime();
    List<IFileMsg> getFiles();
    String getHasApplication();
}
