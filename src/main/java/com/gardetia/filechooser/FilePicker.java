/*
 * Starts the camera, the gallery picker or a document chooser through startActivityForResult, and
 * builds output Uris for captured photos and videos. captureImage and captureVideo first create a
 * fresh file in an app-specific external directory. They wrap it as a FileProvider content Uri on
 * Android N and later, or as a plain file Uri below N, then launch the capture intent and return
 * the Uri so the caller can find the result afterwards. The nested Rationale and Action classes
 * plug these launches into AndPermission requests: each rationale continues the request at once,
 * each granted action runs the matching launch, and each denied action reports the refused
 * permissions. Results arrive in the calling activity's onActivityResult under the request code
 * used for the launch.
 */
package com.gardetia.filechooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.List;

public final class FilePicker {

    /**
     * Returns the Uri even when the launch fails, because launchImageCapture catches its own
     * exceptions. It returns null only when building the file or Uri throws, and in that case no
     * camera is started. Callers keep the returned Uri to locate the picture later, since the file
     * name is made here from the current time.
     */
    public static Uri captureImage(Activity activity, int requestCode) {
        Uri uri = null;
        try {
            uri = createImageUri(activity);
            launchImageCapture(activity, requestCode, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static void launchImageCapture(final Activity activity, final int requestCode, final Uri uri) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            // On N and later the Uri is a FileProvider content Uri (see createImageUri), and the
            // camera app cannot open it without these grant flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //添加这一句表示对目标应用临时授权以该权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                new StringBuilder("-----openCameraForImage---").append(uri);
            }
            //设置Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Any failure, such as no app handling the capture action, is printed and swallowed,
            // so the caller sees no error.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same flow as captureImage, but for video: it returns null only when building the file or Uri
     * throws, and otherwise returns the Uri that was handed to the recorder.
     */
    public static Uri captureVideo(Activity activity, int requestCode) {
        Uri uri = null;
        try {
            uri = createVideoUri(activity);
            launchVideoCapture(activity, requestCode, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    public static void launchVideoCapture(final Activity activity, final int requestCode, final Uri uri) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            //设置输出Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);  //0 low quality

            // As for photos, the grant flags let the recorder write into the FileProvider content
            // Uri on N and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // A failure to start is printed and swallowed, so the caller is not told that no
            // recorder opened.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开相册
    public static void openAlbum(final Activity activity, final String _type, final int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);

            if (_type == null || _type.equals("")) {
                intent.setType("image/*,video/*");
            } else if (_type.contains("video/") && _type.contains("image/")) {
                intent.setType("image/*,video/*");
            } else if (_type.contains("video/")) {
                intent.setType("video/*");
            } else if (_type.contains("image/")) {
                intent.setType("image/*");
            } else {
                intent.setType("image/*,video/*");
            }
            new StringBuilder("----file-----openAlbumForPhotoAndVideo--").append(intent.getType()).append("|").append(_type);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开文件管理器
    public static void openFileChooser(final Activity activity, final int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // createChooser makes the system show a picker with the given title instead of going
            // straight to a default handler.
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
        } catch (Exception e) {
            // Unlike the other launchers, a failure here also shows a short toast, so the user
            // learns that no chooser opened.
            Toast.makeText(activity, "获取文件失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static Uri createImageUri(final Context context) {
        // getUriForFile throws unless this authority, the package name plus a fixed suffix,
        // matches a FileProvider configured for the app and the file lies under one of its paths.
        String authority = context.getApplicationContext().getPackageName() + ".znmhfileprovider";
        File file = createImageFile(context);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri，进行封装
            imageUri = FileProvider.getUriForFile(context, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    public static Uri createVideoUri(final Context context) {
        String authority = context.getApplicationContext().getPackageName() + ".znmhfileprovider";
        // Mirrors createImageUri, but wraps the .mp4 file from createVideoFile.
        File file = createVideoFile(context);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri，进行封装
            imageUri = FileProvider.getUriForFile(context, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Each call empties the capture directory first, so only the newest photo file can survive. A
     * Uri from an earlier call therefore points at a deleted file once this runs again.
     */
    public static File createImageFile(final Context context) {
        String tmpPath = context.getExternalFilesDir("filepick_imagecapature").getAbsolutePath();
        File tmp = new File(tmpPath);

        if (!tmp.exists()) {
            // If the directory cannot be created, the method returns null instead of a File, and
            // createImageUri passes that null straight to its Uri builder.
            if (!tmp.mkdirs()) {
                return null;
            }
        }

        try {
            // listFiles returns null when the path is not a readable directory, hence the check. A
            // file that fails to delete is left in place without notice.
            File[] files = tmp.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The name comes from the current time in milliseconds, for example
        // image1234567890123.jpg, so two calls within the same millisecond produce the same name.
        String timeStamp = "image" + System.currentTimeMillis();
        File image = new File(tmp + File.separator + timeStamp + ".jpg");
        // The folder was just emptied, so this delete only matters if a file with that name
        // appeared in between.
        if (image.exists()) {
            image.delete();
        }
        return image;
    }

    /**
     * Same steps as createImageFile, but in its own directory, producing names like
     * video1234567890123.mp4. Each call deletes any earlier recordings left there.
     */
    public static File createVideoFile(final Context context) {
        String tmpPath = context.getExternalFilesDir("filepick_videorecord").getAbsolutePath();
        File tmp = new File(tmpPath);

        if (!tmp.exists()) {
            if (!tmp.mkdirs()) {
                return null;
            }
        }

        try {
            File[] files = tmp.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timeStamp = "video" + System.currentTimeMillis();
        File video = new File(tmp + File.separator + timeStamp + ".mp4");
        if (video.exists()) {
            video.delete();
        }
        return video;
    }

    /**
     * Continues the permission request at once, without showing the user any explanation.
     */
    static final class ImageCaptureRationale implements Rationale {
        @Override
        public final void showRationale(final Context context, final List<String> permissions, final RequestExecutor executor) {
            executor.execute();
        }
    }

    /**
     * Runs once the permissions are granted and launches the camera with the Uri fixed at
     * construction. The file behind that Uri must already have been chosen, for example with
     * createImageUri.
     */
    static final class ImageCaptureGrantedAction implements Action {
        final int requestCode;
        final Activity activity;
        final Uri uri;

        ImageCaptureGrantedAction(final Activity activity, final Uri uri) {
            this.activity = activity;
            this.uri = uri;
            // Fixed at REQUEST_CAMERAPHOTO for image capture, so results must be matched against it,
            // not a value chosen by a caller.
            this.requestCode = FileChooserPopup.REQUEST_CAMERAPHOTO;
        }

        @Override
        public final void onAction(final List<String> permissions) {
            try {
                FilePicker.launchImageCapture(this.activity, requestCode, this.uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles refused permissions for photo capture and starts no camera.
     */
    static final class ImageCaptureDeniedAction implements Action {
        final Activity activity;

        ImageCaptureDeniedAction(final Activity activity) {
            this.activity = activity;
        }

        /**
         * Passes the activity and the given list to AndPermission.hasAlwaysDeniedPermission, then to
         * PermissionHelper.showDeniedPermissions.
         */
        @Override
        public final void onAction(final List<String> deniedPermissions) {
            AndPermission.hasAlwaysDeniedPermission(this.activity, deniedPermissions);
            PermissionHelper.showDeniedPermissions(this.activity, deniedPermissions);
        }
    }

    /**
     * Like ImageCaptureRationale, it continues the request without any UI.
     */
    static final class VideoCaptureRationale implements Rationale {
        @Override
        public final void showRationale(final Context context, final List<String> permissions, final RequestExecutor executor) {
            executor.execute();
        }
    }

    /**
     * Same pattern as ImageCaptureGrantedAction, but it launches video recording into the stored
     * Uri.
     */
    static final class VideoCaptureGrantedAction implements Action {
        final int requestCode;
        final Activity activity;
        final Uri uri;

        VideoCaptureGrantedAction(final Activity activity, final Uri uri) {
            this.activity = activity;
            this.uri = uri;
            // Fixed at REQUEST_CAMERAVIDEO for video capture, so results must be matched against it,
            // not a caller's value.
            this.requestCode = FileChooserPopup.REQUEST_CAMERAVIDEO;
        }

        @Override
        public final void onAction(final List<String> permissions) {
            try {
                FilePicker.launchVideoCapture(this.activity, requestCode, this.uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Denial handler for video capture; it behaves exactly like ImageCaptureDeniedAction.
     */
    static final class VideoCaptureDeniedAction implements Action {
        final Activity activity;

        VideoCaptureDeniedAction(final Activity activity) {
            this.activity = activity;
        }

        /**
         * Passes the activity and the given list to AndPermission.hasAlwaysDeniedPermission, then to
         * PermissionHelper.showDeniedPermissions.
         */
        @Override
        public final void onAction(final List<String> deniedPermissions) {
            AndPermission.hasAlwaysDeniedPermission(this.activity, deniedPermissions);
            PermissionHelper.showDeniedPermissions(this.activity, deniedPermissions);
        }
    }

    /**
     * Like the other rationales, it resumes the request immediately.
     */
    static final class AlbumRationale implements Rationale {
        @Override
        public final void showRationale(final Context context, final List<String> permissions, final RequestExecutor executor) {
            executor.execute();
        }
    }

    /**
     * Unlike the capture actions, it keeps the caller's own request code and MIME hint and
     * forwards both to openAlbum once access is granted.
     */
    static final class AlbumGrantedAction implements Action {
        final int requestCode;
        final Activity activity;
        final String type;

        AlbumGrantedAction(final Activity activity, final String type, final int requestCode) {
            this.activity = activity;
            this.type = type;
            this.requestCode = requestCode;
        }

        @Override
        public final void onAction(final List<String> permissions) {
            try {
                FilePicker.openAlbum(this.activity, this.type, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Denial handler for the album; it starts no picker.
     */
    static final class AlbumDeniedAction implements Action {
        final Activity activity;

        AlbumDeniedAction(final Activity activity) {
            this.activity = activity;
        }

        /**
         * Passes the activity and the given list to AndPermission.hasAlwaysDeniedPermission, then to
         * PermissionHelper.showDeniedPermissions.
         */
        @Override
        public final void onAction(final List<String> deniedPermissions) {
            AndPermission.hasAlwaysDeniedPermission(this.activity, deniedPermissions);
            PermissionHelper.showDeniedPermissions(this.activity, deniedPermissions);
        }
    }

    static final class FileChooserRationale implements Rationale {
        /**
         * Calls executor.execute() right away; this shows no rationale itself.
         */
        @Override
        public final void showRationale(final Context context, final List<String> permissions, final RequestExecutor executor) {
            executor.execute();
        }
    }

    /**
     * Keeps the caller's request code and opens the document chooser once access is granted.
     */
    static final class FileChooserGrantedAction implements Action {
        final int requestCode;
        final Activity activity;

        FileChooserGrantedAction(final Activity activity, final int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public final void onAction(final List<String> permissions) {
            try {
                FilePicker.openFileChooser(this.activity, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Denial handler for the document chooser; it opens nothing.
     */
    static final class FileChooserDeniedAction implements Action {
        final Activity activity;

        FileChooserDeniedAction(final Activity activity) {
            this.activity = activity;
        }

        /**
         * Passes the activity and the given list to AndPermission.hasAlwaysDeniedPermission, then to
         * PermissionHelper.showDeniedPermissions.
         */
        @Override
        public final void onAction(final List<String> deniedPermissions) {
            AndPermission.hasAlwaysDeniedPermission(this.activity, deniedPermissions);
            PermissionHelper.showDeniedPermissions(this.activity, deniedPermissions);
        }
    }
}
