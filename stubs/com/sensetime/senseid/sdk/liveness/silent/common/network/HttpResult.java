// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves:
// the outcome of one signed call (result code and reply text).
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public class HttpResult {
    private final ResultCode resultCode;
    private final String result;

    public HttpResult(ResultCode resultCode, String result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
