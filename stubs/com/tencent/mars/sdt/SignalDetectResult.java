// Stand-in for Tencent Mars SignalDetectResult: the JSON bean of a signal-detect report.
package com.tencent.mars.sdt;

public class SignalDetectResult {
    public int errorCode;
    public int netType;
    public String detailInfo;

    @Override
    public String toString() {
        return "SignalDetectResult{errorCode=" + errorCode + ", netType=" + netType + ", detailInfo=" + detailInfo + "}";
    }
}
