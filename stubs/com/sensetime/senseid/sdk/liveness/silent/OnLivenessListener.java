// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
package com.sensetime.senseid.sdk.liveness.silent;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ImageData;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public interface OnLivenessListener {
    void onLivenessResult(ResultCode resultCode, ImageData image, String nonce);

    void onPictureTaken(ResultCode resultCode, ImageData image, long interval);
}
