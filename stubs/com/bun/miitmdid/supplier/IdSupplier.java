package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MIIT OAID SDK (not served by any registry): the advertising ids of the device.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
