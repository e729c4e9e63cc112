/*
 * Starts system activities to pick an image, take a photo or record a video, and each returns
 * through the caller's onActivityResult with its own request code. capturePhoto and recordVideo
 * create a timestamped file under external storage and give its file Uri to the camera intent.
 * They return that Uri so the caller can read the file when the result arrives. They return null
 * when the activity is destroyed, no app handles the intent, or the camera can't be opened, and in
 * that last case a dialog offers to open the app's settings page.
 */
package com.mivaro.epafusion.cookie;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil;
import com.mivaro.mobile.epa.kits.utils.ToastUtil;
import com.mivaro.mobile.epa.kits.view.CustomAlertDialog;

import java.io.File;
import java.util.Date;

public class MediaUtil {

    public static void openImageChooser(Activity activity) {
        // 判断所在的Activity是否已经处于已销毁的状态.
        if (ActivityLifeCycleUtil.isActivityDestory(activity)) {
            return;
        }
        // The result arrives with request code 13, through a chooser built by createChooser.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 13);
    }

    public static void openChooserForImage(Activity activity) {
        // 判断所在的Activity是否已经处于已销毁的状态.
        if (ActivityLifeCycleUtil.isActivityDestory(activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Same picker as openImageChooser, but wrapped by hand in an ACTION_CHOOSER intent and
        // sent with code 14, so the caller can tell the two results apart.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        activity.startActivityForResult(chooserIntent, 14);
    }

    public static Uri capturePhoto(final Activity activity) {
        Uri sCameraPhotoPathUri = null;
        // 判断所在的Activity是否已经处于已销毁的状态.
        if (ActivityLifeCycleUtil.isActivityDestory(activity)) {
            return null;
        }
        // Create the File where the photo should go
        String storageDir = Environment.getExternalStorageDirectory() + "//SNEPA/h5/";

        File dir = new File(storageDir);
        // 能够创建多层目录
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked.
            dir.mkdirs();
        }
        // The name is "camera_" plus the 17 digits from formatWithMillis plus ".jpg"; two calls in
        // the same millisecond get the same name.
        String filePath = "camera_" + DateFormatUtil.formatWithMillis(new Date()) + ".jpg";
        File photoFile = new File(storageDir, filePath);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The Uri is set before the checks so it can be returned, and each failure path below sets
        // it back to null.
        sCameraPhotoPathUri = Uri.fromFile(photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, sCameraPhotoPathUri);
        // A null result means no installed app handles image capture, so a toast is shown instead.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // isCameraAccessible really opens and releases the camera, so a camera held elsewhere
            // or a refused permission also leads to the settings dialog.
            if (isCameraAccessible(activity)) {
                // Code 12. The caller must keep the returned Uri, because the file path is not
                // sent back with the result.
                activity.startActivityForResult(takePictureIntent, 12);
            } else {
                sCameraPhotoPathUri = null;
                CustomAlertDialog.showTitleTwoBtn(activity.getFragmentManager(), "无法访问相机", "请在\"设置>权限\"中，设置为打开状态", "取消", null, "去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // Code 10003 tells the caller that the user returns from the settings page
                        // rather than from a capture.
                        activity.startActivityForResult(intent, 10003);
                    }
                }, false);
            }
        } else {
            ToastUtil.showMessage(activity, "未检测到相机设备");
            sCameraPhotoPathUri = null;
        }
        return sCameraPhotoPathUri;
    }

    public static Uri recordVideo(final Activity activity) {
        Uri sCameraVideoPathUri = null;
        // 判断所在的Activity是否已经处于已销毁的状态.
        if (ActivityLifeCycleUtil.isActivityDestory(activity)) {
            return null;
        }
        // Create the File where the video should go
        String storageDir = Environment.getExternalStorageDirectory() + "//SNEPA/h5/";

        File dir = new File(storageDir);
        // 能够创建多层目录
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named like photos, but with an ".mp4" ending.
        String filePath = "camera_" + DateFormatUtil.formatWithMillis(new Date()) + ".mp4";
        File videoFile = new File(storageDir, filePath);

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        sCameraVideoPathUri = Uri.fromFile(videoFile);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, sCameraVideoPathUri);
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            if (isCameraAccessible(activity)) {
                // These extras are added only once the camera opened: a front-camera request, a
                // size cap of 1024*1024*20 = 20,971,520 bytes and a duration cap of 10 seconds.
                takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING_FRONT", 1);
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 20);//设置录制大小最大为20M
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);//设置录制时长最大为10秒
                // The result arrives with request code 11.
                activity.startActivityForResult(takeVideoIntent, 11);
            } else {
                sCameraVideoPathUri = null;
                CustomAlertDialog.showTitleTwoBtn(activity.getFragmentManager(), "无法访问相机", "请在\"设置>权限\"中，设置为打开状态", "取消", null, "去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, 10003);
                    }
                }, false);
            }
        } else {
            ToastUtil.showMessage(activity, "未检测到相机设备");
            sCameraVideoPathUri = null;
        }
        return sCameraVideoPathUri;
    }

    /**
     * 判断摄像头相是否可用
     */
    private static boolean isCameraAccessible(Activity activity) {
        // Any exception from Camera.open counts as not accessible. An opened camera is released at
        // once so the capture app can take it.
        boolean isAccessible = false;
        Camera camera;
        try {
            camera = Camera.open(); // attempt to get a Camera instance
            isAccessible = true;
        } catch (Exception e) {
            camera = null;
        }
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAccessible;
    }
}
