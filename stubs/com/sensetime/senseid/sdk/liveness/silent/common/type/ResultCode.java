// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK,
    ERROR_API_KEY_SECRET,
    ERROR_SERVER,
    ERROR_LICENSE_FILE_NOT_FOUND,
    ERROR_LICENSE_INVALID,
    ERROR_CAMERA,
    ERROR_TIMEOUT,
    ERROR_NO_FACE
}
