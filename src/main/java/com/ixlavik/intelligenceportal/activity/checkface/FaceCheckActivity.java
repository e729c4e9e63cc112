/*
 * Handles an incoming face-verification link and returns the verification result to the calling
 * app through a callback scheme. init takes the link from the intent or from the URI stashed in
 * IpApplication, then either stashes it and opens another screen, or starts verification.
 * startFaceCheck sends request 2362 with the link's parameters. The reply (routed through
 * onPostHandle) supplies cert_token, triggers the permission request and face detection, and the
 * captured image from onActivityResult is shrunk, Base64-encoded and sent as request 2363. Every
 * outcome that reaches grobalRealnameCallback is sent as JSON to callbackScheme before the
 * activity finishes, so startFaceCheck must run first for a reply to be sent.
 */
package com.ixlavik.intelligenceportal.activity.checkface;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.DormenixInterface;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceCheckActivity extends BaseActivity {
    /**
     * Created with this activity's handler; replies to both requests come back through
     * onPostHandle, told apart by message id.
     */
    private RequestSender http;
    /**
     * Request code given to the face detector and matched in onActivityResult.
     */
    private static final int DETECT_FACE_FORID = 2102;
    /**
     * Set from the 2362 reply and sent with the image in request 2363; null until that reply
     * arrives.
     */
    private String certTokenForId;
    /**
     * Progress dialog shown while a request or image upload runs; onPostHandle or the upload's
     * error path dismisses it.
     */
    private TransparentProgressDialog mPopupDialogNotCancelable;
    /**
     * The incoming link; init may replace it with the URI stashed in the application.
     */
    Uri fileUri = null;
    /**
     * Lowered to 20 by requestrzResultForId before its compressImage call and not restored
     * afterwards.
     */
    int imgSize = 200;	// 图片允许最大空间   单位：KB

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before init, because init can send request 2362 immediately.
        http = new RequestSender(this,mHandler);
        fileUri = this.getIntent().getData();
        // 获取外部传入的数据，格式如 scheme://host/path?authkey=xxx&businessdata=xxx&callbackscheme=xxx
        initDialog();
        // initDialog runs first because startFaceCheck shows the dialog.
        init();
    }


    /**
     * Taken from the link's callbackscheme parameter; while null, grobalRealnameCallback only
     * finishes the activity.
     */
    private String callbackScheme = null;

    private void initDialog() {
        mPopupDialogNotCancelable = new TransparentProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending.
        mPopupDialogNotCancelable.setCancelable(false);
        mPopupDialogNotCancelable.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        mPopupDialogNotCancelable.setCanceledOnTouchOutside(false);
    }

    /***
     * 压缩图片
     *
     * @param bitmap  --- 压缩图片
     * @param outPath  --- 存储地址
     */
    private void compressImage(Bitmap bitmap, String outPath) {
        // If the output file cannot be opened, nothing is written and the method returns.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(outPath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)

        // Steps quality down by 10 until the JPEG fits; e.g. a 50 KB result at quality 100 with
        // imgSize 20 is retried at 90, 80 and so on, stopping below 20 KB or at quality 0.
        while (baos.toByteArray().length / 1024 > imgSize && options > 0) { // 循环判断如果压缩后图片是否大于imgSize,大于继续压缩
            options -= 10;// 图片质量每次减少10
            baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 将压缩的options%质量的图片存放到baos中
        }
        // Keeps the quality within the 0 to 100 range that compress accepts.
        if (options < 0) options = 0;
        // The trial bytes are discarded; the bitmap is encoded again at the chosen quality
        // straight into the file.
        baos.reset(); // 重置baos即清空baos

        bitmap.compress(Bitmap.CompressFormat.JPEG, options, out); // 把压缩后的图片写入输出文件
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }


    private void init() {
        // Records whether the intent had no link, meaning the URI must come from the application
        // holder.
        boolean isStartAction = false;
        if (fileUri == null) {
            isStartAction = true;
            fileUri = IpApplication.getInstance().getFaceCheckFileUri();
            // Clears the stash so a stored URI is used by one start only.
            IpApplication.getInstance().setFaceCheckFileUri(null);
        }
        // With no URI from either source, nothing is started.
        if (fileUri != null) {
            if (getBaseActivity() != null) {
                // A start without intent data, while the main or login screen is alive, begins
                // verification here.
                if (isStartAction) {
                    startFaceCheck(fileUri);
                } else {
                    // A fresh link while the app is running is stashed, and NewMainActivity is
                    // opened; the URI waits until a start without data reads it.
                    IpApplication.getInstance().setFaceCheckFileUri(fileUri);
                    startActivity(new Intent(FaceCheckActivity.this, NewMainActivity.class));
                    finish();
                }
            } else {
                // With no main or login screen alive, the URI is stashed and also passed as the
                // extra "facecheckurl" to LeaderLoginPreActivity.
                IpApplication.getInstance().setFaceCheckFileUri(fileUri);
                Intent intent = new Intent(FaceCheckActivity.this, LeaderLoginPreActivity.class);
                intent.putExtra("facecheckurl", fileUri.toString());
                startActivity(intent);
                finish();
            }

        }
    }

    /***
     * 查找当前存活的首页或登录页面，没有则返回null
     */
    private Class getBaseActivity() {
        // First pass scans the app's activity list from newest to oldest for a live
        // NewMainActivity or LoginActivity.
        Class class1 = null;
        for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
            Activity activity = IpApplication.getInstance().getActivityList().get(i);
            if ((activity instanceof NewMainActivity) && !activity.isFinishing()) {
                class1 = activity.getClass();
                break;
            } else if ((activity instanceof LoginActivity) && !activity.isFinishing()) {
                class1 = activity.getClass();
                break;
            }
        }
        ActivityManager manager = (ActivityManager) IpApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
        // Second pass checks the top activity of each running task; a match here overrides the
        // first pass, and null means neither pass matched.
        for (int i = 0; i < runningTaskInfos.size(); i++) {
            ComponentName cn = manager.getRunningTasks(Integer.MAX_VALUE).get(i).topActivity;
            if (cn.getClassName().equals(LoginActivity.class.getName())) {
                class1 = LoginActivity.class;
                break;
            } else if (cn.getClassName().equals(NewMainActivity.class.getName())) {
                class1 = NewMainActivity.class;
                break;
            }
        }
        return class1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 人脸检测结果回调
            if (requestCode == DETECT_FACE_FORID) {
                try {
                    // A missing extra defaults to 0, which counts as failure; only 1 proceeds to
                    // upload.
                    int detectResultCode = data.getIntExtra("detectResultCode", 0);
                    String guid = data.getStringExtra("guid");
                    String imagePath = data.getStringExtra("imagePath");
                    if (detectResultCode == 1) {
                        requestrzResultForId(imagePath);
                    } else {
                        grobalRealnameCallback(false,"活体检测失败,请您重新尝试。", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any non-OK result for the detector, such as a back press, is reported to the caller
            // as cancelled or timed out.
            if (requestCode == DETECT_FACE_FORID) {// 为了处理用户点击了手机的返回按钮
                try {
                    grobalRealnameCallback(false,"取消或识别超时", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * bitmap 转换
     *
     * @param filestr
     */
    private Bitmap matrixPic(String filestr) throws IOException {
        // Decodes the file, rotates it by its EXIF angle, then shrinks it so its width is at most
        // density times 600 pixels.
        FileInputStream fis = new FileInputStream(new File(filestr));
        Bitmap bitmapValues = BitmapFactory.decodeStream(fis);
        fis.close();
        Matrix matrix = new Matrix();
        matrix.setRotate(ImageFileUtils.getExifRotation(new File(filestr)));
        bitmapValues = Bitmap.createBitmap(bitmapValues, 0, 0, bitmapValues.getWidth(), bitmapValues.getHeight(), matrix, true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        // 定义预转换成的图片的宽度
        float newWidth = density * 600;

        // 获得图片的宽高
        int bmpWidth = bitmapValues.getWidth();
        int bmpHeight = bitmapValues.getHeight();

        // 计算缩放比例
        float scaleWidth = newWidth / bmpWidth;
        float scale = 1;
        // The scale never enlarges; e.g. with density 3 the limit is 1800 px, so a 4000-px-wide
        // image scales by 0.45 and a 1000-px one stays as is.
        if (scaleWidth >= 1) {
            scale = 1;
        } else if (scaleWidth < 1) {
            scale = scaleWidth;
        }

        // 取得想要缩放的matrix参数
        matrix = new Matrix();
        matrix.postScale(scale, scale);

        // 得到新的图片
        bitmapValues = Bitmap.createBitmap(bitmapValues, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return bitmapValues;
    }


    /**
     * 人脸识别认证结果回调  后台执行
     *
     * @param imagePath
     */
    private void requestrzResultForId(final String imagePath) {
        // Shown on the UI thread before the worker starts; the 2363 reply in onPostHandle or the
        // catch block below dismisses it.
        if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()) {
            mPopupDialogNotCancelable.show();
        }
        // Decoding, compressing and encoding run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream bis = null;
                ByteArrayOutputStream baos = null;
                try {
                    // Creates AppFileUtils.registerImageDir if it is absent.
                    File dir = new File(AppFileUtils.registerImageDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    Map<String, String> requestMap = new HashMap<String, String>();
                    baos = new ByteArrayOutputStream();
                    // Targets about 20 KB for the uploaded image.
                    imgSize = 20;
                    System.gc();
                    Thread.sleep(10);
                    Bitmap tempBitmap = matrixPic(imagePath);
                    String temp = AppFileUtils.jltpsbImage;

                    compressImage(tempBitmap, temp);
                    System.gc();
                    Thread.sleep(20);

                    // Reads the compressed file back in 2048-byte chunks to get the bytes for
                    // Base64.
                    bis = new FileInputStream(new File(temp));
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = bis.read(buffer, 0, 2048)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    System.gc();
                    String base64 = Base64Util.encode(baos.toByteArray());
                    baos.reset();
                    System.gc();
                    Thread.sleep(10);

                    // The cert_token from the 2362 reply links this image to that session; the
                    // encoded image goes under the key "funcId".
                    requestMap.put("cert_token", certTokenForId);
                    requestMap.put("funcId", base64);
                    // The reply arrives in onPostHandle as message 2363.
                    http.sendEncryptedRequest(2363, requestMap);

                } catch (final Exception e) {
                    // Failures here show a toast and dismiss the dialog but send no callback, so
                    // the activity stays open.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceCheckActivity.this, "人脸识别失败", Toast.LENGTH_SHORT).show();
                            if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                                mPopupDialogNotCancelable.dismiss();
                            }
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // Streams are closed on success and on failure alike.
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (baos != null) {
                        try {
                            baos.flush();
                            baos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * 根据传过来的参数进行人脸识别
     *
     * @param data
     */
    private void startFaceCheck(Uri data) {
        try {
            // getQueryParameter gives null for a parameter missing from the link; such nulls are
            // sent as they are.
            String authKey = data.getQueryParameter("authkey");
            String businessData = data.getQueryParameter("businessdata");
            callbackScheme = data.getQueryParameter("callbackscheme");
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("authKey", authKey);
            requestMap.put("businessData", businessData);
            // The reply is handled by case 2362 in onPostHandle, which calls
            // startGlobalRealNameCheckForId.
            http.sendEncryptedRequest(2362, requestMap);
            if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()) {
                mPopupDialogNotCancelable.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 人脸识别
     *
     * @param result
     */
    private void startGlobalRealNameCheckForId(String result) {
        try {
            // optString returns an empty string if cert_token is absent.
            JSONObject object = new JSONObject(result);
            certTokenForId = object.optString("cert_token");

            //开始进行人脸识别
            String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE} : new String[]{
                    Manifest.permission.CAMERA};
            // Below Android Q, storage permissions are requested along with the camera; from Q on,
            // only the camera.
            AndPermission.with(this).permission(permissions).rationale(new Rationale() {
                @Override
                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                    // The rationale step proceeds straight to the system request without showing
                    // anything.
                    executor.execute();
                }
            }).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    try {
                        // When startFaceDetect returns false, only a toast is shown; otherwise the
                        // result returns through onActivityResult with DETECT_FACE_FORID.
                        if (!DormenixInterface.startFaceDetect(FaceCheckActivity.this, DETECT_FACE_FORID)) {
                            Toast.makeText(FaceCheckActivity.this, "系统监测到当前运行环境存在安全风险，无法使用该功能。", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    AndPermission.hasAlwaysDeniedPermission(FaceCheckActivity.this, permissions);
                    // Denial lists the denied permissions to the user; no callback is sent to the
                    // caller.
                    PermissionHelper.showDeniedPermissions(FaceCheckActivity.this, permissions);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 内外广联动人脸识别回调信息
     *
     * @param success
     * @param message
     * @param data
     */
    private void grobalRealnameCallback(boolean success, String message, String data) {
        try {
            JSONObject object = new JSONObject();
            // success and msg are stored as strings, e.g. "false" rather than a JSON boolean.
            object.put("success", String.valueOf(success));
            object.put("msg", String.valueOf(message));
            object.put("data", data);

            // 通过回调scheme把人脸识别结果以JSON格式返回给调用方
            if (callbackScheme != null){
                String resultUrl = callbackScheme+"://livingCertificationResult?"+ "&businessData=" + URLEncoder.encode(object.toString(),"utf-8");
                Intent intent = new Intent();
                intent.setData(Uri.parse(resultUrl));

                // Needed because the start goes through the application context rather than an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(0x00400000);
                getApplication().startActivity(intent);
            }

            // The activity finishes whether or not a callback scheme was set.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 返回消息
     */
    @Override
    public void onPostHandle(int msgid, Object result, boolean isok, int code, String msg) {
        super.onPostHandle(msgid, result, isok, code, msg);
        // The dialog is dismissed for every reply before dispatching on the message id.
        if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
            mPopupDialogNotCancelable.dismiss();
        }
        if (isok) {
            switch (msgid) {
                case 2362:
                    // The 2362 result is passed as a string and parsed as JSON there.
                    startGlobalRealNameCheckForId(result.toString());
                    break;
                case 2363:
                    // 检测成功
                    JSONObject json;
                    try {
                        // The 2363 result must be a JSONObject; its data field is forwarded, and a
                        // failed cast is only logged, leaving the activity open.
                        json = (JSONObject) result;
                        grobalRealnameCallback(true, "请求成功", json.optString("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            switch (msgid) {
                case 2362:
                    // The server's message is sent to the caller when present, otherwise "网络异常!".
                    if (msg != null && !msg.equals("")) {
                        grobalRealnameCallback(false, msg, "");
                    } else {
                        grobalRealnameCallback(false, "网络异常!", "");
                    }
                    break;

                case 2363:
                    // Same handling as 2362: the server's message if non-empty, otherwise "网络异常!",
                    // and the activity finishes.
                    if (msg != null && !msg.equals("")) {
                        grobalRealnameCallback(false, msg, "");
                    } else {
                        grobalRealnameCallback(false, "网络异常!", "");
                    }
                    break;
            }
        }
    }
}
