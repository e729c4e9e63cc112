package cn.zaltalor.sdk.wiiauth.senseid;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import cn.zaltalor.sdk.wiiauth.R;

/** The hint shown for a liveness SDK result. */
final class ResultHelper {
    private ResultHelper() {
    }

    static int getTipResId(ResultCode code) {
        switch (code) {
            case OK:
                return R.string.wa_liveness_ok;
            case ERROR_NO_FACE:
                return R.string.wa_liveness_no_face;
            case ERROR_TIMEOUT:
                return R.string.wa_liveness_timeout;
            case ERROR_LICENSE_FILE_NOT_FOUND:
            case ERROR_LICENSE_INVALID:
                return R.string.wa_liveness_license;
            default:
                return R.string.wa_liveness_error;
        }
    }
}
