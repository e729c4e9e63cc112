/*
 * Camera capture screen that shows a live preview behind a mask frame and returns the captured
 * photo as files. Once the preview surface exists, surfaceCreated opens a camera and stores the
 * mask's rectangle and scale in CameraHelper's static fields. The capture button autofocuses and
 * then takes a JPEG, which the picture callback turns into two cache files whose paths it returns
 * as the activity result. All handlers share the camera and info fields, and both stay unset until
 * surfaceCreated has run. Two-finger gestures on the preview, the mask or the move image step the
 * zoom up or down by 2.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.CameraHelper;

import java.io.File;
import java.io.FileOutputStream;

public class TakePhotoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener {

    Camera camera;// 声明摄像头实例对象
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView1;
    private ImageView img_move, imageMask;
    private Button btn_open;
    /**
     * Display size in pixels, handed to findBestPreviewSize with height first, to match the 90°
     * display orientation set in openCamrea.
     */
    private int screenWidth;
    private int screenHight;
    private int surfaceWidth;
    private int surfaceHeight;
    private RelativeLayout layoutBottom;
    private RelativeLayout layout;
    ImageButton butCapture;// 声明拍照按钮
    /**
     * Starts true and is flipped after every switch; while true the switch button opens camera 0,
     * otherwise camera 1, and the current value is also put into the result intent.
     */
    private boolean isPreCamera;
    /**
     * Read from the parameters of each newly opened camera; setZoomIn clamps the zoom to this
     * upper bound.
     */
    private int maxZoom;
    /**
     * Current zoom step; openCamrea resets it to 0 each time a camera is opened.
     */
    private int zoomValue = 0;
    /**
     * Mask bounds in surface-view coordinates, computed in surfaceCreated.
     */
    private Rect picRect;
    /**
     * Facing info for the most recently opened camera; the picture callback reads it to choose
     * between mirroring and rotation.
     */
    Camera.CameraInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takephoto);
        // 定义SurfaceView实例对象
        surfaceView1 = (SurfaceView) this.findViewById(R.id.surfaceview);
        layoutBottom = (RelativeLayout) findViewById(R.id.bottom);
        layout = (RelativeLayout) findViewById(R.id.layout);
        // Keeps the bottom button bar drawn above the SurfaceView.
        layoutBottom.bringToFront();
        layout.measure(0, 0);
        // 获得SurfaceHolder实例对象
        surfaceHolder = surfaceView1.getHolder();
        imageMask = (ImageView) findViewById(R.id.camera_mask);
        // 设置Holder类型
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHight = this.getWindowManager().getDefaultDisplay().getHeight();
        // 设置callback
        surfaceHolder.addCallback(this);

        // 定义拍照按钮
        butCapture = (ImageButton) this.findViewById(R.id.takephoto);
        isPreCamera = true;
        btn_open = (Button) findViewById(R.id.btn_open);
        img_move = (ImageView) findViewById(R.id.img_move);

        picRect = new Rect();
        // All three views share onTouch, so the pinch-zoom works wherever the fingers land.
        surfaceView1.setOnTouchListener(this);
        imageMask.setOnTouchListener(this);
        img_move.setOnTouchListener(this);
        butCapture.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                try{
                    // The picture is taken in the focus callback whatever the success flag says.
                    // Any exception shows a toast and closes the screen, including a tap that
                    // comes before a camera has been opened.
                    camera.autoFocus(new Camera.AutoFocusCallback(){
                        public void onAutoFocus(boolean success, Camera camera) {
                            try {
                                // Only the JPEG callback is supplied; the shutter and raw
                                // callbacks are null.
                                camera.takePicture(null, null, pict);
                            }
                            catch (Exception e) {
                                Toast.makeText(TakePhotoActivity.this, "拍照发生异常请选用其他方式注册或重新尝试！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                    });
                }
                catch(Exception e){
                    Toast.makeText(TakePhotoActivity.this, "拍照发生异常请选用其他方式注册或重新尝试！", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        });
        btn_open.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                try {
                    // The current camera is stopped and released before the other id is opened.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    if (isPreCamera) {
                        openCamrea(0);
                    }
                    else {
                        openCamrea(1);
                    }
                    // Flipped after the open, so the next press goes the other way.
                    isPreCamera = !isPreCamera;
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置activity的沉浸模式颜色值和导航栏颜色值
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {

        // The mask keeps its screen x, and its y is shifted by the surface's screen top. For
        // example, a 400x250 mask at screen (40, 300) over a surface whose top is at 100 gives
        // picRect (40, 200, 440, 450).
        int[] location = new int[2];
        int[] surLoc = new int[2];
        surfaceWidth = surfaceView1.getWidth();
        surfaceHeight = surfaceView1.getHeight();
        imageMask.getLocationOnScreen(location);
        surfaceView1.getLocationOnScreen(surLoc);
        Rect screenRect = new Rect(0, 0, surfaceWidth, surfaceHeight);
        int width = imageMask.getWidth();
        int height = imageMask.getHeight();
        int left = location[0];
        int right = location[0] + width;
        int top = location[1] - surLoc[1];
        int bottom = top + height;
        picRect = new Rect(left, top, right, bottom);
        // With exactly two cameras the switch button is shown and camera 1 is opened first; with
        // any other count camera 0 is opened and the button keeps its layout visibility.
        if (Camera.getNumberOfCameras() == 2) {
            btn_open.setVisibility(View.VISIBLE);
            openCamrea(1);
        }
        else {
            openCamrea(0);
        }
        Rect frameRect = picRect;
        // screenRect 和frameRect 为surfaceview上的坐标系原点为surfaceview左上角
        CameraHelper.screenRect = screenRect;
        CameraHelper.frameRect = frameRect;
        // Ratio of mask size to surface size; a 400-pixel-wide frame on a 1080-pixel-wide surface
        // gives scaleX ≈ 0.37.
        double sx = (double) frameRect.width() / (double) screenRect.width();
        double sy = (double) frameRect.height() / (double) screenRect.height();
        CameraHelper.scaleX = sx;
        CameraHelper.scaleY = sy;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // 销毁camera
        try {
            // If no camera was ever opened, the exception is only logged.
            camera.stopPreview();
            camera.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty because preview and surface sizes are fixed when openCamrea runs.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    // 拍照响应类（人像）

    Camera.PictureCallback pict = new Camera.PictureCallback(){
        // Decodes the JPEG and writes two versions of it: a rotated copy scaled to the pic_under
        // drawable for display, and an unrotated copy for upload.
        public void onPictureTaken(byte[] data, Camera camera) {
            // data是字节数据，将其解析成位图
            // 设置BitmapFactory.Options预处理位图
            BitmapFactory.Options factoryOpt = new BitmapFactory.Options();
            factoryOpt.inJustDecodeBounds = false;

            // Fixed file names in the app cache directory; existing files are deleted first, so
            // each capture replaces the previous one.
            String picPath = getCacheDir() + File.separator + "cameraBitmap.jpg";
            String picPathUplaod = getCacheDir() + File.separator + "cameraBitmapUpload.jpg";

            File picFile = new File(picPath);
            File picFile2 = new File(picPathUplaod);
            if (picFile.exists()) {
                picFile.delete();
            }
            if (picFile2.exists()) {
                picFile2.delete();
            }
            try {
                Bitmap bitmap;
                Bitmap newb;
                // Front camera: newb is the raw image rotated right and bitmap is the raw image
                // mirrored. Back camera: bitmap is the raw decode and newb is that image rotated
                // left.
                if(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                    Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, factoryOpt);
                    newb = CameraHelper.rotateBitmapRight(rawBitmap);
                    //前置摄像头 提交服务器的图要镜像
                    int w = rawBitmap.getWidth();
                    int h = rawBitmap.getHeight();
                    Matrix matrix = new Matrix(); 
                    // A horizontal scale of -1 mirrors the image; createBitmap with this matrix
                    // shifts the result back into positive coordinates.
                    matrix.postScale(-1, 1);   //镜像水平翻转  
                    bitmap = Bitmap.createBitmap(rawBitmap, 0, 0, w, h, matrix, true);
                }
                else{
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, factoryOpt);
                    newb = CameraHelper.rotateBitmapLeft(bitmap);
                    
                }


                Bitmap underBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_under);
                // Scales the display copy to exactly the drawable's size; a 600x800 drawable and a
                // 1200x1600 image give sx = sy = 0.5. If the aspect ratios differ, the image is
                // stretched.
                float sx = (float) underBitmap.getWidth() / (float) newb.getWidth();
                float sy = (float) underBitmap.getHeight() / (float) newb.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(sx, sy); // 长和宽放大缩小的比例
                newb = Bitmap.createBitmap(newb, 0, 0, newb.getWidth(), newb.getHeight(), matrix, true);
                picFile.createNewFile();
                FileOutputStream fout = new FileOutputStream(picFile);
                // The display copy goes to picFile and the unrotated copy to picFile2, both at
                // JPEG quality 100.
                newb.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                picFile2.createNewFile();
                FileOutputStream fout2 = new FileOutputStream(picFile2);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout2);

                Intent intent = new Intent();
                intent.putExtra("", picFile.getAbsolutePath());
                // The upload copy's path goes under the key "picPathUplaod".
                intent.putExtra("picPathUplaod", picFile2.getAbsolutePath());
                intent.putExtra("", isPreCamera);
                // Only reached when both files were written; on an exception the error is logged
                // and the screen stays open without a result.
                setResult(RESULT_OK, intent);
                TakePhotoActivity.this.finish();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the given camera id and records its info. It then sets display orientation 90, JPEG
     * format, preview and picture sizes chosen by CameraHelper, and zoom 0, and starts the
     * preview. Any failure shows the dialog, and dismissing that dialog ends the activity.
     */
    private void openCamrea(int camreaId) {
        try {
            camera = Camera.open(camreaId);
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(camreaId, info);  //获取当前摄像头
            Camera.Parameters parameters = camera.getParameters();
            maxZoom = parameters.getMaxZoom();
            camera.setDisplayOrientation(90);
            parameters.setPictureFormat(PixelFormat.JPEG);
            Camera.Size suitedSize = CameraHelper.findBestPreviewSize(parameters.getSupportedPreviewSizes(), screenHight, screenWidth);
            // The surface buffer is sized to the chosen preview size.
            surfaceHolder.setFixedSize(suitedSize.width, suitedSize.height);
            parameters.setPreviewSize(suitedSize.width, suitedSize.height);
            Camera.Size photoSize = CameraHelper.findBestPreviewSize(parameters.getSupportedPictureSizes(), screenHight, screenWidth);
            parameters.setPictureSize(photoSize.width, photoSize.height);
            zoomValue = 0;
            parameters.setZoom(zoomValue);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            // 启动摄像头预览
            camera.startPreview();

        }
        catch (Exception e) {
            showConfirmDialog("相机无法启动，请到系统设置或者360安全卫士等管理软件开启相机权限，或重启手机。");
            e.printStackTrace();
        }
    }

    /**
     * Translucent full-window dialog that ignores outside touches. Its single button dismisses it,
     * and the dismiss listener then finishes the activity, so every path out of the dialog closes
     * this screen.
     */
    private void showConfirmDialog(String text) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.uncompleteddialog, null);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                finish();

            }

        });
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        dialog.setContentView(view);
        Button btnYes = (Button) view.findViewById(R.id.btn);
        TextView textMessage = (TextView) view.findViewById(R.id.dialog_message);
        textMessage.setText(text);
        title.setText(R.string.app_name);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Adds num to zoomValue and clamps the result to 0..maxZoom. With maxZoom 30 and zoom 29, +2
     * gives 31, which becomes 30; -2 from 1 gives -1, which becomes 0. Does nothing if the camera
     * does not support zoom.
     */
    public void setZoomIn(int num) {
        try {
            boolean isSupport = camera.getParameters().isZoomSupported();
            if (isSupport) {
                Camera.Parameters parameters = camera.getParameters();
                zoomValue += num;
                if (zoomValue <= 0) {
                    parameters.setZoom(0);
                    zoomValue = 0;
                }
                else if (zoomValue > maxZoom) {
                    zoomValue = maxZoom;
                    parameters.setZoom(maxZoom);
                }
                else {
                    parameters.setZoom(zoomValue);
                }
                camera.setParameters(parameters);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gesture state: DRAG on the first finger down, ZOOM on a second finger down, NONE on any
     * finger up.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits, so a second finger arrives as
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // 主点按下
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the finger spread at the moment the second finger touches down.
                oriDis = distance(event);
                mode = ZOOM;
                break;
            // 移动
            case MotionEvent.ACTION_MOVE:
                // A single-finger drag has no action.
                if (mode == DRAG) {

                }
                else if (mode == ZOOM) {
                    // 缩放
                    float newDist = distance(event);
                    // oriDis is not updated while moving, so every move event compares with the
                    // spread at touch-down. Holding the fingers wider keeps adding 2 per event
                    // until maxZoom is reached.
                    if (newDist - oriDis > 0) {
                        setZoomIn(2);
                    }
                    else if (newDist - oriDis < 0) {
                        setZoomIn(-2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        // Consumes every touch on these views.
        return true;
    }

    private float oriDis = 1f;

    /**
     * Distance between pointers 0 and 1. It runs only while at least two pointers are down,
     * because ZOOM is set on a second finger down and cleared on any finger up.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
