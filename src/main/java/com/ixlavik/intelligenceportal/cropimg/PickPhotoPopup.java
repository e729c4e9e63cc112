/*
 * Shows a full-width popup for choosing an image from the gallery or taking a photo, offering both
 * choices or just one depending on type. Gallery taps go through pickImage, which requests storage
 * permission below Android 10, then startPick. Camera taps go through takePhoto, which requests
 * camera permission (plus storage below Android 10) and launches the capture intent writing to
 * uri. Both paths dismiss the popup and set RegisterPrefs.flagB before launching, and the hosting
 * activity or fragment gets the outcome through onActivityResult with the request code used.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.List;

/**
 * uri is where the camera writes the photo; its path's parent directory is created before capture.
 */
public final class PickPhotoPopup extends PopupWindow {
    private View contentView;
    private Activity activity;
    private Uri uri;

    private PickPhotoPopup() {
    }

    /**
     * Inflates the layout, wires each option and configures the window; the popup is not shown
     * here, so the caller must show it.
     */
    public PickPhotoPopup(Activity context, Uri uri, final String type) {

        super(context);
        this.activity = context;
        this.uri = uri;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        contentView = inflater.inflate(R.layout.pickphoto_h5, null);
        // The close view only dismisses and launches nothing.
        View earment = contentView.findViewById(R.id.img_close);
        LinearLayout linear_top = (LinearLayout) contentView.findViewById(R.id.top);
        LinearLayout linear_photograph = (LinearLayout) contentView.findViewById(R.id.linear_photograph);
        LinearLayout linear_album = (LinearLayout) contentView.findViewById(R.id.linear_album);
        TextView text_only_album = (TextView) contentView.findViewById(R.id.textOnlyAlbum);
        TextView text_only_camera = (TextView) contentView.findViewById(R.id.textOnlyCamcar);
        // "onlyAlbum" shows only the gallery text, "onlyCamera" shows only the camera text, and
        // null or any other value shows the two-option row.
        if (type != null) {
            if (type.equals("onlyAlbum")) {
                linear_top.setVisibility(View.GONE);
                text_only_album.setVisibility(View.VISIBLE);
                text_only_camera.setVisibility(View.GONE);
            } else if (type.equals("onlyCamera")) {
                linear_top.setVisibility(View.GONE);
                text_only_album.setVisibility(View.GONE);
                text_only_camera.setVisibility(View.VISIBLE);
            } else {
                linear_top.setVisibility(View.VISIBLE);
                text_only_album.setVisibility(View.GONE);
                text_only_camera.setVisibility(View.GONE);
            }
        } else {
            linear_top.setVisibility(View.VISIBLE);
            text_only_album.setVisibility(View.GONE);
            text_only_camera.setVisibility(View.GONE);
        }

        text_only_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every handler reports the click to Tracker before acting.
                Tracker.onClick(v);
                // Gallery picks always go through the activity (fragment null) with request code
                // 1.
                pickImage(null, 1);
            }
        });

        text_only_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                takePhoto();
            }
        });

        earment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        linear_photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                takePhoto();
            }
        });
        linear_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                pickImage(null, 1);
            }
        });
        setContentView(contentView);
        // Spans the full width and is only as tall as its content.
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mystyle);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        /** 设置触摸外面时消失 */
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger above the top of pop_layout, in contentView coordinates,
                // dismisses. For example, with that top at 300, an ACTION_UP at y=120 dismisses
                // and one at y=400 does not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // The event is consumed whether or not the popup was dismissed.
                return true;
            }
        });
    }

    /**
     * @param fragment Can be null.
     */
    private void startPick(Activity activity, Fragment fragment,
                           int requestCode) {
        // Dismissed before the picker starts so the popup is gone when control returns.
        dismiss();
        // Shared static flag, set before every external launch in this package, including those in
        // PickVideoPopup and PickVideoRecordAction.
        RegisterPrefs.flagB = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // When a fragment is given, it receives the result instead of the activity.
        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void pickImage(final Fragment fragment, final int requestCode) {
        // From Android 10 (API 29) up, the picker opens without a permission request. Below that,
        // read and write external storage are requested first, and the picker opens only if both
        // are granted.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            startPick(activity, fragment, requestCode);
        } else {
            AndPermission.with(activity).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(
                    new Rationale() {
                        @Override
                        public void showRationale(Context ctx, List<String> data, final RequestExecutor e) {
                            // Shows no explanation and resumes the request at once.
                            e.execute();
                        }
                    }
            ).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    startPick(activity, fragment, requestCode);
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    AndPermission.hasAlwaysDeniedPermission(activity, permissions);
                    // Denied permissions are passed to PermissionHelper for the user-facing
                    // message.
                    PermissionHelper.showDeniedPermissions(activity, permissions);
                }
            }).start();
        }
    }

    public void takePhoto() {
        // Camera permission is always requested; storage read and write are added only below
        // Android 10.
        String[] permission = (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) ? new String[]{Manifest.permission.CAMERA} : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        AndPermission.with(activity).permission(permission).rationale(
                new Rationale() {
                    @Override
                    public void showRationale(Context ctx, List<String> data, final RequestExecutor e) {
                        e.execute();
                    }
                }
        ).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                dismiss();
                RegisterPrefs.flagB = true;
                // If external storage is not mounted, nothing launches, although the popup is
                // already dismissed and flagB is already set.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Takes the directory part of uri's path, so /a/b/photo.jpg gives /a/b,
                        // and creates it so the camera has somewhere to write.
                        String str = uri.getPath().substring(0, uri.getPath().lastIndexOf("/"));
                        File newFile = new File(str);
                        if (!newFile.exists()) {
                            newFile.mkdirs();
                        }
                        intent.putExtra("orientation", 0);
                        // From API 24 these flags give the camera app temporary read and write
                        // access to the Uri passed in EXTRA_OUTPUT.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Uses request code 6. Because EXTRA_OUTPUT is set, the photo is saved at
                        // uri, so the result handler reads it from there rather than from the
                        // returned data.
                        activity.startActivityForResult(intent, 6);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app handles the capture intent.
                        Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                AndPermission.hasAlwaysDeniedPermission(activity, permissions);
                PermissionHelper.showDeniedPermissions(activity, permissions);
            }
        }).start();
    }
}
