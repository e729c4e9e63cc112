/*
 * Runs a real-name check in two server requests with a face scan between them. Tapping confirm
 * sends the user's name, phone and ID number as request 2359. A successful response carries a
 * cert_token, which is stored in certTokenForId; then permissions are requested and the external
 * face detector is launched under DETECT_FACE_FORID. A passed scan hands its image path to a
 * worker thread, which rotates, scales, compresses and Base64-encodes the photo and sends it with
 * the stored token as encrypted request 2360. onPostHandle routes both responses, and the activity
 * finishes only when the final response reports success.
 */
package com.ixlavik.intelligenceportal.activity.realname;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//公安部CTID认证
public class RealnameCTIDActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout btn_left;
    private Button realname_confirm;
    private RequestSender http;
    private TextView textTitle;
    private TextView realname_name;
    private TextView realname_idnumber;
    private TextView realname_mobile;
    private TextView realname_tips;
    /**
     * Non-cancelable progress dialog for the photo upload; it is dismissed on a worker failure or
     * when any 2360 response arrives, while the inherited mPopupDialog covers request 2359.
     */
    private TransparentProgressDialog mPopupDialogNotCancelable;
    /**
     * Parsed from the 2359 response and read later by the upload thread, so it must be set before
     * the face scan returns.
     */
    private String certTokenForId;
    /**
     * Upper size bound in KB read by compressImage; it starts at 200, and requestrzResultForId
     * lowers it to 20, which the field then keeps.
     */
    int imgSize = 200;

    /**
     * Request code passed to the face detector and matched again in onActivityResult.
     */
    private static final int DETECT_FACE_FORID = 2101;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.realname_ctid);

        // Built before any request can be sent, because requestrzResultForId and onPostHandle act
        // on it only when it is non-null.
        initDialog();

        http = new RequestSender(this, mHandler);
        initView();

        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

    }

    /**
     * Writes photo as a JPEG to the file at booksIMG, lowering quality in steps of 10 from 100
     * until the encoded size is at most imgSize KB. Each trial is encoded into the in-memory
     * buffer only to measure it, and the chosen quality is then encoded a second time straight
     * into the file. IO errors are printed and not rethrown.
     */
    private void compressImage(Bitmap photo, String booksIMG) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            int options = 100;
            File bimg = new File(booksIMG);
            // Opening the stream creates or truncates the target file before any encoding happens.
            fos = new FileOutputStream(bimg);

            baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 逐步降低质量，直到大小不超过 imgSize KB
            while (baos.toByteArray().length / 1024 > imgSize && options >= 0) {
                baos.reset();
                photo.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options = options - 10;
            }
            // options ends 10 below the last quality measured, so the file is written at that
            // last measured quality. With a 20 KB limit, if 100 gives 30 KB and 90 gives 18 KB,
            // the file is written at 90. If even quality 0 is too large, it is written at 0. Size
            // is counted in whole KB, so 20.9 KB counts as 20 and passes.
            int jj = options == 100 ? 100 : options + 10;
            baos.reset();
            photo.compress(Bitmap.CompressFormat.JPEG, jj, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the read-only fields from the application singleton, with the ID number and mobile
     * passed through RealnameUtil before display. It shows the tips from config key
     * wholeCountry_tips, or an empty text when the key or its value is missing.
     */
    private void initView() {
        textTitle = (TextView) findViewById(R.id.text_title);
        realname_name = (TextView) findViewById(R.id.realname_name);
        realname_idnumber = (TextView) findViewById(R.id.realname_idnumber);
        realname_mobile = (TextView) findViewById(R.id.realname_mobile);
        realname_tips = (TextView) findViewById(R.id.realname_tips);

        realname_confirm = (Button) findViewById(R.id.realname_confirm);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);

        btn_left.setOnClickListener(this);

        realname_name.setText(IpApplication.getInstance()
                .getUserName());

        realname_idnumber.setText(RealnameUtil.getIdNumber(IpApplication.getInstance()
                .getIdNumber()));

        realname_mobile.setText(RealnameUtil.getMobile(IpApplication.getInstance()
                .getTelPhone()));

        realname_confirm.setOnClickListener(this);
        textTitle.setText("公安部CTID认证");

        String tipsStr = "";
        if (IpApplication.configMap.containsKey("wholeCountry_tips")
                && IpApplication.configMap
                .get("wholeCountry_tips").getValue() != null) {
            tipsStr = IpApplication.configMap
                    .get("wholeCountry_tips").getValue();
        }
        realname_tips.setText(tipsStr);


        // Below Android 4.4 a toast is shown and the activity finishes right after setup, before
        // the user can start the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(RealnameCTIDActivity.this, "不支持的设备！", Toast.LENGTH_SHORT).show();
            RealnameCTIDActivity.this.finish();
        }
    }

    /**
     * First step: the singleton's name, phone and ID go out as request 2359 with fixed mode and
     * appId values, and the inherited busy dialog stays up until onPostHandle dismisses it. The
     * empty-string prefix turns a null getter result into the text "null" rather than a null map
     * value.
     */
    private void sendAuth() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", "" + IpApplication.getInstance().getUserName());
        params.put("mobile", "" + IpApplication.getInstance().getTelPhone());
        params.put("idNumber", "" + IpApplication.getInstance().getIdNumber());
        params.put("mode", "66");
        params.put("appId", "YZTVerified");

        http.sendRequest(2359, params, false);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Only the back area and the confirm button register this listener; any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.realname_confirm:
                sendAuth();
                break;
        }
    }

    // 公安部CTID认证
    private void startGlobalRealNameCheckForId(String cert_token) {
        try {
            JSONObject json = new JSONObject(cert_token);
            certTokenForId = json.optString("cert_token");
            String[] permissions;
            // From Android Q on only the camera is requested; older versions also ask for external
            // storage read and write.
            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                permissions = new String[]{
                        "android.permission.CAMERA", // 相机
                };
            } else {
                permissions = new String[]{
                        "android.permission.CAMERA", // 相机
                        "android.permission.WRITE_EXTERNAL_STORAGE", // 存储空间
                        "android.permission.READ_EXTERNAL_STORAGE", // 存储空间
                };
            }
            AndPermission.with(RealnameCTIDActivity.this)
                    .permission(permissions)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, RequestExecutor requester) {
                            // The rationale step is passed through at once, so the system prompt
                            // appears without any explanation shown first.
                            requester.execute();
                        }
                    })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                // A false return means the detector refused to start; a started
                                // scan reports back later through onActivityResult with
                                // DETECT_FACE_FORID.
                                if (!DormenixInterface.startFaceDetect(RealnameCTIDActivity.this,
                                        RealnameCTIDActivity.DETECT_FACE_FORID)) {
                                    Toast.makeText(RealnameCTIDActivity.this, "系统监测到当前运行环境存在安全风险，无法使用该功能。",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            AndPermission.hasAlwaysDeniedPermission(RealnameCTIDActivity.this, permissions);
                            // The denied list is shown to the user, and nothing further runs until
                            // confirm is tapped again.
                            PermissionHelper.showDeniedPermissions(RealnameCTIDActivity.this, permissions);
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads success and msg from the 2360 response. Missing keys give false and an empty message,
     * and unparsable text is reported as a failure with a generic unknown-error message.
     */
    private void grobalRealnameCallback(String result) {
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.optBoolean("success");
            String msg = json.optString("msg");
            grobalRealnameCallback(success, msg);
        } catch (Exception e) {
            grobalRealnameCallback(false, "未知错误");
            e.printStackTrace();
        }
    }

    /**
     * Shows msg as a toast when it is non-empty and closes the activity only on success, so a
     * failed check leaves the screen open for another try.
     */
    private void grobalRealnameCallback(boolean success, String msg) {
        try {
            if (msg != null && !msg.equals("")) {
                Toast.makeText(RealnameCTIDActivity.this, String.valueOf(msg),
                        Toast.LENGTH_SHORT).show();
            }
            if (success) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK leads on to the upload; any other result for the face scan is reported as
        // cancelled or timed out.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DETECT_FACE_FORID:
                    // 公安部人脸实名
                    try {
                        // A value of 1 means the scan passed. Any other value, including the
                        // default 0 when the extra is missing, is reported as a failed liveness
                        // check.
                        int detectResultCode = data.getIntExtra("detectResultCode", 0);
                        data.getStringExtra("guid");
                        String imagePath = data.getStringExtra("imagePath");
                        if (detectResultCode == 1) {
                            requestrzResultForId(imagePath);
                        } else {
                            grobalRealnameCallback(false, "活体检测失败,请您重新尝试。");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case DETECT_FACE_FORID:
                    // 公安部人脸实名
                    try {
                        grobalRealnameCallback(false, "取消或识别超时");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * The upload dialog ignores back presses and outside taps, so it can only be closed by the
     * code paths that dismiss it.
     */
    private void initDialog() {
        mPopupDialogNotCancelable = new TransparentProgressDialog(this);

        mPopupDialogNotCancelable.setCancelable(false);
        mPopupDialogNotCancelable.setCanceledOnTouchOutside(false);
    }

    /**
     * Decodes the image, rotates it by its EXIF orientation, then scales it down so its width is
     * at most 600 times the screen density, never enlarging. For example, density 3.0 gives an
     * 1800 px target: a 3000 px wide photo is scaled by 0.6, while a 1200 px wide one keeps scale
     * 1. The width is measured after rotation.
     */
    private Bitmap matrixPic(String jltpsbImage) throws IOException {
        Bitmap bitmap = null;
        // A missing file throws out of matrixPic before compressImage starts, and the worker's
        // catch turns that into the failure toast.
        FileInputStream bstream = new FileInputStream(new File(jltpsbImage));
        bitmap = BitmapFactory.decodeStream(bstream);
        bstream.close();

        Matrix matrix = new Matrix();
        matrix.setRotate(ImageFileUtils.getExifRotation(new File(
                jltpsbImage)));
        // 创建新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; /* 屏幕宽度（像素） */
        int height = metric.heightPixels; /* 屏幕高度（像素） */
        float density = metric.density; /* 屏幕密度（0.75 / 1.0 / 1.5） */
        int densityDpi = metric.densityDpi; /* 屏幕密度DPI（120 / 160 / 240） */

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        float hopeWidth = 600 * density;
        float realScale = hopeWidth / imgWidth;
        if (!(realScale < 1)) {
            realScale = 1;
        }
        Matrix matrix1 = new Matrix();
        matrix1.postScale(realScale, realScale); //长和宽放大缩小的比例

        return Bitmap
                .createBitmap(bitmap, 0, 0, imgWidth, imgHeight,
                        matrix1, true);

    }

    /**
     * Shows the upload dialog, then on a new thread writes the face photo into
     * AppFileUtils.jltpsbImage as a rotated, scaled JPEG of at most 20 KB. It reads that file
     * back, Base64-encodes it and sends it with certTokenForId as encrypted request 2360. On
     * success the dialog stays up until onPostHandle receives the 2360 response.
     */
    private void requestrzResultForId(final String jltpsbImage) {
        if (mPopupDialogNotCancelable != null
                && !mPopupDialogNotCancelable.isShowing()) {
            mPopupDialogNotCancelable.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream bis = null;
                ByteArrayOutputStream baos = null;
                try {
                    // The directory is created first because the compressed file is opened for
                    // writing inside it.
                    File fileDir = new File(AppFileUtils.registerImageDir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    Map<String, String> params = new HashMap<String, String>();
                    baos = new ByteArrayOutputStream();
                    // Must be set before compressImage runs, since compressImage reads the limit
                    // from this field.
                    imgSize = 20;

                    System.gc();
                    Thread.sleep(10);
                    compressImage(
                            matrixPic(jltpsbImage),
                            AppFileUtils.jltpsbImage);

                    System.gc();
                    Thread.sleep(20);

                    // The compressed file is read back in 2048-byte chunks, so the encoded bytes
                    // are exactly what was written to disk.
                    bis = new FileInputStream(new File(
                            AppFileUtils.jltpsbImage));
                    byte[] isbytes = new byte[2048];
                    int isi = -1;
                    while ((isi = bis.read(isbytes, 0, isbytes.length)) != -1) {
                        baos.write(isbytes, 0, isi);
                    }

                    System.gc();
                    // funcId carries the Base64 text of the whole compressed JPEG.
                    String funcId = Base64Util.encode(baos
                            .toByteArray());
                    baos.reset();
                    System.gc();
                    Thread.sleep(10);

                    params.put("cert_token", certTokenForId);
                    params.put("funcId", funcId);
                    http.sendEncryptedRequest(2360,
                            params);
                } catch (Exception e) {
                    // Toasts and dialogs must be handled on the UI thread, so the worker posts its
                    // failure handling there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RealnameCTIDActivity.this, "人脸识别失败", Toast.LENGTH_SHORT).show();
                            if (mPopupDialogNotCancelable != null
                                    && mPopupDialogNotCancelable.isShowing()) {
                                mPopupDialogNotCancelable.dismiss();
                            }
                        }
                    });
                    e.printStackTrace();
                } finally {
                    if (bis != null)
                        try {
                            bis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    if (baos != null)
                        try {
                            baos.flush();
                            baos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }

            }
        }).start();
    }

    /**
     * Dismisses the busy dialog on every response, but the upload dialog only for 2360, because no
     * upload is running when 2359 returns. A successful 2359 moves on to permissions and the face
     * scan, and a successful 2360 moves on to the final result. A failure of either goes to
     * RealnameUtil.showNetworkError.
     */
    @Override
    public void onPostHandle(int requestCode, Object response, boolean isSuccess,
                             int errorId, String errorMessage) {
        super.onPostHandle(requestCode, response, isSuccess, errorId,
                errorMessage);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (requestCode == 2360 && mPopupDialogNotCancelable != null
                && mPopupDialogNotCancelable.isShowing()) {
            mPopupDialogNotCancelable.dismiss();
        }
        if (isSuccess) {
            switch (requestCode) {
                case 2359:
                    //公安部实名接口返回
                    startGlobalRealNameCheckForId(response.toString());
                    break;

                case 2360:
                    //CTID实名结果返回（人脸识别后，结果提交到公安部）
                    grobalRealnameCallback(response.toString());
                    break;

                default:
                    break;
            }
        } else {
            RealnameUtil.showNetworkError(RealnameCTIDActivity.this, errorId, errorMessage);
        }
    }
}
