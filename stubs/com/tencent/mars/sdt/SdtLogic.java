// Stand-in for Tencent Mars SdtLogic (signal detection): keeps the callback; no detection runs.
package com.tencent.mars.sdt;

public class SdtLogic {

    public interface ICallBack {
        void reportSignalDetectResults(String resultsJson);
    }

    private static ICallBack callBack;

    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }
}
