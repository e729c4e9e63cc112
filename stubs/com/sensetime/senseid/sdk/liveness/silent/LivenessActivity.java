// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
package com.sensetime.senseid.sdk.liveness.silent;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

/** Base of a liveness screen: permission check, camera view setup and the result hand-back. */
public class LivenessActivity extends Activity {
    public boolean checkPermission(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void initCameraView(int previewViewId, boolean frontCamera, Size previewSize, Size screenSize) {
    }

    /** The activity result code of an SDK result: RESULT_OK for OK, else 100 + its ordinal. */
    public int convertResultCode(ResultCode code) {
        return code == ResultCode.OK ? RESULT_OK : 100 + code.ordinal();
    }

    /** Ends the screen with the outcome of the detection. */
    public void getLivenessResult() {
        setResult(SilentLivenessApi.getResultImage() != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
