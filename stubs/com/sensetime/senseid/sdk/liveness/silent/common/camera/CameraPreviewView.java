// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Where the SDK shows the camera preview. */
public class CameraPreviewView extends SurfaceView {
    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
