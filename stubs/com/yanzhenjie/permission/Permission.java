// Stand-in for AndPermission 2.x's Permission helper (see AndPermission): names of permission
// groups for messages.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    private Permission() {
    }

    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<String>();
        for (String p : permissions) {
            String name;
            if (Manifest.permission.CAMERA.equals(p)) {
                name = "相机";
            } else if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                name = "麦克风";
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(p)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)) {
                name = "存储";
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(p)) {
                name = "位置";
            } else {
                name = p.substring(p.lastIndexOf('.') + 1);
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
