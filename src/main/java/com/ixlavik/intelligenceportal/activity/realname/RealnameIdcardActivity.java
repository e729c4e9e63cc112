/*
 * Runs ID-card real-name verification: once camera permission is granted it launches an ID-card
 * scanner, fills the form from the scanner's JSON result, and uploads the fields plus
 * Base64-encoded face and card images as request 2343. If that upload fails with code 9, it
 * fetches a token (2357), launches face detection, compresses and uploads the captured face
 * (2358), and on success repeats the 2343 upload. Every server reply lands in onPostHandle, which
 * dispatches on the numeric id passed to sendEncryptedRequest. Scanned values and image paths are
 * kept in fields, so a front scan and a back scan from separate scanner runs are combined, and
 * certTokenForId carries the 2357 token into the 2358 request.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.DormenixInterface;
import com.ixlavik.intelligenceportal_extends.ScanInterface;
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

/**
 * 实名认证-身份证
 * 
 */
public class RealnameIdcardActivity extends BaseActivity implements View.OnClickListener{
    private EditText realnameidcard_name,realnameidcard_idnumber;
    private TextView realnameidcard_sex,realnameidcard_national,realnameidcard_birthday,realnameidcard_address
    ,realnameidcard_issueauthority,realnameidcard_validity;
    private Button realnameidcard_confirm;
    private ImageView realnameidcard_frontimg,realnameidcard_backimg;
    private RelativeLayout realnameidcard_rescan;
    private RelativeLayout btn_left;
    private TextView text_title;
    /**
     * Size limit in KB that compressImage steps JPEG quality down to meet; requestrzResultForId
     * sets it to 20 before compressing, and it stays 20 afterwards.
     */
    int imgSize = 200;
    /**
     * Scanned card values, empty until a scan fills them; a failed scan checks name and
     * issueauthority here to decide whether the page still has anything to submit.
     */
    String name = "",sex="",national="",birthday="",address="",id="",issueauthority="",validity="";
    /**
     * File paths reported by the scanner; avatarPath and the two trimmed card images are
     * Base64-encoded into the 2343 upload, and an empty path encodes as an empty string.
     */
    String idShotsPath="",avatarPath="",trimImagePath_front="",trimImagePath_back="";
    private RequestSender http;
    /**
     * Request code for the face-detection activity; its result is handled in the second branch of
     * onActivityResult.
     */
    private static final int DETECT_FACE_FORID = 2102;
    /**
     * Loading dialog that back and outside taps cannot close, shown while the face image is
     * compressed and sent as 2358; only the 2358 reply or the thread's failure path dismisses it.
     */
    private TransparentProgressDialog mPopupDialogNotCancelable;
    /**
     * Set by startGlobalRealNameCheckForId from the 2357 reply and read later by the background
     * thread that sends 2358.
     */
    private String certTokenForId;
    public static final int REQUEST_QRSCAN = 1111;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_idcard);
        initDialog();
        // Replies to each sendEncryptedRequest call in this class come back to onPostHandle,
        // matched by the numeric id passed with the request.
        http = new RequestSender(this,mHandler);
        initView();
        
    }
    private void initDialog(){
        mPopupDialogNotCancelable = new TransparentProgressDialog(this);
        mPopupDialogNotCancelable.setCancelable(false);
        mPopupDialogNotCancelable.setCanceledOnTouchOutside(false);
    }
    private void initView() {
        realnameidcard_name = (EditText)findViewById(R.id.realnameidcard_name);
        realnameidcard_sex  = (TextView) findViewById(R.id.realnameidcard_sex);
        realnameidcard_national = (TextView) findViewById(R.id.realnameidcard_national);
        realnameidcard_birthday = (TextView) findViewById(R.id.realnameidcard_birthday);
        realnameidcard_address = (TextView) findViewById(R.id.realnameidcard_address);
        realnameidcard_idnumber = (EditText)findViewById(R.id.realnameidcard_idnumber);
        realnameidcard_issueauthority = (TextView) findViewById(R.id.realnameidcard_issueauthority);
        realnameidcard_validity = (TextView)findViewById(R.id.realnameidcard_validity);
        realnameidcard_confirm = (Button)findViewById(R.id.realnameidcard_confirm);
        realnameidcard_frontimg = (ImageView)findViewById(R.id.realnameidcard_frontimg);
        realnameidcard_backimg = (ImageView)findViewById(R.id.realnameidcard_backimg);
        realnameidcard_rescan = (RelativeLayout)findViewById(R.id.realnameidcard_rescan);
        btn_left =(RelativeLayout) findViewById(R.id.btn_left);
        realnameidcard_confirm.setOnClickListener(this);
        realnameidcard_rescan.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        text_title = findViewById(R.id.text_title);
        text_title.setText("身份证认证");

        String[] permissions;
        // From Android 10 (Q) only the camera is requested; older versions also ask for external
        // storage read and write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			permissions=new String[]{"android.permission.CAMERA"};
		}else {
			permissions=new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
		}
        AndPermission.with(this).permission(permissions).rationale(new Rationale(){
            @Override
            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                executor.execute();
            }
        }).onGranted(new Action(){
            @Override
            public void onAction(List<String> permissions) {
                // Scanning starts immediately on grant, with mode 3; the rescan button passes 2
                // instead, and both results return under REQUEST_QRSCAN.
                ScanInterface.startIdcardScan(RealnameIdcardActivity.this, 3, REQUEST_QRSCAN);
            }
        }).onDenied(new Action(){
            @Override
            public void onAction(List<String> permissions) {
                AndPermission.hasAlwaysDeniedPermission(RealnameIdcardActivity.this, permissions);
                PermissionHelper.showDeniedPermissions(RealnameIdcardActivity.this, permissions);
                // The page closes on denial because it has no way to obtain card data without the
                // scanner.
                finish();
            }}
        ).start();
        
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the analytics tracker before it is handled.
        Tracker.onClick(v);
        if(v.getId() == R.id.realnameidcard_confirm){
           // Confirm always submits directly; the liveness chain starts only if this upload fails
           // with code 9.
           requestUploadIdcard();
        }else if (v.getId() == R.id.realnameidcard_rescan) {
            ScanInterface.startIdcardScan(this, 2, REQUEST_QRSCAN);
        }else if(v.getId()==R.id.btn_left) {
            finish();
        }
    }
//上传扫描结果
    private void requestUploadIdcard() {
        // Proceeds only when mPopupDialog exists and is not showing, so taps while a request is
        // outstanding send nothing; grobalRealnameCallback dismisses it before calling here again.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
            // Name and ID number are read from the editable fields, so user corrections are sent,
            // while the other values are the ones last stored by a scan.
            String name = realnameidcard_name.getText().toString();
            String idnumber = realnameidcard_idnumber.getText().toString();

            Map<String,String> map = new HashMap<String,String>();
            map.put("name", String.valueOf(name));
            map.put("idNumber", String.valueOf(idnumber));
            map.put("issueauthority", ""+issueauthority);//签发机关  
            map.put("sex", ""+sex);//性别  
            map.put("national", ""+national);//民族 
            map.put("birthday", ""+birthday);		//生日      
            map.put("address", ""+address);//地址      
            map.put("validity", ""+validity);//有效期限      
            // getBase64String returns an empty string when a file cannot be read, so each image
            // key is still present even without a usable image.
            map.put("headimg", ""+getBase64String(avatarPath));//头像 
            map.put("frontcompleteimg", ""+getBase64String(trimImagePath_front));//身份证正面 
            map.put("backcompleteimg", ""+getBase64String(trimImagePath_back));//身份证反面 
            http.sendEncryptedRequest(2343, map);
        }
    }
    /**
     * Reads the whole file into memory through a 2 KB buffer and Base64-encodes it; any exception
     * while opening or reading leaves the result as an empty string.
     */
    private String getBase64String(String path){
        File imagefiles = new File(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = null;
        String base64string = "";
        try {
             System.gc();
             in = new FileInputStream(path);
                byte[] buff = new byte[2 * 1024];
                int offset = 0;
                // read returns -1 at end of file, and each pass writes only the offset bytes
                // actually read.
                while ((offset = in.read(buff, 0, buff.length)) != -1) {
                    out.write(buff, 0, offset);
                }
                out.flush();
                byte[] data = out.toByteArray();
                base64string = Base64Util.encode(data);
                data = null;
                System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When opening failed, in is still null, and the catch here absorbs the error from
            // closing it so the empty result is still returned.
            try {
                in.close();
                in = null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                out.flush();
                out.close();
                out = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return base64string;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_QRSCAN) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its result as a JSON string under the scanresult extra.
                String strinfo = data.getStringExtra("scanresult");
                try {
                    JSONObject json = new JSONObject(strinfo);
                    // These locals shadow the fields and decide which side of the card the result
                    // describes: name for the front, issueauthority for the back.
                    String name = json.optString("name");
                    String issueauthority = json.optString("issueauthority");
                    // Paths are replaced only when the new value is non-empty, so scanning the
                    // other side keeps the earlier paths.
                    if (!json.optString("idShotsPath").equals("")) {
                        idShotsPath = json.optString("idShotsPath");
                    }
                    if (!json.optString("avatarPath").equals("")) {
                        avatarPath = json.optString("avatarPath");
                    }
                    // Front side: name, sex, ethnicity, birthday, address, ID number and front
                    // image are replaced; a front scan followed by a back scan leaves the front
                    // values in place.
                    if (name != null && !name.equals("")) {
                        this.name = json.optString("name");  
                        this.sex = json.optString("sex");  
                        this.national = json.optString("national");  
                        this.birthday = json.optString("birthday"); 
                        this.address = json.optString("address");    
                        this.id = json.optString("id");  

                        this.realnameidcard_name.setText(this.name+"");
                        // Moves the cursor to the end of the filled text so further edits append.
                        this.realnameidcard_name.setSelection((this.name+"").length());
                        this.realnameidcard_sex.setText(sex+"");
                        this.realnameidcard_national.setText(national+"");
                        this.realnameidcard_birthday.setText(birthday+"");
                        this.realnameidcard_address.setText(address+"");
                        this.realnameidcard_idnumber.setText(id+"");
                        this.realnameidcard_idnumber.setSelection((id+"").length());
                        this.trimImagePath_front = json.optString("trimImagePath_front");
                        Bitmap bm = BitmapFactory.decodeFile(this.trimImagePath_front);
                        this.realnameidcard_frontimg.setImageBitmap(bm);
                    }
                    // Back side: only issuing authority, validity and the back image change,
                    // leaving any front data from an earlier run intact.
                    if (issueauthority != null && !issueauthority.equals("")) {
                        this.trimImagePath_back = json.optString("trimImagePath_back");
                        this.issueauthority = json.optString("issueauthority");  
                        this.validity = json.optString("validity");  
                        
                        this.realnameidcard_issueauthority.setText(issueauthority+"");
                        this.realnameidcard_validity.setText(validity+"");
                        Bitmap bm = BitmapFactory.decodeFile(this.trimImagePath_back);
                        this.realnameidcard_backimg.setImageBitmap(bm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
                // Here name and issueauthority are the fields; the page closes only if either card
                // side is still missing, so a failed rescan after both sides were read keeps the
                // form.
                if (name == null || name.equals("") || issueauthority == null || issueauthority.equals("")) {
                    finish();
                }
            }
        } else if (requestCode == DETECT_FACE_FORID) {//进行活体认证
            if (resultCode == RESULT_OK) {
                try {
                    // Only detectResultCode 1 counts as a pass; any other value, including the
                    // default 0 when the extra is missing, is reported as a failure.
                    int resultCode1 = data.getIntExtra("detectResultCode", 0);
                    String guid = data.getStringExtra("guid");
                    String imagepath = data.getStringExtra("imagePath");
                    if (resultCode1 == 1) {
                        requestrzResultForId(imagepath);

                    } else {
                        grobalRealnameCallback(false, "活体检测失败,请您重新尝试。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A non-OK result from face detection covers both cancellation and timeout.
                    grobalRealnameCallback(false, "取消或识别超时");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the blocking dialog on the UI thread, then does the image work and the request on a
     * new thread so decoding and encoding stay off the UI thread.
     */
    private void requestrzResultForId(final String imagepath) {
        if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()) {
            mPopupDialogNotCancelable.show();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileInputStream in = null;
                ByteArrayOutputStream out = null;
                try {
                    File file1 = new File(AppFileUtils.registerImageDir);
                    // The register image directory must exist before compressImage writes the
                    // output file.
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    out = new ByteArrayOutputStream();
                    // Sets the 20 KB target that compressImage reads through the shared field.
                    imgSize = 20;
                    System.gc();
                    Thread.sleep(10);
                    // matrixPic returns an upright bitmap scaled to the width cap, compressImage
                    // writes it to jltpsbImage, and the file is then read back for encoding.
                    compressImage(matrixPic(imagepath), AppFileUtils.jltpsbImage);
                    System.gc();
                    Thread.sleep(20);
                    File file12 = new File(AppFileUtils.jltpsbImage);
                    in = new FileInputStream(file12);
                    byte[] buff = new byte[2 * 1024];
                    int offset = 0;
                    while ((offset = in.read(buff, 0, buff.length)) != -1) {
                        out.write(buff, 0, offset);
                    }
                    System.gc();
                    String base64string = Base64Util.encode(out.toByteArray());
                    out.reset();
                    System.gc();
                    Thread.sleep(10);
                    // The face image travels under the key funcId, alongside the token from the
                    // 2357 reply; the 2358 reply dismisses the dialog in onPostHandle.
                    map.put("cert_token", certTokenForId);
                    map.put("funcId", base64string);
                    http.sendEncryptedRequest(2358, map);
                } catch (Exception e) {
                    // Because no request was sent, the failure toast and the dialog dismissal must
                    // happen here, posted to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(RealnameIdcardActivity.this, "人脸识别失败", Toast.LENGTH_SHORT).show();
                            if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                                mPopupDialogNotCancelable.dismiss();
                            }
                        }
                    });

                    e.printStackTrace();
                } finally {
                    if (null != in) {
                        try {
                            in.close();
                            in = null;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (null != out) {
                        try {
                            out.flush();
                            out.close();
                            out = null;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * 压缩图片
     */
    private void compressImage(Bitmap image, String outpath) {
        // If the output file cannot be opened, the method returns without writing anything.
        FileOutputStream outStream1;
        try {
            outStream1 = new FileOutputStream(new File(outpath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // This first pass at quality 100 goes to memory only, to measure the encoded size.
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The size check reads imgSize as a limit in KB, stepping quality down by 10 until the
        // output fits or quality reaches 0. The write below uses the quality that passed. With
        // imgSize 20, if quality 80 first gives 20 KB or less, the file is written at 80.
        while (((baos.toByteArray().length) / 1024 > imgSize) && (options > 0)) {
            options -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // If no quality fits the limit, options leaves the loop at 0, the lowest valid JPEG
        // quality; the clamp below keeps it there.
        if (options < 0) {
            options = 0;
        }
        baos.reset();
        // The chosen quality is encoded a second time straight into the file; the measured bytes
        // in baos are not written.
        image.compress(Bitmap.CompressFormat.JPEG, options, outStream1);
        try {
            outStream1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        baos = null;
    }

    /**
     * Decodes the image, rotates it by its EXIF orientation so it is upright, then scales it so
     * its width is at most density × 600 pixels.
     */
    private Bitmap matrixPic(String imgPath) throws IOException {
        FileInputStream is = new FileInputStream(new File(imgPath));
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        Matrix matrix = new Matrix();
        matrix.setRotate(ImageFileUtils.getExifRotation(new File(imgPath)));
        Bitmap scaleBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // 判断比例
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 屏幕宽
        int screenHeight = dm.heightPixels;// 屏幕高
        float density = dm.density;// 一个独立像素对应真实像素的比例
        int densityDpi = dm.densityDpi;// 每一英寸所拥有的实际像素点

        int width = scaleBm.getWidth();
        int height = scaleBm.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix2 = new Matrix();
        // 计算缩放比例
        float scaleWidht = density * 600;
        float sx = scaleWidht / width;
        // Images already narrower than the cap get sx = 1, so they are never enlarged.
        if (!(sx < 1)) {
            sx = 1;
        }
        // The same factor on both axes keeps the aspect ratio.
        float sy = sx;
        // 缩放图片动作
        matrix2.postScale(sx, sy);

        Bitmap bitmap_new = Bitmap.createBitmap(scaleBm, 0, 0, width, height, matrix2, true);
        return bitmap_new;
    }

    
    //身份证识别后，启动活体检测
    private void startGlobalRealNameCheckForId(String requestParam) {
        try {
            JSONObject json = new JSONObject(requestParam);
            // The 2357 reply is parsed as JSON, and its cert_token is kept for the 2358 upload
            // once face detection returns.
            this.certTokenForId = json.optString("cert_token");
            
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    			permissions=new String[]{"android.permission.CAMERA"};
            }else {
    			permissions=new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    		}
            AndPermission.with(this).permission(permissions).rationale(new Rationale(){
                @Override
                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                    executor.execute();
                }
            }).onGranted(new Action(){
                @Override
                public void onAction(List<String> permissions) {
    				try {
    					// A false return means face detection did not start, and the user only
    					// sees the toast; otherwise the result returns under DETECT_FACE_FORID.
    					if (!DormenixInterface.startFaceDetect(RealnameIdcardActivity.this, DETECT_FACE_FORID)) {
    						Toast.makeText(RealnameIdcardActivity.this, "系统监测到当前运行环境存在安全风险，无法使用该功能。", Toast.LENGTH_SHORT).show();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
                }
            }).onDenied(new Action(){
                @Override
                public void onAction(List<String> permissions) {
                    // Unlike the first permission request, denial here does not close the page, so
                    // the scanned data stays on screen.
                    AndPermission.hasAlwaysDeniedPermission(RealnameIdcardActivity.this, permissions);
                    PermissionHelper.showDeniedPermissions(RealnameIdcardActivity.this, permissions);
                }}
            ).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //活体检测后，我们自己的接口
    private void requestrzResult(String cert_token) {
        // Sends the token as request 2327; a successful reply goes through grobalRealnameCallback,
        // which repeats the ID-card upload.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cert_token", cert_token);
        http.sendEncryptedRequest(2327, map);

        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    private void grobalRealnameCallback(final boolean success, final String message) {
        // The dismissal must come first, because requestUploadIdcard sends nothing while
        // mPopupDialog is showing.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            // On success the message is ignored and the stored card data is uploaded again as
            // 2343.
            requestUploadIdcard();//活体检测成功后再触发，上传身份证解析信息
        } else {
            Toast.makeText(this, String.valueOf(message), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendCertTokenForId() {
        // Identity values come from the application instance, not from the scanned form; the reply
        // is handled under 2357.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", "" + IpApplication.getInstance().getUserName());
        map.put("mobile", "" + IpApplication.getInstance().getTelPhone());
        map.put("idNumber", "" + IpApplication.getInstance().getIdNumber());
        map.put("mode", "66");
        map.put("appId", "cs_xhce");
        http.sendEncryptedRequest(2357, map);
    }
    /**
     * Same request shape as sendCertTokenForId but with a different appId and id 2326, and it
     * shows the loading dialog; a successful 2326 reply takes no action.
     */
    private void sendCertToken() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", "" + IpApplication.getInstance().getUserName());
        map.put("mobile", "" + IpApplication.getInstance().getTelPhone());
        map.put("idNumber", "" + IpApplication.getInstance().getIdNumber());
        map.put("mode", "66");
        map.put("appId", "IdCardVerified");
        http.sendEncryptedRequest(2326, map);

        
		if(mPopupDialog != null && !mPopupDialog.isShowing()){
			mPopupDialog.show();
		}
    }
    
    @Override
    public void onPostHandle(int messageId, Object result, final boolean success, final int code, final String message) {
        super.onPostHandle(messageId, result, success, code, message);
        // The blocking dialog from requestrzResultForId is dismissed for any 2358 reply, success
        // or failure, before the switch runs.
        if(messageId == 2358) {
            if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                mPopupDialogNotCancelable.dismiss();
            }
        }

        if(success){
            switch(messageId){
                case 2326://获取比对token
                    break;
                case 2357://获取比对token
                    //身份证识别后，启动活体检测
                    String certTokenForId = result.toString();
                    startGlobalRealNameCheckForId(certTokenForId);
                    break;
                case 2327://活体检测响应
                    String strrzResult = result.toString();
                    grobalRealnameCallback(true, strrzResult);//回调实名认证状态
                    break;
                case 2358://活体检测响应
                    String strrzResultForId = result.toString();
                    grobalRealnameCallback(true, strrzResultForId);//回调实名认证状态
                    break;
                case 2343:
                    if (mPopupDialog != null && mPopupDialog.isShowing()) {
                        mPopupDialog.dismiss();
                    }
                    // Records the success event with the analytics interface, then closes the page
                    // after the toast.
                    BytedanceInterface.idCardAuthSuccess();
                    Toast.makeText(this, "认证成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }else{
            switch(messageId){
                case 2326://获取比对token
                    // Each liveness step falls back to a generic network message when the server
                    // sends none; grobalRealnameCallback also dismisses the loading dialog.
                    if(message != null && !message.equals("")){
                        grobalRealnameCallback(false, message);
                    }else{
                        grobalRealnameCallback(false, "网络异常!");
                    }
                    break;
                case 2327://活体检测响应
                    if(message != null && !message.equals("")){
                        grobalRealnameCallback(false, message);//回调实名认证状态
                    }else{
                        grobalRealnameCallback(false, "网络异常!");//回调实名认证状态
                    }
                    break;
                case 2358://活体检测响应
                    if(message != null && !message.equals("")){
                        grobalRealnameCallback(false, message);//回调实名认证状态
                    }else{
                        grobalRealnameCallback(false, "网络异常!");//回调实名认证状态
                    }
                    break;
                case 2357://获取比对token
                    if(message != null && !message.equals("")){
                        grobalRealnameCallback(false, message);
                    }else{
                        grobalRealnameCallback(false, "网络异常!");
                    }
                    break;
                case 2343:
                    // Code 9 from the upload starts the token-then-face-detection chain;
                    // mPopupDialog stays showing until grobalRealnameCallback dismisses it.
                    if (code == 9) {
                        sendCertTokenForId();
                    } else {
                        // Any other upload failure dismisses the dialog and shows the server
                        // message, or a generic one when it is empty, leaving the form open for
                        // another try.
                        if (message != null && !message.equals("")) {
                            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                                mPopupDialog.dismiss();
                            }
                            Toast.makeText(this, String.valueOf(message), Toast.LENGTH_SHORT).show();
                        } else {
                            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                                mPopupDialog.dismiss();
                            }
                            Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }
}
