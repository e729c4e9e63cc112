/*
 * Shows a full-width popup for choosing a video from the gallery or recording a new one, offering
 * both choices or just one depending on type. From Android 10 up, gallery taps call pickVideo
 * directly; below that they first request storage permission through the PickVideoPhoto rationale
 * and action classes and PickVideoDeniedHandler. Recording taps request camera and audio
 * permission (plus storage below Android 10), and on grant PickVideoRecordAction opens the
 * recording screen. The package-private fields exist for these helper classes. active becomes
 * false when a picker or recorder is launched and true when the close button is used.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.yanzhenjie.permission.AndPermission;
import com.gardetia.media.net.VideoFileUtils;

public final class PickVideoPopup extends PopupWindow {

    private View contentView;
    public boolean visible = true;
    public boolean active = true;
    Activity activity;
    Uri uri;
    /**
     * Sent to the recorder as MediaStore.EXTRA_DURATION_LIMIT.
     */
    int durationLimit;
    /**
     * tipInfo and frontCamera are passed on unchanged as the tipinfo and isfront extras; they stay
     * null if the caller passes null.
     */
    String tipInfo = null;
    String frontCamera = null;

    public PickVideoPopup(final Activity context, Uri uri, final String type, int durationLimit, String tipInfo, String frontCamera) {
        super(context);
        this.activity = context;
        this.uri = uri;
        this.durationLimit = durationLimit;
        this.tipInfo = tipInfo;
        this.frontCamera = frontCamera;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        contentView = inflater.inflate(R.layout.pickvideo, null);
        View earment = contentView.findViewById(R.id.img_close);
        LinearLayout linear_top = (LinearLayout) contentView
                .findViewById(R.id.top);
        LinearLayout linear_photograph = (LinearLayout) contentView
                .findViewById(R.id.linear_photograph);
        LinearLayout linear_album = (LinearLayout) contentView
                .findViewById(R.id.linear_album);
        TextView text_only_album = (TextView) contentView
                .findViewById(R.id.textOnlyAlbum);
        TextView text_only_camera = (TextView) contentView
                .findViewById(R.id.textOnlyCamcar);

        // type must not be null, because equals is called on it. "1" or any unrecognized value
        // shows both options, "2" shows gallery only, and "3" shows recording only.
        if (type.equals("1")) {
            linear_top.setVisibility(View.VISIBLE);
            text_only_album.setVisibility(View.GONE);
            text_only_camera.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            linear_top.setVisibility(View.GONE);
            text_only_album.setVisibility(View.VISIBLE);
            text_only_camera.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            linear_top.setVisibility(View.GONE);
            text_only_album.setVisibility(View.GONE);
            text_only_camera.setVisibility(View.VISIBLE);
        } else {
            linear_top.setVisibility(View.VISIBLE);
            text_only_album.setVisibility(View.GONE);
            text_only_camera.setVisibility(View.GONE);
        }

        text_only_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // From Android 10 up, the picker opens without a permission request.
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    pickVideo(activity);
                } else {
                    AndPermission.with(activity).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(
                            new PickVideoPhotoRationale(PickVideoPopup.this)
                    ).onGranted(
                            new PickVideoPhotoAction(PickVideoPopup.this)
                    ).onDenied(
                            new PickVideoDeniedHandler(PickVideoPopup.this)
                    ).start();
                }
            }
        });

        text_only_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // Recording always needs camera and audio; storage read and write are added below
                // Android 10.
                String[] permission = (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                // Denials here go to PickVideoAlbumDeniedHandler and gallery denials go to
                // PickVideoDeniedHandler; both handlers behave the same way.
                AndPermission.with(activity).permission(permission).rationale(
                        new PickVideoRecordRationale(PickVideoPopup.this)
                ).onGranted(
                        new PickVideoRecordAction(PickVideoPopup.this)
                ).onDenied(
                        new PickVideoAlbumDeniedHandler(PickVideoPopup.this)
                ).start();
            }
        });

        earment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // Only this close path sets active to true; an outside tap dismisses without
                // changing it.
                active = true;
                dismiss();
            }
        });
        // Uses the same request and callbacks as the recording-only text.
        linear_photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                String[] permission = (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                AndPermission.with(activity).permission(permission).rationale(
                        new PickVideoRecordRationale(PickVideoPopup.this)
                ).onGranted(
                        new PickVideoRecordAction(PickVideoPopup.this)
                ).onDenied(
                        new PickVideoAlbumDeniedHandler(PickVideoPopup.this)
                ).start();
            }
        });
        // Follows the same flow as the gallery-only text.
        linear_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    pickVideo(activity);
                } else {
                    AndPermission.with(activity).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(
                            new PickVideoPhotoRationale(PickVideoPopup.this)
                    ).onGranted(
                            new PickVideoPhotoAction(PickVideoPopup.this)
                    ).onDenied(
                            new PickVideoDeniedHandler(PickVideoPopup.this)
                    ).start();
                }
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mystyle);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        /** 设置触摸外面时消失 */
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger above pop_layout's top dismisses; every touch that reaches here
                // is consumed.
                int height = contentView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Called directly from the tap handlers and from PickVideoPhotoAction after storage is
     * granted. It clears active and sets flagB before launching the picker, then dismisses the
     * popup. The activity gets the result with request code 1002.
     */
    void pickVideo(Activity activity) {
        active = false;
        RegisterPrefs.flagB = true;
        VideoFileUtils.startVideoPick(activity, 1002);
        dismiss();
    }
}
