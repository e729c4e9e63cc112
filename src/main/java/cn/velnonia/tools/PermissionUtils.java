package cn.velnonia.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a feature still lacks runtime permissions (true: it must not start yet); with request
 * set, the missing ones are asked for, the answer coming to the activity's
 * onRequestPermissionsResult with the feature's request code.
 */
public class PermissionUtils {

    public static final int PERMISSION_REQUEST_LOCATION = 101;
    public static final int PERMISSION_REQUEST_PICTURE = 102;
    public static final int PERMISSION_REQUEST_TAKEPHOTOS = 103;
    public static final int PERMISSION_REQUEST_RECORDAUDIO = 104;
    public static final int PERMISSION_REQUEST_SMALLVIDEO = 105;
    public static final int PERMISSION_REQUEST_VIDEOMEETING = 106;
    public static final int PERMISSION_REQUEST_VIDEOLIVE = 107;
    public static final int PERMISSION_REQUEST_FACETOFACE = 108;
    public static final int PERMISSION_REQUEST_GROUPCIRCLE = 109;
    public static final int PERMISSION_REQUEST_ACTIVITY = 110;
    public static final int PERMISSION_REQUEST_CLASS = 111;
    public static final int PERMISSION_REQUEST_SIGNIN = 112;
    public static final int PERMISSION_REQUEST_TASK = 113;
    public static final int PERMISSION_REQUEST_READ = 114;

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static boolean should(Activity activity, boolean request, int requestCode, String[]... groups) {
        List<String> missing = new ArrayList<>();
        for (String[] group : groups) {
            for (String p : group) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED && !missing.contains(p)) {
                    missing.add(p);
                }
            }
        }
        if (!missing.isEmpty() && request) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return !missing.isEmpty();
    }

    private static String[] of(String... permissions) {
        return permissions;
    }

    public static boolean shouldRequestPermissionLOCATION(Activity activity, boolean request, int requestCode) {
        return should(activity, request, requestCode, LOCATION);
    }

    public static boolean shouldRequestPermissionPICTURE(Activity activity, boolean request, int requestCode) {
        return should(activity, request, requestCode, STORAGE);
    }

    public static boolean shouldRequestPermissionPICTURELOCATION(Activity activity, boolean request, int requestCode) {
        return should(activity, request, requestCode, STORAGE, LOCATION);
    }

    public static boolean shouldRequestPermissionTAKEPHOTOS(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_TAKEPHOTOS, of(Manifest.permission.CAMERA), STORAGE);
    }

    public static boolean shouldRequestPermissionRECORDAUDIO(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_RECORDAUDIO, of(Manifest.permission.RECORD_AUDIO), STORAGE);
    }

    public static boolean shouldRequestPermissionSMALLVIDEO(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_SMALLVIDEO,
                of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), STORAGE);
    }

    public static boolean shouldRequestPermissionVIDEOMEETING(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_VIDEOMEETING, of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    }

    public static boolean shouldRequestPermissionVIDEOLIVE(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_VIDEOLIVE, of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    }

    public static boolean shouldRequestPermissionFACETOFACE(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_FACETOFACE, LOCATION);
    }

    public static boolean shouldRequestPermissionRead2(Activity activity, boolean request) {
        return should(activity, request, PERMISSION_REQUEST_READ, STORAGE);
    }
}
