package com.mivaro.fpinterface;

/**
 * Stand-in for the maker's device-fingerprint SDK (not served by any registry): the handle of an
 * initialised fingerprint.
 */
public interface DeviceFpInter {
    String getToken();
}
