package com.mivaro.mobile.epa.epatrustloginandroid.common;

/**
 * Stand-in for the maker's trust-login SDK: the outcome (0 signed in, 1 failed, 2 signed out,
 * 3 cancelled).
 */
public interface EPATrustLoginListener {
    void onTrustLoginResult(int result);
}
