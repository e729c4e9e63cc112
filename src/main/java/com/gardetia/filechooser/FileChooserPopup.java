/*
 * Shows a full-screen, dimmed bottom sheet that lets the user take a photo, record a video, pick
 * from the album or pick any file, and hands the chosen action to FilePicker. The accept string
 * and the capture flag decide which rows are visible. In show() they also decide whether the sheet
 * is skipped and the camera opened directly. On Android 10 and later the album and file pickers
 * open without a runtime permission request; on older versions AndPermission asks first and
 * FilePicker's granted or denied action runs. The isCancel flag ties the actions to the dismiss
 * listener, so onCancel fires only when no action was chosen.
 */
package com.gardetia.filechooser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

/**
 * 文件选择的弹出框
 */
public class FileChooserPopup extends PopupWindow {
    /**
     * The no-argument album and file methods pass REQUEST_ALBUM and REQUEST_FILE as their request
     * codes.
     */
    public static final int REQUEST_CAMERAPHOTO = 11101;
    public static final int REQUEST_CAMERAVIDEO = 11102;
    public static final int REQUEST_ALBUM = 11103;
    public static final int REQUEST_FILE = 11104;
    private Activity mActivity;
    private String mAccept = "";
    private boolean mCaptureEnabled = true;
    private Uri mImageUri = null;
    private Uri mVideoUri = null;
    /**
     * Starts true and is cleared by every open method; the dismiss listener reads it to tell a
     * plain dismissal from one that follows an action.
     */
    boolean isCancel = true;

    public FileChooserPopup(final Activity activity, String accept, boolean captureEnabled) {
        mAccept = accept;
        mActivity = activity;
        mCaptureEnabled = captureEnabled;

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Covers the whole screen. 0xb0000000 is black at alpha 0xb0 (176 of 255), which dims the
        // activity behind the sheet.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        View v = LayoutInflater.from(activity).inflate(R.layout.h5_inputfile_dialog, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The chosen action runs before dismiss() and clears isCancel, so the listener
                // skips onCancel. The cancel row dismisses with isCancel still true, and any other
                // id returns without dismissing.
                switch (view.getId()) {
                    case R.id.h5_inputfile_cameraphoto:
                        openCameraForImage();
                        break;
                    case R.id.h5_inputfile_cameravideo:
                        openCameraForVideo();
                        break;
                    case R.id.h5_inputfile_album:
                        openAlbumForPhotoAndVideo();
                        break;
                    case R.id.h5_inputfile_file:
                        openFilePicker();
                        break;
                    case R.id.h5_inputfile_cancel:
                        break;
                    default:
                        return;
                }
                dismiss();
            }
        };
        LinearLayout camerPhotoItem = v.findViewById(R.id.h5_inputfile_cameraphoto);
        LinearLayout camerVideoItem = v.findViewById(R.id.h5_inputfile_cameravideo);
        LinearLayout albumItem = v.findViewById(R.id.h5_inputfile_album);
        LinearLayout fileItem = v.findViewById(R.id.h5_inputfile_file);
        LinearLayout cancelItem = v.findViewById(R.id.h5_inputfile_cancel);
        LinearLayout linecaptureline = v.findViewById(R.id.h5_inputfile_captureline);
        if (captureEnabled) {
            albumItem.setVisibility(View.GONE);
            fileItem.setVisibility(View.GONE);
            linecaptureline.setVisibility(View.GONE);
        } else {
            if (accept == null || accept.equals("")) {
                camerPhotoItem.setVisibility(View.VISIBLE);
                camerVideoItem.setVisibility(View.VISIBLE);
            } else {
                if (accept.contains("image/") && accept.contains("video/")) {
                    camerPhotoItem.setVisibility(View.VISIBLE);
                    camerVideoItem.setVisibility(View.VISIBLE);
                } else {
                    if (accept.contains("image/")) {
                        camerPhotoItem.setVisibility(View.VISIBLE);
                        camerVideoItem.setVisibility(View.GONE);
                    } else if (accept.contains("video/")) {
                        camerPhotoItem.setVisibility(View.GONE);
                        camerVideoItem.setVisibility(View.VISIBLE);
                    } else {
                        camerPhotoItem.setVisibility(View.VISIBLE);
                        camerVideoItem.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        camerPhotoItem.setOnClickListener(listener);
        camerVideoItem.setOnClickListener(listener);
        albumItem.setOnClickListener(listener);
        fileItem.setOnClickListener(listener);
        cancelItem.setOnClickListener(listener);

        this.setContentView(v);
        // onCancel runs only when the popup closes without an action, for example through the
        // cancel row.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isCancel)
                    onCancel();
            }
        });
    }

    /**
     * When capture is enabled and accept names only images or only videos, the sheet is never
     * shown and the matching camera opens at once; for example, accept "image/jpeg" calls
     * openCameraForImage. Every other case shows the sheet at the bottom of the activity's decor
     * view.
     */
    public void show() {
        if (mCaptureEnabled) {
            if (mAccept == null || mAccept.equals("")) {
                showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                if (mAccept.contains("image/") && mAccept.contains("video/")) {
                    showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    if (mAccept.contains("image/")) {
                        openCameraForImage();
                    } else if (mAccept.contains("video/")) {
                        openCameraForVideo();
                    } else {
                        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            }
        } else {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Empty hook for subclasses, called from the dismiss listener when no action was taken.
     */
    public void onCancel() {

    }


    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * 使用相机拍照
     */
    public void openCameraForImage() {
        // The URI is created before permissions are requested so that the granted action receives
        // the capture target, and it is kept so getCurrentImageUri can return it later.
        isCancel = false;
        mImageUri = createNewImageUri(mActivity);
        // 先申请相关权限，授权后再打开相机
        String[] permissions = Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT
                ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // From Android 10 (Q) on, the list holds only CAMERA; below it, storage read and write are
        // added. FilePicker's rationale, granted and denied actions handle each outcome.
        AndPermission.with(mActivity)
                .permission(permissions)
                .rationale(new FilePicker.ImageCaptureRationale())
                .onGranted(new FilePicker.ImageCaptureGrantedAction(mActivity, mImageUri))
                .onDenied(new FilePicker.ImageCaptureDeniedAction(mActivity))
                .start();
    }

    /**
     * 使用相机拍照
     *
     * @return 返回图片的Uri
     */
    public Uri openCameraForImage(Activity activity, int requestCode) {
        // Requests no permissions and stores no URI; the caller keeps the URI that FilePicker
        // returns.
        isCancel = false;
        return FilePicker.captureImage(activity, requestCode);
    }

    /**
     * 使用相机拍摄视频
     */
    public void openCameraForVideo() {
        isCancel = false;
        // As with photos, the URI is created before the permission request and kept for
        // getCurrentVideoUri.
        mVideoUri = createNewVideoUri(mActivity);
        // 先申请相关权限，授权后再打开相机
        String[] permissions = Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // RECORD_AUDIO is requested on every version together with CAMERA; storage permissions are
        // added only below Android 10.
        AndPermission.with(mActivity)
                .permission(permissions)
                .rationale(new FilePicker.VideoCaptureRationale())
                .onGranted(new FilePicker.VideoCaptureGrantedAction(mActivity, mVideoUri))
                .onDenied(new FilePicker.VideoCaptureDeniedAction(mActivity))
                .start();
    }

    /**
     * 使用相机拍摄视频
     *
     * @return 返回视频的Uri
     */
    public Uri openCameraForVideo(Activity activity, int requestCode) {
        isCancel = false;
        return FilePicker.captureVideo(activity, requestCode);
    }

    /**
     * 打开相册（图片和视频）
     */
    public void openAlbumForPhotoAndVideo() {
        isCancel = false;
        // Uses the popup's own accept string together with REQUEST_ALBUM.
        openAlbumForPhotoAndVideo(mActivity, mAccept, REQUEST_ALBUM);
    }


    /**
     * 打开相册（图片和视频）
     *
     * @param accept 内容类型
     */
    public void openAlbumForPhotoAndVideo(final Activity activity, String accept, int requestCode) {
        isCancel = false;
        // From Android 10 on, the album opens directly without asking for storage permissions.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            FilePicker.openAlbum(activity, accept, requestCode);
            return;
        }

        AndPermission.with(activity)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new FilePicker.AlbumRationale())
                .onGranted(new FilePicker.AlbumGrantedAction(activity, accept, requestCode))
                .onDenied(new FilePicker.AlbumDeniedAction(activity))
                .start();
    }


    /**
     * 拾取文件
     */
    public void openFilePicker() {
        isCancel = false;
        openFilePicker(mActivity, REQUEST_FILE);
    }

    public void openFilePicker(final Activity activity, final int requestCode) {
        isCancel = false;
        // Same split as the album: from Android 10 on, the chooser opens without a permission
        // request.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            FilePicker.openFileChooser(activity, requestCode);
            return;
        }

        AndPermission.with(activity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new FilePicker.FileChooserRationale())
                .onGranted(new FilePicker.FileChooserGrantedAction(activity, requestCode))
                .onDenied(new FilePicker.FileChooserDeniedAction(activity))
                .start();
    }

    /**
     * Null until openCameraForImage has run; each later call replaces it with a new URI.
     */
    public Uri getCurrentImageUri() {
        return mImageUri;
    }

    public Uri getCurrentVideoUri() {
        return mVideoUri;
    }

    /**
     * 创建一个新的图片文件的URI
     */
    public Uri createNewImageUri(Context context) {
        return FilePicker.createImageUri(context);
    }

    /**
     * 创建一个新的视频文件的URI
     */
    public Uri createNewVideoUri(Context context) {
        return FilePicker.createVideoUri(context);
    }

    /**
     * 创建一个新的图片文件
     */
    public File createNewImageFile(Context context) {
        // Delegates to FilePicker; this class does not store the returned file.
        return FilePicker.createImageFile(context);
    }

    /**
     * 创建一个新的视频文件
     */
    public File createNewVideoFile(Context context) {
        return FilePicker.createVideoFile(context);
    }
}
