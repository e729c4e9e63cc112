package com.mivaro.mobile.epa.paypwdmanager.utils;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

/**
 * Asks whether the user has opened fingerprint pay ("-1": not yet).
 */
public final class FpPayStatusQuery {

    public static final class Result {
        public String code;
        public String openStatus;
        public String message;
    }

    public interface Callback {
        void onSuccess(Result result);

        void onFail(Result result);
    }

    private static final FpPayStatusQuery INSTANCE = new FpPayStatusQuery();

    private FpPayStatusQuery() {
    }

    public static FpPayStatusQuery getInstance() {
        return INSTANCE;
    }

    public void queryStatus(final Callback callback) {
        RcmRequest.send(PpmEnvConfig.getInstance().ppmPayTypeUrl, "queryFpPayStatus", null, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                Result result = new Result();
                result.code = response.responseCode;
                result.message = response.responseMsg;
                result.openStatus = response.jsonData.optString("openStatus");
                callback.onSuccess(result);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Result result = new Result();
                result.code = errorCode;
                result.message = errorMsg;
                callback.onFail(result);
            }
        });
    }
}
