package com.mivaro.mobile.epa.exchangerandomnum.connector;

/**
 * One file attached to a freeze appeal (implemented by FileInfo2).
 */
public interface IFileMsg {
    String getCode();
    String getFile();
    String getName();
}
