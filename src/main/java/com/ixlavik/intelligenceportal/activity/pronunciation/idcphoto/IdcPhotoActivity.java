/*
 * Runs a camera capture screen for ID photos. It first requests camera permission, plus storage
 * below Android 10, and builds the layout only once that is granted. If the request is denied or
 * setup throws, it finishes with RESULT_CANCELED and a message. After init the IdcPhotoPanel
 * drives the camera while the IdcPhotoMask above it receives touches, which this activity turns
 * into pinch zoom steps and tap-to-focus. The capture button returns the panel's saved image path
 * with RESULT_OK, and cancel and back return RESULT_CANCELED. Every exit passes a "msg" extra to
 * the caller.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class IdcPhotoActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    private final static String TAG = "IdcPhotoActivity";

    private IdcPhotoPanel mIdcPhotoPanel;
    private RelativeLayout mLayoutSurfaceviewcontent;
    private ImageView imageFlash;
    private TextView textCancel;
    private IdcPhotoMask mIdcPhotoMask;
    private RelativeLayout mIdcPhotoContent;
    private RelativeLayout layoutBottom;
    private Button btn_open;
    private ImageButton butCapture;

    /**
     * Touch modes: DRAG is set on the first finger down and ZOOM once a second finger lands; only
     * ZOOM acts on moves, and any finger lifted resets to NONE.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    /**
     * Finger spacing in pixels when the second finger landed; it is not updated during the pinch,
     * so each later move is compared with that starting spacing.
     */
    private float oriDis = 1f;
    /**
     * Serves both as the spacing change, in pixels, needed to count as a pinch and as the zoom
     * step applied per accepted move.
     */
    private static final int MIN_ZOOMDIS = 2;// 用来调节放大缩小速度
    private static final long MIN_ZOOMTIME = 80L; // 两次缩放之间的最短间隔(毫秒)
    /**
     * Starting from creation time means zoom requests in the first 80 ms are also dropped.
     */
    private long lastZoomTime = System.currentTimeMillis();
    private int zoomValue = 0;
    private int maxZoom;
    /**
     * Set by setZoomIn and cleared on the first finger down; a gesture that ends with it still
     * false is treated as a tap and triggers autofocus.
     */
    private boolean zoomChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 权限
        String[] permissions;

        // From Android 10 (Q) only the camera permission is asked for; below that, external
        // storage read and write are requested too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        AndPermission.with(this)
                .permission(permissions)// 申请相机和存储权限.
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // Executing right away continues the request without showing any
                        // explanation to the user.
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //有权限则执行，没有权限则会被忽略
                        try {
                            // Layout and view fields are set only here, after the grant, and the
                            // touch and click handlers are attached inside init; an exception
                            // there ends the screen as a failure.
                            init();
                        } catch (Exception e) {
                            e.printStackTrace();
                            initFailed();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //没有权限则执行
                        AndPermission.hasAlwaysDeniedPermission(IdcPhotoActivity.this, permissions);
                        // The denied permissions are passed to PermissionHelper, then the screen
                        // closes with the failure result.
                        PermissionHelper.showDeniedPermissions(IdcPhotoActivity.this, permissions);
                        initFailed();
                    }
                })
                .start();
    }

    private void initFailed() {
        Intent intent = new Intent();
        intent.putExtra("msg", "用户未授权或者硬件不支持!");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void init() {
        // The panel is given the surface container and the mask is given the panel; the
        // switch-camera button is shown only when the panel reports that switching is supported.
        setContentView(R.layout.takephoto_idcphoto);
        this.mIdcPhotoPanel = (IdcPhotoPanel) findViewById(R.id.idcphotopanel);
        this.textCancel = (TextView) findViewById(R.id.idcphoto_cancel);
        this.imageFlash = (ImageView) findViewById(R.id.idcphoto_flash);
        this.mIdcPhotoMask = (IdcPhotoMask) findViewById(R.id.idcphotomask);
        this.mIdcPhotoMask.setmIdcPhotoPanel(this.mIdcPhotoPanel);
        this.layoutBottom = (RelativeLayout) findViewById(R.id.bottom);
        this.butCapture = (ImageButton) findViewById(R.id.takephoto);
        this.btn_open = (Button) findViewById(R.id.btn_open);
        this.mIdcPhotoMask.setOnTouchListener(this);
        this.mLayoutSurfaceviewcontent = (RelativeLayout) findViewById(R.id.layout_surfaceviewcontent);
        this.mIdcPhotoPanel.setmLayoutContent(this.mLayoutSurfaceviewcontent);
        this.butCapture.setOnClickListener(this);
        this.mLayoutSurfaceviewcontent.setOnClickListener(this);
        if (this.mIdcPhotoPanel.isChangeCameraSupported()) {
            this.btn_open.setVisibility(View.VISIBLE);
        } else {
            this.btn_open.setVisibility(View.GONE);
        }
        this.btn_open.setOnClickListener(this);
        this.imageFlash.setOnClickListener(this);
        this.textCancel.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with ACTION_MASK strips the pointer index, so second-finger down and up events
        // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                zoomChanged = false;
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                // Lifting a finger without any zoom step counts as a tap, which asks the panel to
                // refocus.
                if (!zoomChanged) {
                    this.mIdcPhotoPanel.requestAutoFocus();
                }
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                if (!zoomChanged) {
                    this.mIdcPhotoPanel.requestAutoFocus();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oriDis = distance(event);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {

                } else if (mode == ZOOM) {
                    float newDist = distance(event);
                    // Example: oriDis 100 and newDist 103 gives +3, above 2, so zoom rises by 2;
                    // newDist 98.5 gives -1.5 and nothing happens. Because oriDis stays fixed,
                    // holding the spread keeps stepping on each move, limited by the 80 ms gap in
                    // setZoomIn.
                    if (newDist - oriDis > MIN_ZOOMDIS) {
                        setZoomIn(MIN_ZOOMDIS);
                    } else if (newDist - oriDis < (-MIN_ZOOMDIS)) {
                        setZoomIn(-MIN_ZOOMDIS);
                    }
                }
                break;
        }

        return true;
    }

    public void setZoomIn(int c) {
        try {
            // Calls less than MIN_ZOOMTIME after the last accepted one return at once, changing
            // neither the zoom nor zoomChanged.
            if (MIN_ZOOMTIME > System.currentTimeMillis() - lastZoomTime) {
                return;
            }
            lastZoomTime = System.currentTimeMillis();
            zoomValue = this.mIdcPhotoPanel.getZoom();
            maxZoom = this.mIdcPhotoPanel.getmMaxZoom();// 获取最大缩放比例
            // When getZoom returns -1 no zoom is set, yet zoomChanged is still set below, so that
            // gesture will not trigger autofocus.
            if (zoomValue != -1) {
                zoomValue = this.mIdcPhotoPanel.getZoom();
                maxZoom = this.mIdcPhotoPanel.getmMaxZoom();// 获取最大缩放比例
                zoomValue += c;
                // The new value is clamped into 0..maxZoom: with maxZoom 10, zoom 9 plus 2 gives
                // 11 and 10 is set; zoom 1 minus 2 gives -1 and 0 is set.
                if (zoomValue <= 0) {
                    this.mIdcPhotoPanel.setZoom(0);
                    zoomValue = 0;
                } else if (zoomValue > this.maxZoom) {
                    zoomValue = this.maxZoom;
                    this.mIdcPhotoPanel.setZoom(this.maxZoom);
                } else {
                    this.mIdcPhotoPanel.setZoom(zoomValue);
                }
            }
            zoomChanged = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Straight-line spacing between pointers 0 and 1, e.g. dx 30 and dy 40 give 50; it needs two
     * pointers, which holds on ACTION_POINTER_DOWN and on moves while in ZOOM mode.
     */
    private float distance(MotionEvent event) {
        // 两个触点的横纵距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // 根号
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.takephoto:
                Intent intent = new Intent();
                // The path from saveScreenshot goes back to the caller as the "imgfilepath" extra
                // with RESULT_OK.
                String imgfilepath = this.mIdcPhotoPanel.saveScreenshot();
                intent.putExtra("imgfilepath", imgfilepath);
                intent.putExtra("msg", "采集成功!");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_open:
                this.mIdcPhotoPanel.changeCamera();
                // After switching cameras the flash icon is reset to its off image.
                this.imageFlash.setBackgroundResource(R.drawable.idcphoto_flash_off);
                break;
            case R.id.idcphoto_cancel:
                cancel();
                break;
            case R.id.layout_surfaceviewcontent:
                this.mIdcPhotoPanel.requestAutoFocus();
                break;
            case R.id.idcphoto_flash:
                // The returned flag reports whether the flash is now on and picks the matching
                // icon.
                boolean iskaiqi = this.mIdcPhotoPanel.changeFlashStatus();
                if (iskaiqi) {
                    this.imageFlash.setBackgroundResource(R.drawable.idcphoto_flash_on);
                } else {
                    this.imageFlash.setBackgroundResource(R.drawable.idcphoto_flash_off);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Shared by the cancel text and the back key so both return the same cancelled result and
     * message.
     */
    private void cancel() {
        Intent intent = new Intent();
        intent.putExtra("msg", "用户取消!");
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
