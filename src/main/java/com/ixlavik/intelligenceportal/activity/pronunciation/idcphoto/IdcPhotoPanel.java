/*
 * Shows the camera preview and works with an IdcPhotoMask overlay to capture a cropped photo. On a
 * surface change it opens a camera if none is open. Opening sizes this buffer to the chosen
 * preview size and sets margins on the content layout so the preview keeps its aspect ratio;
 * surfaceChanged then sends this surface's size to the mask. Each preview frame is kept in mData
 * and forwarded to the mask, and saveScreenshot crops the latest one through the mask, scales it
 * to 252x312 and writes a JPEG to the cache directory. A Handler keeps autofocus running in a loop
 * until the surface is destroyed. The mask must be linked before the surface changes, as
 * surfaceChanged calls it.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.utils.CameraHelper;

import java.io.File;
import java.io.FileOutputStream;

public class IdcPhotoPanel extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = "IdcPhotoPanel";

    /**
     * Output size of the saved photo; its ratio (about 0.808) is close to the mask's 776x962
     * (about 0.807), so the stretch in scaleBitmap barely distorts.
     */
    private int imageWidth = 252;

    private int imageHeight = 312;

    /**
     * Surface size from surfaceChanged, passed to the mask with each frame.
     */
    private int mWidth;

    private int mHeight;

    private SurfaceHolder mSurfaceHolder;

    private Camera mCamera;

    /**
     * Container whose margins openCamrea sets; while it is null, opening skips choosing a preview
     * size, fixing the buffer size and setting margins.
     */
    private RelativeLayout mLayoutContent;

    private IdcPhotoMask mIdcPhotoMask;

    private Camera.CameraInfo mCameraInfo;

    /**
     * Latest preview frame; saveScreenshot crops this one, so it needs at least one frame to have
     * arrived.
     */
    private byte[] mData;

    private int mMaxZoom;

    private boolean mShowPreview;

    private String mScreenshootPath;

    private String mFileDir = null;

    private int mZoomValue;

    /**
     * Starts true so the first open prefers the front camera on a two-camera device; openCamrea
     * then resets it from the index it opened.
     */
    private boolean mIsFront = true;

    public IdcPhotoPanel(Context context) {
        super(context);
        init();
    }

    public IdcPhotoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdcPhotoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private static final int MSG_AUTO_FOCUS = 1;

    private boolean isFocus = false;

    /**
     * Created on the thread that builds the view, so focus retries run on that thread's looper; it
     * handles only MSG_AUTO_FOCUS.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_FOCUS) {
                autoFocus();
            }
        }
    };

    /**
     * Removes any queued retry before starting a new focus pass, so at most one request is
     * pending; camera exceptions are printed and ignored.
     */
    private void autoFocus() {
        if (mCamera != null) {
            try {
                mHandler.removeMessages(MSG_AUTO_FOCUS);
                mCamera.autoFocus(focusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        mSurfaceHolder = getHolder();

        // Photos go to an idcimages folder under the app cache directory, and every capture
        // overwrites the same image.jpg.
        mFileDir = getContext().getCacheDir() + File.separator
                + "idcimages";

        mScreenshootPath = mFileDir + File.separator + "image.jpg";
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setKeepScreenOn(true);
    }

    /**
     * This and getmMaxZoom return -1 when no camera is open or the camera has no zoom support.
     */
    public int getZoom() {
        if (mCamera != null
                && mCamera.getParameters().isZoomSupported()) {
            Camera.Parameters parameters = mCamera.getParameters();
            return parameters.getZoom();
        }

        return -1;
    }

    public int getmMaxZoom() {
        if (mCamera != null
                && mCamera.getParameters().isZoomSupported()) {
            Camera.Parameters parameters = mCamera.getParameters();
            return parameters.getMaxZoom();
        }

        return -1;
    }

    /**
     * Clamps to 0..max before applying, e.g. with a maximum of 30 a request of 45 sets 30 and -5
     * sets 0; ignored without a camera or zoom support.
     */
    public void setZoom(int zoomValue) {
        if (mCamera != null
                && mCamera.getParameters().isZoomSupported()) {
            Camera.Parameters parameters = mCamera.getParameters();

            int maxZoom = parameters.getMaxZoom();

            if (zoomValue <= 0) {
                parameters.setZoom(0);
            } else {
                parameters.setZoom((zoomValue > maxZoom ? maxZoom : zoomValue));
            }

            mCamera.setParameters(parameters);
        }
    }

    public RelativeLayout getmLayoutContent() {
        return mLayoutContent;
    }

    public void setmLayoutContent(RelativeLayout mLayoutContent) {
        this.mLayoutContent = mLayoutContent;
    }

    public IdcPhotoMask getmIdcPhotoMask() {
        return mIdcPhotoMask;
    }

    /**
     * Mirrors IdcPhotoMask.setmIdcPhotoPanel; the equality check ends the back-and-forth once both
     * sides are linked.
     */
    public void setmIdcPhotoMask(IdcPhotoMask mIdcPhotoMask) {
        this.mIdcPhotoMask = mIdcPhotoMask;

        if (!this.equals(mIdcPhotoMask.getmIdcPhotoPanel())) {
            mIdcPhotoMask.setmIdcPhotoPanel(this);
        }
    }

    /**
     * Opens the camera only while none is open, restarts focusing, then fixes the mask's buffer to
     * this surface's size so overlay and frame coordinates agree.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

        System.out.println("----" + TAG + "---surfaceChanged-----w:" + width
                + "h:" + height);

        mWidth = width;
        mHeight = height;

        if (mCamera == null) {
            initCamera();
        }

        autoFocus();

        mIdcPhotoMask.updateSurfaceSize(mWidth, mHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // On first creation no camera is open yet, so this does nothing; the camera is opened in
        // surfaceChanged.
        autoFocus();
        System.out.println("----" + TAG + "---surfaceCreatd-----");
    }

    /**
     * Front is chosen only with exactly two cameras and mIsFront set; any other count uses the
     * back camera.
     */
    private void initCamera() {
        if (Camera.getNumberOfCameras() == 2) {
            if (mIsFront) {
                openCamrea(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                openCamrea(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        } else {
            // 后置
            openCamrea(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    /**
     * The facing constant is passed as the camera index to Camera.open. Any open camera is
     * released first, with its preview callback cleared before stopping.
     */
    private void openCamrea(int i) {
        System.out.println("----IdcPhotoPanel------openCamrea-----");

        try {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            mCamera = Camera.open(i);

            mCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mCameraInfo);

            Camera.Parameters parameters = mCamera.getParameters();

            mMaxZoom = parameters.getMaxZoom();

            // Rotates the preview to portrait; that is why the parent's height and width are
            // passed swapped when matching landscape preview sizes.
            mCamera.setDisplayOrientation(90);

            parameters.setPictureFormat(PixelFormat.JPEG);

            if (mLayoutContent != null) {

                int width = ((View) mLayoutContent.getParent()).getWidth();
                int height = ((View) mLayoutContent.getParent()).getHeight();
                Camera.Size previewSize = CameraHelper.findBestPreviewSize(
                        parameters.getSupportedPreviewSizes(),
                        height,
                        width);

                // The buffer takes the preview size, so each frame matches the surface pixel for
                // pixel, and surfaceChanged then reports that size.
                mSurfaceHolder.setFixedSize(previewSize.width,
                        previewSize.height);

                System.out.println("-----IdcPhotoPanel---openCamrea--" + i
                        + "||rw:" + mWidth + "||rh:" + mHeight + "||w:"
                        + previewSize.width + "||h:" + previewSize.height);

                parameters.setPreviewSize(previewSize.width, previewSize.height);

                System.out.println("----IdcPhotoPanel--sufaceviewsize-w:"
                        + width + "h:" + height);

                // Width-to-height ratio of the rotated preview, e.g. 720/1280 = 0.5625 for a
                // 1280x720 preview.
                float previewRadic = (float) previewSize.height
                        / previewSize.width;

                float tx = 0;
                float ty = 0;

                int l = 0, r = 0, t = 0, b = 0;

                // Letterbox the content so it keeps the preview's aspect ratio
                if (previewRadic * height > width) {
                    // At full height the rotated preview would be wider than the parent, so the
                    // spare height becomes top and bottom margins: a 1080x2160 parent gives ty =
                    // 2160 - 1920 = 240, 120 on each side.
                    ty = height - width / previewRadic;
                } else if (previewRadic * height < width) {
                    // Otherwise the spare width is split into left and right margins.
                    tx = width - previewRadic * height;
                }

                if (tx > 0) {
                    l = (int) tx / 2;
                    r = (int) tx / 2;
                } else if (ty > 0) {
                    t = (int) ty / 2;
                    b = (int) ty / 2;
                }

                System.out.println("----IdcPhotoPanel----setMargins:-------" + "l:" + l + "t:" + t + "r:" + r + "b:"
                        + b);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutContent
                        .getLayoutParams();

                layoutParams.setMargins(l, t, r, b);

                mLayoutContent.setLayoutParams(layoutParams);

                // Rebuilds the mask matrix for the new layout before the preview starts.
                mIdcPhotoMask.updateSurfaceSize();
            }

            // Every open starts unzoomed.
            mZoomValue = 0;
            parameters.setZoom(mZoomValue);

            mCamera.setParameters(parameters);

            mCamera.setPreviewDisplay(mSurfaceHolder);

            // Registering this view is what feeds onPreviewFrame, and through it the mask, with
            // frames.
            mCamera.setPreviewCallback(this);

            mCamera.startPreview();

            // Index 0 counts as back and any other index as front; changeCamera reads this flag to
            // choose the opposite side.
            if (i == 0) {
                // 后置
                mIsFront = false;
            } else {
                mIsFront = true;
            }

            autoFocus();

        } catch (Exception e) {
            // Failures are only logged; the view keeps whatever camera state was reached before
            // the exception.
            System.out.println("-----IdcPhotoPanel------openCamreaError-----"
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    public void requestAutoFocus() {
        autoFocus();
    }

    /**
     * Keeps focusing continuously: after a success the next pass is scheduled 2000 ms later, after
     * a failure it is retried at once, until destory() removes the queued message.
     */
    Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean isFocusSuccess, Camera camera) {

            if (isFocusSuccess) {
                if (camera != null) {
                    isFocus = true;
                    mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 2000);
                }

            } else {
                if (camera != null) {
                    isFocus = false;
                    mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
                }
            }
        }
    };

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera with its preview callback cleared first, then stops the focus loop.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        destory();

        System.out.println("-----IdcPhotoPanel------surfaceDestroyed-----");
    }

    public boolean ismShowPreview() {
        return mShowPreview;
    }

    public void setmShowPreview(boolean mShowPreview) {
        this.mShowPreview = mShowPreview;
    }

    public boolean isChangeCameraSupported() {
        boolean isSupported = Camera.getNumberOfCameras() >= 2;
        return isSupported;
    }

    /**
     * Acts only with two or more cameras: releases the current one and opens the opposite facing,
     * and openCamrea updates mIsFront; exceptions are printed and ignored.
     */
    public void changeCamera() {
        try {
            if (Camera.getNumberOfCameras() >= 2) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;

                if (mIsFront) {
                    openCamrea(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else {
                    openCamrea(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }

                System.out.println("---changeCamera---" + mIsFront);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the folder is missing and cannot be created; otherwise it returns the
     * path even if writing failed, as write errors are only printed.
     */
    public String saveScreenshot() {
        System.out.println("----IdcPhotoPanel---savaScreenshot-----"
                + ensureSDCardAccess());

        String path = null;
        if (ensureSDCardAccess()) {
            Bitmap bmp = mIdcPhotoMask.getClipBitmap(mData);

            bmp = scaleBitmap(bmp, imageWidth, imageHeight);

            System.out.println("----IdcPhotoPanel---savaScreenshot-----||w:"
                    + bmp.getWidth() + "||h:" + bmp.getHeight());

            path = mScreenshootPath;
            File file = new File(path);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    private void destory() {
        mHandler.removeMessages(MSG_AUTO_FOCUS);
    }

    /**
     * Stretches the whole source to exactly the target size without keeping its aspect ratio.
     */
    private Bitmap scaleBitmap(Bitmap baseBitmap, int imageWidth2,
            int imageHeight2) {
        Bitmap bitmap = Bitmap.createBitmap(imageWidth2, imageHeight2,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(baseBitmap, new Rect(0, 0, baseBitmap.getWidth(),
                baseBitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight()), paint);
        return bitmap;
    }

    /**
     * True when the folder already exists or mkdirs creates it; no other location is tried.
     */
    private boolean ensureSDCardAccess() {
        File file = new File(mFileDir);
        if (file.exists()) {
            // 存在
            return true;
        } else {

            if (file.mkdirs()) {
                // 创建成功
                return true;
            } else {
                // 创建失败
                return false;
            }
        }
    }

    /**
     * Runs for each preview frame: keeps it for saveScreenshot and hands it to the mask with the
     * current facing flag.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        this.mData = data;

        if (mIdcPhotoMask != null) {
            mIdcPhotoMask.updatePreview(data, mWidth, mHeight, mIsFront);
        }
    }

    /**
     * Toggles torch mode and returns true only when it was just switched on; false covers no
     * camera, no flash feature, switching off, or any exception (including a null flash mode,
     * whose equals call throws), with a toast in the last two failure cases.
     */
    public boolean changeFlashStatus() {
        boolean isOpen = false;
        if (mCamera == null) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();

        PackageManager pm = getContext().getPackageManager();

        // 判断是否有闪光灯
        boolean hasFlash = false;
        PackageManager pckManager = pm;
        FeatureInfo[] fInfo = pckManager.getSystemAvailableFeatures();

        // Scans the system feature list for the camera-flash feature and stops at the first match.
        for (FeatureInfo f : fInfo) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { // 判断设备是否支持闪光灯
                hasFlash = true;
                System.out.println("## 闪光灯是否支持 ###########: true");
                break;
            }
        }

        if (!hasFlash) {
            Toast.makeText(getContext(), "闪光灯打开失败，请检查您的摄像头设置",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // 判断闪光灯当前状态
            try {

                if (parameters.getFlashMode()
                        .equals(Camera.Parameters.FLASH_MODE_TORCH)) {// 闪光灯当前是开的状态
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                } else { // 闪光灯当前是关的状态
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                    isOpen = true;
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "闪光灯打开失败，请检查您的摄像头设置",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            return isOpen;
        }
    }

}
